/*
 * Stand-in for Realm Java (its native core cannot load on a JVM): thrown when the database file
 * cannot be read or written.
 */
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
