/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.selnevia.jcall.net;

public class NullParameterException extends Exception {
}
