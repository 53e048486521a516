package com.dralatia.network;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https socket factory of the Apache HTTP client. Unlike the client's own SSL factory it
 * names the server in the TLS handshake (SNI), so hosts that share an address get the right
 * certificate. It allows every TLS version the device supports, checks the certificate chain,
 * and checks that the certificate belongs to the host, throwing SSLPeerUnverifiedException when
 * it does not.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {

    private static final String LOG_TAG = "TlsSniSocketFactory";

    private final SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * An unconnected TLS socket; connectSocket connects it and performs the handshake.
     */
    @Override
    public Socket createSocket() throws IOException {
        return sslSocketFactory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        SSLSocket ssl = (SSLSocket) ((sock != null) ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            ssl.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
        }
        try {
            ssl.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
        }
        ssl.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        secure(ssl, host);
        return ssl;
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        return sock instanceof SSLSocket;
    }

    /**
     * TLS over an already connected socket, e.g. a tunnel through a proxy.
     */
    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(plain, host, port, autoClose);
        secure(ssl, host);
        return ssl;
    }

    /**
     * Enables the TLS versions, names the host for SNI, shakes hands and verifies that the
     * certificate is the host's.
     */
    private void secure(SSLSocket ssl, String host) throws IOException {
        List<String> tlsProtocols = new ArrayList<String>();
        for (String protocol : ssl.getSupportedProtocols()) {
            if (protocol.startsWith("TLS")) {
                tlsProtocols.add(protocol);
            }
        }
        ssl.setEnabledProtocols(tlsProtocols.toArray(new String[tlsProtocols.size()]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                SSLParameters sslParameters = ssl.getSSLParameters();
                sslParameters.setServerNames(Collections.<SNIServerName>singletonList(new SNIHostName(host)));
                ssl.setSSLParameters(sslParameters);
            } catch (IllegalArgumentException e) {
                // An address rather than a name: there is no name to send.
                Log.w(LOG_TAG, "no SNI for " + host);
            }
        } else {
            // Before Android 7 the platform's TLS sockets take the name through setHostname.
            try {
                ssl.getClass().getMethod("setHostname", String.class).invoke(ssl, host);
            } catch (Exception e) {
                Log.w(LOG_TAG, "SNI not available", e);
            }
        }
        ssl.startHandshake();
        if (!hostnameVerifier.verify(host, ssl.getSession())) {
            ssl.close();
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
        }
    }
}
