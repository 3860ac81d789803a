/*
 * Runs a data-source operation and turns the outcome into a long: the execute() result unchanged
 * on success, or a negative error code chosen by exception type. On each failure path
 * handleException is called before the code is returned, and any exception it throws is swallowed.
 * handleFinally runs on every path, also swallowing its exceptions. An IOException or other
 * exception with a SocketTimeoutException anywhere in its cause chain gets the same code as a
 * direct timeout.
 */
package com.heytap.heymedia.player.util;

import com.heytap.heymedia.player.ErrorCode;
import com.heytap.heymedia.player.datasource.okhttp.OkHttpDataSource;
import com.heytap.heymedia.player.log.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

public final class DataSourceUtils {

  public interface DataSourceOperation {
    long execute() throws Exception;

    void handleException(Exception exc) throws Exception;

    void handleFinally() throws Exception;

    void handleInvalidResponseCode(int responseCode);
  }

  public static long run(DataSourceOperation operation, String dataSource, String operName, String logTag) {
    try {
        return operation.execute();
    } catch (OkHttpDataSource.InvalidResponseCodeException ex) {
        Logger.e(logTag, "Invalid response code [" + ex.responseCode + "] when " + operName + " data source: " + dataSource, ex);
        try {
            operation.handleException(ex);
        } catch (Exception e) {
        }
        // Not wrapped in a try, so an exception from handleInvalidResponseCode leaves run after
        // handleFinally instead of returning a code.
        operation.handleInvalidResponseCode(ex.responseCode);
        return ErrorCode.makeHttpInvalidResponseCodeError(ex.responseCode);
    } catch (SocketTimeoutException ex) {
        Logger.e(logTag, "Timeout when " + operName + " data source: " + dataSource, ex);
        try {
            operation.handleException(ex);
        } catch (Exception e) {
        }
        // timeout error code
        return -2080309239L;
    } catch (IOException ex) {
        try {
            operation.handleException(ex);
        } catch (Exception e) {
        }
        // Example: an IOException wrapping a SocketTimeoutException is logged as a timeout and
        // returns the timeout code, not the I/O one.
        Throwable cause = ex.getCause();
        while (cause != null) {
            if (cause instanceof SocketTimeoutException) {
                Logger.e(logTag, "Timeout when " + operName + " data source: " + dataSource, ex);
                return -2080309239L;
            }
            cause = cause.getCause();
        }
        Logger.e(logTag, "IO error occurs when " + operName + " data source: " + dataSource, ex);
        // I/O error code
        return -2080309240L;
    } catch (Exception ex) {
        try {
            operation.handleException(ex);
        } catch (Exception e) {
        }
        Throwable cause = ex.getCause();
        while (cause != null) {
            if (cause instanceof SocketTimeoutException) {
                Logger.e(logTag, "Timeout when " + operName + " data source: " + dataSource, ex);
                return -2080309239L;
            }
            cause = cause.getCause();
        }
        Logger.e(logTag, "Unknown exception occurs when " + operName + " data source: " + dataSource, ex);
        // unknown error code
        return -2080309237L;
    } finally {
        try {
            operation.handleFinally();
        } catch (Exception e) {
        }
    }
  }
}
