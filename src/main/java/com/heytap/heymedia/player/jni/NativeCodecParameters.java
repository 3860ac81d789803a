/*
 * Wraps a native codec-parameters object held by raw pointer and reads its media type, codec,
 * video and audio properties through DroidPlayerJNI calls. The swigCMemOwn flag decides whether
 * delete frees the native object, and the ownership methods change that flag on both the Java and
 * native sides. After delete the pointer is 0, and later getters pass that 0 to native code.
 */
package com.heytap.heymedia.player.jni;

public class NativeCodecParameters extends Cloneable {
  protected NativeCodecParameters(long cPtr, boolean cMemoryOwn) {
    // The base class gets the pointer converted by the upcast call, while swigCPtr keeps the
    // original for this class's own native calls.
    super(DroidPlayerJNI.NativeCodecParameters_SWIGUpcast(cPtr), cMemoryOwn);
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(NativeCodecParameters obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    // Frees native memory at most once and only when owned; clearing the flag and zeroing the
    // pointer make a second call, such as finalize after an explicit delete, skip this block.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeCodecParameters(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so this delete only clears the pointer and never frees the
    // native object.
    swigCMemOwn = false;
    delete();
  }

  @Override
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    DroidPlayerJNI.NativeCodecParameters_change_ownership(this, swigCPtr, false);
  }

  @Override
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    DroidPlayerJNI.NativeCodecParameters_change_ownership(this, swigCPtr, true);
  }

  public NativeMediaType getMediaType() {
    // If the native code returns an integer with no matching constant, swigToEnum throws
    // IllegalArgumentException.
    return NativeMediaType.swigToEnum(DroidPlayerJNI.NativeCodecParameters_getMediaType(swigCPtr, this));
  }

  public NativeCodecId getCodecId() {
    return NativeCodecId.swigToEnum(DroidPlayerJNI.NativeCodecParameters_getCodecId(swigCPtr, this));
  }

  public String getCodecName() {
    return DroidPlayerJNI.NativeCodecParameters_getCodecName(swigCPtr, this);
  }

  public NativeCodecProfile getCodecProfile() {
    return NativeCodecProfile.swigToEnum(DroidPlayerJNI.NativeCodecParameters_getCodecProfile(swigCPtr, this));
  }

  public int getCodecLevel() {
    return DroidPlayerJNI.NativeCodecParameters_getCodecLevel(swigCPtr, this);
  }

  public long getBitrate() {
    return DroidPlayerJNI.NativeCodecParameters_getBitrate(swigCPtr, this);
  }

  public NativePixelFormat getPixelFormat() {
    return NativePixelFormat.swigToEnum(DroidPlayerJNI.NativeCodecParameters_getPixelFormat(swigCPtr, this));
  }

  public int getWidth() {
    return DroidPlayerJNI.NativeCodecParameters_getWidth(swigCPtr, this);
  }

  public int getHeight() {
    return DroidPlayerJNI.NativeCodecParameters_getHeight(swigCPtr, this);
  }

  public int getRotation() {
    return DroidPlayerJNI.NativeCodecParameters_getRotation(swigCPtr, this);
  }

  public float getFrameRate() {
    return DroidPlayerJNI.NativeCodecParameters_getFrameRate(swigCPtr, this);
  }

  public NativeSampleFormat getSampleFormat() {
    return NativeSampleFormat.swigToEnum(DroidPlayerJNI.NativeCodecParameters_getSampleFormat(swigCPtr, this));
  }

  public int getChannelLayout() {
    return DroidPlayerJNI.NativeCodecParameters_getChannelLayout(swigCPtr, this);
  }

  public int getChannels() {
    return DroidPlayerJNI.NativeCodecParameters_getChannels(swigCPtr, this);
  }

  public int getSampleRate() {
    return DroidPlayerJNI.NativeCodecParameters_getSampleRate(swigCPtr, this);
  }

  private transient long swigCPtr;
}
