/*
 * Snapshot of a MediaInfo that can be sent through a Parcel. The constructor copies path,
 * container type, duration, bitrate, the live flag and the streams the source returns for
 * MediaType.NONE, and the Parcel constructor rebuilds the same fields. Both Parcel methods share
 * one fixed layout: path, container ordinal, duration, bitrate, stream count, then a type ordinal
 * and a Parcelable per stream, and last the flag bits. A change on one side must be made on the
 * other.
 */
package com.heytap.heymedia.player.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.heymedia.player.mediainfo.AudioStreamInfoImpl;
import com.heytap.heymedia.player.mediainfo.ContainerType;
import com.heytap.heymedia.player.mediainfo.MediaInfo;
import com.heytap.heymedia.player.mediainfo.MediaStream;
import com.heytap.heymedia.player.mediainfo.MediaStreamInfo;
import com.heytap.heymedia.player.mediainfo.MediaType;
import com.heytap.heymedia.player.mediainfo.VideoStreamInfo;
import com.heytap.heymedia.player.mediainfo.VideoStreamInfoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteMediaInfo implements Parcelable, MediaInfo {

    /**
     * Bit 2 (value 4) of flags marks a live stream. The complement mask clears only that bit, so 4
     * & ~4 gives 0 while any other bits stay.
     */
    private static final int FLAG_LIVE_STREAM = 1 << 2;
    private static final int R_FLAG_LIVE_STREAM = ~FLAG_LIVE_STREAM;

    public static final Parcelable.Creator<RemoteMediaInfo> CREATOR = new Parcelable.Creator<RemoteMediaInfo>() {

        public RemoteMediaInfo createFromParcel(Parcel source) {
            return new RemoteMediaInfo(source);
        }

        public RemoteMediaInfo[] newArray(int size) {
            return new RemoteMediaInfo[size];
        }
    };

    /**
     * The list is created before updateMediaInfo runs, because that method adds to it rather than
     * replacing it.
     */
    public RemoteMediaInfo(MediaInfo mediaInfo) {
        this.allStreamInfo = new ArrayList<>();
        updateMediaInfo(mediaInfo);
    }

    public void updateMediaInfo(MediaInfo info) {
        this.path = info.getPath();
        this.muxType = info.getContainerType();
        this.durationUs = info.getDurationUs();
        this.bitrate = info.getBitrate();
        // Sets or clears only the live bit. From flags 0, a live source gives 0 | 4 = 4, and
        // isLiveStream then tests 4 & 4 == 4.
        if (info.isLiveStream()) {
            flags |= FLAG_LIVE_STREAM;
        } else {
            flags &= R_FLAG_LIVE_STREAM;
        }
        allStreamInfo.addAll(Arrays.asList(info.getStreams(MediaType.NONE)));
    }

    @Override
    public MediaStream[] getStreams() {
        return new MediaStream[0];
    }

    @Override
    public MediaStreamInfo[] getStreams(MediaType type) {
        return new MediaStreamInfo[0];
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public ContainerType getContainerType() {
        return muxType;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public boolean isLiveStream() {
        return (flags & FLAG_LIVE_STREAM) == FLAG_LIVE_STREAM;
    }

    private String path;

    private long durationUs;

    private ContainerType muxType;

    private int bitrate;

    private List<MediaStreamInfo> allStreamInfo;

    private int flags;

    protected RemoteMediaInfo(Parcel in) {
        this.path = in.readString();
        // Ordinals are mapped back by position, so ContainerType and MediaType need the same
        // constant order on both ends, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        this.muxType = ContainerType.values()[in.readInt()];
        this.durationUs = in.readLong();
        this.bitrate = in.readInt();
        int size = in.readInt();
        allStreamInfo = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            MediaType mediaType = MediaType.values()[in.readInt()];
            // For a type other than AUDIO or VIDEO, only its ordinal was written. Nothing more is
            // read for it, which keeps the parcel in step, and that entry is not added to the
            // list.
            switch (mediaType) {
                case AUDIO:
                    allStreamInfo.add((AudioStreamInfoImpl) in.readParcelable(AudioStreamInfoImpl.class.getClassLoader()));
                    break;
                case VIDEO:
                    allStreamInfo.add((VideoStreamInfoImpl) in.readParcelable(VideoStreamInfoImpl.class.getClassLoader()));
                    break;
                default:
                    break;
            }
        }
        this.flags = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        // muxType must be non-null here, since its ordinal is taken directly.
        dest.writeInt(this.muxType.ordinal());
        dest.writeLong(this.durationUs);
        dest.writeInt(this.bitrate);

        if (allStreamInfo != null && allStreamInfo.size() > 0) {
            dest.writeInt(allStreamInfo.size());
            for (MediaStreamInfo streamInfo : allStreamInfo) {
                dest.writeInt(streamInfo.getMediaType().ordinal());
                if (streamInfo instanceof AudioStreamInfoImpl) {
                    dest.writeParcelable((AudioStreamInfoImpl) streamInfo, 0);
                } else if (streamInfo instanceof VideoStreamInfo) {
                    dest.writeParcelable((VideoStreamInfoImpl) streamInfo, 0);
                }
            }
        } else {
            // The reader always expects a stream count
            dest.writeInt(0);
        }

        // flags goes last, after the streams, to match the read order in the Parcel constructor.
        dest.writeInt(this.flags);
    }
}
