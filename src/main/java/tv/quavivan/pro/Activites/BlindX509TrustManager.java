/*
 * X509 trust manager that passes each client and server certificate check to the trust manager
 * returned by TrustAllManager.platformTrustManager(). A check fails exactly when that delegate
 * throws CertificateException. It reports no accepted issuers of its own.
 */
package tv.quavivan.pro.Activites;

import android.annotation.SuppressLint;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class BlindX509TrustManager implements X509TrustManager {
    public BlindX509TrustManager() {
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        TrustAllManager.platformTrustManager().checkClientTrusted(chain, authType);
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        TrustAllManager.platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns a new empty array on each call rather than asking the delegate for its issuers.
        return new X509Certificate[0];
    }
}
