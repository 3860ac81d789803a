/*
 * Wraps a native video-size-changed message whose width and height are read through JNI calls. It
 * keeps its own native pointer and hands the upcast pointer to the base message wrapper.
 */
package com.heytap.heymedia.player.jni;

public class NativeVideoSizeChangedData extends NativeBasePlayerMessageData {
  private transient long swigCPtr;

  protected NativeVideoSizeChangedData(long cPtr, boolean cMemoryOwn) {
    super(DroidPlayerJNI.NativeVideoSizeChangedData_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeVideoSizeChangedData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Safe to call more than once: ownership is cleared before the native delete and the pointer is
   * zeroed, so a later finalize or a second call frees nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeVideoSizeChangedData(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public int getVideoWidth() {
    return DroidPlayerJNI.NativeVideoSizeChangedData_getVideoWidth(swigCPtr, this);
  }

  public int getVideoHeight() {
    return DroidPlayerJNI.NativeVideoSizeChangedData_getVideoHeight(swigCPtr, this);
  }

}
