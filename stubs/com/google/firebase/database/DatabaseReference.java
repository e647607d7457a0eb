// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference (see
// FirebaseDatabase.java for why). addListenerForSingleValueEvent reads
// GET <Global.STANDIN_URL>/firebase/<path>.json on a background thread and calls the listener on
// the main thread: onDataChange with the JSON value (a missing path, 404, gives null, as Firebase
// does), or onCancelled when the server can't be reached or answers with an error.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tv.quavivan.pro.Helpers.Global;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(Global.STANDIN_URL + "/firebase/" + path + ".json").openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    main.post(() -> listener.onDataChange(new DataSnapshot(null)));
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    main.post(() -> listener.onCancelled(new DatabaseError("HTTP " + code + " for " + path)));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                String text = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
                Object value = text.isEmpty() ? null : new JSONTokener(text).nextValue();
                final Object result = value == JSONObject.NULL ? null : value;
                main.post(() -> listener.onDataChange(new DataSnapshot(result)));
            } catch (Exception e) {
                // Any failure cancels the read, an unreachable server included, whereas Firebase
                // waits for a connection or answers from its cache and cancels only a refused
                // read, such as one denied by its rules.
                main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
            }
        }, "firebase-standin-" + path).start();
    }
}
