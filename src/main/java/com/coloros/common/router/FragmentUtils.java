package com.coloros.common.router;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.heytap.webview.extension.activity.BaseStyleFragment;

/**
 * Builds fragments through ARouter. For a fragment route, navigation() returns a new instance with
 * the bundle set as its arguments and shows nothing on screen.
 */
public class FragmentUtils {

    /**
     * Get the fragment of template list
     *
     * @param argument Parameters to the fragment, use bundle to carry them over
     * @return Template list fragment.
     */
    public static Fragment getTemplateListFragment(Bundle argument) {
        // An unknown path makes navigation() return null, and null passes the cast, so callers
        // must handle a null fragment.
        return ((Fragment) ARouter.getInstance()
                .build("/template/list")
                .with(argument)
                .navigation());
    }

    /**
     * Get the fragment of template like
     *
     * @param argument Parameters to the fragment, use bundle to carry them over
     * @return Template like fragment.
     */
    public static Fragment getTemplateLikeFragment(Bundle argument) {
        return ((Fragment) ARouter.getInstance()
                .build("/template/like")
                .with(argument)
                .navigation());
    }

    /**
     * Get the fragment of template special
     *
     * @param argument Parameters to the fragment, use bundle to carry them over
     * @return Template special fragment.
     */
    public static Fragment getTemplateSpecialFragment(Bundle argument) {
        return ((Fragment) ARouter.getInstance()
                .build("/template/special")
                .with(argument)
                .navigation());
    }

    /**
     * Get the fragment of template uGC
     *
     * @param argument Parameters to the fragment, use bundle to carry them over
     * @return Template uGC fragment.
     */
    public static Fragment getTemplateUgcFragment(Bundle argument) {
        return ((Fragment) ARouter.getInstance()
                .build("/template/ugc")
                .with(argument)
                .navigation());
    }

    /**
     * This route sits in the "/template" group while the other oversea routes below use "/home".
     * The first path segment, not the method name, decides the group.
     */
    public static Fragment getOverseaTemplateFragment(Bundle argument) {
        return ((Fragment)
                ARouter.getInstance()
                        .build("/template/oversea_template")
                        .with(argument)
                        .navigation());
    }

    public static Fragment getOverseaSpecialFragment(Bundle argument) {
        return (Fragment)
                ARouter.getInstance()
                        .build("/home/oversea_special")
                        .with(argument)
                        .navigation();
    }

    public static Fragment getOverseaFontFragment(Bundle argument) {
        return ((Fragment)
                ARouter.getInstance()
                        .build("/home/oversea_font")
                        .with(argument)
                        .navigation());
    }

    public static Fragment getOverseaStickerFragment(Bundle argument) {
        return ((Fragment)
                ARouter.getInstance()
                        .build("/home/oversea_sticker")
                        .with(argument)
                        .navigation());
    }

    public static Fragment getOverseaThemeFragment(Bundle argument) {
        return ((Fragment)
                ARouter.getInstance()
                        .build("/home/oversea_theme")
                        .with(argument)
                        .navigation());
    }

    public static Fragment getOverseaMusicFragment(Bundle argument) {
        return ((Fragment)
                ARouter.getInstance()
                        .build("/home/oversea_music")
                        .with(argument)
                        .navigation());
    }

    /**
     * Cast to BaseStyleFragment, so the class registered for this path must extend it, or the call
     * throws ClassCastException.
     */
    public static BaseStyleFragment getSoloopWebExtFragment(Bundle argument) {
        return ((BaseStyleFragment)
                ARouter.getInstance()
                        .build("/SoloopWebExt/fragment")
                        .with(argument)
                        .navigation());
    }

    /**
     * @param argument Parameters to the fragment
     * @return SpecialTopicFragment
     */
    public static Fragment getSpecialTopicFragment(Bundle argument) {
        // Path segments must match the registered route exactly, including case.
        return ((Fragment)
                ARouter.getInstance()
                        .build("/SpecialTopic/Fragment")
                        .with(argument)
                        .navigation());
    }

}
