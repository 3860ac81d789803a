/*
 * Wraps a native data source object behind a Java handle, forwarding each open, seek, read, size
 * and close call to native code with the stored pointer and this object. The pointer and the
 * ownership flag decide whether delete, run directly or from finalize, frees the native object.
 * The public constructor creates an owned native object and connects it so native code can call
 * back into this instance.
 */
package com.heytap.heymedia.player.jni;

public
class NativeDataSource {
  /**
   * True only while this wrapper must free the native object; it is cleared before the native
   * delete so a second call never frees it twice.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected NativeDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Once the pointer is zeroed, repeat calls do nothing; a non-owning wrapper just drops its
   * pointer without freeing anything.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Clears the flag and tells the native side, so neither delete nor finalize will free the native
   * object afterwards.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    DroidPlayerJNI.NativeDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    DroidPlayerJNI.NativeDataSource_change_ownership(this, swigCPtr, true);
  }

  public NativeDataSource swigFindRealImpl() {
    Object obj = swigOriginalObject();
    if (obj != null)
        return (NativeDataSource)obj;
    else
        return this;
  }

  public int open() {
    return DroidPlayerJNI.NativeDataSource_open(swigCPtr, this);
  }

  public boolean seekable() {
    return DroidPlayerJNI.NativeDataSource_seekable(swigCPtr, this);
  }

  public long seek(long offset, NativeWhence whence) {
    return DroidPlayerJNI.NativeDataSource_seek(swigCPtr, this, offset, whence.swigValue());
  }

  public int read(byte[] data) {
    return DroidPlayerJNI.NativeDataSource_read(swigCPtr, this, data);
  }

  public int close() {
    return DroidPlayerJNI.NativeDataSource_close(swigCPtr, this);
  }

  public boolean eof() {
    return DroidPlayerJNI.NativeDataSource_eof(swigCPtr, this);
  }

  public long size() {
    return DroidPlayerJNI.NativeDataSource_size(swigCPtr, this);
  }

  public boolean opened() {
    return DroidPlayerJNI.NativeDataSource_opened(swigCPtr, this);
  }

  public String getPath() {
    return DroidPlayerJNI.NativeDataSource_getPath(swigCPtr, this);
  }

  /**
   * The returned spec wrapper does not own its native object, so deleting it frees nothing; a zero
   * pointer becomes null.
   */
  public NativeMediaSpec getMediaSpec() {
    long cPtr = DroidPlayerJNI.NativeDataSource_getMediaSpec(swigCPtr, this);
    return (cPtr == 0) ? null : new NativeMediaSpec(cPtr, false);
  }

  public int cancel() {
    return DroidPlayerJNI.NativeDataSource_cancel(swigCPtr, this);
  }

  public Object swigOriginalObject() {
    return DroidPlayerJNI.NativeDataSource_swigOriginalObject(swigCPtr, this);
  }

  public NativeDataSource() {
    this(DroidPlayerJNI.new_NativeDataSource(), true);
    DroidPlayerJNI.NativeDataSource_director_connect(this, swigCPtr, true, true);
  }

}
