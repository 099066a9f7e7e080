/*
 * Turns a Base64 text public key into an RSAPublicKey and encrypts bytes with it using RSA with
 * PKCS#1 padding. The intended order is setPublicKey, then getPublicKey, then encrypt with that
 * key. Every failure is converted to an AnyShareException carrying a localized message from the
 * Context.
 */
package com.example.asacpubliclibrary.utils;

import Decoder.BASE64Decoder;

import android.content.Context;

import com.example.asacpubliclibrary.AppResources;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAEncrypt {

	/**
	 * Stays null until setPublicKey succeeds.
	 */
	private RSAPublicKey publicKey;
	private Context context;

	public RSAEncrypt(Context context) {
		this.context = context;
	}

	public RSAPublicKey getPublicKey() {
		return this.publicKey;
	}

	/**
	 * The string must be Base64 of a DER X.509 SubjectPublicKeyInfo. A null key causes a
	 * NullPointerException, which is caught and reported as the same encryption error as bad
	 * Base64 or a bad key spec.
	 */
	public void setPublicKey(String key) throws AnyShareException {
		try {
			BASE64Decoder base64Decoder = new BASE64Decoder();
			byte[] buffer = base64Decoder.decodeBuffer(key);

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			this.publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
            throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		} catch (InvalidKeySpecException e) {
            throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		} catch (IOException e) {
            throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		} catch (NullPointerException e) {
            throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		}
	}

	/**
	 * Encrypts with the key argument, not the stored field. Under PKCS#1 v1.5 padding the
	 * plaintext may be at most the modulus size minus 11 bytes, so a 2048-bit key allows 245
	 * bytes. Longer data fails in doFinal and surfaces as an AnyShareException.
	 */
	public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData)
			throws AnyShareException {
		if (publicKey == null) {
			throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		}
		Cipher cipher = null;
		byte[] output = null;
		try {
			// A new Bouncy Castle provider instance is passed directly, so the cipher does not
			// depend on which providers are installed.
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			output = cipher.doFinal(plainTextData);
		} catch (NoSuchAlgorithmException e) {
            throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
            throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		} catch (IllegalBlockSizeException e) {
		    throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		} catch (BadPaddingException e) {
		    throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		} catch (ArrayIndexOutOfBoundsException e) {
		    throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		} catch (Exception e) {
            throw new AnyShareException(context.getString(AppResources.StringIds.excep_encrypt_error));
		}
		return output;
	}
}
