/*
 * Mirrors the native log-level enumeration, ordered from kTrace as 0 up to kFatal as 6, with
 * swigToEnum turning a native integer back into a constant.
 */
package com.heytap.heymedia.player.jni;

/**
 * Log level
 **/
public
enum NativeLogLevel {
  kTrace,
  kDebug,
  kVerbose,
  kInfo,
  kWarn,
  kError,
  kFatal;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeLogLevel swigToEnum(int swigValue) {
    NativeLogLevel[] swigValues = NativeLogLevel.class.getEnumConstants();
    // Values match ordinals, so any value from 0 to 6 returns from this index check; anything
    // else, such as 7, falls through the scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativeLogLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NativeLogLevel.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeLogLevel() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeLogLevel(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeLogLevel(NativeLogLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holds the counter the constructors share while the class initializes.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
