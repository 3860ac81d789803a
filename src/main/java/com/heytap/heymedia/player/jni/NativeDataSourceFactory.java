/*
 * Wraps a native factory that builds data sources from a URI, optionally with a media spec, and
 * returns each one as a Java wrapper over a native pointer. Ownership and deletion follow the same
 * flag-and-pointer rules as the data source wrapper.
 */
package com.heytap.heymedia.player.jni;

public
class NativeDataSourceFactory {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected NativeDataSourceFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeDataSourceFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeDataSourceFactory(swigCPtr);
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
    DroidPlayerJNI.NativeDataSourceFactory_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    DroidPlayerJNI.NativeDataSourceFactory_change_ownership(this, swigCPtr, true);
  }

  /**
   * The result does not own its native object, so deleting it frees nothing, and a zero pointer
   * from native code becomes null.
   */
  public NativeDataSource create(String uri) {
    long cPtr = DroidPlayerJNI.NativeDataSourceFactory_create__SWIG_0(swigCPtr, this, uri);
    return (cPtr == 0) ? null : new NativeDataSource(cPtr, false);
  }

  public NativeDataSource create(String uri, NativeMediaSpec spec) {
    long cPtr = DroidPlayerJNI.NativeDataSourceFactory_create__SWIG_1(swigCPtr, this, uri, NativeMediaSpec.getCPtr(spec), spec);
    return (cPtr == 0) ? null : new NativeDataSource(cPtr, false);
  }

  /**
   * Creates an owned native factory, then connects it so native calls can reach this Java object.
   */
  public NativeDataSourceFactory() {
    this(DroidPlayerJNI.new_NativeDataSourceFactory(), true);
    DroidPlayerJNI.NativeDataSourceFactory_director_connect(this, swigCPtr, true, true);
  }

}
