/*
 * Mirrors a native codec-profile enumeration in Java, pairing each constant with the integer that
 * native code uses for it. Values are assigned in declaration order through a counter kept in a
 * holder class. swigToEnum maps an integer from native code back to a constant, and swigValue
 * gives the integer to pass the other way.
 */
package com.heytap.heymedia.player.jni;

public
enum NativeCodecProfile {
  /**
   * None of the constants passes a value, so each one takes the no-argument constructor and its
   * value equals its ordinal: kCodecProfile_NONE is 0, kCodecProfile_AAC_MAIN is 3 and the last,
   * kCodecProfile_ARIB_PROFILE_C, is 97.
   */
  kCodecProfile_NONE,
  kCodecProfile_UNKNOWN,
  kCodecProfile_RESERVED,
  kCodecProfile_AAC_MAIN,
  kCodecProfile_AAC_LOW,
  kCodecProfile_AAC_SSR,
  kCodecProfile_AAC_LTP,
  kCodecProfile_AAC_HE,
  kCodecProfile_AAC_HE_V2,
  kCodecProfile_AAC_LD,
  kCodecProfile_AAC_ELD,
  kCodecProfile_MPEG2_AAC_LOW,
  kCodecProfile_MPEG2_AAC_HE,
  kCodecProfile_DNXHD,
  kCodecProfile_DNXHR_LB,
  kCodecProfile_DNXHR_SQ,
  kCodecProfile_DNXHR_HQ,
  kCodecProfile_DNXHR_HQX,
  kCodecProfile_DNXHR_444,
  kCodecProfile_DTS,
  kCodecProfile_DTS_ES,
  kCodecProfile_DTS_96_24,
  kCodecProfile_DTS_HD_HRA,
  kCodecProfile_DTS_HD_MA,
  kCodecProfile_DTS_EXPRESS,
  kCodecProfile_MPEG2_422,
  kCodecProfile_MPEG2_HIGH,
  kCodecProfile_MPEG2_SS,
  kCodecProfile_MPEG2_SNR_SCALABLE,
  kCodecProfile_MPEG2_MAIN,
  kCodecProfile_MPEG2_SIMPLE,
  kCodecProfile_H264_CONSTRAINED,
  kCodecProfile_H264_INTRA,
  kCodecProfile_H264_BASELINE,
  kCodecProfile_H264_CONSTRAINED_BASELINE,
  kCodecProfile_H264_MAIN,
  kCodecProfile_H264_EXTENDED,
  kCodecProfile_H264_HIGH,
  kCodecProfile_H264_HIGH_10,
  kCodecProfile_H264_HIGH_10_INTRA,
  kCodecProfile_H264_MULTIVIEW_HIGH,
  kCodecProfile_H264_HIGH_422,
  kCodecProfile_H264_HIGH_422_INTRA,
  kCodecProfile_H264_STEREO_HIGH,
  kCodecProfile_H264_HIGH_444,
  kCodecProfile_H264_HIGH_444_PREDICTIVE,
  kCodecProfile_H264_HIGH_444_INTRA,
  kCodecProfile_H264_CAVLC_444,
  kCodecProfile_VC1_SIMPLE,
  kCodecProfile_VC1_MAIN,
  kCodecProfile_VC1_COMPLEX,
  kCodecProfile_VC1_ADVANCED,
  kCodecProfile_MPEG4_SIMPLE,
  kCodecProfile_MPEG4_SIMPLE_SCALABLE,
  kCodecProfile_MPEG4_CORE,
  kCodecProfile_MPEG4_MAIN,
  kCodecProfile_MPEG4_N_BIT,
  kCodecProfile_MPEG4_SCALABLE_TEXTURE,
  kCodecProfile_MPEG4_SIMPLE_FACE_ANIMATION,
  kCodecProfile_MPEG4_BASIC_ANIMATED_TEXTURE,
  kCodecProfile_MPEG4_HYBRID,
  kCodecProfile_MPEG4_ADVANCED_REAL_TIME,
  kCodecProfile_MPEG4_CORE_SCALABLE,
  kCodecProfile_MPEG4_ADVANCED_CODING,
  kCodecProfile_MPEG4_ADVANCED_CORE,
  kCodecProfile_MPEG4_ADVANCED_SCALABLE_TEXTURE,
  kCodecProfile_MPEG4_SIMPLE_STUDIO,
  kCodecProfile_MPEG4_ADVANCED_SIMPLE,
  kCodecProfile_JPEG2000_CSTREAM_RESTRICTION_0,
  kCodecProfile_JPEG2000_CSTREAM_RESTRICTION_1,
  kCodecProfile_JPEG2000_CSTREAM_NO_RESTRICTION,
  kCodecProfile_JPEG2000_DCINEMA_2K,
  kCodecProfile_JPEG2000_DCINEMA_4K,
  kCodecProfile_VP9_0,
  kCodecProfile_VP9_1,
  kCodecProfile_VP9_2,
  kCodecProfile_VP9_3,
  kCodecProfile_HEVC_MAIN,
  kCodecProfile_HEVC_MAIN_10,
  kCodecProfile_HEVC_MAIN_STILL_PICTURE,
  kCodecProfile_HEVC_REXT,
  kCodecProfile_AV1_MAIN,
  kCodecProfile_AV1_HIGH,
  kCodecProfile_AV1_PROFESSIONAL,
  kCodecProfile_MJPEG_HUFFMAN_BASELINE_DCT,
  kCodecProfile_MJPEG_HUFFMAN_EXTENDED_SEQUENTIAL_DCT,
  kCodecProfile_MJPEG_HUFFMAN_PROGRESSIVE_DCT,
  kCodecProfile_MJPEG_HUFFMAN_LOSSLESS,
  kCodecProfile_MJPEG_JPEG_LS,
  kCodecProfile_SBC_MSBC,
  kCodecProfile_PRORES_PROXY,
  kCodecProfile_PRORES_LT,
  kCodecProfile_PRORES_STANDARD,
  kCodecProfile_PRORES_HQ,
  kCodecProfile_PRORES_4444,
  kCodecProfile_PRORES_XQ,
  kCodecProfile_ARIB_PROFILE_A,
  kCodecProfile_ARIB_PROFILE_C;

  public final int swigValue() {
    return swigValue;
  }

  public static NativeCodecProfile swigToEnum(int swigValue) {
    NativeCodecProfile[] swigValues = NativeCodecProfile.class.getEnumConstants();
    // Fast path: when the value is a valid index and the constant there carries that value, it is
    // returned without a scan; for example, 3 finds kCodecProfile_AAC_MAIN directly.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The linear search covers enums whose values do not line up with ordinals; here it only runs
    // for values the fast path has already rejected.
    for (NativeCodecProfile swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Any value outside 0 to 97, such as 98 or -1, ends here.
    throw new IllegalArgumentException("No enum " + NativeCodecProfile.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NativeCodecProfile() {
    // Takes the next counter value and advances the counter, so consecutive constants get
    // consecutive integers.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NativeCodecProfile(int swigValue) {
    this.swigValue = swigValue;
    // Resets the counter so that later constants without an explicit value continue from this one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NativeCodecProfile(NativeCodecProfile swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives outside the enum because Java does not let an enum constructor read or write
   * the enum's own non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
