/*
 * Lists native sample formats numbered 0 to 12 by the shared counter, with kSampleFormat_None at
 * 0, and converts between those integers and constants.
 */
package com.heytap.heymedia.player.jni;

public enum NativeSampleFormat {
  /**
   * No constant passes an argument, so each value equals its ordinal: kSampleFormat_U8P is 7, and
   * swigToEnum(7) returns it through the index shortcut.
   */
  kSampleFormat_None,
  kSampleFormat_U8,
  kSampleFormat_S16,
  kSampleFormat_S32,
  kSampleFormat_FLT,
  kSampleFormat_DBL,
  kSampleFormat_S64,
  kSampleFormat_U8P,
  kSampleFormat_S16P,
  kSampleFormat_S32P,
  kSampleFormat_FLTP,
  kSampleFormat_DBLP,
  kSampleFormat_S64P;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeSampleFormat swigToEnum(int swigValue) {
    NativeSampleFormat[] swigValues = NativeSampleFormat.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativeSampleFormat swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Reached only for values outside 0 to 12.
    throw new IllegalArgumentException("No enum " + NativeSampleFormat.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeSampleFormat() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeSampleFormat(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeSampleFormat(NativeSampleFormat swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
