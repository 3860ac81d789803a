/*
 * Runs one blocking AccountManagerFuture.getResult on a worker thread and reports the bundle to a
 * listener on the main thread. doInBackground casts the raw params, and fetchResult reads only the
 * first future. onPostExecute hands the bundle to notifyResult, which calls onTaskSucceeded for a
 * bundle and onTaskFailed for null.
 */
package com.heytap.opnearmesdk;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;

public class OPAccountTask extends AsyncTask {
    private OnTaskFinishedListener listener;

    public interface OnTaskFinishedListener {
        void onTaskSucceeded(Bundle bundle);

        void onTaskFailed();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchResult((AccountManagerFuture[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Bundle) result);
    }

    OPAccountTask() {

    }

    void setListener(OnTaskFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Each of the three account exceptions is printed and yields null, which becomes onTaskFailed.
     * The listener must be set before the task finishes, because notifyResult calls it without a
     * null check.
     */
    protected Bundle fetchResult(AccountManagerFuture<Bundle>... futures) {
        try {
            return futures[0].getResult();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void notifyResult(Bundle bundle) {
        super.onPostExecute(bundle);
        if (bundle != null) {
            listener.onTaskSucceeded(bundle);
        } else {
            listener.onTaskFailed();
        }
    }
}
