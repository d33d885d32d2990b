package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the Firebase database stand-in: a path in the JSON tree of {@link FirebaseDatabase}.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    private String key() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (database.error != null) {
                    listener.onCancelled(database.error);
                } else {
                    listener.onDataChange(new DataSnapshot(key(), database.get(path)));
                }
            }
        });
    }

    /**
     * Reads the value at this path, lets the handler change it and stores the result.
     */
    public void runTransaction(final Transaction.Handler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DatabaseError error = database.error;
                if (error == null) {
                    try {
                        // Runs once here; Firebase may call doTransaction repeatedly.
                        Transaction.Result result = handler.doTransaction(new MutableData(database.get(path)));
                        database.set(path, result.data.value);
                    } catch (Exception e) {
                        error = new DatabaseError(e.toString());
                    }
                }
                handler.onComplete(error, error == null, new DataSnapshot(key(), error == null ? database.get(path) : null));
            }
        });
    }
}
