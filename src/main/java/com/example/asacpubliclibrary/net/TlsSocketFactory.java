package com.example.asacpubliclibrary.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 服务器多为自签名证书：接受任何证书，并在每个连接上打开TLSv1、TLSv1.1和TLSv1.2（兼容旧版服务器）。
 * 主机名校验由调用方通过setHostnameVerifier设置。
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws Exception {
        super(truststore);
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        sslContext.init(null, new TrustManager[]{trustAll}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(sslContext.getSocketFactory().createSocket());
    }

    /** HttpClient 4.x升级已连接的套接字时走这里 */
    public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
        return createSocket(socket, host, port, true);
    }

    public Socket createLayeredSocket(Socket socket, String host, int port, HttpContext context) throws IOException {
        return createSocket(socket, host, port, true);
    }

    private static Socket enableTls(Socket socket) {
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
