/*
 * A checked exception built only from a message and its cause.
 */
package com.draderen.exceptions;

public class FGAException extends Exception {

    private static final long serialVersionUID = 1L;

    public FGAException(String message, Throwable cause) {
        super(message, cause);
    }
}
