/*
 * Adds a player id to NativeMessageData. The parent receives the upcast pointer, while this class
 * keeps the original one for its own native calls. delete frees this native object if it is owned,
 * then hands off to the parent's delete.
 */
package com.heytap.heymedia.player.jni;

public class NativeBasePlayerMessageData extends NativeMessageData {
	private transient long swigCPtr;
	protected NativeBasePlayerMessageData(long cPtr, boolean cMemoryOwn) {
		super(DroidPlayerJNI.NativeBasePlayerMessageData_SWIGUpcast(cPtr),
				cMemoryOwn);
		swigCPtr = cPtr;
	}

	public static long getCPtr(NativeBasePlayerMessageData obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			// Clearing the flag before super.delete means the parent sees no ownership and does
			// not free the object a second time.
			if (swigCMemOwn) {
				swigCMemOwn = false;
				DroidPlayerJNI.delete_NativeBasePlayerMessageData(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public int getPlayerId() {
		return DroidPlayerJNI.NativeBasePlayerMessageData_getPlayerId(swigCPtr,
				this);
	}

}
