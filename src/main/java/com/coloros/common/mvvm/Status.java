package com.coloros.common.mvvm;

public enum Status {
    /**
     * used when we have loaded the data
     */
    SUCCESS,
    ERROR,
    /**
     * used when we are waiting for data to load
     */
    LOADING,
    /**
     * used when loaded data is empty or null
     */
    EMPTY,
    /**
     * None of the Resource factories produce START or STOP.
     */
    START,
    STOP
}
