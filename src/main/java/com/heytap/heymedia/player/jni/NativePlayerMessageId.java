/*
 * Lists native player message identifiers, each fixed to an explicit integer from 3211265 to
 * 3211273 in steps of one, and converts between those integers and constants.
 */
package com.heytap.heymedia.player.jni;

public enum NativePlayerMessageId {
  kPlayerMessageId_FirstSampleRendered(3211265),
  kPlayerMessageId_PlaybackStatusChanged(3211266),
  kPlayerMessageId_BufferStarted(3211267),
  kPlayerMessageId_BufferPercentChanged(3211268),
  kPlayerMessageId_BufferFinished(3211269),
  kPlayerMessageId_SeekFinished(3211270),
  kPlayerMessageId_OutOfSync(3211271),
  kPlayerMessageId_VideoSizeChanged(3211272),
  kPlayerMessageId_VideoRenderError(3211273);

  public final int swigValue() {
    return swigValue;
  }

  public static NativePlayerMessageId swigToEnum(int swigValue) {
    NativePlayerMessageId[] swigValues = NativePlayerMessageId.class.getEnumConstants();
    // Every value exceeds the count of nine constants, so the index shortcut never applies and
    // each lookup scans the list; an id other than the nine listed throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativePlayerMessageId swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NativePlayerMessageId.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativePlayerMessageId() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativePlayerMessageId(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativePlayerMessageId(NativePlayerMessageId swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
