/*
 * Wraps a native status message that is a subtype of the base player message: it keeps its own
 * address while the base class holds the upcast address. Getters forward to native calls.
 * getMediaInfo() and getPlaybackResult() return non-owning wrappers or null, and
 * getPlaybackStatus() converts the integer with swigToEnum.
 */
package com.heytap.heymedia.player.jni;

public class NativePlaybackStatusMessageData extends NativeBasePlayerMessageData {
  private transient long swigCPtr;

  protected NativePlaybackStatusMessageData(long cPtr, boolean cMemoryOwn) {
    // The base class receives the address converted to the base type, which need not equal cPtr.
    super(DroidPlayerJNI.NativePlaybackStatusMessageData_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativePlaybackStatusMessageData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The inherited ownership flag is cleared before the native free, so it is already false
      // when super.delete() runs next.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativePlaybackStatusMessageData(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public NativeMediaInfo getMediaInfo() {
    long cPtr = DroidPlayerJNI.NativePlaybackStatusMessageData_getMediaInfo(swigCPtr, this);
    return (cPtr == 0) ? null : new NativeMediaInfo(cPtr, false);
  }

  public NativePlaybackStatus getPlaybackStatus() {
    return NativePlaybackStatus.swigToEnum(DroidPlayerJNI.NativePlaybackStatusMessageData_getPlaybackStatus(swigCPtr, this));
  }

  public NativePlaybackResult getPlaybackResult() {
    long cPtr = DroidPlayerJNI.NativePlaybackStatusMessageData_getPlaybackResult(swigCPtr, this);
    // Built with ownership false, so its delete() only zeroes the address and never frees the
    // native result.
    return (cPtr == 0) ? null : new NativePlaybackResult(cPtr, false);
  }

  public long getCurrentTimestamp() {
    return DroidPlayerJNI.NativePlaybackStatusMessageData_getCurrentTimestamp(swigCPtr, this);
  }

  public long getCurrentBufferedTimestamp() {
    return DroidPlayerJNI.NativePlaybackStatusMessageData_getCurrentBufferedTimestamp(swigCPtr, this);
  }

}
