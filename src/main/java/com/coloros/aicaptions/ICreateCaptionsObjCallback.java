/*
 * Lets the recognition module produce caption objects of a type the caller chooses without knowing
 * that type.
 */
package com.coloros.aicaptions;

/**
 * Turns one recognised sentence (times in milliseconds within its audio file) into the caller's
 * caption object; null drops it.
 */
public interface ICreateCaptionsObjCallback<TransformData> {
    TransformData createCaptionsObj(String text, long begin, long end);
}
