/*
 * Enumerates media kinds with int values shared with native code. Every constant uses the
 * no-argument constructor, so values come from SwigNext.next counting up from 0, giving 0 through
 * 3 in declaration order. swigToEnum maps a native int back to its constant.
 */
package com.heytap.heymedia.player.jni;

public enum NativeMediaType {
  kMediaType_None,
  kMediaType_Video,
  kMediaType_Audio,
  kMediaType_Subtitle;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeMediaType swigToEnum(int swigValue) {
    NativeMediaType[] swigValues = NativeMediaType.class.getEnumConstants();
    // Fast path: 2 indexes straight to kMediaType_Audio because its swigValue is 2. The equality
    // check guards against explicitly numbered constants whose position no longer matches their
    // value.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NativeMediaType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Reached for ints such as -1 or 4 that no constant carries.
    throw new IllegalArgumentException("No enum " + NativeMediaType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeMediaType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeMediaType(int swigValue) {
    this.swigValue = swigValue;
    // Numbering continues after an explicit value, so an explicit 10 would give the next counted
    // constant 11.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeMediaType(NativeMediaType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * A nested holder is used because enum constructors may not read the enum's own non-constant
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
