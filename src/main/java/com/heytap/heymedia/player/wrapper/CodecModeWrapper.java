/*
 * Converts codec-mode choices between the public CodecMode enum and the native NativeCodecMode
 * enum, mapping the four shared constants one to one.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.CodecMode;
import com.heytap.heymedia.player.jni.NativeCodecMode;

public final class CodecModeWrapper
{
	public static NativeCodecMode wrap(CodecMode codecMode)
	{
		switch (codecMode)
		{
		case kHardwareOnly: return NativeCodecMode.kHardwareOnly;
		case kSoftwareOnly: return NativeCodecMode.kSoftwareOnly;
		case kHardwareFirst: return NativeCodecMode.kHardwareFirst;
		case kSoftwareFirst: return NativeCodecMode.kSoftwareFirst;
		// Any other public value, such as kUndefined, becomes kHardwareFirst, so kUndefined does
		// not survive a wrap followed by an unwrap.
		default: return NativeCodecMode.kHardwareFirst;
		}
	}

	public static CodecMode unwrap(NativeCodecMode nativeCodecMode)
	{
		switch (nativeCodecMode)
		{
		case kHardwareOnly: return CodecMode.kHardwareOnly;
		case kSoftwareOnly: return CodecMode.kSoftwareOnly;
		case kHardwareFirst: return CodecMode.kHardwareFirst;
		case kSoftwareFirst: return CodecMode.kSoftwareFirst;
		default: return CodecMode.kUndefined;
		}
	}
}
