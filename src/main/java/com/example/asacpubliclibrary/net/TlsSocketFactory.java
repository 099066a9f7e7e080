/*
 * Creates SSL sockets for Apache HttpClient from its own SSLContext rather than the superclass's,
 * and widens the enabled TLS versions on every socket it returns. Both createSocket overrides end
 * in enableTls, and both createLayeredSocket variants delegate to the four-argument createSocket.
 */
package com.example.asacpubliclibrary.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 按设备信任的证书（与登录相同）校验服务器证书，并在每个连接上打开TLSv1、TLSv1.1和TLSv1.2（兼容旧版服务器）。
 * 主机名校验由调用方通过setHostnameVerifier设置。
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};
    /**
     * getInstance can throw during construction; the constructor's throws Exception covers this.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws Exception {
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates; the
        // truststore argument only reaches the superclass constructor.
        tmf.init((KeyStore) null);
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, which the caller connects later.
        return enableTls(sslContext.getSocketFactory().createSocket());
    }

    /** HttpClient 4.x升级已连接的套接字时走这里 */
    public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
        // autoClose is true, so closing the TLS socket also closes the plain socket it wraps.
        return createSocket(socket, host, port, true);
    }

    public Socket createLayeredSocket(Socket socket, String host, int port, HttpContext context) throws IOException {
        return createSocket(socket, host, port, true);
    }

    private static Socket enableTls(Socket socket) {
        // Sockets that are not SSLSocket instances are returned untouched.
        if (socket instanceof SSLSocket) {
            try {
                ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
            } catch (IllegalArgumentException e) {
                // 平台不支持其中某个协议时保持默认
            }
        }
        return socket;
    }
}
