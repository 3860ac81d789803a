/*
 * Builds a caption template's text captions from a parsed list of caption entries and attaches
 * their fonts, styles and in-animations. needDownloadResource resolves each entry's font, style
 * and animation to a file path, either inside the template's unzip directory or by id through the
 * style and cartoon repositories, and records it in resourcePaths. installAssets then installs the
 * style-like files and keeps each returned package id in styleIdByPath. applyTemplate and
 * replaceResource read both maps, so needDownloadResource must run first on the same instance for
 * any resource to be found.
 */
package com.coloros.videoeditor.captiontemplate.strategy;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.caption.repository.CaptionCartoonRepository;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.captiontemplate.strategy.data.Animation;
import com.coloros.videoeditor.captiontemplate.strategy.data.CaptionData;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.music.data.base.CaptionStyleConfig;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.util.PointFUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptionListStrategy extends CaptionTemplateStrategy {
    private static final String TAG = "CaptionListStrategy";

    /**
     * Filled by Gson from the template's "caption" array; each entry is paired by index with a
     * caption in the engine template.
     */
    @SerializedName("caption")
    private List<CaptionData> captions;

    /**
     * Maps a resolved resource file path to the package id the asset manager returned for it in
     * installAssets, so applyResource can skip a second install.
     */
    private HashMap<String, String> styleIdByPath = new HashMap<>();

    /**
     * Maps each resource's path as written in the template data to its resolved file path.
     * Fonts and styles given by id are keyed by their id instead. Id-based animations have an
     * empty or null key, so several of them share one entry and the last one written wins.
     */
    private HashMap<String, String> resourcePaths = new HashMap<>();

    @Override
    public boolean needDownloadResource(CaptionTemplateEntity entity) {
        // A null entity leaves both maps untouched and reports nothing to download.
        if (entity == null) {
            return false;
        }

        // Both maps are rebuilt from scratch so entries from an earlier entity do not carry over
        // into this one's checks or installs.
        resourcePaths.clear();
        styleIdByPath.clear();

        for (CaptionData data : captions) {
            String filePath;
            // A font path in the data takes precedence over its id; the id is looked up in the
            // style manager, and an unknown id yields an empty path that later checks skip.
            if (!TextUtils.isEmpty(data.getFontPath())) {
                filePath = entity.getUnzipPath() + "/" + data.getFontPath();
            } else {
                CaptionStyleEntity captionStyleEntity
                        = CaptionStyleManager.getInstance().findEntityById(String.valueOf(data.getFontId()));
                if (captionStyleEntity != null) {
                    // getFontPath can return null or an empty string; the existence check and
                    // applyResource skip either value.
                    filePath = getFontPath(captionStyleEntity.getDirFilePath());
                } else {
                    filePath = "";
                }
            }

            // Stored under the path itself, or under "fontId:" plus the id when no path is given,
            // so applyResource can find it with the same key.
            resourcePaths.put(fontKey(data), filePath);

            if (!TextUtils.isEmpty(data.getStylePath())) {
                filePath = entity.getUnzipPath() + "/" + data.getStylePath();
            } else {
                CaptionStyleEntity captionStyleEntity
                        = CaptionStyleManager.getInstance().findBySubtitleId(String.valueOf(data.getStyleId()));
                if (captionStyleEntity != null) {
                    filePath = CaptionStyleManager.resolveFontPath(captionStyleEntity.getDirFilePath());
                } else {
                    filePath = "";
                }
            }

            resourcePaths.put(styleKey(data), filePath);

            // Animations are resolved the same way through the cartoon repository, with the id
            // narrowed to int for the lookup.
            for (Animation animation : data.getAnimations()) {
                if (!TextUtils.isEmpty(animation.getPath())) {
                    filePath = entity.getUnzipPath() + "/" + animation.getPath();
                } else {
                    CaptionCartoonEntity captionCartoonEntity
                            = CaptionCartoonRepository.getInstance().getCartoonById((int) animation.getId());
                    if (captionCartoonEntity != null) {
                        filePath = captionCartoonEntity.getFilePath();
                    } else {
                        filePath = "";
                    }
                }
                resourcePaths.put(animation.getPath(), filePath);
            }
        }

        // Returns true at the first resolved file that is missing; entries whose path could not be
        // resolved are not counted as missing.
        for (Map.Entry<String, String> entry : resourcePaths.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                // Paths beginning with assets:/ are checked inside the captionTemplate asset
                // folder by their map key instead of on disk.
                if (entry.getValue().startsWith("assets:/")) {
                    if (!FileUtil.hasAssetFile("captionTemplate", entry.getKey())) {
                        Debugger.logError(TAG, "needDownloadResource, file["
                                + entry.getKey() + "] not exists");
                        return true;
                    }
                } else {
                    // File here is the File class from the common utils package imported above,
                    // not java.io.File.
                    File resourceFile = new File(entry.getValue());
                    if (!resourceFile.exists()) {
                        Debugger.logError(TAG, "needDownloadResource, file[" + resourceFile.getAbsolutePath() + "] not exists");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds the resourcePaths key for an entry's font, for example fontId:7 when no font path is
     * set; needDownloadResource and applyResource must build the same key.
     */
    private static String fontKey(CaptionData data) {
        return TextUtils.isEmpty(data.getFontPath()) ? "fontId:" + data.getFontId() : data.getFontPath();
    }

    /**
     * Same scheme for styles: the style path, or styleId: plus the id when the path is empty.
     */
    private static String styleKey(CaptionData data) {
        return TextUtils.isEmpty(data.getStylePath()) ? "styleId:" + data.getStyleId() : data.getStylePath();
    }

    @Override
    public int getCaptionCount() {
        // Zero when no caption array was parsed.
        if (captions != null) {
            return captions.size();
        }
        return 0;
    }

    @Override
    public boolean installAssets() {
        // Without an asset manager nothing is installed and false is returned.
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance()
                .getAssetManager(BaseApplication.getInstance().getContext());
        if (assetManager == null) {
            return false;
        }

        for (Map.Entry<String, String> entry : resourcePaths.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                // Entries are selected by the suffix of their key, so fonts and entries keyed by
                // fontId: or styleId: are skipped even when their file exists.
                if (!entry.getKey().endsWith(".captionrenderer")
                    && !entry.getKey().endsWith(".captionstyle")
                    && !entry.getKey().endsWith(".captioninanimation")
                    && !entry.getKey().endsWith(".captioncontext")) {
                    continue;
                }

                // Asset type codes expected by the engine's asset manager
                int assetType =
                    entry.getKey().endsWith(".captionrenderer") ? 9 :
                    (entry.getKey().endsWith(".captionstyle") ? 2 :
                            (entry.getKey().endsWith(".captioninanimation") ? 11 :
                                (entry.getKey().endsWith(".captioncontext") ? 8 :
                                   0)));

                StringBuilder packageId = new StringBuilder();
                // Synchronous install; the package id comes back through the builder.
                int result = assetManager.installAssetSync(entry.getValue(), null, assetType, packageId);
                // Results 0 and 2 are both accepted as installed
                if (result == 0
                        || result == 2) {
                    // Keyed by the resolved path, the value side of resourcePaths, which is what
                    // applyResource looks up.
                    styleIdByPath.put(entry.getValue(), packageId.toString());
                } else {
                    // Stops at the first failed install; ids recorded before it stay in
                    // styleIdByPath.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds a font file in a style directory. On newer platform versions it scans for .ttf, .TTF
     * and .otf files, and each later hit overwrites an earlier one, so .otf is preferred over .TTF
     * and .TTF over .ttf; with no hit it returns an empty string. On older versions it reads
     * config.json in the directory and joins the directory with the configured font name. It
     * returns null if the directory is empty or the config cannot be read.
     */
    public String getFontPath(String dirFilePath) {
        String fontPath = "";
        if (PhoneUtils.isVersionAtLeast12200()) {
            Debugger.logDebug(TAG, "getFontPath dirFilePath: " + dirFilePath);
            String fontPathTTF = FileUtil.getFilePathBySuffix(dirFilePath, ".ttf");
            String fontPathTTFCapital = FileUtil.getFilePathBySuffix(dirFilePath, ".TTF");
            String fontPathOTF = FileUtil.getFilePathBySuffix(dirFilePath, ".otf");
            Debugger.logDebug(TAG, "getFontPath fontPathTTF: " + fontPathTTF + ",fontPathTTFCapital" + fontPathTTFCapital
                    + ",fontPathOTF " + fontPathOTF);
            if (!TextUtil.isEmpty(fontPathTTF)) {
                fontPath = fontPathTTF;
            }
            if (!TextUtil.isEmpty(fontPathTTFCapital)) {
                fontPath = fontPathTTFCapital;
            }
            if (!TextUtil.isEmpty(fontPathOTF)) {
                fontPath = fontPathOTF;
            }
            return fontPath;
        } else if (!TextUtils.isEmpty(dirFilePath)) {
            CaptionStyleConfig config = null;
            // try-with-resources closes the stream; any read or parse error is logged and leaves
            // config null.
            try (InputStream inputStream = new FileInputStream(dirFilePath
                    + File.SEPARATOR + "config.json")) {
                config = JsonUtil.fromStream(inputStream, new TypeToken<CaptionStyleConfig>() {
                });
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getFontPath: ", e);
            }

            if (config == null) {
                return null;
            } else {
                return dirFilePath + File.SEPARATOR + config.getFontName();
            }
        }
        return null;
    }

    @Override
    public void applyTemplate(BaseCaptionTemplate captionTemplate, int maxWidth, int maxHeight) {
        if (captionTemplate == null) {
            return;
        }

        List<BaseCaption> oldList;
        // A template without captions gets one new caption per entry, using the template text.
        if (captionTemplate.getCaptionList() == null || captionTemplate.getCaptionList().isEmpty()) {
            for (CaptionData data : captions) {
                BaseCaption caption = captionTemplate.addCaption(data.getText());
                if (caption != null) {
                    applyCaptionStyle(caption, data);
                    caption.setTrackIndex(captionTemplate.getTrackIndex());
                }
            }
        } else {
            // Copied before removal because removeCaption changes the live list.
            oldList = new ArrayList<>(captionTemplate.getCaptionList());
            for (BaseCaption caption : oldList) {
                captionTemplate.removeCaption(caption);
            }

            for (int i = 0; i < captions.size(); i++) {
                CaptionData data = captions.get(i);
                String text = data.getText();
                boolean modify = false;

                // Old captions are matched by position: if old caption i had its text edited, that
                // text and the flag carry over to new caption i. Example: three old captions with
                // only the second edited, and two entries, give template text for the first, the
                // edited text for the second, and the third old caption is dropped.
                if (i < oldList.size()) {
                    modify = oldList.get(i).isModifyText();
                    if (modify) {
                        text = oldList.get(i).getText();
                    }
                }
                BaseCaption caption = captionTemplate.addCaption(text);
                if (caption != null) {
                    applyCaptionStyle(caption, data);
                    caption.setTrackIndex(captionTemplate.getTrackIndex());
                    caption.setModifyText(modify);
                }
            }
        }

        // Layout runs after both branches and pairs template captions with entries by index.
        layoutCaptions(captionTemplate, maxWidth, maxHeight);
    }

    private void applyCaptionStyle(BaseCaption caption, CaptionData data) {
        // The font size starts at the maximum size given in the data.
        caption.setOriginText(data.getText());
        caption.setMaxFontSize(data.getMaxFontSize());
        caption.setFontSize(data.getMaxFontSize());
        // Style, font and animation resources are attached between the size settings and the
        // colour settings.
        applyResource(caption, data);
        caption.setTextColor(data.getFontColor());
        caption.setCaptionAlignment(data.getTextAlignment());
        caption.setFontID(String.valueOf(data.getFontId()));
        caption.setLetterSpacing(data.getLetterSpacing());
        caption.setLineSpacing(data.getLineSpacing());
        // Outline and shadow are switched on only when the entry gives a colour; otherwise their
        // settings are not touched here.
        if (!TextUtils.isEmpty(data.getOutlineColor())) {
            caption.setDrawOutline(true);
            caption.setOutlineColor(data.getOutlineColor());
            caption.setOutlineWidth(data.getOutlineWidth());
        }

        if (!TextUtils.isEmpty(data.getShadowColor())) {
            caption.setDrawShadow(true);
            caption.setShadowColor(data.getShadowColor());
            caption.setShadowOffset(new PointF(data.getShadowXOffset(), data.getShadowYOffset()));
            caption.setShadowFeather(data.getShadowFeather());
        }

        caption.setBackgroundColor(data.getBackgroundColor());
        caption.setOpacity(data.getOpacity());
        caption.setItalic(data.isItalic());
        caption.setUnderline(data.isUnderline());
        caption.setBold(data.isBold());
    }

    /**
     * Places each caption relative to the sticker's first bounding vertex in the sticker's
     * untransformed frame, then gives the caption the sticker's own scale, translation and
     * rotation. Nothing is laid out without a sticker or without vertices.
     */
    private void layoutCaptions(BaseCaptionTemplate template, int maxWidth, int maxHeight) {
        BaseSticker sticker = template.getSticker();
        if (sticker == null) {
            return;
        }
        PointF stickerTrans = sticker.getTranslation();
        float stickerScale = sticker.getScale();
        float stickerRotation = sticker.getRotation();

        // Map the sticker's bounding vertices back by undoing its translation, scale and rotation
        PointF targetOffset = new PointF((0 - stickerTrans.x) / stickerScale,
                (0 - stickerTrans.y) / stickerScale);
        // The offset is minus the translation divided by the scale, the factor is 1/scale and the
        // angle is minus the rotation. Example: translation (100, 50) at scale 2 gives offset
        // (-50, -25) and factor 0.5.
        List<PointF> vertices = PointFUtils.transformPoints(sticker.getBoundingRectangleVertices(),
                targetOffset, 1 / stickerScale, 0 - stickerRotation);
        if (vertices == null || vertices.isEmpty()) {
            return;
        }

        PointF startPoint = vertices.get(0);
        // Template coordinates are scaled by the larger of the two ratios divided by 25/18, which
        // is the larger of 25/32 and 25/18. Example: 1920 by 1080 gives 1.5 for both ratios and a
        // final scale of 1.5 / 1.3889, about 1.08.
        double scaleWidth = (double) maxWidth / 1280;
        double scaleHeight = (double) maxHeight / 720;
        float finalScale = (float) Math.max(scaleWidth, scaleHeight)
                / (float) Math.max(25.0d / 32.0d, 25.0d / 18.0d);
        for (int i = 0; i < captions.size(); i++) {
            BaseCaption caption = template.getCaptionList().get(i);
            CaptionData data = captions.get(i);
            float transX = data.getTransX() * finalScale;
            float transY = data.getTransY() * finalScale;
            float captionWidth = data.getWidth() * finalScale;
            float captionHeight = data.getHeight() * finalScale;
            // x grows with transX while y decreases with transY, and the rect's bottom is its top
            // minus the height, so top is numerically greater than bottom.
            PointF rectStart = new PointF(startPoint.x + transX, startPoint.y - transY);

            caption.setOriginRect(new RectF(rectStart.x, rectStart.y,
                    rectStart.x + captionWidth, rectStart.y - captionHeight));
            // The bounding rect holds the raw unscaled template values, with width and height
            // placed in the right and bottom slots.
            caption.setBoundingRect(new RectF(data.getTransX(),
                    data.getTransY(), data.getWidth(), data.getHeight()));
            caption.setScaleX(stickerScale);
            caption.setScaleY(stickerScale);

            caption.setTranslation(stickerTrans);
            caption.setRotation(stickerRotation);
        }
    }

    @Override
    public void replaceResource(BaseCaptionTemplate captionTemplate) {
        // Nothing is reapplied for a null template or for one with no captions.
        if (captionTemplate == null || captionTemplate.getCaptionList().isEmpty()) {
            return;
        }

        for (int i = 0; i < captionTemplate.getCaptionList().size(); i++) {
            // Only indices present in both lists are updated; extra captions on either side are
            // left alone.
            if (captions != null && i < captions.size()) {
                applyResource(captionTemplate.getCaptionList().get(i), captions.get(i));
            }
        }
    }

    /**
     * Attaches one entry's resources to a caption using the paths resolved by
     * needDownloadResource. Style and animation packages reuse the id recorded by installAssets
     * when there is one. Otherwise they are installed here and applied only when the result is 2,
     * a narrower check than in installAssets, which also accepts 0.
     */
    private void applyResource(BaseCaption caption, CaptionData data) {
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance()
                .getAssetManager(BaseApplication.getInstance().getContext());
        if (assetManager == null) {
            Debugger.logError(TAG, "applyCaptionTemplate, getAssetManager got null");
            return;
        }

        // Uses the same styleId: or path key that needDownloadResource wrote.
        String resourcePath = resourcePaths.get(styleKey(data));
        if (resourcePath != null && !TextUtils.isEmpty(resourcePath)) {
            // In-animation files are left out here and handled in the loop below.
            if (resourcePath.endsWith(".captionrenderer")
                    || resourcePath.endsWith(".captionstyle")
                    || resourcePath.endsWith(".captioncontext")) {
                int assetType = resourcePath.endsWith(".captionrenderer") ? 9 :
                        resourcePath.endsWith(".captionstyle") ? 2 :
                           resourcePath.endsWith(".captioncontext") ? 8 :
                                   0;

                if (!TextUtils.isEmpty(styleIdByPath.get(resourcePath))) {
                    caption.setCaptionAssetType(assetType);
                    caption.setCaptionStyleId(styleIdByPath.get(resourcePath));
                } else {
                    StringBuilder packageId = new StringBuilder();
                    int result = assetManager.installAsset(resourcePath, null, assetType, packageId);
                    if (result == 2) {
                        caption.setCaptionAssetType(assetType);
                        caption.setCaptionStyleId(packageId.toString());
                    }
                }
            }
        }

        //normal font or custom font
        resourcePath = resourcePaths.get(fontKey(data));
        if (!TextUtils.isEmpty(resourcePath)) {
            // The caption uses the font family name that the registration returns, and keeps the
            // file path alongside it.
            String fontName = assetManager.registerFontByFilePath(resourcePath);
            Debugger.logDebug(TAG, "applyResource: font path : "
                    + resourcePath + "; fontFamily : " + fontName);
            caption.setFontFamily(fontName);
            caption.setFontPath(resourcePath);
        }

        // Each caption holds one in-animation, so when several animations match, the last one
        // applied wins.
        for (Animation animation : data.getAnimations()) {
            resourcePath = resourcePaths.get(animation.getPath());
            if (resourcePath == null || TextUtils.isEmpty(resourcePath)
                || !resourcePath.contains(".captioninanimation")) {
                continue;
            }

            if (!TextUtils.isEmpty(styleIdByPath.get(resourcePath))) {
                caption.setInAnimationPackageId(styleIdByPath.get(resourcePath));
                caption.setInAnimationId((int) animation.getId());
                caption.setInAnimationDuration((int) animation.getDuration());
                continue;
            }
            
            StringBuilder packageId = new StringBuilder();
            // 11 is the same type code installAssets uses for .captioninanimation files.
            int result = assetManager.installAsset(resourcePath, null, 11, packageId);
            if (result == 2) {
                caption.setInAnimationPackageId(packageId.toString());
                caption.setInAnimationId((int) animation.getId());
                caption.setInAnimationDuration((int) animation.getDuration());
            }
        }
    }
}
