/*
 * Maps the four codec-selection modes to the integer values used by the native layer, converting
 * both ways through swigValue and swigToEnum.
 */
package com.heytap.heymedia.player.jni;

public enum NativeCodecMode {
  kHardwareFirst,
  kSoftwareFirst,
  kHardwareOnly,
  kSoftwareOnly;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeCodecMode swigToEnum(int swigValue) {
    NativeCodecMode[] swigValues = NativeCodecMode.class.getEnumConstants();
    // Fast path: with constants numbered from zero the value is also the array index, so 2 finds
    // kHardwareOnly directly; otherwise a linear scan runs, and an unmatched value such as -1 or 4
    // throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativeCodecMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NativeCodecMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeCodecMode() {
    // All four constants use this constructor, so the shared counter numbers them 0 to 3 in
    // declaration order.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeCodecMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeCodecMode(NativeCodecMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
