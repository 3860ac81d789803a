/*
 * Wraps a native object held as a raw pointer, and delete, called directly or from finalize, frees
 * it through DroidPlayerJNI only while the ownership flag is set. The public constructor creates
 * an owned native object and registers this instance with it through director_connect.
 */
package com.heytap.heymedia.player.jni;

public class Cloneable {
	protected transient boolean swigCMemOwn;
	private transient long swigCPtr;
	protected Cloneable(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(Cloneable obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// The flag is cleared before the native delete, so a repeated delete call skips
				// freeing and only leaves the pointer at zero.
				swigCMemOwn = false;
				DroidPlayerJNI.delete_Cloneable(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	protected void swigDirectorDisconnect() {
		swigCMemOwn = false;
		delete();
	}

	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		DroidPlayerJNI.Cloneable_change_ownership(this, swigCPtr, false);
	}

	public void swigTakeOwnership() {
		swigCMemOwn = true;
		DroidPlayerJNI.Cloneable_change_ownership(this, swigCPtr, true);
	}

	public Cloneable clone() {
		long cPtr = DroidPlayerJNI.Cloneable_clone(swigCPtr, this);
		// The copy is wrapped with ownership false, and a zero pointer returns null instead of a
		// wrapper.
		return (cPtr == 0) ? null : new Cloneable(cPtr, false);
	}

	public Cloneable() {
		this(DroidPlayerJNI.new_Cloneable(), true);
		DroidPlayerJNI.Cloneable_director_connect(this, swigCPtr, true, true);
	}

}
