/*
 * A single-method test, usable as a lambda, that returns true to accept the value.
 */
package com.heytap.heymedia.player.datasource;

/**
 * Tells whether a value passes (for example whether a response content type is accepted).
 */
public interface Predicate<T> {
    boolean evaluate(T input);
}
