/*
 * Reads a native message's timestamp, id and attached data through its stored pointer. There is no
 * public constructor, so instances are built within this package from a pointer and an ownership
 * flag. delete frees the native message only when it is owned and can safely be called again.
 */
package com.heytap.heymedia.player.jni;

public class NativeMessage {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NativeMessage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeMessage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeMessage(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getTimestamp() {
    return DroidPlayerJNI.NativeMessage_getTimestamp(swigCPtr, this);
  }

  public int getId() {
    return DroidPlayerJNI.NativeMessage_getId(swigCPtr, this);
  }

  public NativeMessageData getData() {
    long cPtr = DroidPlayerJNI.NativeMessage_getData(swigCPtr, this);
    // A zero pointer gives null; otherwise the data is wrapped unowned, so it is never freed
    // through this wrapper.
    return (cPtr == 0) ? null : new NativeMessageData(cPtr, false);
  }

}
