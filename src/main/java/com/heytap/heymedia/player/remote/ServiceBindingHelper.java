/*
 * Keeps one binding to a player service in the app's own package and routes remote calls through
 * it using four states: idle, binding, bound and binder died. The state changes under lockBind and
 * each change is reported to the Listener. Bind, unbind and release become messages on a Handler
 * built from the Looper given to setHandler, which must come first: while the handler is null the
 * helper counts as destroyed and most requests return at once. A bind request starts a ten-second
 * timeout that the connection callback cancels. Remote calls run, queue or drop by state, and a
 * RemoteException from one moves the state to binder died.
 */
package com.heytap.heymedia.player.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.heytap.heymedia.player.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ServiceBindingHelper implements Handler.Callback {
    /**
     * Values of bindState, passed to the Listener as newState and oldState. BINDER_DIED is also
     * entered when bindService is refused or the bind times out.
     */
    static final int BIND_STATE_BINDER_DIED = 3;
    static final int BIND_STATE_BINDING = 1;
    static final int BIND_STATE_BOUND = 2;
    static final int BIND_STATE_IDLE = 0;
    private static final long BIND_TIMEOUT_MS = 10000;
    private static final int COMMAND_BIND = 0;
    private static final int COMMAND_RELEASE = 2;
    private static final int COMMAND_UNBIND = 1;
    /**
     * Every command message uses this one what code and carries the command in arg1. A single
     * removeMessages(MESSAGE_TYPE) therefore drops any queued command, so only the latest request
     * survives.
     */
    private static final int MESSAGE_TYPE = 4096;
    private static final String TAG = "RemoteHeymediaPlayer";
    private final Context context;
    private final IBinder.DeathRecipient deathRecipient;
    private volatile Handler handler;
    private final Listener listener;
    /**
     * Held for every bindState and remoteService change and around listener callbacks. Java
     * monitors are reentrant, so handleInvoke can call bind, and onBinderDied can run inside the
     * lock.
     */
    private final Object lockBind;
    private final List<RemoteInvocation> pendingInvocations;
    private final Runnable runnableBindTimeout;
    private final ServiceConnection svcConn;
    private volatile int bindState;
    private volatile IRemoteHeymediaPlayer remoteService;

    /**
     * Called with lockBind held, on the thread that made the change: the handler thread, a binder
     * thread for a death notice, or the caller's thread.
     */
    interface Listener {
        void onPlayerServiceBindStateChanged(int newState, int oldState);
    }

    private void releaseInternal() {
    }

    ServiceBindingHelper(Context context, Listener listener) {
        this.lockBind = new Object();
        this.pendingInvocations = new ArrayList<>();
        this.svcConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                Logger.i(ServiceBindingHelper.TAG, "Heymedia player service is connected.");
                if (ServiceBindingHelper.this.isDestroyed()) {
                    return;
                }
                // Cancelled first, so the pending timeout cannot unbind a connection that arrived
                // in time.
                ServiceBindingHelper.this.handler.removeCallbacks(ServiceBindingHelper.this.runnableBindTimeout);
                // The state change is posted rather than done here, so it runs on the handler
                // thread after any command already queued there.
                ServiceBindingHelper.this.handler.post(() -> {
                    synchronized (ServiceBindingHelper.this.lockBind) {
                        int oldState = ServiceBindingHelper.this.bindState;
                        // linkToDeath throws RemoteException when the binder's process has already
                        // died; that is only logged, and the service is still stored and marked
                        // bound.
                        try {
                            binder.linkToDeath(ServiceBindingHelper.this.deathRecipient, 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Logger.e(ServiceBindingHelper.TAG, "Heymedia linkToDeath err: ", e);
                        }
                        ServiceBindingHelper.this.remoteService = IRemoteHeymediaPlayer.Stub.asInterface(binder);
                        ServiceBindingHelper.this.bindState = BIND_STATE_BOUND;
                        ServiceBindingHelper.this.listener.onPlayerServiceBindStateChanged(ServiceBindingHelper.this.bindState, oldState);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.i(ServiceBindingHelper.TAG, "Heymedia player service is disconnected.");
            }
        };
        this.runnableBindTimeout = this::onBindTimeout;
        this.deathRecipient = this::onBinderDied;
        this.context = context;
        this.listener = listener;
    }

    void setHandler(Looper looper) {
        this.handler = looper == null ? null : new Handler(looper, this);
    }

    /**
     * Only replaces any queued command with a bind message; bindService itself runs later on the
     * handler thread.
     */
    void bind() {
        if (isDestroyed()) {
            return;
        }
        synchronized (this.lockBind) {
            this.handler.removeMessages(MESSAGE_TYPE);
            sendMessageDelayed(COMMAND_BIND, 0L);
        }
    }

    void unbind() {
        if (isDestroyed()) {
            return;
        }
        synchronized (this.lockBind) {
            this.handler.removeMessages(MESSAGE_TYPE);
            sendMessageDelayed(COMMAND_UNBIND, 0L);
        }
    }

    void release() {
        if (this.handler == null) {
            return;
        }
        this.handler.removeMessages(MESSAGE_TYPE);
        sendMessageDelayed(COMMAND_RELEASE, 0L);
    }

    boolean isBound() {
        return BIND_STATE_BOUND == this.bindState;
    }

    IRemoteHeymediaPlayer getRemoteService() {
        return this.remoteService;
    }

    IRemoteHeymediaPlayer getNonNullRemoteService() {
        return this.remoteService;
    }

    int getState() {
        return this.bindState;
    }

    private void sendMessageDelayed(int command, long delayed) {
        if (isDestroyed()) {
            return;
        }
        Message msg = Message.obtain(this.handler, MESSAGE_TYPE);
        msg.arg1 = command;
        this.handler.sendMessageDelayed(msg, delayed);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int command = msg.arg1;
        // arg1 holds COMMAND_BIND, COMMAND_UNBIND or COMMAND_RELEASE. Any other value is ignored.
        if (command != COMMAND_BIND) {
            if (command != COMMAND_UNBIND) {
                if (command == COMMAND_RELEASE) {
                    releaseInternal();
                }
            } else {
                unbindPlayerService();
            }
        } else {
            bindPlayerService();
        }
        return false;
    }

    /**
     * Acts only from IDLE; in the other states it changes nothing and notifies nobody. After a
     * death or timeout, a new bind needs unbindPlayerService or handleInvokeClose to reset the
     * state to IDLE first.
     */
    private void bindPlayerService() {
        if (isDestroyed()) {
            return;
        }
        synchronized (this.lockBind) {
            int oldState = this.bindState;
            if (this.bindState == BIND_STATE_IDLE) {
                Intent intent = new Intent();
                // The intent is limited to this app's package, so only a service there declaring
                // this action can be bound.
                intent.setPackage(this.context.getPackageName());
                intent.setAction("com.heytap.heymedia.player.remote.RemotePlayer");
                boolean ret = bindServiceInternal(intent);
                // A refused or failed bind goes straight from IDLE to BINDER_DIED with no timeout,
                // and the listener hears that change.
                if (!ret) {
                    Logger.w(TAG, "bind request refused!");
                    this.remoteService = null;
                    this.bindState = BIND_STATE_BINDER_DIED;
                } else {
                    this.handler.removeCallbacks(this.runnableBindTimeout);
                    this.handler.postDelayed(this.runnableBindTimeout, BIND_TIMEOUT_MS);
                    this.bindState = BIND_STATE_BINDING;
                }
            }
            if (this.bindState != oldState) {
                this.listener.onPlayerServiceBindStateChanged(this.bindState, oldState);
            }
        }
    }

    /**
     * Runs on the handler thread ten seconds after an accepted bind. If the state is no longer
     * BINDING, nothing happens. Otherwise the connection is dropped and the state moves from
     * BINDING to BINDER_DIED.
     */
    void onBindTimeout() {
        Logger.w(TAG, "Heymedia bind player service timeout.");
        synchronized (this.lockBind) {
            if (BIND_STATE_BINDING != this.bindState) {
                return;
            }
            unbindServiceInternal();
            onBinderDied();
        }
    }

    /**
     * Reached as the death recipient, from onBindTimeout and when a remote call throws
     * RemoteException. It always notifies, so oldState can equal newState.
     */
    void onBinderDied() {
        synchronized (this.lockBind) {
            int oldState = this.bindState;
            unlinkToDeathInternal();
            this.remoteService = null;
            this.bindState = BIND_STATE_BINDER_DIED;
            this.listener.onPlayerServiceBindStateChanged(this.bindState, oldState);
        }
    }

    /**
     * From any state this ends in IDLE with remoteService cleared and notifies the listener, even
     * for IDLE to IDLE. A BOUND service is unlinked from the death recipient before unbinding, so
     * its later death is not reported.
     */
    private void unbindPlayerService() {
        synchronized (this.lockBind) {
            int oldState = this.bindState;
            switch (this.bindState) {
                case BIND_STATE_IDLE:
                case BIND_STATE_BINDER_DIED:
                    break;
                case BIND_STATE_BINDING:
                    unbindServiceInternal();
                    break;
                case BIND_STATE_BOUND:
                    unlinkToDeathInternal();
                    try {
                        this.context.unbindService(this.svcConn);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(TAG, "Heymedia unbind player service err: %s", e);
                        break;
                    }
            }
            this.remoteService = null;
            this.bindState = BIND_STATE_IDLE;
            this.listener.onPlayerServiceBindStateChanged(this.bindState, oldState);
        }
    }

    private boolean bindServiceInternal(Intent intent) {
        try {
            // Context.BIND_AUTO_CREATE creates the service if it is not already running.
            return this.context.bindService(intent, this.svcConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.e(TAG, "bind start error: ", e);
            return false;
        }
    }

    private void unbindServiceInternal() {
        try {
            this.context.unbindService(this.svcConn);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "Heymedia unbind player service err: %s", e);
        }
    }

    private void unlinkToDeathInternal() {
        if (this.remoteService != null) {
            try {
                this.remoteService.asBinder().unlinkToDeath(this.deathRecipient, 0);
            } catch (Exception e) {
                Logger.w(TAG, "unlinkToDeath error: " + e);
            }
        }
    }

    void handleInvoke(RemoteInvoker invoker, boolean waitForConnect) {
        handleInvoke(invoker, waitForConnect, true);
    }

    /**
     * IDLE queues the call and requests a bind if waitForConnect, else drops it. BINDING queues it
     * only if waitForConnect. BOUND runs it now, and BINDER_DIED drops it. Example: waitForConnect
     * false during BINDING discards the call without any log.
     */
    void handleInvoke(RemoteInvoker invoker, boolean waitForConnect, boolean runOnHandlerThread) {
        if (isDestroyed()) {
            return;
        }
        final RemoteInvocation invocation = new RemoteInvocation(invoker);
        synchronized (this.lockBind) {
            switch (this.bindState) {
                case BIND_STATE_IDLE:
                    Logger.w(TAG, "invoke when binder is disconnected");
                    if (waitForConnect) {
                        this.pendingInvocations.add(invocation);
                        bind();
                        break;
                    }
                    break;
                case BIND_STATE_BINDING:
                    if (waitForConnect) {
                        this.pendingInvocations.add(invocation);
                        break;
                    }
                    break;
                case BIND_STATE_BOUND:
                    if (runOnHandlerThread) {
                        this.handler.post(() -> invocation.invoke());
                        break;
                    } else {
                        // Runs on the caller's thread with lockBind held, so other state changes
                        // wait until the remote call returns.
                        invocation.invoke();
                        break;
                    }
                case BIND_STATE_BINDER_DIED:
                    Logger.w(TAG, "invoke ignored because binder is disconnected");
                    break;
            }
        }
    }

    /**
     * Works like handleInvoke with waitForConnect true and a direct call, but without the
     * destroyed check. In BINDER_DIED the call is dropped and the state reset to IDLE, so the next
     * bind can proceed.
     */
    void handleInvokeClose(RemoteInvoker invoker) {
        final RemoteInvocation invocation = new RemoteInvocation(invoker);
        synchronized (this.lockBind) {
            switch (this.bindState) {
                case BIND_STATE_IDLE:
                    Logger.w(TAG, "invoke when binder is disconnected");
                    this.pendingInvocations.add(invocation);
                    bind();
                    break;
                case BIND_STATE_BINDING:
                    this.pendingInvocations.add(invocation);
                    break;
                case BIND_STATE_BOUND:
                    invocation.invoke();
                    break;
                case BIND_STATE_BINDER_DIED:
                    Logger.w(TAG, "reset state BINDER_DIED to IDLE");
                    this.bindState = BIND_STATE_IDLE;
                    this.listener.onPlayerServiceBindStateChanged(this.bindState, BIND_STATE_BINDER_DIED);
                    break;
            }
        }
    }

    <T> T handleInvokeWithReturn(RemoteInvokerWithReturn<T> invoker, T defaultRet) {
        // Only BOUND runs the call, synchronously on the caller's thread under lockBind; every
        // other state returns defaultRet without queuing or binding.
        RemoteInvocationWithReturn<T> invocation = new RemoteInvocationWithReturn<>(invoker, defaultRet);
        synchronized (this.lockBind) {
            if (BIND_STATE_BOUND == this.bindState) {
                return invocation.invoke();
            }
            return defaultRet;
        }
    }

    /**
     * Runs queued calls in insertion order on the caller's thread. It stops at the first
     * RemoteException, which has already set BINDER_DIED, then clears the whole list, so the calls
     * after it are discarded.
     */
    void drainAllPendingInvocations() {
        Iterator<RemoteInvocation> it = this.pendingInvocations.iterator();
        while (it.hasNext()) {
            RemoteInvocation invocation = it.next();
            if (!invocation.invoke()) {
                break;
            }
        }
        this.pendingInvocations.clear();
    }

    boolean isDestroyed() {
        return this.handler == null;
    }

    /**
     * invoke returns false only for RemoteException, after marking the binder dead; other
     * exceptions are logged and count as success so draining continues.
     */
    private class RemoteInvocation {
        private final RemoteInvoker invoker;

        RemoteInvocation(RemoteInvoker invoker) {
            this.invoker = invoker;
        }

        boolean invoke() {
            try {
                this.invoker.invoke();
                return true;
            } catch (RemoteException e) {
                Logger.e(ServiceBindingHelper.TAG, "remote call err: ", e);
                ServiceBindingHelper.this.onBinderDied();
                return false;
            } catch (Exception e) {
                Logger.e(ServiceBindingHelper.TAG, "remote call unknown err: ", e);
                return true;
            }
        }
    }

    private class RemoteInvocationWithReturn<T> {
        private final T defaultValue;
        private final RemoteInvokerWithReturn<T> invoker;

        RemoteInvocationWithReturn(RemoteInvokerWithReturn<T> invoker, T defaultValue) {
            this.invoker = invoker;
            this.defaultValue = defaultValue;
        }

        T invoke() {
            try {
                return this.invoker.invoke();
            } catch (RemoteException e) {
                Logger.e(ServiceBindingHelper.TAG, "remote invoke err: ", e);
                ServiceBindingHelper.this.onBinderDied();
                return this.defaultValue;
            } catch (Exception e) {
                Logger.e(ServiceBindingHelper.TAG, "remote invoke unknown err: ", e);
                return this.defaultValue;
            }
        }
    }
}
