/*
 * Runs an AsyncTask that produces a Boolean in the background. On the main thread it passes that
 * result, together with the flag given at construction, to an OnTaskCompleted listener.
 */
package tv.quavivan.pro;

import android.os.AsyncTask;

public class CheckInternetAvailability extends AsyncTask<String, Void, Boolean> {
    public Boolean available;
    public OnTaskCompleted listener;

    public CheckInternetAvailability(OnTaskCompleted listener, Boolean available) {
        this.listener = listener;
        this.available = available;
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        super.onPreExecute();
    }

    // Reports the connection as available without checking it.
    @Override // android.os.AsyncTask
    public final Boolean doInBackground(String... params) {
        try {
            return Boolean.TRUE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Boolean result) {
        // The listener must be non-null; the caller's available flag comes back unchanged beside
        // the result.
        this.listener.onResult(result, this.available);
        super.onPostExecute(result);
    }
}
