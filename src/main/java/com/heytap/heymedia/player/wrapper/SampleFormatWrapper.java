/*
 * Converts sample formats between SampleFormat and NativeSampleFormat. unwrap maps each listed
 * native constant to the Java constant of the same name, while wrap sends every value to native
 * None. Only the native-to-Java direction carries information.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativeSampleFormat;
import com.heytap.heymedia.player.mediainfo.SampleFormat;

public final class SampleFormatWrapper {
    // Every format is passed to native code as None.
    public static NativeSampleFormat wrap(SampleFormat sampleFormat) {
        // For example, wrap(FLTP) falls to default and returns kSampleFormat_None, so
        // unwrap(wrap(FLTP)) yields NONE. A null argument throws NullPointerException from the
        // switch.
        switch (sampleFormat) {
            case NONE:
            default:
                return NativeSampleFormat.kSampleFormat_None;
        }
    }

    /**
     * Strips the kSampleFormat_ prefix, so kSampleFormat_S16P gives S16P. The twelve named formats
     * each keep their own constant, and names with and without the trailing P stay distinct.
     */
    public static SampleFormat unwrap(NativeSampleFormat nativeSampleFormat) {
        switch (nativeSampleFormat) {
            case kSampleFormat_U8:
                return SampleFormat.U8;
            case kSampleFormat_S16:
                return SampleFormat.S16;
            case kSampleFormat_S32:
                return SampleFormat.S32;
            case kSampleFormat_FLT:
                return SampleFormat.FLT;
            case kSampleFormat_DBL:
                return SampleFormat.DBL;
            case kSampleFormat_S64:
                return SampleFormat.S64;
            case kSampleFormat_U8P:
                return SampleFormat.U8P;
            case kSampleFormat_S16P:
                return SampleFormat.S16P;
            case kSampleFormat_S32P:
                return SampleFormat.S32P;
            case kSampleFormat_FLTP:
                return SampleFormat.FLTP;
            case kSampleFormat_DBLP:
                return SampleFormat.DBLP;
            case kSampleFormat_S64P:
                return SampleFormat.S64P;
            // kSampleFormat_None and any unlisted native value both give NONE, so callers cannot
            // tell an unknown native format from an explicit none.
            case kSampleFormat_None:
            default:
                return SampleFormat.NONE;
        }
    }
}
