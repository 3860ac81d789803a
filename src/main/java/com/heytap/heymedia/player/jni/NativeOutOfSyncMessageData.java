/*
 * Message data carrying a video timestamp and an audio timestamp, both read from native code
 * through the stored pointer. It extends NativeBasePlayerMessageData, passing the base an upcast
 * pointer while keeping its own. Its delete frees the native object only when the inherited
 * swigCMemOwn is set, then chains to the base delete.
 */
package com.heytap.heymedia.player.jni;

public class NativeOutOfSyncMessageData extends com.heytap.heymedia.player.jni.NativeBasePlayerMessageData {
  private transient long swigCPtr;

  protected NativeOutOfSyncMessageData(long cPtr, boolean cMemoryOwn) {
    super(DroidPlayerJNI.NativeOutOfSyncMessageData_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeOutOfSyncMessageData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeOutOfSyncMessageData(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs after the flag was cleared above, so the base class sees swigCMemOwn as false whenever
    // this object had owned its native data.
    super.delete();
  }

  public long getVideoTimestamp() {
    return DroidPlayerJNI.NativeOutOfSyncMessageData_getVideoTimestamp(swigCPtr, this);
  }

  public long getAudioTimestamp() {
    return DroidPlayerJNI.NativeOutOfSyncMessageData_getAudioTimestamp(swigCPtr, this);
  }

}
