/*
 * Maps media types between the public MediaType enum and NativeMediaType, one to one for video,
 * audio and subtitle.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativeMediaType;
import com.heytap.heymedia.player.mediainfo.MediaType;

public final class MediaTypeWrapper
{
	public static NativeMediaType wrap(MediaType mediaType)
	{
		switch (mediaType)
		{
		case VIDEO:
			return NativeMediaType.kMediaType_Video;
		case AUDIO:
			return NativeMediaType.kMediaType_Audio;
		case SUBTITLE:
			return NativeMediaType.kMediaType_Subtitle;
		// Unlisted values, NONE included, map to kMediaType_None, and unwrap sends unlisted native
		// values back to NONE.
		default:
			return NativeMediaType.kMediaType_None;
		}
	}

	public static MediaType unwrap(NativeMediaType nativeMediaType)
	{
		switch (nativeMediaType)
		{
		case kMediaType_Video:
			return MediaType.VIDEO;
		case kMediaType_Audio:
			return MediaType.AUDIO;
		case kMediaType_Subtitle:
			return MediaType.SUBTITLE;
		default:
			return MediaType.NONE;
		}
	}
}
