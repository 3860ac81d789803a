/*
 * Bridges native player messages to a Java MessageReceiver. The native layer calls receive with a
 * NativeMessage, and transformMessage decodes its integer id. It pulls the matching typed payload
 * through MessageDataGetter and copies it into a Java message-data object. receive then hands the
 * resulting Message to the wrapped receiver on the same thread. transformMessage is static and
 * keeps no state, so other code can convert native messages without a receiver.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.Message;
import com.heytap.heymedia.player.Message.Id;
import com.heytap.heymedia.player.MessageReceiver;
import com.heytap.heymedia.player.PlaybackStatus;
import com.heytap.heymedia.player.impl.PlaybackResultImpl;
import com.heytap.heymedia.player.jni.NativeBasePlayerMessageData;
import com.heytap.heymedia.player.jni.NativeBufferPercentChangedMessageData;
import com.heytap.heymedia.player.jni.NativeMediaInfo;
import com.heytap.heymedia.player.jni.NativeMessage;
import com.heytap.heymedia.player.jni.NativeMessageReceiver;
import com.heytap.heymedia.player.jni.NativeOutOfSyncMessageData;
import com.heytap.heymedia.player.jni.NativePlaybackStatusMessageData;
import com.heytap.heymedia.player.jni.NativePlayerMessageId;
import com.heytap.heymedia.player.jni.NativeVideoRenderErrorData;
import com.heytap.heymedia.player.jni.NativeVideoSizeChangedData;
import com.heytap.heymedia.player.log.Logger;
import com.heytap.heymedia.player.message.BaseMessageData;
import com.heytap.heymedia.player.message.BufferPercentChangedDataImpl;
import com.heytap.heymedia.player.message.MessageImpl;
import com.heytap.heymedia.player.message.OutOfSyncDataImpl;
import com.heytap.heymedia.player.message.PlaybackStatusChangedDataImpl;
import com.heytap.heymedia.player.message.VideoRenderErrorDataImpl;
import com.heytap.heymedia.player.message.VideoSizeChangedDataImpl;
import com.heytap.heymedia.player.util.MessageDataGetter;

public final class MessageReceiverWrapper extends NativeMessageReceiver
{
	private static final String TAG = "MessageReceiver";

	/**
	 * The target of every converted message; name lookups are forwarded to it as well.
	 */
	private MessageReceiver realMessageReceiver;

	public MessageReceiverWrapper(MessageReceiver realMessageReceiver)
	{
		this.realMessageReceiver = realMessageReceiver;
	}

	/**
	 * Delegates, so the native side sees the name of the wrapped receiver.
	 */
	@Override
	public String getName()
	{
		return realMessageReceiver.getName();
	}

	/**
	 * Conversion runs before delivery, so an exception thrown while decoding the payload
	 * propagates out of receive and the receiver is never called.
	 */
	@Override
	public void receive(NativeMessage nativeMessage)
	{
		Message message = transformMessage(nativeMessage);
		realMessageReceiver.receive(message);
	}

	/**
	 * Matches the id with an if/else chain against the swigValue of each NativePlayerMessageId
	 * constant. A switch cannot be used because method results are not compile-time constants.
	 * Each branch reads the payload with the MessageDataGetter method paired with its id.
	 */
	public static Message transformMessage(NativeMessage nativeMessage)
	{
		Message.Id id = null;
		BaseMessageData data = null;
		int msgId = nativeMessage.getId();
		// FirstSampleRendered carries only the player id, as do BufferStarted, BufferFinished and
		// SeekFinished, so each of these becomes a plain BaseMessageData.
		if (msgId == NativePlayerMessageId.kPlayerMessageId_FirstSampleRendered.swigValue())
		{
			id = Id.FirstSampleRendered;
			NativeBasePlayerMessageData nativeBaseMessageData = MessageDataGetter.getBasePlayerMessageData(nativeMessage.getData());
			data = new com.heytap.heymedia.player.message.BaseMessageData(nativeBaseMessageData.getPlayerId());
		} else if (msgId == NativePlayerMessageId.kPlayerMessageId_PlaybackStatusChanged.swigValue())
		{
			id = Id.PlaybackStatusChanged;
			NativePlaybackStatusMessageData nativeDataSourceOpenResultMessageData = MessageDataGetter.getPlaybackStatusMessageData(nativeMessage.getData());

			PlaybackStatus playbackStatus = PlaybackStatusWrapper.unwrap(nativeDataSourceOpenResultMessageData.getPlaybackStatus());
			// The media info is optional. A null native value leaves mediaInfo null in the message
			// data; otherwise it is wrapped in a MediaInfoWrapper snapshot.
			MediaInfoWrapper mediaInfo = null;
			NativeMediaInfo nativeMediaInfo = nativeDataSourceOpenResultMessageData.getMediaInfo();
			if (nativeMediaInfo != null)
			{
				mediaInfo = new MediaInfoWrapper(nativeMediaInfo);
			}
			// createFrom builds the Java result from the native one, and then the status, media
			// info and result travel together in one data object.
			PlaybackResultImpl playbackResult = PlaybackResultImpl.createFrom(nativeDataSourceOpenResultMessageData.getPlaybackResult());
			data = new PlaybackStatusChangedDataImpl(nativeDataSourceOpenResultMessageData.getPlayerId(), playbackStatus, mediaInfo, playbackResult);
		} else if (msgId == NativePlayerMessageId.kPlayerMessageId_BufferStarted.swigValue())
		{
			id = Id.BufferStarted;
			NativeBasePlayerMessageData nativeBaseMessageData = MessageDataGetter.getBasePlayerMessageData(nativeMessage.getData());
			data = new com.heytap.heymedia.player.message.BaseMessageData(nativeBaseMessageData.getPlayerId());
		} else if (msgId == NativePlayerMessageId.kPlayerMessageId_BufferPercentChanged.swigValue())
		{
			id = Id.BufferPercentChanged;
			NativeBufferPercentChangedMessageData nativeRebufferPercentChangedData = MessageDataGetter.getRebufferPercentChangedMessageData(nativeMessage.getData());
			// Example: a native id equal to kPlayerMessageId_BufferPercentChanged.swigValue()
			// yields Id.BufferPercentChanged, with data holding that player id and buffer percent.
			data = new BufferPercentChangedDataImpl(nativeRebufferPercentChangedData.getPlayerId(), nativeRebufferPercentChangedData.getBufferPercent());			
		} else if (msgId == NativePlayerMessageId.kPlayerMessageId_BufferFinished.swigValue())
		{
			id = Id.BufferFinished;
			NativeBasePlayerMessageData nativeBaseMessageData = MessageDataGetter.getBasePlayerMessageData(nativeMessage.getData());
			data = new com.heytap.heymedia.player.message.BaseMessageData(nativeBaseMessageData.getPlayerId());
		} else if (msgId == NativePlayerMessageId.kPlayerMessageId_SeekFinished.swigValue())
		{
			id = Id.SeekFinished;
			NativeBasePlayerMessageData nativeBaseMessageData = MessageDataGetter.getBasePlayerMessageData(nativeMessage.getData());
			data = new com.heytap.heymedia.player.message.BaseMessageData(nativeBaseMessageData.getPlayerId());
		} else if (msgId == NativePlayerMessageId.kPlayerMessageId_OutOfSync.swigValue())
		{
			id = Id.OutOfSync;
			NativeOutOfSyncMessageData nativeOutOfSyncData = MessageDataGetter.getOutOfSyncMessageData(nativeMessage.getData());
			data = new OutOfSyncDataImpl(nativeOutOfSyncData.getPlayerId(), nativeOutOfSyncData.getVideoTimestamp(), nativeOutOfSyncData.getAudioTimestamp());			
		}  else if (msgId == NativePlayerMessageId.kPlayerMessageId_VideoSizeChanged.swigValue())
		{
			id = Id.VideoSizeChanged;
			NativeVideoSizeChangedData nativeVideoSizeChangedData = MessageDataGetter.getVideoSizeChangedData(nativeMessage.getData());
			data = new VideoSizeChangedDataImpl(nativeVideoSizeChangedData.getPlayerId(), nativeVideoSizeChangedData.getVideoWidth(), nativeVideoSizeChangedData.getVideoHeight());			
		}  else if (msgId == NativePlayerMessageId.kPlayerMessageId_VideoRenderError.swigValue())
		{
			id = Id.VideoRenderError;
			NativeVideoRenderErrorData nativeVideoSizeChangedData = MessageDataGetter.getVideoRenderErrorData(nativeMessage.getData());
			data = new VideoRenderErrorDataImpl(nativeVideoSizeChangedData.getPlayerId(), nativeVideoSizeChangedData.getErrorCode());
		} else 
		{
			// Unknown ids are only logged. id and data stay null, so the returned MessageImpl
			// carries a null id and null data, and receivers must handle both.
			Logger.e(TAG, "Unknown message id! " + msgId);
		}
		
		return new MessageImpl(id, data);
	}
}
