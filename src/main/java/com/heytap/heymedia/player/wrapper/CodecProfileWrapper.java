package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativeCodecProfile;
import com.heytap.heymedia.player.mediainfo.CodecProfile;

/**
 * Maps between the public and native profile enums.
 */
public final class CodecProfileWrapper
{
	// Every profile is currently mapped to NONE.
	public static NativeCodecProfile wrap(CodecProfile codecProfile)
	{
		// A null profile throws NullPointerException here instead of reaching the NONE fallback.
		switch (codecProfile)
		{
		case NONE: 
		return NativeCodecProfile.kCodecProfile_NONE;
		default: break;
		}
		return NativeCodecProfile.kCodecProfile_NONE;
	}

	// Every profile is currently mapped to NONE.
	public static CodecProfile unwrap(NativeCodecProfile nativeCodecProfile)
	{
		switch (nativeCodecProfile)
		{
		case kCodecProfile_NONE: return CodecProfile.NONE  ;
		default: break;
		}
		return CodecProfile.NONE;
	}
}
