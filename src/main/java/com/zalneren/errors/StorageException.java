/*
 * Unchecked SQLite error type that can carry an optional detail message.
 */
package com.zalneren.errors;

import android.database.sqlite.SQLiteException;

public final class StorageException extends SQLiteException {

    public StorageException() {
    }

    public StorageException(String detailMessage) {
        super(detailMessage);
    }

}
