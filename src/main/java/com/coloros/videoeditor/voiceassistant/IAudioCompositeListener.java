/*
 * Empty listener interface with no methods, so implementing it requires nothing.
 */
package com.coloros.videoeditor.voiceassistant;

public interface IAudioCompositeListener {
}
