/*
 * Lists container kinds with int values shared with native code, which NativeMediaInfo.getMuxType
 * converts back into constants. All four constants use the counting constructor, so they receive 0
 * to 3 in order. swigToEnum tries the matching array position first, then a linear scan, and
 * throws IllegalArgumentException when no constant matches.
 */
package com.heytap.heymedia.player.jni;

public enum NativeMuxType {
  kMuxType_None,
  kMuxType_MP4,
  kMuxType_AAC_ADTS,
  kMuxType_AAC_LATM;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeMuxType swigToEnum(int swigValue) {
    NativeMuxType[] swigValues = NativeMuxType.class.getEnumConstants();
    // For example, 1 returns kMuxType_MP4 directly without the scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativeMuxType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NativeMuxType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeMuxType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeMuxType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeMuxType(NativeMuxType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    // Copying another constant's value makes later counted constants continue after it.
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
