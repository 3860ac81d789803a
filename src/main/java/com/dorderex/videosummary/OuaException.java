/*
 * Unchecked exception with no fields or message of its own.
 */
package com.dorderex.videosummary;

public class OuaException extends RuntimeException {
}
