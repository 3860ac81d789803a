/*
 * Lists two speed modes, kSpeedMode_Skip as 0 and kSpeedMode_Keep as 1, and converts between those
 * integers and constants.
 */
package com.heytap.heymedia.player.jni;

public enum NativeSpeedMode {
  kSpeedMode_Skip,
  kSpeedMode_Keep;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeSpeedMode swigToEnum(int swigValue) {
    NativeSpeedMode[] swigValues = NativeSpeedMode.class.getEnumConstants();
    // Because values match ordinals, 0 and 1 resolve by direct index; any other integer falls
    // through the loop and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativeSpeedMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NativeSpeedMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeSpeedMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeSpeedMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeSpeedMode(NativeSpeedMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
