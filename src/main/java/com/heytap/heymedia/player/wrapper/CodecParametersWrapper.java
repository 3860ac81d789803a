/*
 * Copies a native codec-parameter object into plain Java fields once, at construction, and serves
 * the CodecParameters interface from that snapshot. Enum-typed values go through the unwrap method
 * of the matching wrapper class; the other values are copied as they are. The wrapper keeps no
 * reference to the native object, so it does not see later native changes.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativeCodecParameters;
import com.heytap.heymedia.player.mediainfo.CodecId;
import com.heytap.heymedia.player.mediainfo.CodecParameters;
import com.heytap.heymedia.player.mediainfo.CodecProfile;
import com.heytap.heymedia.player.mediainfo.MediaType;
import com.heytap.heymedia.player.mediainfo.PixelFormat;
import com.heytap.heymedia.player.mediainfo.SampleFormat;

public final class CodecParametersWrapper implements CodecParameters
{
	private MediaType mediaType;
	
	private CodecId codecId;
	
	private String codecName;
	
	private CodecProfile codecProfile;
	
	private int codecLevel;
	
	private int bitrate;
	
	private PixelFormat pixelFormat;

	private int width;

	private int height;

	private int rotation;
	
	private float frameRate;

	private SampleFormat sampleFormat;
	
	private int channelLayout;

	private int channels;

	private int sampleRate;

	/**
	 * Reads every field whatever the media type. An audio stream still fills width, height and
	 * pixelFormat, and a video stream fills the audio fields, each with whatever value the native
	 * side reports.
	 */
	public CodecParametersWrapper(NativeCodecParameters nativeCodecParameters)
	{
		mediaType 	 = MediaTypeWrapper.unwrap(nativeCodecParameters.getMediaType());
		codecId 	 = CodecIdWrapper.unwrap(nativeCodecParameters.getCodecId());
		codecName 	 = nativeCodecParameters.getCodecName();
		// CodecProfileWrapper.unwrap returns NONE for every input, so codecProfile is always NONE.
		codecProfile = CodecProfileWrapper.unwrap(nativeCodecParameters.getCodecProfile());
		codecLevel	 = nativeCodecParameters.getCodecLevel();
		// The cast narrows the native bitrate to int, so a value outside the int range does not
		// survive intact.
		bitrate		 = (int)nativeCodecParameters.getBitrate();
		pixelFormat  = PixelFormatWrapper.unwrap(nativeCodecParameters.getPixelFormat());
		width		 = nativeCodecParameters.getWidth();
		height		 = nativeCodecParameters.getHeight();
		rotation	 = nativeCodecParameters.getRotation();
		frameRate	 = nativeCodecParameters.getFrameRate();
		sampleFormat  = SampleFormatWrapper.unwrap(nativeCodecParameters.getSampleFormat());
		channelLayout = nativeCodecParameters.getChannelLayout();
		channels 	  = nativeCodecParameters.getChannels();
		sampleRate    = nativeCodecParameters.getSampleRate();	
	}
	
	/**
	 * The getters below return the snapshot and never call into native code.
	 */
	@Override
	public MediaType getMediaType()
	{ 
		return mediaType; 
	}

	@Override
	public CodecId getCodecId()
	{ 
		return codecId; 
	}

	@Override
	public String getCodecName()
	{ 
		return codecName; 
	}

	@Override
	public CodecProfile getCodecProfile()
	{ 
		return codecProfile; 
	}

	@Override
	public int getCodecLevel()
	{ 
		return codecLevel; 
	}

	@Override
	public int getBitrate()
	{ 
		return bitrate; 
	}
	
	@Override
	public PixelFormat getPixelFormat()
	{ 
		return pixelFormat; 
	}

	@Override
	public int getWidth()
	{ 
		return width; 
	}

	@Override
	public int getHeight()
	{ 
		return height; 
	}

	@Override
	public int getRotation()
	{ 
		return rotation; 
	}
	
	@Override
	public float getFrameRate()
	{ 
		return frameRate; 
	}

	@Override
	public SampleFormat getSampleFormat()
	{ 
		return sampleFormat; 
	}
	
	@Override
	public int getChannelLayout()
	{ 
		return channelLayout; 
	}

	@Override
	public int getChannels()
	{ 
		return channels; 
	}

	@Override
	public int getSampleRate()
	{ 
		return sampleRate; 
	}
}
