/*
 * Wraps a native video-render error message, a subtype of the base player message, and exposes
 * only its error code through a native call.
 */
package com.heytap.heymedia.player.jni;

public class NativeVideoRenderErrorData extends NativeBasePlayerMessageData {
  private transient long swigCPtr;

  protected NativeVideoRenderErrorData(long cPtr, boolean cMemoryOwn) {
    super(DroidPlayerJNI.NativeVideoRenderErrorData_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeVideoRenderErrorData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the derived object only when owned, clearing the inherited flag first, then always calls
   * super.delete().
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeVideoRenderErrorData(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public int getErrorCode() {
    return DroidPlayerJNI.NativeVideoRenderErrorData_getErrorCode(swigCPtr, this);
  }

}
