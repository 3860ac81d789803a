/*
 * Static facade over DroidPlayerJNI with no Java state of its own. Constant getters fetch mode
 * types, error codes and a module mask from native code. Name helpers turn an enum into its
 * numeric swigValue and return the native string. Two factories wrap native pointers for a player
 * and for the global config.
 */
package com.heytap.heymedia.player.jni;

public class DroidPlayer {
	
	
	/**
	 * Each mode-type getter calls into native code every time and returns a short; nothing is
	 * cached on the Java side.
	 */
	public static short getKModeTypeCore() {
		return DroidPlayerJNI.kModeTypeCore_get();
	}

	public static short getKModeTypeFramework() {
		return DroidPlayerJNI.kModeTypeFramework_get();
	}

	public static short getKModeTypeService() {
		return DroidPlayerJNI.kModeTypeService_get();
	}

	public static short getKModeTypeEngine() {
		return DroidPlayerJNI.kModeTypeEngine_get();
	}

	public static short getKModeTypeKits() {
		return DroidPlayerJNI.kModeTypeKits_get();
	}

	public static short getKModeTypeThird() {
		return DroidPlayerJNI.kModeTypeThird_get();
	}

	/**
	 * Error-code getters return int values read from native code on each call, so a caller
	 * compares results against these values rather than against literals.
	 */
	public static int getKNoError() {
		return DroidPlayerJNI.kNoError_get();
	}

	public static int getKErrorUnknown() {
		return DroidPlayerJNI.kErrorUnknown_get();
	}

	public static int getKErrorNotExist() {
		return DroidPlayerJNI.kErrorNotExist_get();
	}

	public static int getKErrorStaticCastFailed() {
		return DroidPlayerJNI.kErrorStaticCastFailed_get();
	}

	public static int getKErrorAlreadyInitialized() {
		return DroidPlayerJNI.kErrorAlreadyInitialized_get();
	}

	public static int getKErrorEofReached() {
		return DroidPlayerJNI.kErrorEofReached_get();
	}

	public static int getKErrorNotSupported() {
		return DroidPlayerJNI.kErrorNotSupported_get();
	}

	public static int getKErrorInvalidParam() {
		return DroidPlayerJNI.kErrorInvalidParam_get();
	}

	public static int getKErrorIndexOutOfRange() {
		return DroidPlayerJNI.kErrorIndexOutOfRange_get();
	}

	public static int getKErrorDynamicCastFailed() {
		return DroidPlayerJNI.kErrorDynamicCastFailed_get();
	}

	public static int getKErrorCreateSessionFailed() {
		return DroidPlayerJNI.kErrorCreateSessionFailed_get();
	}

	public static int getKErrorTimeOut() {
		return DroidPlayerJNI.kErrorTimeOut_get();
	}

	public static int getKErrorTryAgain() {
		return DroidPlayerJNI.kErrorTryAgain_get();
	}

	public static int getKErrorNullPtr() {
		return DroidPlayerJNI.kErrorNullPtr_get();
	}

	public static int getKErrorInvalidCall() {
		return DroidPlayerJNI.kErrorInvalidCall_get();
	}

	public static int getKErrorCancel() {
		return DroidPlayerJNI.kErrorCancel_get();
	}

	public static int getKErrorNonCommonBase() {
		return DroidPlayerJNI.kErrorNonCommonBase_get();
	}

	/**
	 * The only constant returned as a long; the mode types are shorts and the error codes are
	 * ints.
	 */
	public static long getKModuleTypeMask() {
		return DroidPlayerJNI.kModuleTypeMask_get();
	}

	
	/**
	 * Each name helper dereferences its enum argument to get swigValue, so a null argument throws
	 * NullPointerException before any native call is made.
	 */
	public static String getCodecModeName(NativeCodecMode codecMode) {
		return DroidPlayerJNI.getCodecModeName(codecMode.swigValue());
	}

	
	public static String getMuxName(NativeMuxType muxType) {
		return DroidPlayerJNI.getMuxName(muxType.swigValue());
	}

	
	public static String getCodecName(NativeCodecId mediaCode) {
		return DroidPlayerJNI.getCodecName(mediaCode.swigValue());
	}

	
	public static String getMediaTypeName(NativeMediaType mediaType) {
		return DroidPlayerJNI.getMediaTypeName(mediaType.swigValue());
	}

	
	public static String getPixelFormatName(NativePixelFormat pixelFmt) {
		return DroidPlayerJNI.getPixelFormatName(pixelFmt.swigValue());
	}

	
	public static String getSampleFormatName(NativeSampleFormat sampleFormat) {
		return DroidPlayerJNI.getSampleFormatName(sampleFormat.swigValue());
	}

	
	public static String getCodecProfileName(NativeCodecProfile profile) {
		return DroidPlayerJNI.getCodecProfileName(profile.swigValue());
	}

	/**
	 * Passes true as the ownership flag to NativeDroidPlayer. A zero pointer from native creation
	 * returns null, so callers must check the result before use.
	 */
	public static NativeDroidPlayer createDroidPlayer() {
		long cPtr = DroidPlayerJNI.createDroidPlayer();
		return (cPtr == 0) ? null : new NativeDroidPlayer(cPtr, true);
	}

	/**
	 * Unlike createDroidPlayer, this passes false as the ownership flag and does not test for
	 * zero, so a wrapper is returned whatever pointer comes back.
	 */
	public static NativeDroidPlayerGlobalConfig getDroidPlayerGlobalConfig() {
		long cPtr = DroidPlayerJNI.getDroidPlayerGlobalConfig();
		return new NativeDroidPlayerGlobalConfig(cPtr, false);
	}

}
