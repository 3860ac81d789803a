/*
 * Controls one native player instance from Java. Configuration setters and getters, message
 * receivers, preparing a source, transport calls and status queries each forward straight to
 * native code with the stored pointer. Enum arguments cross as their integer values and come back
 * through swigToEnum. Native objects returned by pointer are wrapped without taking ownership.
 */
package com.heytap.heymedia.player.jni;

public
class NativeDroidPlayer {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  /**
   * Unlike the other wrappers, this constructor is public, so any caller can wrap an existing
   * native player pointer and choose whether this object frees it.
   */
  public NativeDroidPlayer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeDroidPlayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native player only when owned; destroy, by contrast, just forwards a call and leaves
   * this pointer and the ownership flag untouched.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeDroidPlayer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Hands the data source over before preparing: its wrapper stops owning the native object, so
   * its delete and finalize will not free it, and this holds even when prepare returns an error. A
   * null data source throws NullPointerException here, before any native call.
   */
  public int prepare(NativeDataSource dataSource, NativeDataSourceFactory dataSourceFactory) {
    dataSource.swigReleaseOwnership();
	return _prepare1(dataSource, dataSourceFactory);
  }

  /**
   * Same hand-over as the two-argument form, with flags passed to native code as the open_aync
   * argument.
   */
  public int prepare(NativeDataSource dataSource, NativeDataSourceFactory dataSourceFactory, int flags) {
    dataSource.swigReleaseOwnership();
	return _prepare2(dataSource, dataSourceFactory, flags);
  }

  public int getId() {
    return DroidPlayerJNI.NativeDroidPlayer_getId(swigCPtr, this);
  }

  public int initializeVideoRenderer() {
    return DroidPlayerJNI.NativeDroidPlayer_initializeVideoRenderer(swigCPtr, this);
  }

  public int initializeAudioRenderer() {
    return DroidPlayerJNI.NativeDroidPlayer_initializeAudioRenderer(swigCPtr, this);
  }

  public void setRenderScaleType(NativeRenderScaleType scale_type) {
    // A null scale_type throws NullPointerException before reaching native code.
    DroidPlayerJNI.NativeDroidPlayer_setRenderScaleType(swigCPtr, this, scale_type.swigValue());
  }

  public NativeRenderScaleType getRenderScaleType() {
    // Throws IllegalArgumentException if native code returns a value that no constant carries.
    return NativeRenderScaleType.swigToEnum(DroidPlayerJNI.NativeDroidPlayer_getRenderScaleType(swigCPtr, this));
  }

  public int setSpeed(float speed) {
    return DroidPlayerJNI.NativeDroidPlayer_setSpeed(swigCPtr, this, speed);
  }

  public float getSpeed() {
    return DroidPlayerJNI.NativeDroidPlayer_getSpeed(swigCPtr, this);
  }

  public void setSpeedMode(NativeSpeedMode mode) {
    DroidPlayerJNI.NativeDroidPlayer_setSpeedMode(swigCPtr, this, mode.swigValue());
  }

  public NativeSpeedMode getSpeedMode() {
    // Same mapping rule as getRenderScaleType: an unknown native value throws rather than
    // returning null.
    return NativeSpeedMode.swigToEnum(DroidPlayerJNI.NativeDroidPlayer_getSpeedMode(swigCPtr, this));
  }

  public void setDecodeMode(NativeCodecMode mode) {
    DroidPlayerJNI.NativeDroidPlayer_setDecodeMode(swigCPtr, this, mode.swigValue());
  }

  public NativeCodecMode getDecodeMode() {
    return NativeCodecMode.swigToEnum(DroidPlayerJNI.NativeDroidPlayer_getDecodeMode(swigCPtr, this));
  }

  public void cacheDecoder(boolean cached) {
    DroidPlayerJNI.NativeDroidPlayer_cacheDecoder(swigCPtr, this, cached);
  }

  public boolean isCacheDecoder() {
    return DroidPlayerJNI.NativeDroidPlayer_isCacheDecoder(swigCPtr, this);
  }

  public void setFirstPlaybackBufferDuration(int duration) {
    DroidPlayerJNI.NativeDroidPlayer_setFirstPlaybackBufferDuration(swigCPtr, this, duration);
  }

  public int getFirstPlaybackBufferDuration() {
    return DroidPlayerJNI.NativeDroidPlayer_getFirstPlaybackBufferDuration(swigCPtr, this);
  }

  public void setRebufferPlaybackBufferDuration(int duration) {
    DroidPlayerJNI.NativeDroidPlayer_setRebufferPlaybackBufferDuration(swigCPtr, this, duration);
  }

  public int getRebufferPlaybackBufferDuration() {
    return DroidPlayerJNI.NativeDroidPlayer_getRebufferPlaybackBufferDuration(swigCPtr, this);
  }

  public void setMaxBufferDuration(int duration) {
    DroidPlayerJNI.NativeDroidPlayer_setMaxBufferDuration(swigCPtr, this, duration);
  }

  public int getMaxBufferDuration() {
    return DroidPlayerJNI.NativeDroidPlayer_getMaxBufferDuration(swigCPtr, this);
  }

  public void setVolume(float volume) {
    DroidPlayerJNI.NativeDroidPlayer_setVolume(swigCPtr, this, volume);
  }

  public float getVolume() {
    return DroidPlayerJNI.NativeDroidPlayer_getVolume(swigCPtr, this);
  }

  public void addMessageReceiver(NativeMessageReceiver receiver) {
    DroidPlayerJNI.NativeDroidPlayer_addMessageReceiver(swigCPtr, this, NativeMessageReceiver.getCPtr(receiver), receiver);
  }

  public void removeMessageReceiver(NativeMessageReceiver receiver) {
    DroidPlayerJNI.NativeDroidPlayer_removeMessageReceiver(swigCPtr, this, NativeMessageReceiver.getCPtr(receiver), receiver);
  }

  public void removeAllMessageReceiver() {
    DroidPlayerJNI.NativeDroidPlayer_removeAllMessageReceiver(swigCPtr, this);
  }

  public void setViewPort(int w, int h) {
    DroidPlayerJNI.NativeDroidPlayer_setViewPort(swigCPtr, this, w, h);
  }

  public int prepare(String uri) {
    return DroidPlayerJNI.NativeDroidPlayer_prepare__SWIG_0(swigCPtr, this, uri);
  }

  public int prepare(String uri, int open_aync) {
    return DroidPlayerJNI.NativeDroidPlayer_prepare__SWIG_1(swigCPtr, this, uri, open_aync);
  }

  /**
   * Kept private so that callers go through the public prepare overloads, which release the data
   * source's ownership first.
   */
  private int _prepare1(NativeDataSource dataSource, NativeDataSourceFactory dataSourceFactory) {
    return DroidPlayerJNI.NativeDroidPlayer__prepare1(swigCPtr, this, NativeDataSource.getCPtr(dataSource), dataSource, NativeDataSourceFactory.getCPtr(dataSourceFactory), dataSourceFactory);
  }

  private int _prepare2(NativeDataSource dataSource, NativeDataSourceFactory dataSourceFactory, int open_aync) {
    return DroidPlayerJNI.NativeDroidPlayer__prepare2(swigCPtr, this, NativeDataSource.getCPtr(dataSource), dataSource, NativeDataSourceFactory.getCPtr(dataSourceFactory), dataSourceFactory, open_aync);
  }

  public boolean isPrepared() {
    return DroidPlayerJNI.NativeDroidPlayer_isPrepared(swigCPtr, this);
  }

  public void play() {
    DroidPlayerJNI.NativeDroidPlayer_play(swigCPtr, this);
  }

  public void pause() {
    DroidPlayerJNI.NativeDroidPlayer_pause(swigCPtr, this);
  }

  public void stop() {
    DroidPlayerJNI.NativeDroidPlayer_stop(swigCPtr, this);
  }

  public void close() {
    DroidPlayerJNI.NativeDroidPlayer_close(swigCPtr, this);
  }

  public void destroy() {
    DroidPlayerJNI.NativeDroidPlayer_destroy(swigCPtr, this);
  }

  public void seek(long timePositionMs) {
    DroidPlayerJNI.NativeDroidPlayer_seek(swigCPtr, this, timePositionMs);
  }

  /**
   * The returned info wrapper does not own the native object, and a zero pointer becomes null, so
   * check for null before use.
   */
  public NativeMediaInfo getMediaInfo() {
    long cPtr = DroidPlayerJNI.NativeDroidPlayer_getMediaInfo(swigCPtr, this);
    return (cPtr == 0) ? null : new NativeMediaInfo(cPtr, false);
  }

  public NativePlaybackStatus getPlaybackStatus() {
    // An unrecognized status value throws IllegalArgumentException rather than returning null.
    return NativePlaybackStatus.swigToEnum(DroidPlayerJNI.NativeDroidPlayer_getPlaybackStatus(swigCPtr, this));
  }

  public NativePlaybackResult getPlaybackResult() {
    // Like getMediaInfo, this returns a non-owning wrapper or null.
    long cPtr = DroidPlayerJNI.NativeDroidPlayer_getPlaybackResult(swigCPtr, this);
    return (cPtr == 0) ? null : new NativePlaybackResult(cPtr, false);
  }

  public long getCurrentTimestamp() {
    return DroidPlayerJNI.NativeDroidPlayer_getCurrentTimestamp(swigCPtr, this);
  }

  public long getCurrentBufferedTimestamp() {
    return DroidPlayerJNI.NativeDroidPlayer_getCurrentBufferedTimestamp(swigCPtr, this);
  }

}
