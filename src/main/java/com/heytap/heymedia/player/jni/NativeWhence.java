/*
 * Maps seek-origin constants to integer values shared with native code. Each constant takes the
 * next counter value, so set, current and end get 0, 1 and 2.
 */
package com.heytap.heymedia.player.jni;

public enum NativeWhence {
  kWhence_Set,
  kWhence_Cur,
  kWhence_End;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeWhence swigToEnum(int swigValue) {
    NativeWhence[] swigValues = NativeWhence.class.getEnumConstants();
    // Fast path when the value equals its array index, so 2 returns kWhence_End; otherwise a
    // linear scan runs, and an unknown value such as 5 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativeWhence swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NativeWhence.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeWhence() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeWhence(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeWhence(NativeWhence swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because enum constructors may not touch the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
