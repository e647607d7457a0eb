/*
 * Keeps one Volley request queue per application object and hands that same queue to every caller,
 * so all requests the app makes go through one queue.
 */
package tv.quavivan.pro.Helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class MySingletonVolley {

    private static MySingletonVolley instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private MySingletonVolley(Context context) {
        this.context = context;
        // HurlStack sends the requests over HttpURLConnection.
        this.requestQueue = Volley.newRequestQueue(context, new HurlStack());
    }

    /** The queue of the running application (a new application, as in each test, gets a new one). */
    public static synchronized MySingletonVolley getInstance(Context context) {
        // Keying on the application context keeps an activity passed in from being held by the
        // static instance; when the application object differs, the old queue is stopped before
        // the new one replaces it.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new MySingletonVolley(application);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
