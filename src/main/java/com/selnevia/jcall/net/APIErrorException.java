/*
 * Checked exception carrying a message plus a separate error code string.
 */
package com.selnevia.jcall.net;

public class APIErrorException extends Exception {
    public String errorCode;

    public APIErrorException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
