package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Firebase's realtime database (the service is not served here): one JSON tree in
 * memory, loaded from the file that the system property "firebase.database.file" names (default:
 * stubs/sample-database.json). Listeners and transactions are answered later on the main thread;
 * when the file can't be read they get a DatabaseError.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final JSONObject root;
    final DatabaseError error;

    private FirebaseDatabase(String file) {
        JSONObject tree = null;
        DatabaseError failure = null;
        try {
            tree = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            failure = new DatabaseError(file + ": " + e);
        }
        root = tree;
        error = failure;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(System.getProperty("firebase.database.file", "stubs/sample-database.json"));
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    private static String[] keys(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    /**
     * The value at a path of keys joined by "/", or null when there is none.
     */
    Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }

    /**
     * Stores a value at a path, making the objects on the way that are missing.
     */
    void set(String path, Object value) throws JSONException {
        JSONObject node = root;
        String[] keys = keys(path);
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.opt(keys[i]) instanceof JSONObject)) node.put(keys[i], new JSONObject());
            node = node.getJSONObject(keys[i]);
        }
        node.put(keys[keys.length - 1], value);
    }
}
