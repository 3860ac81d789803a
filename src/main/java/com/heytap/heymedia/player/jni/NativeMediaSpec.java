/*
 * Holds a pointer to a native media-spec object together with its ownership flag and offers only
 * lifecycle and ownership handling. delete frees the native object only when swigCMemOwn is set,
 * then zeroes the pointer, so calls from user code and from finalize can both happen. The
 * ownership methods update the Java flag and report the same change to the native side.
 * swigFindRealImpl asks native code for a linked Java object.
 */
package com.heytap.heymedia.player.jni;

public class NativeMediaSpec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NativeMediaSpec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeMediaSpec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeMediaSpec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Marks the object as not owned before deleting, so only the pointer is dropped and native
   * memory is not freed here.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    DroidPlayerJNI.NativeMediaSpec_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    DroidPlayerJNI.NativeMediaSpec_change_ownership(this, swigCPtr, true);
  }

  public NativeMediaSpec swigFindRealImpl() {
      Object original = swigOriginalObject();
      // A non-null result is cast to NativeMediaSpec, so it must be one; null falls back to this
      // wrapper.
      return (original != null) ? (NativeMediaSpec)original : this;
    }
  public Object swigOriginalObject() {
    return DroidPlayerJNI.NativeMediaSpec_swigOriginalObject(swigCPtr, this);
  }

  public NativeMediaSpec() {
    this(DroidPlayerJNI.new_NativeMediaSpec(), true);
    DroidPlayerJNI.NativeMediaSpec_director_connect(this, swigCPtr, true, true);
  }

}
