/*
 * Reinterprets a generic native message as one of several specific native message types. Each
 * getter reads the C pointer held by the given NativeMessageData and wraps it in a new subclass
 * instance, passing false for cMemoryOwn. The new object therefore refers to the same native data
 * as the argument rather than copying it. The private nested subclasses hold no state; they only
 * forward to the base (cPtr, cMemoryOwn) constructor and the static getCPtr, letting this class
 * reach them through a subclass.
 */
package com.heytap.heymedia.player.util;

import com.heytap.heymedia.player.jni.NativeBasePlayerMessageData;
import com.heytap.heymedia.player.jni.NativeBufferPercentChangedMessageData;
import com.heytap.heymedia.player.jni.NativeMessageData;
import com.heytap.heymedia.player.jni.NativeOutOfSyncMessageData;
import com.heytap.heymedia.player.jni.NativePlaybackStatusMessageData;
import com.heytap.heymedia.player.jni.NativeVideoRenderErrorData;
import com.heytap.heymedia.player.jni.NativeVideoSizeChangedData;

public class MessageDataGetter {

  /**
   * Serves only to read the pointer out of any NativeMessageData; it is never instantiated here.
   */
  private static class MessageDataHelper extends NativeMessageData {
    public static long getCPtr(NativeMessageData obj) {
      return NativeMessageData.getCPtr(obj);
    }
  }

  private static class BasePlayerMessageDataImpl extends NativeBasePlayerMessageData {
    public BasePlayerMessageDataImpl(long cPtr, boolean cMemoryOwn) {
      super(cPtr, cMemoryOwn);
    }

    public static long getCPtr(NativeMessageData obj) {
      return NativeMessageData.getCPtr(obj);
    }
  }

  private static class PlaybackStatusMessageDataImpl extends  NativePlaybackStatusMessageData {
    public PlaybackStatusMessageDataImpl(long cPtr, boolean cMemoryOwn) {
      super(cPtr, cMemoryOwn);
    }

    public static long getCPtr(NativeMessageData obj) {
      return NativeMessageData.getCPtr(obj);
    }
  }

  private static class BufferPercentChangedMessageDataImpl extends NativeBufferPercentChangedMessageData {
    public BufferPercentChangedMessageDataImpl(long cPtr, boolean cMemoryOwn) {
      super(cPtr, cMemoryOwn);
    }

    public static long getCPtr(NativeMessageData obj) {
      return NativeMessageData.getCPtr(obj);
    }
  }

  private static class OutOfSyncMessageDataImpl extends NativeOutOfSyncMessageData {
    public OutOfSyncMessageDataImpl(long cPtr, boolean cMemoryOwn) {
      super(cPtr, cMemoryOwn);
    }

    public static long getCPtr(NativeMessageData obj) {
      return NativeMessageData.getCPtr(obj);
    }
  }

  private static class VideoSizeChangedDataImpl extends NativeVideoSizeChangedData {
    public VideoSizeChangedDataImpl(long cPtr, boolean cMemoryOwn) {
      super(cPtr, cMemoryOwn);
    }

    public static long getCPtr(NativeMessageData obj) {
      return NativeMessageData.getCPtr(obj);
    }
  }

  private static class VideoRenderErrorDataImpl extends NativeVideoRenderErrorData {
    public VideoRenderErrorDataImpl(long cPtr, boolean cMemoryOwn) {
      super(cPtr, cMemoryOwn);
    }

    public static long getCPtr(NativeMessageData obj) {
      return NativeMessageData.getCPtr(obj);
    }
  }

  /**
   * No type check is made: the wrapper is built from whatever pointer msgData holds. The caller
   * must already know the message carries this kind of data, and must keep msgData's native data
   * alive while the result is used.
   */
  public static NativeBasePlayerMessageData getBasePlayerMessageData(NativeMessageData msgData){
    return new BasePlayerMessageDataImpl(MessageDataHelper.getCPtr(msgData), false);
  }

  public static NativePlaybackStatusMessageData getPlaybackStatusMessageData(NativeMessageData msgData) {
    return new PlaybackStatusMessageDataImpl(MessageDataHelper.getCPtr(msgData), false);
  }

  public static NativeBufferPercentChangedMessageData getRebufferPercentChangedMessageData(NativeMessageData msgData) {
    return new BufferPercentChangedMessageDataImpl(MessageDataHelper.getCPtr(msgData), false);
  }

  public static NativeOutOfSyncMessageData getOutOfSyncMessageData(NativeMessageData msgData) {
    return new OutOfSyncMessageDataImpl(MessageDataHelper.getCPtr(msgData), false);
  }

  public static NativeVideoSizeChangedData getVideoSizeChangedData(NativeMessageData msgData) {
    return new VideoSizeChangedDataImpl(MessageDataHelper.getCPtr(msgData), false);
  }

  public static NativeVideoRenderErrorData getVideoRenderErrorData(NativeMessageData msgData) {
    return new VideoRenderErrorDataImpl(MessageDataHelper.getCPtr(msgData), false);
  }
}
