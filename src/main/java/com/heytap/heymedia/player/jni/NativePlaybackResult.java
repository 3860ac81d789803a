/*
 * Wraps a native playback-result object behind a raw address and forwards every getter to a static
 * native call that receives that address and the wrapper. The ownership flag decides whether
 * delete(), called directly or from finalize(), frees the native object; after delete() the
 * address is 0, and the getters pass 0 on to native code. Enum-typed getters convert the returned
 * integer with swigToEnum.
 */
package com.heytap.heymedia.player.jni;

public class NativePlaybackResult {
  /**
   * True only when this wrapper must free the native object;
   * NativePlaybackStatusMessageData.getPlaybackResult() builds its wrappers with false.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected NativePlaybackResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Static, so a null wrapper maps to address 0 without a null check at the call site.
   */
  public static long getCPtr(NativePlaybackResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared before the native free, so a second delete() or a later finalize()
      // cannot free the same object twice; synchronized keeps two threads from both seeing it set.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativePlaybackResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getPlayerId() {
    return DroidPlayerJNI.NativePlaybackResult_getPlayerId(swigCPtr, this);
  }

  public String getUrl() {
    return DroidPlayerJNI.NativePlaybackResult_getUrl(swigCPtr, this);
  }

  public boolean isCanceled() {
    return DroidPlayerJNI.NativePlaybackResult_isCanceled(swigCPtr, this);
  }

  public int getErrorCode() {
    return DroidPlayerJNI.NativePlaybackResult_getErrorCode(swigCPtr, this);
  }

  public String getErrorMessage() {
    return DroidPlayerJNI.NativePlaybackResult_getErrorMessage(swigCPtr, this);
  }

  public NativeMuxType getMuxType() {
    // Throws IllegalArgumentException if the native integer matches no NativeMuxType constant; the
    // decoder-id getters behave the same way with NativeCodecId.
    return NativeMuxType.swigToEnum(DroidPlayerJNI.NativePlaybackResult_getMuxType(swigCPtr, this));
  }

  public NativeCodecId getVideoDecoderId() {
    return NativeCodecId.swigToEnum(DroidPlayerJNI.NativePlaybackResult_getVideoDecoderId(swigCPtr, this));
  }

  public String getVideoDecoderName() {
    return DroidPlayerJNI.NativePlaybackResult_getVideoDecoderName(swigCPtr, this);
  }

  public boolean isVideoHardwareDecoder() {
    return DroidPlayerJNI.NativePlaybackResult_isVideoHardwareDecoder(swigCPtr, this);
  }

  public boolean isVideoUseCachedDecoder() {
    return DroidPlayerJNI.NativePlaybackResult_isVideoUseCachedDecoder(swigCPtr, this);
  }

  public boolean isVideoCachedDecoderFailed() {
    return DroidPlayerJNI.NativePlaybackResult_isVideoCachedDecoderFailed(swigCPtr, this);
  }

  public NativeCodecId getAudioDecoderId() {
    return NativeCodecId.swigToEnum(DroidPlayerJNI.NativePlaybackResult_getAudioDecoderId(swigCPtr, this));
  }

  public String getAudioDecoderName() {
    return DroidPlayerJNI.NativePlaybackResult_getAudioDecoderName(swigCPtr, this);
  }

  public boolean isAudioHardwareDecoder() {
    return DroidPlayerJNI.NativePlaybackResult_isAudioHardwareDecoder(swigCPtr, this);
  }

  public boolean isAudioUseCachedDecoder() {
    return DroidPlayerJNI.NativePlaybackResult_isAudioUseCachedDecoder(swigCPtr, this);
  }

  public boolean isAudioCachedDecoderFailed() {
    return DroidPlayerJNI.NativePlaybackResult_isAudioCachedDecoderFailed(swigCPtr, this);
  }

  public String getExtraData() {
    return DroidPlayerJNI.NativePlaybackResult_getExtraData(swigCPtr, this);
  }

}
