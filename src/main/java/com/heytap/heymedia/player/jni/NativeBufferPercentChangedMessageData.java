/*
 * Adds a buffer percent to the player message chain. The constructor upcasts the pointer for
 * NativeBasePlayerMessageData and keeps the original pointer for getBufferPercent.
 */
package com.heytap.heymedia.player.jni;

public class NativeBufferPercentChangedMessageData extends
		NativeBasePlayerMessageData {
	private transient long swigCPtr;
	protected NativeBufferPercentChangedMessageData(long cPtr,
			boolean cMemoryOwn) {
		super(
				DroidPlayerJNI
						.NativeBufferPercentChangedMessageData_SWIGUpcast(cPtr),
				cMemoryOwn);
		swigCPtr = cPtr;
	}

	public static long getCPtr(NativeBufferPercentChangedMessageData obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			// Because the flag is cleared here first, NativeBasePlayerMessageData.delete skips its
			// own native delete and only zeroes its pointer.
			if (swigCMemOwn) {
				swigCMemOwn = false;
				DroidPlayerJNI
						.delete_NativeBufferPercentChangedMessageData(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public int getBufferPercent() {
		return DroidPlayerJNI.NativeBufferPercentChangedMessageData_getBufferPercent(
				swigCPtr, this);
	}

}
