/*
 * Wraps a native global configuration object that stores one native function address, carried in
 * Java as a long so it can hold a full native pointer value.
 */
package com.heytap.heymedia.player.jni;

public
class NativeDroidPlayerGlobalConfig {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected NativeDroidPlayerGlobalConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NativeDroidPlayerGlobalConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native config only when this wrapper owns it, and zeroes the pointer so later calls
   * skip the free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DroidPlayerJNI.delete_NativeDroidPlayerGlobalConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setXlogWriteFuncAddress(long func_address) {
    DroidPlayerJNI.NativeDroidPlayerGlobalConfig_setXlogWriteFuncAddress(swigCPtr, this, func_address);
  }

  public long getXlogWriteFuncAddress() {
    return DroidPlayerJNI.NativeDroidPlayerGlobalConfig_getXlogWriteFuncAddress(swigCPtr, this);
  }

}
