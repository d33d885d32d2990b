package com.google.firebase.database;

/**
 * Part of the Firebase database stand-in: why a read or a transaction failed.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
