/*
 * Lists native playback states, each fixed to a distinct power of two from 1 to 256, and converts
 * between those integers and constants.
 */
package com.heytap.heymedia.player.jni;

public enum NativePlaybackStatus {
  kPlaybackStatus_Idle(1),
  kPlaybackStatus_Preparing(2),
  kPlaybackStatus_Prepared(4),
  kPlaybackStatus_Playing(8),
  kPlaybackStatus_Paused(16),
  kPlaybackStatus_Completed(32),
  kPlaybackStatus_Stopped(64),
  kPlaybackStatus_End(128),
  kPlaybackStatus_Error(256);

  public final int swigValue() {
    return swigValue;
  }

  public static NativePlaybackStatus swigToEnum(int swigValue) {
    NativePlaybackStatus[] swigValues = NativePlaybackStatus.class.getEnumConstants();
    // Values never equal ordinals (ordinal 1 holds 2), so this shortcut always fails and lookup
    // falls to the loop. swigToEnum(1) returns kPlaybackStatus_Idle through the scan, while 0 or a
    // combined value such as 3 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativePlaybackStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NativePlaybackStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativePlaybackStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativePlaybackStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativePlaybackStatus(NativePlaybackStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
