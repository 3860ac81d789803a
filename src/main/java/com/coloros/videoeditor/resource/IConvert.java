/*
 * Defines a one-way conversion from a Previous value to a Current value.
 */
package com.coloros.videoeditor.resource;

public interface IConvert<Previous, Current> {

    Current convert(Previous previous);
}
