/*
 * Unchecked exception recording the HTTP status code of a non-OK response.
 */
package com.selnevia.jcall.net;

public class InvalidHttpStatusCodeException extends RuntimeException {
    public int statusCode;

    public InvalidHttpStatusCodeException(int statusCode) {
        this.statusCode = statusCode;
    }
}
