/*
 * Declares the JNI bridge between Java wrapper classes and a native media player library.
 * Downcalls are static native methods that take a raw native address as a long, often along with
 * the Java wrapper it belongs to, and return primitives, strings or further native addresses for
 * callers to wrap. Upcalls arrive at the SwigDirector_ methods: native code calls them so a Java
 * subclass's override runs, and they turn its result back into an int, a float or a native
 * address. The static initializer registers this bridge through swig_module_init on first use of
 * the class, before any other method here can run.
 */
package com.heytap.heymedia.player.jni;

/**
 * Holds only static members, so it carries no state of its own; all player, stream and message
 * state lives in native objects that are reached through the long addresses passed in and
 * returned.
 */
public class DroidPlayerJNI {
  /**
   * Entry point for a new native player: the result is an address that the Java side has to wrap
   * before any NativeDroidPlayer_ method can take it as its first argument.
   */
  public final static native long createDroidPlayer();
  /**
   * Returns the address of a global configuration object, which the NativeDroidPlayerGlobalConfig_
   * accessors further down take as their first argument.
   */
  public final static native long getDroidPlayerGlobalConfig();
  public final static native long new_Cloneable();
  /**
   * Each delete_ method frees the native object at the given address; the wrapper that held it
   * must not pass that address to any other method afterwards.
   */
  public final static native void delete_Cloneable(long jarg1);
  /**
   * In this pairing jarg1 is the native address and jarg1_ is the wrapper it came from; passing
   * the wrapper as an argument makes it a JNI local reference, so the JVM cannot collect it, or
   * run cleanup that frees the address, while the native call is still running.
   */
  public final static native long Cloneable_clone(long jarg1, Cloneable jarg1_);
  /**
   * change_ownership and director_connect tie a Java object to its native counterpart; the boolean
   * flags say whether Java owns the native memory and whether the link is held weakly, and the
   * order is connect first, then any ownership change.
   */
  public final static native void Cloneable_change_ownership(Cloneable jarg1, long jarg2, boolean jarg3);
  public final static native void Cloneable_director_connect(Cloneable obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native long new_NativeMediaStream();
  public final static native void delete_NativeMediaStream(long jarg1);
  public final static native int NativeMediaStream_getIndex(long jarg1, NativeMediaStream jarg1_);
  public final static native long NativeMediaStream_getDurationUs(long jarg1, NativeMediaStream jarg1_);
  public final static native float NativeMediaStream_getFrameRate(long jarg1, NativeMediaStream jarg1_);
  public final static native long NativeMediaStream_getCodecParameters(long jarg1, NativeMediaStream jarg1_);
  /**
   * SWIGUpcast turns the address of a derived native object into the address of its base part; the
   * two may differ under C++ multiple inheritance, so the conversion is done on the native side
   * rather than by reusing the same long.
   */
  public final static native long NativeMediaStream_SWIGUpcast(long jarg1);
  public final static native void NativeMediaStream_change_ownership(NativeMediaStream jarg1, long jarg2, boolean jarg3);
  public final static native void NativeMediaStream_director_connect(NativeMediaStream obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * No new_ method exists for the message data types, so these objects only reach Java as
   * addresses returned by native calls such as NativeMessage_getData, and Java only reads and
   * deletes them.
   */
  public final static native void delete_NativeBasePlayerMessageData(long jarg1);
  public final static native int NativeBasePlayerMessageData_getPlayerId(long jarg1, NativeBasePlayerMessageData jarg1_);
  public final static native long NativeBasePlayerMessageData_SWIGUpcast(long jarg1);
  public final static native void delete_NativeBufferPercentChangedMessageData(long jarg1);
  public final static native int NativeBufferPercentChangedMessageData_getBufferPercent(long jarg1, NativeBufferPercentChangedMessageData jarg1_);
  public final static native long NativeBufferPercentChangedMessageData_SWIGUpcast(long jarg1);
  public final static native void delete_NativeCodecParameters(long jarg1);
  public final static native int NativeCodecParameters_getMediaType(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getCodecId(long jarg1, NativeCodecParameters jarg1_);
  /**
   * Strings come back already converted to Java String objects, so the caller owns no native
   * buffer and nothing has to be freed for them.
   */
  public final static native String NativeCodecParameters_getCodecName(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getCodecProfile(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getCodecLevel(long jarg1, NativeCodecParameters jarg1_);
  /**
   * Bitrate is returned as a long here, while NativeMediaInfo_getBitrate returns an int, so code
   * that copies one into the other has to allow for the narrower range.
   */
  public final static native long NativeCodecParameters_getBitrate(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getPixelFormat(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getWidth(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getHeight(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getRotation(long jarg1, NativeCodecParameters jarg1_);
  public final static native float NativeCodecParameters_getFrameRate(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getSampleFormat(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getChannelLayout(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getChannels(long jarg1, NativeCodecParameters jarg1_);
  public final static native int NativeCodecParameters_getSampleRate(long jarg1, NativeCodecParameters jarg1_);
  public final static native long NativeCodecParameters_SWIGUpcast(long jarg1);
  public final static native void NativeCodecParameters_change_ownership(NativeCodecParameters jarg1, long jarg2, boolean jarg3);
  public final static native void NativeCodecParameters_director_connect(NativeCodecParameters obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native long new_NativeMessageData();
  public final static native void delete_NativeMessageData(long jarg1);
  /**
   * Maps an integer mux type to its display name; getCodecName, getMediaTypeName and the other
   * name lookups at the end of the downcalls follow the same int-to-String pattern.
   */
  public final static native String getMuxName(int jarg1);
  /**
   * Each _get method reads a constant from the native library at call time, so Java code compares
   * against the native values instead of copies of them; the mask comes back as a long, the mode
   * types as short and the error codes as int.
   */
  public final static native long kModuleTypeMask_get();
  public final static native short kModeTypeFramework_get();
  public final static native short kModeTypeKits_get();
  public final static native short kModeTypeEngine_get();
  public final static native short kModeTypeCore_get();
  public final static native short kModeTypeThird_get();
  public final static native short kModeTypeService_get();
  public final static native int kErrorTimeOut_get();
  /**
   * kNoError is the value that the int-returning player calls, such as prepare or setSpeed, are to
   * be compared with, rather than a literal zero.
   */
  public final static native int kNoError_get();
  public final static native int kErrorUnknown_get();
  public final static native int kErrorNotSupported_get();
  public final static native int kErrorTryAgain_get();
  public final static native int kErrorDynamicCastFailed_get();
  public final static native int kErrorStaticCastFailed_get();
  public final static native int kErrorCreateSessionFailed_get();
  public final static native int kErrorAlreadyInitialized_get();
  public final static native int kErrorNotExist_get();
  public final static native int kErrorCancel_get();
  public final static native int kErrorInvalidParam_get();
  public final static native int kErrorNonCommonBase_get();
  public final static native int kErrorEofReached_get();
  public final static native int kErrorNullPtr_get();
  public final static native int kErrorInvalidCall_get();
  public final static native int kErrorIndexOutOfRange_get();
  public final static native long new_NativeMediaSpec();
  public final static native void delete_NativeMediaSpec(long jarg1);
  public final static native void NativeMediaSpec_change_ownership(NativeMediaSpec jarg1, long jarg2, boolean jarg3);
  public final static native void NativeMediaSpec_director_connect(NativeMediaSpec obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Returns the Java Object linked to the native object at cPtr, letting a native address that
   * crossed into native code and back be resolved to its Java instance.
   */
  public final static native Object NativeMediaSpec_swigOriginalObject(long cPtr, NativeMediaSpec jself);
  public final static native void delete_NativeOutOfSyncMessageData(long jarg1);
  public final static native long NativeOutOfSyncMessageData_getAudioTimestamp(long jarg1, NativeOutOfSyncMessageData jarg1_);
  public final static native long NativeOutOfSyncMessageData_getVideoTimestamp(long jarg1, NativeOutOfSyncMessageData jarg1_);
  public final static native long NativeOutOfSyncMessageData_SWIGUpcast(long jarg1);
  public final static native void delete_NativePlaybackResult(long jarg1);
  public final static native int NativePlaybackResult_getErrorCode(long jarg1, NativePlaybackResult jarg1_);
  public final static native String NativePlaybackResult_getErrorMessage(long jarg1, NativePlaybackResult jarg1_);
  public final static native String NativePlaybackResult_getUrl(long jarg1, NativePlaybackResult jarg1_);
  public final static native boolean NativePlaybackResult_isCanceled(long jarg1, NativePlaybackResult jarg1_);
  public final static native int NativePlaybackResult_getPlayerId(long jarg1, NativePlaybackResult jarg1_);
  public final static native int NativePlaybackResult_getMuxType(long jarg1, NativePlaybackResult jarg1_);
  public final static native String NativePlaybackResult_getExtraData(long jarg1, NativePlaybackResult jarg1_);
  public final static native boolean NativePlaybackResult_isAudioHardwareDecoder(long jarg1, NativePlaybackResult jarg1_);
  public final static native boolean NativePlaybackResult_isAudioUseCachedDecoder(long jarg1, NativePlaybackResult jarg1_);
  public final static native String NativePlaybackResult_getAudioDecoderName(long jarg1, NativePlaybackResult jarg1_);
  public final static native int NativePlaybackResult_getAudioDecoderId(long jarg1, NativePlaybackResult jarg1_);
  public final static native boolean NativePlaybackResult_isAudioCachedDecoderFailed(long jarg1, NativePlaybackResult jarg1_);
  public final static native boolean NativePlaybackResult_isVideoHardwareDecoder(long jarg1, NativePlaybackResult jarg1_);
  public final static native boolean NativePlaybackResult_isVideoUseCachedDecoder(long jarg1, NativePlaybackResult jarg1_);
  public final static native String NativePlaybackResult_getVideoDecoderName(long jarg1, NativePlaybackResult jarg1_);
  public final static native int NativePlaybackResult_getVideoDecoderId(long jarg1, NativePlaybackResult jarg1_);
  public final static native boolean NativePlaybackResult_isVideoCachedDecoderFailed(long jarg1, NativePlaybackResult jarg1_);
  public final static native long new_NativeDataSourceFactory();
  public final static native void delete_NativeDataSourceFactory(long jarg1);
  /**
   * The two create overloads differ only by the optional media spec; the second passes the spec's
   * address together with its wrapper, so the wrapper stays reachable during the call.
   */
  public final static native long NativeDataSourceFactory_create__SWIG_0(long jarg1, NativeDataSourceFactory jarg1_, String jarg2);
  public final static native long NativeDataSourceFactory_create__SWIG_1(long jarg1, NativeDataSourceFactory jarg1_, String jarg2, long jarg3, NativeMediaSpec jarg3_);
  public final static native void NativeDataSourceFactory_change_ownership(NativeDataSourceFactory jarg1, long jarg2, boolean jarg3);
  public final static native void NativeDataSourceFactory_director_connect(NativeDataSourceFactory obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_NativeDataSource(long jarg1);
  /**
   * These data source downcalls take cPtr plus jself, the wrapper being acted on; each returns the
   * native result unchanged and leaves any error checking to the caller.
   */
  public final static native int NativeDataSource_open(long cPtr, NativeDataSource jself);
  public final static native boolean NativeDataSource_seekable(long cPtr, NativeDataSource jself);
  /**
   * jarg3 carries the whence mode as a plain int; the matching upcall converts it with
   * NativeWhence.swigToEnum, so both directions have to agree on the same numbering.
   */
  public final static native long NativeDataSource_seek(long cPtr, NativeDataSource jself, long jarg2, int jarg3);
  /**
   * The buffer is a Java byte array, so one call can deliver at most its length in bytes, and the
   * caller picks the chunk size by choosing the array size.
   */
  public final static native int NativeDataSource_read(long cPtr, NativeDataSource jself, byte[] jarg2);
  public final static native int NativeDataSource_close(long cPtr, NativeDataSource jself);
  public final static native boolean NativeDataSource_eof(long cPtr, NativeDataSource jself);
  public final static native long NativeDataSource_size(long cPtr, NativeDataSource jself);
  public final static native String NativeDataSource_getPath(long cPtr, NativeDataSource jself);
  public final static native boolean NativeDataSource_opened(long cPtr, NativeDataSource jself);
  public final static native long NativeDataSource_getMediaSpec(long cPtr, NativeDataSource jself);
  public final static native int NativeDataSource_cancel(long cPtr, NativeDataSource jself);
  public final static native void NativeDataSource_change_ownership(NativeDataSource jarg1, long jarg2, boolean jarg3);
  public final static native void NativeDataSource_director_connect(NativeDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native Object NativeDataSource_swigOriginalObject(long cPtr, NativeDataSource jself);
  public final static native long new_NativeDataSource();
  public final static native void delete_NativeDroidPlayerGlobalConfig(long jarg1);
  /**
   * The function address travels as a plain long, so the JVM checks nothing about it; only an
   * address that is valid in the native process can be stored here.
   */
  public final static native void NativeDroidPlayerGlobalConfig_setXlogWriteFuncAddress(long jarg1, NativeDroidPlayerGlobalConfig jarg1_, long jarg2);
  public final static native long NativeDroidPlayerGlobalConfig_getXlogWriteFuncAddress(long jarg1, NativeDroidPlayerGlobalConfig jarg1_);
  public final static native long new_NativeMessageReceiver();
  public final static native void delete_NativeMessageReceiver(long jarg1);
  public final static native String NativeMessageReceiver_getName(long jarg1, NativeMessageReceiver jarg1_);
  /**
   * Delivers a message to a receiver by native address; jarg2_ keeps the message wrapper reachable
   * until the call returns.
   */
  public final static native void NativeMessageReceiver_receive(long jarg1, NativeMessageReceiver jarg1_, long jarg2, NativeMessage jarg2_);
  public final static native void NativeMessageReceiver_change_ownership(NativeMessageReceiver jarg1, long jarg2, boolean jarg3);
  public final static native void NativeMessageReceiver_director_connect(NativeMessageReceiver obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_NativeVideoRenderErrorData(long jarg1);
  public final static native int NativeVideoRenderErrorData_getErrorCode(long jarg1, NativeVideoRenderErrorData jarg1_);
  public final static native long NativeVideoRenderErrorData_SWIGUpcast(long jarg1);
  public final static native void delete_NativePlaybackStatusMessageData(long jarg1);
  public final static native int NativePlaybackStatusMessageData_getPlaybackStatus(long jarg1, NativePlaybackStatusMessageData jarg1_);
  public final static native long NativePlaybackStatusMessageData_getCurrentTimestamp(long jarg1, NativePlaybackStatusMessageData jarg1_);
  public final static native long NativePlaybackStatusMessageData_getCurrentBufferedTimestamp(long jarg1, NativePlaybackStatusMessageData jarg1_);
  public final static native long NativePlaybackStatusMessageData_getMediaInfo(long jarg1, NativePlaybackStatusMessageData jarg1_);
  public final static native long NativePlaybackStatusMessageData_getPlaybackResult(long jarg1, NativePlaybackStatusMessageData jarg1_);
  public final static native long NativePlaybackStatusMessageData_SWIGUpcast(long jarg1);
  public final static native void delete_NativeVideoSizeChangedData(long jarg1);
  public final static native int NativeVideoSizeChangedData_getVideoWidth(long jarg1, NativeVideoSizeChangedData jarg1_);
  public final static native int NativeVideoSizeChangedData_getVideoHeight(long jarg1, NativeVideoSizeChangedData jarg1_);
  public final static native long NativeVideoSizeChangedData_SWIGUpcast(long jarg1);
  public final static native void delete_NativeMediaInfo(long jarg1);
  public final static native long new_NativeMediaInfo();
  public final static native String NativeMediaInfo_getPath(long jarg1, NativeMediaInfo jarg1_);
  public final static native long NativeMediaInfo_getDurationUs(long jarg1, NativeMediaInfo jarg1_);
  public final static native int NativeMediaInfo_getMuxType(long jarg1, NativeMediaInfo jarg1_);
  public final static native int NativeMediaInfo_getBitrate(long jarg1, NativeMediaInfo jarg1_);
  public final static native int NativeMediaInfo_getStreamCount(long jarg1, NativeMediaInfo jarg1_);
  public final static native long NativeMediaInfo_getStream(long jarg1, NativeMediaInfo jarg1_, int jarg2);
  public final static native boolean NativeMediaInfo_isLiveStream(long jarg1, NativeMediaInfo jarg1_);
  public final static native long NativeMediaInfo_SWIGUpcast(long jarg1);
  public final static native void NativeMediaInfo_change_ownership(NativeMediaInfo jarg1, long jarg2, boolean jarg3);
  public final static native void NativeMediaInfo_director_connect(NativeMediaInfo obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_NativeMessage(long jarg1);
  public final static native int NativeMessage_getId(long jarg1, NativeMessage jarg1_);
  public final static native long NativeMessage_getTimestamp(long jarg1, NativeMessage jarg1_);
  public final static native long NativeMessage_getData(long jarg1, NativeMessage jarg1_);
  public final static native String getCodecName(int jarg1);
  public final static native String getMediaTypeName(int jarg1);
  public final static native String getPixelFormatName(int jarg1);
  public final static native String getSampleFormatName(int jarg1);
  public final static native String getCodecProfileName(int jarg1);
  public final static native String getCodecModeName(int jarg1);
  /**
   * prepare1 and prepare2 prepare playback from a data source object and a factory instead of a
   * path; prepare2 adds one int argument, and both report their outcome as an int status.
   */
  public final static native int NativeDroidPlayer__prepare1(long cPtr, NativeDroidPlayer jself, long jarg2, NativeDataSource jarg2_, long jarg3, NativeDataSourceFactory jarg3_);
  public final static native int NativeDroidPlayer__prepare2(long cPtr, NativeDroidPlayer jself, long jarg2, NativeDataSource jarg2_, long jarg3, NativeDataSourceFactory jarg3_, int jarg4);
  public final static native void delete_NativeDroidPlayer(long jarg1);
  public final static native int NativeDroidPlayer_getId(long jarg1, NativeDroidPlayer jarg1_);
  /**
   * Path-based prepare overloads, where the __SWIG_0 and __SWIG_1 suffixes tell apart two Java
   * methods with the same name; the second one adds an int argument.
   */
  public final static native int NativeDroidPlayer_prepare__SWIG_0(long cPtr, NativeDroidPlayer jself, String jarg2);
  public final static native int NativeDroidPlayer_prepare__SWIG_1(long cPtr, NativeDroidPlayer jself, String jarg2, int jarg3);
  public final static native boolean NativeDroidPlayer_isPrepared(long jarg1, NativeDroidPlayer jarg1_);
  /**
   * Viewport width and height are passed through as raw ints, and no range check is made on the
   * Java side of this call.
   */
  public final static native void NativeDroidPlayer_setViewPort(long jarg1, NativeDroidPlayer jarg1_, int jarg2, int jarg3);
  public final static native int NativeDroidPlayer_initializeAudioRenderer(long jarg1, NativeDroidPlayer jarg1_);
  public final static native int NativeDroidPlayer_initializeVideoRenderer(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_setDecodeMode(long jarg1, NativeDroidPlayer jarg1_, int jarg2);
  public final static native int NativeDroidPlayer_getDecodeMode(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_cacheDecoder(long jarg1, NativeDroidPlayer jarg1_, boolean jarg2);
  public final static native boolean NativeDroidPlayer_isCacheDecoder(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_setSpeedMode(long jarg1, NativeDroidPlayer jarg1_, int jarg2);
  public final static native int NativeDroidPlayer_getSpeedMode(long jarg1, NativeDroidPlayer jarg1_);
  /**
   * Unlike setVolume, setSpeed returns an int status, so a speed that is rejected is reported
   * through that value rather than through an exception.
   */
  public final static native int NativeDroidPlayer_setSpeed(long jarg1, NativeDroidPlayer jarg1_, float jarg2);
  public final static native float NativeDroidPlayer_getSpeed(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_play(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_stop(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_pause(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_seek(long jarg1, NativeDroidPlayer jarg1_, long jarg2);
  public final static native void NativeDroidPlayer_close(long jarg1, NativeDroidPlayer jarg1_);
  /**
   * close and destroy are separate native calls, and delete_NativeDroidPlayer frees the object
   * itself, so the wrapper must not use the address after delete.
   */
  public final static native void NativeDroidPlayer_destroy(long jarg1, NativeDroidPlayer jarg1_);
  public final static native int NativeDroidPlayer_getFirstPlaybackBufferDuration(long jarg1, NativeDroidPlayer jarg1_);
  public final static native int NativeDroidPlayer_getRebufferPlaybackBufferDuration(long jarg1, NativeDroidPlayer jarg1_);
  public final static native int NativeDroidPlayer_getMaxBufferDuration(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_setFirstPlaybackBufferDuration(long jarg1, NativeDroidPlayer jarg1_, int jarg2);
  public final static native void NativeDroidPlayer_setRebufferPlaybackBufferDuration(long jarg1, NativeDroidPlayer jarg1_, int jarg2);
  public final static native void NativeDroidPlayer_setMaxBufferDuration(long jarg1, NativeDroidPlayer jarg1_, int jarg2);
  public final static native void NativeDroidPlayer_setVolume(long jarg1, NativeDroidPlayer jarg1_, float jarg2);
  public final static native float NativeDroidPlayer_getVolume(long jarg1, NativeDroidPlayer jarg1_);
  public final static native void NativeDroidPlayer_setRenderScaleType(long jarg1, NativeDroidPlayer jarg1_, int jarg2);
  public final static native int NativeDroidPlayer_getRenderScaleType(long jarg1, NativeDroidPlayer jarg1_);
  public final static native long NativeDroidPlayer_getCurrentTimestamp(long jarg1, NativeDroidPlayer jarg1_);
  public final static native long NativeDroidPlayer_getCurrentBufferedTimestamp(long jarg1, NativeDroidPlayer jarg1_);
  /**
   * Returns the address of a media info object, not a Java object; getPlaybackResult and the
   * message data getters work the same way, so callers must wrap the long before use.
   */
  public final static native long NativeDroidPlayer_getMediaInfo(long jarg1, NativeDroidPlayer jarg1_);
  public final static native int NativeDroidPlayer_getPlaybackStatus(long jarg1, NativeDroidPlayer jarg1_);
  public final static native long NativeDroidPlayer_getPlaybackResult(long jarg1, NativeDroidPlayer jarg1_);
  /**
   * Receivers are registered by native address together with their wrapper, so the Java receiver
   * object has to stay reachable for as long as it is registered.
   */
  public final static native void NativeDroidPlayer_addMessageReceiver(long jarg1, NativeDroidPlayer jarg1_, long jarg2, NativeMessageReceiver jarg2_);
  public final static native void NativeDroidPlayer_removeMessageReceiver(long jarg1, NativeDroidPlayer jarg1_, long jarg2, NativeMessageReceiver jarg2_);
  public final static native void NativeDroidPlayer_removeAllMessageReceiver(long jarg1, NativeDroidPlayer jarg1_);

  /**
   * Private native hook that connects this class with the native side; it is only ever called from
   * the static block below.
   */
  private static native void swig_module_init();
  static {
    swig_module_init();
  }

  // Director upcalls for Cloneable
  public static long SwigDirector_Cloneable_clone(Cloneable self) {
    // Native code calls this when a Java subclass overrides clone; the Java result is turned back
    // into a native address with Cloneable.getCPtr, and nothing here keeps that Java object
    // reachable once the method returns.
    return Cloneable.getCPtr(self.clone());
  }

  // Director upcalls for NativeDataSource
  public static int SwigDirector_NativeDataSource_open(NativeDataSource self) {
    // The NativeDataSource upcalls let a Java subclass act as the native data source: each
    // forwards to the Java override and returns its result to native code unchanged.
    return self.open();
  }
  public static boolean SwigDirector_NativeDataSource_seekable(NativeDataSource self) {
    return self.seekable();
  }
  public static long SwigDirector_NativeDataSource_seek(NativeDataSource self, long pos, int type) {
    // The native whence mode arrives as an int and becomes a NativeWhence value before the Java
    // seek sees it; pos is passed through untouched.
    return self.seek(pos, NativeWhence.swigToEnum(type));
  }
  public static int SwigDirector_NativeDataSource_read(NativeDataSource self, byte[] buff) {
    // The Java implementation fills buff and its int result goes straight back to the native
    // caller.
    return self.read(buff);
  }
  public static int SwigDirector_NativeDataSource_close(NativeDataSource self) {
    return self.close();
  }
  public static boolean SwigDirector_NativeDataSource_eof(NativeDataSource self) {
    return self.eof();
  }
  public static long SwigDirector_NativeDataSource_size(NativeDataSource self) {
    return self.size();
  }
  public static boolean SwigDirector_NativeDataSource_opened(NativeDataSource self) {
    return self.opened();
  }
  public static String SwigDirector_NativeDataSource_getPath(NativeDataSource self) {
    return self.getPath();
  }
  public static long SwigDirector_NativeDataSource_getMediaSpec(NativeDataSource self) {
    // Only the spec's native address goes back to native code; the Java wrapper is not referenced
    // once this method returns, so whoever owns the spec has to keep it alive for as long as
    // native code uses the address.
    return NativeMediaSpec.getCPtr(self.getMediaSpec());
  }
  public static int SwigDirector_NativeDataSource_cancel(NativeDataSource self) {
    return self.cancel();
  }

  // Director upcalls for NativeDataSourceFactory
  public static long SwigDirector_NativeDataSourceFactory_create__SWIG_0(NativeDataSourceFactory self, String path) {
    // The created Java data source is reduced to its native address; as with getMediaSpec, keeping
    // the Java object alive afterwards is left to the factory or its caller.
    return NativeDataSource.getCPtr(self.create(path));
  }
  public static long SwigDirector_NativeDataSourceFactory_create__SWIG_1(NativeDataSourceFactory self, String path, long spec) {
    // A zero address becomes null rather than a wrapper around address 0, so a Java factory sees
    // create(path, null) when no spec was given; a nonzero address is wrapped with false as the
    // ownership argument.
    NativeMediaSpec swig_jtmp = spec == 0L ? null : new NativeMediaSpec(spec, false);
    return NativeDataSource.getCPtr(self.create(path, swig_jtmp));
  }

  // Director upcalls for NativeCodecParameters
  public static long SwigDirector_NativeCodecParameters_clone(NativeCodecParameters self) {
    // Clone upcalls for NativeCodecParameters, NativeMediaStream and NativeMediaInfo all return
    // through Cloneable.getCPtr, so each override has to return an object that Cloneable.getCPtr
    // accepts.
    return Cloneable.getCPtr(self.clone());
  }
  public static int SwigDirector_NativeCodecParameters_getMediaType(NativeCodecParameters self) {
    // Enum results go back to native code as their swigValue ints; an override that returns null
    // makes this line throw NullPointerException, because swigValue is called on the result.
    return self.getMediaType().swigValue();
  }
  public static int SwigDirector_NativeCodecParameters_getCodecId(NativeCodecParameters self) {
    return self.getCodecId().swigValue();
  }
  public static String SwigDirector_NativeCodecParameters_getCodecName(NativeCodecParameters self) {
    return self.getCodecName();
  }
  public static int SwigDirector_NativeCodecParameters_getCodecProfile(NativeCodecParameters self) {
    return self.getCodecProfile().swigValue();
  }
  public static int SwigDirector_NativeCodecParameters_getCodecLevel(NativeCodecParameters self) {
    // Plain int results, such as codec level, width, height and rotation, pass through with no
    // conversion or range check.
    return self.getCodecLevel();
  }
  public static long SwigDirector_NativeCodecParameters_getBitrate(NativeCodecParameters self) {
    return self.getBitrate();
  }
  public static int SwigDirector_NativeCodecParameters_getPixelFormat(NativeCodecParameters self) {
    return self.getPixelFormat().swigValue();
  }
  public static int SwigDirector_NativeCodecParameters_getWidth(NativeCodecParameters self) {
    return self.getWidth();
  }
  public static int SwigDirector_NativeCodecParameters_getHeight(NativeCodecParameters self) {
    return self.getHeight();
  }
  public static int SwigDirector_NativeCodecParameters_getRotation(NativeCodecParameters self) {
    return self.getRotation();
  }
  public static float SwigDirector_NativeCodecParameters_getFrameRate(NativeCodecParameters self) {
    return self.getFrameRate();
  }
  public static int SwigDirector_NativeCodecParameters_getSampleFormat(NativeCodecParameters self) {
    // The sample format follows the same enum-to-int path as the media type, so the Java enum and
    // the native numbering have to match.
    return self.getSampleFormat().swigValue();
  }
  public static int SwigDirector_NativeCodecParameters_getChannelLayout(NativeCodecParameters self) {
    return self.getChannelLayout();
  }
  public static int SwigDirector_NativeCodecParameters_getChannels(NativeCodecParameters self) {
    return self.getChannels();
  }
  public static int SwigDirector_NativeCodecParameters_getSampleRate(NativeCodecParameters self) {
    return self.getSampleRate();
  }

  // Director upcalls for NativeMediaStream
  public static long SwigDirector_NativeMediaStream_clone(NativeMediaStream self) {
    return Cloneable.getCPtr(self.clone());
  }
  public static int SwigDirector_NativeMediaStream_getIndex(NativeMediaStream self) {
    return self.getIndex();
  }
  public static long SwigDirector_NativeMediaStream_getDurationUs(NativeMediaStream self) {
    return self.getDurationUs();
  }
  public static float SwigDirector_NativeMediaStream_getFrameRate(NativeMediaStream self) {
    return self.getFrameRate();
  }
  public static long SwigDirector_NativeMediaStream_getCodecParameters(NativeMediaStream self) {
    // The stream's codec parameters go back as a native address only, and nothing in this method
    // keeps the returned Java object reachable afterwards.
    return NativeCodecParameters.getCPtr(self.getCodecParameters());
  }

  // Director upcalls for NativeMediaInfo
  public static long SwigDirector_NativeMediaInfo_clone(NativeMediaInfo self) {
    return Cloneable.getCPtr(self.clone());
  }
  public static String SwigDirector_NativeMediaInfo_getPath(NativeMediaInfo self) {
    return self.getPath();
  }
  public static long SwigDirector_NativeMediaInfo_getDurationUs(NativeMediaInfo self) {
    return self.getDurationUs();
  }
  public static int SwigDirector_NativeMediaInfo_getMuxType(NativeMediaInfo self) {
    // The mux type is returned as the enum's swigValue, the same int form that getMuxName takes.
    return self.getMuxType().swigValue();
  }
  public static int SwigDirector_NativeMediaInfo_getBitrate(NativeMediaInfo self) {
    return self.getBitrate();
  }
  public static int SwigDirector_NativeMediaInfo_getStreamCount(NativeMediaInfo self) {
    return self.getStreamCount();
  }
  public static long SwigDirector_NativeMediaInfo_getStream(NativeMediaInfo self, int i) {
    // The stream index i reaches the Java override unchecked, so bounds checking against
    // getStreamCount is left to that override.
    return NativeMediaStream.getCPtr(self.getStream(i));
  }
  public static boolean SwigDirector_NativeMediaInfo_isLiveStream(NativeMediaInfo self) {
    return self.isLiveStream();
  }

  // Director upcalls for NativeMessageReceiver
  public static String SwigDirector_NativeMessageReceiver_getName(NativeMessageReceiver self) {
    // Lets native code ask a Java receiver for its name, which is then returned as a Java String.
    return self.getName();
  }
  public static void SwigDirector_NativeMessageReceiver_receive(NativeMessageReceiver self, long msg) {
    // A zero message address is delivered as null rather than as a wrapper, so receive
    // implementations have to handle a null message; a nonzero address is wrapped with false as
    // the ownership argument.
    NativeMessage swig_jtmp = msg == 0L ? null : new NativeMessage(msg, false);
    self.receive(swig_jtmp);
  }

}
