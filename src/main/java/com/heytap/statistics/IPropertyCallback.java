/*
 * A single-method callback the host implements, so Java callers can pass a lambda.
 */
package com.heytap.statistics;

/**
 * Asked by the host whether collecting is currently dangerous (for example in a restricted mode),
 * in which case nothing is recorded.
 */
public interface IPropertyCallback {
    boolean isDanger();
}
