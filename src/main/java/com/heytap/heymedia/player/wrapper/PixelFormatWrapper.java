/*
 * Converts pixel formats between the Java PixelFormat enum and the native NativePixelFormat enum.
 * Only the native-to-Java direction carries information: unwrap turns each listed native constant
 * into the Java constant of the same name, while wrap sends every Java value to the native NONE. A
 * round trip therefore loses the format. Neither method fails on a value it does not list; both
 * fall back to NONE.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativePixelFormat;
import com.heytap.heymedia.player.mediainfo.PixelFormat;

/**
 * Holds no state, and both methods are static, so each result depends only on its argument.
 */
public final class PixelFormatWrapper {
    // Every format is passed to native code as NONE.
    public static NativePixelFormat wrap(PixelFormat pixelFormat) {
        // NONE is the only labelled case and it shares the default branch, so the result never
        // depends on the argument. For example, wrap(RGBA) falls to default and returns
        // kPixelFormat_NONE, so unwrap(wrap(RGBA)) yields NONE, not RGBA. A null argument still
        // throws NullPointerException, because switching on a null enum reference does.
        switch (pixelFormat) {
            case NONE:
            default:
                return NativePixelFormat.kPixelFormat_NONE;
        }
    }

    /**
     * Returns the Java constant whose name is the native one minus its kPixelFormat_ prefix, so
     * kPixelFormat_NV12 gives NV12. Each case returns at once, so the order of the cases changes
     * no result. Java allows an enum switch with a default that does not list every constant, so a
     * Java PixelFormat constant is only ever returned if it has a case here.
     */
    public static PixelFormat unwrap(NativePixelFormat pixelFormat) {
        switch (pixelFormat) {
            // The native NONE maps here explicitly and also through default. An explicit "no
            // format" value and an unlisted one therefore both arrive as NONE, and callers cannot
            // tell them apart from the return value.
            case kPixelFormat_NONE:
                return PixelFormat.NONE;
            // This case shows the plain rule: kPixelFormat_YUV420P reaches it and returns
            // PixelFormat.YUV420P, by direct name match with no table or ordinal arithmetic.
            case kPixelFormat_YUV420P:
                return PixelFormat.YUV420P;
            case kPixelFormat_YUYV422:
                return PixelFormat.YUYV422;
            case kPixelFormat_RGB24:
                return PixelFormat.RGB24;
            case kPixelFormat_BGR24:
                return PixelFormat.BGR24;
            case kPixelFormat_YUV422P:
                return PixelFormat.YUV422P;
            case kPixelFormat_YUV444P:
                return PixelFormat.YUV444P;
            case kPixelFormat_YUV410P:
                return PixelFormat.YUV410P;
            case kPixelFormat_YUV411P:
                return PixelFormat.YUV411P;
            case kPixelFormat_GRAY8:
                return PixelFormat.GRAY8;
            case kPixelFormat_MONOWHITE:
                return PixelFormat.MONOWHITE;
            case kPixelFormat_MONOBLACK:
                return PixelFormat.MONOBLACK;
            case kPixelFormat_PAL8:
                return PixelFormat.PAL8;
            case kPixelFormat_YUVJ420P:
                return PixelFormat.YUVJ420P;
            case kPixelFormat_YUVJ422P:
                return PixelFormat.YUVJ422P;
            case kPixelFormat_YUVJ444P:
                return PixelFormat.YUVJ444P;
            case kPixelFormat_UYVY422:
                return PixelFormat.UYVY422;
            case kPixelFormat_UYYVYY411:
                return PixelFormat.UYYVYY411;
            case kPixelFormat_BGR8:
                return PixelFormat.BGR8;
            case kPixelFormat_BGR4:
                return PixelFormat.BGR4;
            case kPixelFormat_BGR4_BYTE:
                return PixelFormat.BGR4_BYTE;
            case kPixelFormat_RGB8:
                return PixelFormat.RGB8;
            case kPixelFormat_RGB4:
                return PixelFormat.RGB4;
            case kPixelFormat_RGB4_BYTE:
                return PixelFormat.RGB4_BYTE;
            case kPixelFormat_NV12:
                return PixelFormat.NV12;
            case kPixelFormat_NV21:
                return PixelFormat.NV21;
            case kPixelFormat_ARGB:
                return PixelFormat.ARGB;
            case kPixelFormat_RGBA:
                return PixelFormat.RGBA;
            case kPixelFormat_ABGR:
                return PixelFormat.ABGR;
            case kPixelFormat_BGRA:
                return PixelFormat.BGRA;
            // Entries ending in BE and LE come in pairs, and each side has its own Java constant.
            // The two variants therefore stay distinct after unwrap instead of collapsing into
            // one.
            case kPixelFormat_GRAY16BE:
                return PixelFormat.GRAY16BE;
            case kPixelFormat_GRAY16LE:
                return PixelFormat.GRAY16LE;
            case kPixelFormat_YUV440P:
                return PixelFormat.YUV440P;
            case kPixelFormat_YUVJ440P:
                return PixelFormat.YUVJ440P;
            case kPixelFormat_YUVA420P:
                return PixelFormat.YUVA420P;
            case kPixelFormat_RGB48BE:
                return PixelFormat.RGB48BE;
            case kPixelFormat_RGB48LE:
                return PixelFormat.RGB48LE;
            case kPixelFormat_RGB565BE:
                return PixelFormat.RGB565BE;
            case kPixelFormat_RGB565LE:
                return PixelFormat.RGB565LE;
            case kPixelFormat_RGB555BE:
                return PixelFormat.RGB555BE;
            case kPixelFormat_RGB555LE:
                return PixelFormat.RGB555LE;
            case kPixelFormat_BGR565BE:
                return PixelFormat.BGR565BE;
            case kPixelFormat_BGR565LE:
                return PixelFormat.BGR565LE;
            case kPixelFormat_BGR555BE:
                return PixelFormat.BGR555BE;
            case kPixelFormat_BGR555LE:
                return PixelFormat.BGR555LE;
            // These four names share a prefix yet still map one to one. unwrap applies no grouping
            // by prefix, so each keeps its own Java constant.
            case kPixelFormat_VAAPI_MOCO:
                return PixelFormat.VAAPI_MOCO;
            case kPixelFormat_VAAPI_IDCT:
                return PixelFormat.VAAPI_IDCT;
            case kPixelFormat_VAAPI_VLD:
                return PixelFormat.VAAPI_VLD;
            case kPixelFormat_VAAPI:
                return PixelFormat.VAAPI;
            case kPixelFormat_YUV420P16LE:
                return PixelFormat.YUV420P16LE;
            case kPixelFormat_YUV420P16BE:
                return PixelFormat.YUV420P16BE;
            case kPixelFormat_YUV422P16LE:
                return PixelFormat.YUV422P16LE;
            case kPixelFormat_YUV422P16BE:
                return PixelFormat.YUV422P16BE;
            case kPixelFormat_YUV444P16LE:
                return PixelFormat.YUV444P16LE;
            case kPixelFormat_YUV444P16BE:
                return PixelFormat.YUV444P16BE;
            case kPixelFormat_DXVA2_VLD:
                return PixelFormat.DXVA2_VLD;
            case kPixelFormat_RGB444LE:
                return PixelFormat.RGB444LE;
            case kPixelFormat_RGB444BE:
                return PixelFormat.RGB444BE;
            case kPixelFormat_BGR444LE:
                return PixelFormat.BGR444LE;
            case kPixelFormat_BGR444BE:
                return PixelFormat.BGR444BE;
            // YA8, Y400A and GRAY8A each map to a separate Java constant. unwrap keeps every
            // distinction the native enum draws and never merges two native names into one Java
            // value.
            case kPixelFormat_YA8:
                return PixelFormat.YA8;
            case kPixelFormat_Y400A:
                return PixelFormat.Y400A;
            case kPixelFormat_GRAY8A:
                return PixelFormat.GRAY8A;
            case kPixelFormat_BGR48BE:
                return PixelFormat.BGR48BE;
            case kPixelFormat_BGR48LE:
                return PixelFormat.BGR48LE;
            // The numeric part of these names (9, 10, 12, 14, 16 and later F32) is only part of
            // the identifier. It is never parsed or computed from; each variant is its own case
            // returning its own constant.
            case kPixelFormat_YUV420P9BE:
                return PixelFormat.YUV420P9BE;
            case kPixelFormat_YUV420P9LE:
                return PixelFormat.YUV420P9LE;
            case kPixelFormat_YUV420P10BE:
                return PixelFormat.YUV420P10BE;
            case kPixelFormat_YUV420P10LE:
                return PixelFormat.YUV420P10LE;
            case kPixelFormat_YUV422P10BE:
                return PixelFormat.YUV422P10BE;
            case kPixelFormat_YUV422P10LE:
                return PixelFormat.YUV422P10LE;
            case kPixelFormat_YUV444P9BE:
                return PixelFormat.YUV444P9BE;
            case kPixelFormat_YUV444P9LE:
                return PixelFormat.YUV444P9LE;
            case kPixelFormat_YUV444P10BE:
                return PixelFormat.YUV444P10BE;
            case kPixelFormat_YUV444P10LE:
                return PixelFormat.YUV444P10LE;
            case kPixelFormat_YUV422P9BE:
                return PixelFormat.YUV422P9BE;
            case kPixelFormat_YUV422P9LE:
                return PixelFormat.YUV422P9LE;
            // GBRP and GBR24P both appear as separate cases, and neither is redirected to the
            // other's Java constant.
            case kPixelFormat_GBRP:
                return PixelFormat.GBRP;
            case kPixelFormat_GBR24P:
                return PixelFormat.GBR24P;
            case kPixelFormat_GBRP9BE:
                return PixelFormat.GBRP9BE;
            case kPixelFormat_GBRP9LE:
                return PixelFormat.GBRP9LE;
            case kPixelFormat_GBRP10BE:
                return PixelFormat.GBRP10BE;
            case kPixelFormat_GBRP10LE:
                return PixelFormat.GBRP10LE;
            case kPixelFormat_GBRP16BE:
                return PixelFormat.GBRP16BE;
            case kPixelFormat_GBRP16LE:
                return PixelFormat.GBRP16LE;
            case kPixelFormat_YUVA422P:
                return PixelFormat.YUVA422P;
            case kPixelFormat_YUVA444P:
                return PixelFormat.YUVA444P;
            case kPixelFormat_YUVA420P9BE:
                return PixelFormat.YUVA420P9BE;
            case kPixelFormat_YUVA420P9LE:
                return PixelFormat.YUVA420P9LE;
            case kPixelFormat_YUVA422P9BE:
                return PixelFormat.YUVA422P9BE;
            case kPixelFormat_YUVA422P9LE:
                return PixelFormat.YUVA422P9LE;
            case kPixelFormat_YUVA444P9BE:
                return PixelFormat.YUVA444P9BE;
            case kPixelFormat_YUVA444P9LE:
                return PixelFormat.YUVA444P9LE;
            case kPixelFormat_YUVA420P10BE:
                return PixelFormat.YUVA420P10BE;
            case kPixelFormat_YUVA420P10LE:
                return PixelFormat.YUVA420P10LE;
            case kPixelFormat_YUVA422P10BE:
                return PixelFormat.YUVA422P10BE;
            case kPixelFormat_YUVA422P10LE:
                return PixelFormat.YUVA422P10LE;
            case kPixelFormat_YUVA444P10BE:
                return PixelFormat.YUVA444P10BE;
            case kPixelFormat_YUVA444P10LE:
                return PixelFormat.YUVA444P10LE;
            case kPixelFormat_YUVA420P16BE:
                return PixelFormat.YUVA420P16BE;
            case kPixelFormat_YUVA420P16LE:
                return PixelFormat.YUVA420P16LE;
            case kPixelFormat_YUVA422P16BE:
                return PixelFormat.YUVA422P16BE;
            case kPixelFormat_YUVA422P16LE:
                return PixelFormat.YUVA422P16LE;
            case kPixelFormat_YUVA444P16BE:
                return PixelFormat.YUVA444P16BE;
            case kPixelFormat_YUVA444P16LE:
                return PixelFormat.YUVA444P16LE;
            // Entries in this stretch follow the same name-for-name rule as the rest; nothing in
            // the method treats any group of cases differently from another.
            case kPixelFormat_VDPAU:
                return PixelFormat.VDPAU;
            case kPixelFormat_XYZ12LE:
                return PixelFormat.XYZ12LE;
            case kPixelFormat_XYZ12BE:
                return PixelFormat.XYZ12BE;
            case kPixelFormat_NV16:
                return PixelFormat.NV16;
            case kPixelFormat_NV20LE:
                return PixelFormat.NV20LE;
            case kPixelFormat_NV20BE:
                return PixelFormat.NV20BE;
            case kPixelFormat_RGBA64BE:
                return PixelFormat.RGBA64BE;
            case kPixelFormat_RGBA64LE:
                return PixelFormat.RGBA64LE;
            case kPixelFormat_BGRA64BE:
                return PixelFormat.BGRA64BE;
            case kPixelFormat_BGRA64LE:
                return PixelFormat.BGRA64LE;
            case kPixelFormat_YVYU422:
                return PixelFormat.YVYU422;
            case kPixelFormat_YA16BE:
                return PixelFormat.YA16BE;
            case kPixelFormat_YA16LE:
                return PixelFormat.YA16LE;
            case kPixelFormat_GBRAP:
                return PixelFormat.GBRAP;
            case kPixelFormat_GBRAP16BE:
                return PixelFormat.GBRAP16BE;
            case kPixelFormat_GBRAP16LE:
                return PixelFormat.GBRAP16LE;
            case kPixelFormat_QSV:
                return PixelFormat.QSV;
            case kPixelFormat_MMAL:
                return PixelFormat.MMAL;
            case kPixelFormat_D3D11VA_VLD:
                return PixelFormat.D3D11VA_VLD;
            case kPixelFormat_CUDA:
                return PixelFormat.CUDA;
            // A Java identifier cannot begin with a digit, so native names that start with 0 map
            // to Java constants with a leading underscore: _0RGB here and _0BGR below. These are
            // the only cases where the Java name is not simply the native name minus its prefix.
            case kPixelFormat_0RGB:
                return PixelFormat._0RGB;
            case kPixelFormat_RGB0:
                return PixelFormat.RGB0;
            case kPixelFormat_0BGR:
                return PixelFormat._0BGR;
            // RGB0 and BGR0 start with a letter, so they keep the plain rule with no underscore.
            case kPixelFormat_BGR0:
                return PixelFormat.BGR0;
            case kPixelFormat_YUV420P12BE:
                return PixelFormat.YUV420P12BE;
            case kPixelFormat_YUV420P12LE:
                return PixelFormat.YUV420P12LE;
            case kPixelFormat_YUV420P14BE:
                return PixelFormat.YUV420P14BE;
            case kPixelFormat_YUV420P14LE:
                return PixelFormat.YUV420P14LE;
            case kPixelFormat_YUV422P12BE:
                return PixelFormat.YUV422P12BE;
            case kPixelFormat_YUV422P12LE:
                return PixelFormat.YUV422P12LE;
            case kPixelFormat_YUV422P14BE:
                return PixelFormat.YUV422P14BE;
            case kPixelFormat_YUV422P14LE:
                return PixelFormat.YUV422P14LE;
            case kPixelFormat_YUV444P12BE:
                return PixelFormat.YUV444P12BE;
            case kPixelFormat_YUV444P12LE:
                return PixelFormat.YUV444P12LE;
            case kPixelFormat_YUV444P14BE:
                return PixelFormat.YUV444P14BE;
            case kPixelFormat_YUV444P14LE:
                return PixelFormat.YUV444P14LE;
            case kPixelFormat_GBRP12BE:
                return PixelFormat.GBRP12BE;
            case kPixelFormat_GBRP12LE:
                return PixelFormat.GBRP12LE;
            case kPixelFormat_GBRP14BE:
                return PixelFormat.GBRP14BE;
            case kPixelFormat_GBRP14LE:
                return PixelFormat.GBRP14LE;
            case kPixelFormat_YUVJ411P:
                return PixelFormat.YUVJ411P;
            // The twelve BAYER constants from here down map like all others: four end in 8, and
            // eight end in 16 with a BE or LE suffix. Each returns the Java constant of the same
            // name.
            case kPixelFormat_BAYER_BGGR8:
                return PixelFormat.BAYER_BGGR8;
            case kPixelFormat_BAYER_RGGB8:
                return PixelFormat.BAYER_RGGB8;
            case kPixelFormat_BAYER_GBRG8:
                return PixelFormat.BAYER_GBRG8;
            case kPixelFormat_BAYER_GRBG8:
                return PixelFormat.BAYER_GRBG8;
            case kPixelFormat_BAYER_BGGR16LE:
                return PixelFormat.BAYER_BGGR16LE;
            case kPixelFormat_BAYER_BGGR16BE:
                return PixelFormat.BAYER_BGGR16BE;
            case kPixelFormat_BAYER_RGGB16LE:
                return PixelFormat.BAYER_RGGB16LE;
            case kPixelFormat_BAYER_RGGB16BE:
                return PixelFormat.BAYER_RGGB16BE;
            case kPixelFormat_BAYER_GBRG16LE:
                return PixelFormat.BAYER_GBRG16LE;
            case kPixelFormat_BAYER_GBRG16BE:
                return PixelFormat.BAYER_GBRG16BE;
            case kPixelFormat_BAYER_GRBG16LE:
                return PixelFormat.BAYER_GRBG16LE;
            case kPixelFormat_BAYER_GRBG16BE:
                return PixelFormat.BAYER_GRBG16BE;
            case kPixelFormat_XVMC:
                return PixelFormat.XVMC;
            case kPixelFormat_YUV440P10LE:
                return PixelFormat.YUV440P10LE;
            case kPixelFormat_YUV440P10BE:
                return PixelFormat.YUV440P10BE;
            case kPixelFormat_YUV440P12LE:
                return PixelFormat.YUV440P12LE;
            case kPixelFormat_YUV440P12BE:
                return PixelFormat.YUV440P12BE;
            case kPixelFormat_AYUV64LE:
                return PixelFormat.AYUV64LE;
            case kPixelFormat_AYUV64BE:
                return PixelFormat.AYUV64BE;
            // Cases in this region are matched on the whole constant just like the planar and
            // packed names above; unwrap attaches no extra meaning to any of them.
            case kPixelFormat_VIDEOTOOLBOX:
                return PixelFormat.VIDEOTOOLBOX;
            case kPixelFormat_P010LE:
                return PixelFormat.P010LE;
            case kPixelFormat_P010BE:
                return PixelFormat.P010BE;
            case kPixelFormat_GBRAP12BE:
                return PixelFormat.GBRAP12BE;
            case kPixelFormat_GBRAP12LE:
                return PixelFormat.GBRAP12LE;
            case kPixelFormat_GBRAP10BE:
                return PixelFormat.GBRAP10BE;
            case kPixelFormat_GBRAP10LE:
                return PixelFormat.GBRAP10LE;
            case kPixelFormat_MEDIACODEC:
                return PixelFormat.MEDIACODEC;
            case kPixelFormat_GRAY12BE:
                return PixelFormat.GRAY12BE;
            case kPixelFormat_GRAY12LE:
                return PixelFormat.GRAY12LE;
            case kPixelFormat_GRAY10BE:
                return PixelFormat.GRAY10BE;
            case kPixelFormat_GRAY10LE:
                return PixelFormat.GRAY10LE;
            case kPixelFormat_P016LE:
                return PixelFormat.P016LE;
            case kPixelFormat_P016BE:
                return PixelFormat.P016BE;
            case kPixelFormat_D3D11:
                return PixelFormat.D3D11;
            case kPixelFormat_GRAY9BE:
                return PixelFormat.GRAY9BE;
            case kPixelFormat_GRAY9LE:
                return PixelFormat.GRAY9LE;
            // The F32 variants also come in BE and LE pairs, and each pair keeps both byte-order
            // variants distinct in Java.
            case kPixelFormat_GBRPF32BE:
                return PixelFormat.GBRPF32BE;
            case kPixelFormat_GBRPF32LE:
                return PixelFormat.GBRPF32LE;
            case kPixelFormat_GBRAPF32BE:
                return PixelFormat.GBRAPF32BE;
            case kPixelFormat_GBRAPF32LE:
                return PixelFormat.GBRAPF32LE;
            case kPixelFormat_DRM_PRIME:
                return PixelFormat.DRM_PRIME;
            case kPixelFormat_OPENCL:
                return PixelFormat.OPENCL;
            case kPixelFormat_GRAY14BE:
                return PixelFormat.GRAY14BE;
            case kPixelFormat_GRAY14LE:
                return PixelFormat.GRAY14LE;
            case kPixelFormat_GRAYF32BE:
                return PixelFormat.GRAYF32BE;
            case kPixelFormat_GRAYF32LE:
                return PixelFormat.GRAYF32LE;
            case kPixelFormat_YUVA422P12BE:
                return PixelFormat.YUVA422P12BE;
            case kPixelFormat_YUVA422P12LE:
                return PixelFormat.YUVA422P12LE;
            case kPixelFormat_YUVA444P12BE:
                return PixelFormat.YUVA444P12BE;
            case kPixelFormat_YUVA444P12LE:
                return PixelFormat.YUVA444P12LE;
            // NV24 and NV42 are the last listed pair. Any native constant absent from this list,
            // wherever it sits in NativePixelFormat, reaches default instead.
            case kPixelFormat_NV24:
                return PixelFormat.NV24;
            case kPixelFormat_NV42:
                return PixelFormat.NV42;
            // Any native value without a case returns NONE rather than throwing, so an unknown
            // format looks the same as "no format" to the caller. A null argument is not covered:
            // the switch throws NullPointerException before default is reached.
            default:
                return PixelFormat.NONE;
        }
    }
}
