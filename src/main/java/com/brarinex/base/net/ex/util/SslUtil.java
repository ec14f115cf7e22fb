/*
 * Builds TLS settings that accept a server only if the platform's default trust store accepts its
 * chain and the subject name of the first certificate in the chain contains one of three listed
 * domain fragments. createSslConfig pairs a socket factory, built from an SSLContext using that
 * trust manager, with a second instance of the same manager. AllowedHostnameVerifier applies a
 * matching domain limit to host names after the default verifier passes. urlEncode is a UTF-8 URL
 * encoder.
 */
package com.brarinex.base.net.ex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtil
{
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            final SSLContext sc = SSLContext.getInstance("TLS");
            // The custom trust manager replaces the default one for every connection made from
            // this factory.
            sc.init(null, new TrustManager[] { createTrustManager() }, new SecureRandom());
            factory = sc.getSocketFactory();
        }
        catch (Exception ex) {}
        return factory;
    }
    
    public static SslConfig createSslConfig() {
        final SslConfig config = new SslConfig();
        // The factory and the trustManager field hold separate instances from createTrustManager,
        // and both apply the same checks.
        config.socketFactory = createSslSocketFactory();
        config.trustManager = createTrustManager();
        return config;
    }
    
    public static String urlEncode(final String text) {
        String result = text;
        try {
            // Spaces become "+" here, unlike appendQuery, which rewrites them as "%20".
            result = URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {}
        return result;
    }
    
    // The platform's default trust manager, used to validate the certificate chain
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        factory.init((KeyStore) null);
        for (final TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Reached only if none of the returned managers is an X509TrustManager.
        throw new CertificateException("No default X509TrustManager");
    }
    
    private static X509TrustManager createTrustManager() {
        X509TrustManager trustManager = null;
        try {
            trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                }
                
                @Override
                public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
                    try {
                        // The chain is validated first, so an untrusted chain fails with the
                        // platform's own exception before the name is inspected.
                        platformTrustManager().checkServerTrusted(chain, authType);
                        // The subject name of the first certificate in the chain must contain one
                        // of the listed fragments anywhere in it.
                        final String dn = chain[0].getSubjectDN().getName();
                        if (dn.contains("alpha-media.example") || dn.contains("beta-media.example") || dn.contains(".ad-platform.example")) {
                            return;
                        }
                        throw new CertificateException();
                    }
                    catch (Throwable throwable) {
                        // Passes the original failure on unchecked, since this override declares
                        // no exceptions.
                        throw rethrow(throwable);
                    }
                }
                
                private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
                    throw (T) t;
                }
                
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
        }
        catch (Exception ex) {}
        return trustManager;
    }
    
    public static class AllowedHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(final String hostname, final SSLSession session) {
            // Both checks must pass, and the suffixes begin with a dot, so only subdomains match
            // and the bare domains do not.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session) && (hostname.endsWith(".alpha-media.example") || hostname.endsWith(".beta-media.example") || hostname.endsWith(".ad-platform.example"));
        }
    }
    
    /**
     * Holds the pair returned by createSslConfig in public, mutable fields.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }
}
