/*
 * Wraps a native media-stream object and reads its index, duration in microseconds, frame rate and
 * codec parameters through DroidPlayerJNI calls on the stored pointer. Like NativeMediaInfo, it
 * extends Cloneable, passes an upcast pointer to the base and keeps its own. Its delete frees the
 * native stream only when swigCMemOwn is set and then chains to the base delete. Streams returned
 * by NativeMediaInfo.getStream are unowned, while the no-argument constructor creates an owned one
 * connected as a director.
 */
package com.heytap.heymedia.player.jni;

public class NativeMediaStream extends Cloneable {
  private transient long swigCPtr;

  protected NativeMediaStream(long cPtr, boolean cMemoryOwn) {
    super(DroidPlayerJNI.NativeMediaStream_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeMediaStream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeMediaStream(swigCPtr);
      }
      // Cleared even for an unowned stream, so that accessor calls made afterwards pass 0 to
      // native code.
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    DroidPlayerJNI.NativeMediaStream_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    DroidPlayerJNI.NativeMediaStream_change_ownership(this, swigCPtr, true);
  }

  public int getIndex() {
    return DroidPlayerJNI.NativeMediaStream_getIndex(swigCPtr, this);
  }

  public long getDurationUs() {
    return DroidPlayerJNI.NativeMediaStream_getDurationUs(swigCPtr, this);
  }

  public float getFrameRate() {
    return DroidPlayerJNI.NativeMediaStream_getFrameRate(swigCPtr, this);
  }

  public NativeCodecParameters getCodecParameters() {
    long cPtr = DroidPlayerJNI.NativeMediaStream_getCodecParameters(swigCPtr, this);
    // A zero pointer becomes null; otherwise the parameters are wrapped unowned, so this wrapper's
    // delete never frees them.
    return (cPtr == 0) ? null : new NativeCodecParameters(cPtr, false);
  }

  public NativeMediaStream() {
    this(DroidPlayerJNI.new_NativeMediaStream(), true);
    DroidPlayerJNI.NativeMediaStream_director_connect(this, swigCPtr, true, true);
  }

}
