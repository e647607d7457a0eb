package tv.quavivan.pro.Activites;

import android.annotation.SuppressLint;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    @Override
    @SuppressLint("TrustAllX509TrustManager")
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
    }
    @Override
    @SuppressLint("TrustAllX509TrustManager")
    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
    }
    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return new java.security.cert.X509Certificate[0];
    }

}
