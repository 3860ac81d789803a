/*
 * Java side of a native message receiver. getName and receive forward to native code together with
 * this object's pointer. The public constructor creates an owned native receiver and then connects
 * it as a director, so native code can dispatch into this Java object. Ownership can move either
 * way through swigReleaseOwnership and swigTakeOwnership, which keep the Java flag and the native
 * side in step.
 */
package com.heytap.heymedia.player.jni;

public class NativeMessageReceiver {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NativeMessageReceiver(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeMessageReceiver obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeMessageReceiver(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, delete and finalize only drop the pointer, and native code is told it now
   * owns the receiver.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    DroidPlayerJNI.NativeMessageReceiver_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    DroidPlayerJNI.NativeMessageReceiver_change_ownership(this, swigCPtr, true);
  }

  public String getName() {
    return DroidPlayerJNI.NativeMessageReceiver_getName(swigCPtr, this);
  }

  public void receive(NativeMessage msg) {
    // Passes the raw pointer of msg, which is 0 when msg is null, and also the Java object itself,
    // which keeps msg reachable for the duration of the native call.
    DroidPlayerJNI.NativeMessageReceiver_receive(swigCPtr, this, NativeMessage.getCPtr(msg), msg);
  }

  public NativeMessageReceiver() {
    this(DroidPlayerJNI.new_NativeMessageReceiver(), true);
    DroidPlayerJNI.NativeMessageReceiver_director_connect(this, swigCPtr, true, true);
  }

}
