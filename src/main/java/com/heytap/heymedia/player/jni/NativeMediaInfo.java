/*
 * Wraps a native media-info object behind the raw pointer in swigCPtr and reads its path,
 * duration, mux type, bitrate, live flag and indexed streams through static DroidPlayerJNI calls.
 * The swigCMemOwn flag is inherited from Cloneable and decides whether delete frees the native
 * object. delete can run by hand or from finalize, and repeated calls do nothing further because
 * it zeroes swigCPtr. The public constructor allocates an owned native object and then connects it
 * as a director, so native code can call back into this Java object.
 */
package com.heytap.heymedia.player.jni;

public class NativeMediaInfo extends Cloneable {
  private transient long swigCPtr;

  protected NativeMediaInfo(long cPtr, boolean cMemoryOwn) {
    // The base class receives the pointer converted by NativeMediaInfo_SWIGUpcast to its own type,
    // while this class keeps the unconverted pointer for its own native calls.
    super(DroidPlayerJNI.NativeMediaInfo_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeMediaInfo obj) {
    // A null wrapper maps to 0, so native code receives a null pointer instead of a Java exception
    // being thrown here.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only an owned object is freed natively; an unowned one just drops its pointer.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeMediaInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Chained after this class's cleanup so that the base wrapper handles its own pointer copy as
    // well.
    super.delete();
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    DroidPlayerJNI.NativeMediaInfo_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    DroidPlayerJNI.NativeMediaInfo_change_ownership(this, swigCPtr, true);
  }

  public String getPath() {
    return DroidPlayerJNI.NativeMediaInfo_getPath(swigCPtr, this);
  }

  public long getDurationUs() {
    return DroidPlayerJNI.NativeMediaInfo_getDurationUs(swigCPtr, this);
  }

  public NativeMuxType getMuxType() {
    // swigToEnum throws IllegalArgumentException if native code returns an int with no
    // NativeMuxType constant.
    return NativeMuxType.swigToEnum(DroidPlayerJNI.NativeMediaInfo_getMuxType(swigCPtr, this));
  }

  public int getBitrate() {
    return DroidPlayerJNI.NativeMediaInfo_getBitrate(swigCPtr, this);
  }

  public int getStreamCount() {
    return DroidPlayerJNI.NativeMediaInfo_getStreamCount(swigCPtr, this);
  }

  public NativeMediaStream getStream(int index) {
    long cPtr = DroidPlayerJNI.NativeMediaInfo_getStream(swigCPtr, this, index);
    // A zero pointer becomes null; otherwise the stream is wrapped with cMemoryOwn false, so
    // deleting this wrapper never frees the native stream.
    return (cPtr == 0) ? null : new NativeMediaStream(cPtr, false);
  }

  public boolean isLiveStream() {
    return DroidPlayerJNI.NativeMediaInfo_isLiveStream(swigCPtr, this);
  }

  public NativeMediaInfo() {
    this(DroidPlayerJNI.new_NativeMediaInfo(), true);
    // Runs after the owning constructor, so swigCPtr is already set when the director link is
    // made.
    DroidPlayerJNI.NativeMediaInfo_director_connect(this, swigCPtr, true, true);
  }

}
