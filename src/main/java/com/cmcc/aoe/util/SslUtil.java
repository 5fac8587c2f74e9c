/*
 * Opens TLS client sockets whose context is built from two BKS stores in the app assets:
 * "users_key" gives the client key material and "users_trust" gives the certificates used to check
 * the server. createSocket builds a fresh context on every call, so both assets are read again
 * each time. It then connects, records the socket in the static field and returns it, or returns
 * null if any step throws.
 */
package com.cmcc.aoe.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtil {
    /**
     * Holds the most recently created socket; each createSocket call overwrites it.
     */
    private static SSLSocket socket = null;

    // Builds a TLS context from the client key store and trust store bundled in assets
    private static SSLContext createSslContext(Context con) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
        KeyStore keyStore = KeyStore.getInstance("BKS");
        KeyStore trustStore = KeyStore.getInstance("BKS");
        // Each stream is closed in finally, so a failed load does not leave the asset open; the
        // load exception still propagates up to createSocket's catch.
        InputStream keyStoreIn = con.getResources().getAssets().open("users_key");
        try {
            keyStore.load(keyStoreIn, "<keystore-password>".toCharArray());
        } finally {
            keyStoreIn.close();
        }
        InputStream trustStoreIn = con.getResources().getAssets().open("users_trust");
        try {
            trustStore.load(trustStoreIn, "<keystore-password>".toCharArray());
        } finally {
            trustStoreIn.close();
        }
        // The key manager needs the same password to recover the private keys; a mismatch throws
        // UnrecoverableKeyException.
        keyManagerFactory.init(keyStore, "<keystore-password>".toCharArray());
        trustManagerFactory.init(trustStore);
        KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // A null SecureRandom lets the provider use its default source of randomness.
        sslContext.init(keyManagers, trustManagers, null);
        return sslContext;
    }

    public static SSLSocket createSocket(Context con, String ipAddr, int listeningPort) {
        try {
            // The factory's createSocket connects to the host and port at once; the TLS handshake
            // starts on the first I/O or on startHandshake.
            SSLSocket created=(SSLSocket)createSslContext(con).getSocketFactory().createSocket(ipAddr, listeningPort);
            socket=created;
            return created;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
