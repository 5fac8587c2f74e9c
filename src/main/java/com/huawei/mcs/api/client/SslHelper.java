/*
 * Builds a TLS SSLSocketFactory from optional certificate streams and an optional BKS client
 * keystore with its password. Given certificates are loaded into an in-memory keystore. The
 * resulting X509 trust manager is wrapped in FallbackTrustManager, which asks the platform's trust
 * first and the given certificates only when the platform rejects a server chain. Without
 * certificates the context gets no trust managers, so the platform's defaults apply. Key managers
 * are added only when both the keystore stream and the password are present.
 */
package com.huawei.mcs.api.client;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL辅助类.
 */
public class SslHelper {

    /**
     * 获取SSLSocketFactory，未提供证书时使用系统默认证书校验.
     *
     * @param certificates 证书.
     * @param bksFile 密钥.
     * @param password 密钥安全码.
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory createSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            KeyManager[] keyManagers = loadKeyManagers(bksFile, password);

            // Null when no certificates were given or loading them failed; a non-null array holds
            // exactly one trust manager, the fallback wrapper.
            TrustManager[] contextTrustManagers = trustManagers != null
                    ? new TrustManager[]{new FallbackTrustManager(findX509TrustManager(trustManagers))} : null;

            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; null trust managers make
            // the context use the platform's default trust.
            sc.init(keyManagers, contextTrustManagers, new SecureRandom());
            return sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            // Checked setup errors, including those from the FallbackTrustManager constructor, are
            // rethrown unchecked as AssertionError.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Key managers are returned only when both a BKS stream and a password are given. If either is
     * missing, null is returned and init gets no client key managers. If loading fails, the error
     * is printed and an IllegalArgumentException is thrown.
     */
    private static KeyManager[] loadKeyManagers(InputStream bksFile, String password) {
        if(bksFile != null && password != null) {
            try {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                // The same password opens the store and recovers its private keys in kmf.init.
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientKeyStore, password.toCharArray());
                return kmf.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
                throw new IllegalArgumentException("client keystore could not be loaded", e);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                throw new IllegalArgumentException("client keystore could not be loaded", e1);
            } catch (UnrecoverableKeyException e1) {
                e1.printStackTrace();
                throw new IllegalArgumentException("client keystore could not be loaded", e1);
            } catch (CertificateException e1) {
                e1.printStackTrace();
                throw new IllegalArgumentException("client keystore could not be loaded", e1);
            } catch (IOException e1) {
                e1.printStackTrace();
                throw new IllegalArgumentException("client keystore could not be loaded", e1);
            } catch (Exception ee) {
                ee.printStackTrace();
                throw new IllegalArgumentException("client keystore could not be loaded", ee);
            }
        }
        return null;
    }

    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        // Null or empty input yields null, which createSocketFactory treats as no custom trust.
        if(certificates == null || certificates.length <= 0)
            return null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // 创建一个默认类型的KeyStore，存储我们信任的证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initializes an empty keystore; entries can only be set
            // after a load.
            keyStore.load(null);
            int index = 0;
            for (InputStream is : certificates) {
                // Aliases are the stream positions, "0", "1" and so on, so each certificate gets
                // its own entry.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(is));
                // Each stream is closed right after its certificate is parsed; a failed close is
                // only printed.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 我们created a TrustManager using the tmf which trusts the CAs in our KeyStore
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            return factory.getTrustManagers();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so one unreadable certificate drops all of them and
        // createSocketFactory proceeds as if none were given.
        return null;
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }

        return null;
    }

    // 先用系统证书校验，失败后再用自定义证书校验
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        /**
         * The platform manager comes from a factory initialized with a null keystore, which uses
         * the system's CA certificates.
         */
        public FallbackTrustManager(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            this.systemTrustManager = findX509TrustManager(factory.getTrustManagers());
            this.fallbackTrustManager = trustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A chain the platform accepts passes at once. Otherwise the given certificates
            // decide, and their CertificateException reaches the caller. For example, a server
            // signed by a private CA listed in certificates fails the first check and passes the
            // second.
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                fallbackTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
