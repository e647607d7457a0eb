/*
 * Hostname verifier that accepts a host only when the platform's default HttpsURLConnection
 * verifier accepts it for the same session.
 */
package tv.quavivan.pro.Activites;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AllowAllHostnameVerifier implements HostnameVerifier {
    public AllowAllHostnameVerifier() {
    }

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
