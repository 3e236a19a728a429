// Stand-in for the Braze SDK's internal HTTP failure exception thrown by HttpBodyReader for a non-2xx response.
package com.braze.exceptions;

public final class BadHttpResponseException extends Exception {
    public BadHttpResponseException(String message) {
        super(message);
    }
}
