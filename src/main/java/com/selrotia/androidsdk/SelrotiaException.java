package com.selrotia.androidsdk;

/**
 * Thrown when the SDK is used wrongly: started without a key or app id, used before start, or given
 * an order without an ID.
 */
public class SelrotiaException extends Exception {

    public SelrotiaException(final String message) {
        super(message);
    }
}
