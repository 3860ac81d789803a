/*
 * Builds an immutable Java MediaInfo from a native media-info object. The top-level values are
 * copied at construction, and each native stream is turned into a video or audio MediaStreamInfo
 * through the matching builder. getStreams(MediaType) then filters that fixed array on each call.
 * No reference to the native object is kept after the constructor returns.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativeCodecParameters;
import com.heytap.heymedia.player.jni.NativeMediaInfo;
import com.heytap.heymedia.player.jni.NativeMediaStream;
import com.heytap.heymedia.player.mediainfo.AudioStreamInfoBuilder;
import com.heytap.heymedia.player.mediainfo.ContainerType;
import com.heytap.heymedia.player.mediainfo.MediaInfo;
import com.heytap.heymedia.player.mediainfo.MediaStream;
import com.heytap.heymedia.player.mediainfo.MediaStreamInfo;
import com.heytap.heymedia.player.mediainfo.MediaType;
import com.heytap.heymedia.player.mediainfo.VideoStreamInfoBuilder;

import java.util.ArrayList;
import java.util.List;

public final class MediaInfoWrapper implements MediaInfo
{
	private final String path;

	private final long duration;

	private final ContainerType containerType;

	private final int bitrate;

	private final boolean liveStream;
	
	/**
	 * Holds only video and audio entries, in native order. A position here can differ from the
	 * native stream index when streams of other types are skipped.
	 */
	private final MediaStreamInfo[] streams;
	
	public MediaInfoWrapper(NativeMediaInfo nativeMediaInfo)
	{
		path = nativeMediaInfo.getPath();
		duration = nativeMediaInfo.getDurationUs();
		containerType = MuxTypeWrapper.unwrap(nativeMediaInfo.getMuxType());
		bitrate = nativeMediaInfo.getBitrate();
		liveStream = nativeMediaInfo.isLiveStream();
		// Sized to the native stream count, which is the upper bound on the number of entries
		// kept.
		List<MediaStreamInfo> streamInfoList = new ArrayList<MediaStreamInfo>(nativeMediaInfo.getStreamCount());
		for (int i = 0; i < nativeMediaInfo.getStreamCount(); i++)
		{
			NativeMediaStream nativeMediaStream = nativeMediaInfo.getStream(i);
			NativeCodecParameters nativeCodecParameters = nativeMediaStream.getCodecParameters();
			MediaStreamInfo streamInfo = null;
			// Subtitle and any other media types fall to default and are dropped. For example,
			// native streams [video, subtitle, audio] give streams [video, audio], so the audio
			// entry sits at index 1 here but at index 2 natively.
			switch (nativeCodecParameters.getMediaType())
			{
			case kMediaType_Video:
				streamInfo = new VideoStreamInfoBuilder()
						.frameRate(nativeMediaStream.getFrameRate())
						.bitrate(nativeCodecParameters.getBitrate())
						.durationUs(nativeMediaStream.getDurationUs())
						.pixelFormat(PixelFormatWrapper.unwrap(nativeCodecParameters.getPixelFormat()))
						.width(nativeCodecParameters.getWidth())
						.height(nativeCodecParameters.getHeight())
						.rotation(nativeCodecParameters.getRotation())
						.build();
				streamInfoList.add(streamInfo);
				break;
			case kMediaType_Audio:
				streamInfo = new AudioStreamInfoBuilder()
						.frameRate(nativeMediaStream.getFrameRate())
						.bitrate(nativeCodecParameters.getBitrate())
						.durationUs(nativeMediaStream.getDurationUs())
						.channelLayout(nativeCodecParameters.getChannelLayout())
						.sampleRate(nativeCodecParameters.getSampleRate())
						.sampleFormat(SampleFormatWrapper.unwrap(nativeCodecParameters.getSampleFormat()))
						.build();
				streamInfoList.add(streamInfo);			
				break;
			default: 
				break;
			}
		}
		// The zero-length array argument lets toArray allocate an array of the exact size.
		streams = streamInfoList.toArray(new MediaStreamInfo[0]);
	}
	
	@Override
	public String getPath()
	{ 
		return path; 
	}

	@Override
	public long getDurationUs()
	{ 
		return duration; 
	}

	@Override
	public ContainerType getContainerType()
	{
		return containerType;
	}

	@Override
	public int getBitrate()
	{
		return bitrate;
	}
	
	@Override
	public MediaStreamInfo[] getStreams(MediaType mediaType)
	{
		// MediaType.NONE acts as a wildcard and returns every stored entry; any other type keeps
		// only the entries whose getMediaType matches. A new array is built on every call, while
		// the entries themselves are shared.
		List<MediaStreamInfo> res = new ArrayList<MediaStreamInfo>(streams.length);
		for (MediaStreamInfo streamInfo : streams)
		{
			if (mediaType == MediaType.NONE ||
				streamInfo.getMediaType() == mediaType)
			{
				res.add(streamInfo);
			}
		}
		return res.toArray(new MediaStreamInfo[0]);
	}

	@Override
	public boolean isLiveStream()
	{
		return liveStream;
	}
	
	@Override
	public MediaStream[] getStreams()
	{
		return new MediaStream[0];
	}
}
