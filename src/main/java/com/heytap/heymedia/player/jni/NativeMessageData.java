/*
 * Holds a pointer to native message data and handles only its lifecycle. The public constructor
 * allocates a native object owned by this wrapper, and delete frees it once and zeroes the
 * pointer.
 */
package com.heytap.heymedia.player.jni;

public class NativeMessageData {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NativeMessageData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeMessageData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeMessageData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public NativeMessageData() {
    // No director connection is made here, unlike in NativeMessageReceiver's constructor.
    this(DroidPlayerJNI.new_NativeMessageData(), true);
  }

}
