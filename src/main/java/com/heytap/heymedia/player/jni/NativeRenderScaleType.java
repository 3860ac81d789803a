/*
 * Lists the render scale modes kFill, kCenterInside and kCenterCrop, numbered 0, 1 and 2 by the
 * shared counter, and converts between those integers and constants.
 */
package com.heytap.heymedia.player.jni;

public enum NativeRenderScaleType {
  kFill,
  kCenterInside,
  kCenterCrop;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeRenderScaleType swigToEnum(int swigValue) {
    NativeRenderScaleType[] swigValues = NativeRenderScaleType.class.getEnumConstants();
    // Values equal ordinals here, so lookups hit the index directly: swigToEnum(2) reads index 2,
    // finds value 2 and returns kCenterCrop without scanning. An input of 3 or -1 skips to the
    // loop and then throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativeRenderScaleType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NativeRenderScaleType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeRenderScaleType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeRenderScaleType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeRenderScaleType(NativeRenderScaleType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
