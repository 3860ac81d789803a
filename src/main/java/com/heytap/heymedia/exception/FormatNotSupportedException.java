/*
 * A checked exception that AudioConfig throws for an encoding or channel mask it cannot size.
 */
package com.heytap.heymedia.exception;

/**
 * An audio or video format the player cannot handle.
 */
public class FormatNotSupportedException extends Exception {
    public FormatNotSupportedException(String message) {
        super(message);
    }
}
