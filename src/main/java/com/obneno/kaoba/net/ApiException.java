/*
 * Checked exception that ApiObservable uses to wrap any stream error, keeping the cause.
 */
package com.obneno.kaoba.net;

public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
