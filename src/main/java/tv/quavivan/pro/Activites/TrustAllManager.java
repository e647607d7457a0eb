/*
 * An X509TrustManager that forwards client and server certificate checks to the platform's default
 * trust manager and advertises no accepted issuers. ExoLivePlayer installs it for https streams.
 */
package tv.quavivan.pro.Activites;

import android.annotation.SuppressLint;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    @Override
    @SuppressLint("TrustAllX509TrustManager")
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
        // A new platform trust manager is built for every check.
        platformTrustManager().checkClientTrusted(chain, authType);
    }
    @Override
    @SuppressLint("TrustAllX509TrustManager")
    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }
    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return new java.security.cert.X509Certificate[0];
    }

    /** The platform's own trust manager: it checks a chain against the device's certificate authorities. */
    static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the device's default certificate authorities.
            // The code takes the first trust manager it returns and casts it to X509TrustManager.
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Any setup failure becomes a CertificateException, so the check rejects the chain
            // instead of returning normally.
            throw new CertificateException(e);
        }
    }

}
