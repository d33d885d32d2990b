package com.google.firebase.database;

/**
 * Part of the Firebase database stand-in: the value that a transaction reads and changes.
 */
public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /**
     * The value as the given type; whole numbers can be read as Long. Null when there is none.
     */
    public <T> T getValue(Class<T> type) {
        if (type == Long.class && value instanceof Number) return type.cast(((Number) value).longValue());
        return type.cast(value);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
