/*
 * Snapshots the duration and frame rate of one native stream and wraps its codec parameters in a
 * CodecParametersWrapper, so nothing is read from native code after construction.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativeMediaStream;
import com.heytap.heymedia.player.mediainfo.CodecParameters;
import com.heytap.heymedia.player.mediainfo.MediaStream;

public final class MediaStreamWrapper implements MediaStream
{
	private long duration;

	private float frameRate;

	private CodecParameters codecParameters;
	
	public MediaStreamWrapper(NativeMediaStream nativeMediaStream)
	{
		duration   = nativeMediaStream.getDurationUs();
		frameRate = nativeMediaStream.getFrameRate();
		// The codec parameters are copied here, not on the first getCodecParameters call.
		codecParameters = new CodecParametersWrapper(nativeMediaStream.getCodecParameters());
	}
	
	@Override
	public long getDurationUs()
	{ 
		return duration; 
	}

	@Override
	public float getFrameRate()
	{ 
		return frameRate; 
	}

	@Override
	public CodecParameters getCodecParameters()
	{ 
		return codecParameters; 
	}
}
