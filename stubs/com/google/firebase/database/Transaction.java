/*
 * Transaction callbacks and success result; Firebase also offers abort().
 */
package com.google.firebase.database;

/**
 * Part of the Firebase database stand-in: what {@link DatabaseReference#runTransaction} runs.
 */
public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }
}
