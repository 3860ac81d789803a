/*
 * Hosts a preview of one material category, with the sticker, effect or font preview chosen by the
 * "key_material_source" extra. onCreate builds the statistics object first. It then creates the
 * matching preview fragment, writes the category id, position and function name into its
 * arguments, hands it the statistics object and sets RESULT_OK. Fragments get an editor engine
 * lazily through getEditorEngine, which registers this activity as the engine's player listener.
 * When the activity stops while finishing, it detaches that listener. onReportStatistics reports
 * entry using the function name, category id and task-icon flag captured in onCreate.
 */
package com.coloros.oversea.preview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.preview.animatedfont.AnimatedFontPreviewFragment;
import com.coloros.oversea.preview.base.BasePreviewFragment;
import com.coloros.oversea.preview.font.FontPreviewFragment;
import com.coloros.oversea.preview.sticker.StickerPreviewFragment;
import com.coloros.oversea.preview.videofx.FxPreviewFragment;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.StickerCategoryEntity;
import com.coloros.videoeditor.resource.room.helper.StickerCategoryTableHelper;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

public class PreviewMaterialActivity extends BaseActivity implements IVideoPlayerListener {
    private static final String TAG = "PreviewMaterialActivity";

    /**
     * Created by the first getEditorEngine call and reused afterwards; it stays null if no
     * fragment ever asks for it.
     */
    private EditorEngine editorEngine;
    /**
     * Stays RESULT_CANCELED unless a fragment is attached. It is handed to setResult when the
     * fragment is attached and again in onDestroy.
     */
    private int resultCode = RESULT_CANCELED;
    /**
     * Set per source in onCreate and used both in the fragment arguments and in the entry report;
     * it stays null for an unknown source.
     */
    private String functionName = null;
    /**
     * Defaults to 0. The sticker case takes the "category" extra (-1 if absent); the effect case
     * takes the bean id only when the parcelable is an FxCategoryBean.
     */
    private int categoryId = 0;
    private int categoryPosition = 0;
    /**
     * True only for a sticker category whose entity exists, has a task id above 0 and an
     * isShowTaskIcon value of 0.
     */
    private boolean showTaskIcon = false;
    private int taskId;
    private OverseaMaterialLibraryStatistics materialStatistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        setContentView(R.layout.activity_preview_material_activty);
        Intent intent = getIntent();
        // Extras may be null: statistics are still initialised so onReportStatistics has an
        // object, but no fragment is added and the result stays RESULT_CANCELED.
        Bundle arguments = intent.getExtras();
        initStatistics(arguments);
        if (arguments != null) {
            BasePreviewFragment previewFragment = null;
            // A missing extra gives -1, which matches no case and leaves previewFragment null.
            int source = arguments.getInt("key_material_source", -1);
            Debugger.logDebug(TAG, "onCreate source:" + source);
            // 1: sticker, 2: effect, 3: font
            switch (source) {
                case 1:
                    taskId = arguments.getInt("key_material_task_id");
                    functionName = "sticker";
                    categoryId = intent.getIntExtra("category", -1);
                    categoryPosition = intent.getIntExtra("source_function_category_position", -1);
                    StickerCategoryEntity categoryEntity = StickerCategoryTableHelper.getInstance().getEntity(categoryId);
                    showTaskIcon = categoryEntity != null && categoryEntity.getTaskId() > 0 && categoryEntity.getIsShowTaskIcon() == 0;
                    previewFragment = StickerPreviewFragment.newInstanceWithSource(categoryId,
                            intent.getLongExtra("taskId", -1),
                            intent.getStringExtra("key_category_name"),intent.getStringExtra("key_preview_url"), String.valueOf(categoryPosition),
                                    taskId);
                    break;
                case 3:
                    functionName = "font";
                    // In the font case "category" is read as a font type and is not stored in
                    // categoryId, so the arguments later receive categoryId's default of 0.
                    int type = intent.getIntExtra("category", -1);
                    Debugger.logDebug(TAG, "onCreate typeId " + type);
                    // Type 3 is the animated font category
                    if (type == 3) {
                        previewFragment = AnimatedFontPreviewFragment.newInstance(intent.getStringExtra("key_category_name"), intent.getStringExtra("key_preview_url"));
                    } else {
                        previewFragment = FontPreviewFragment.newInstance(type, intent.getIntExtra("source_function_category_position", -1),
                                intent.getStringExtra("key_category_name"), intent.getStringExtra("key_preview_url"));
                    }
                    break;
                case 2:
                    functionName = "effect";
                    FxCategoryBean bean = null;
                    Parcelable parcelable = arguments.getParcelable("category_bean");
                    // For a missing or different parcelable, bean stays null, categoryId is
                    // unchanged and the effect fragment is created with a null bean.
                    if (parcelable instanceof FxCategoryBean){
                        bean = (FxCategoryBean) parcelable;
                        categoryId = bean.getId();
                    }
                    categoryPosition = arguments.getInt("category_position");
                    showTaskIcon = false;
                    previewFragment = FxPreviewFragment.newInstance(bean, categoryPosition);
                    break;
            }

            if (previewFragment != null) {
                Bundle bundle = previewFragment.getArguments();
                // The keys are added only when the fragment already has an arguments bundle;
                // putInt and putString overwrite any same-named values the factory stored.
                if (bundle != null) {
                    bundle.putInt("category", categoryId);
                    bundle.putInt("category_position", categoryPosition);
                    bundle.putString("functionName", functionName);
                }
                // initStatistics ran before this point, so the fragment receives a fully set-up
                // statistics object.
                previewFragment.setStatistics(materialStatistics);
                // replace removes whatever fragment content_layout holds before adding this one.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, previewFragment).commit();
                // The code is stored so onDestroy can repeat it; setting it now also puts the
                // result in place before any finish happens.
                resultCode = RESULT_OK;
                setResult(resultCode);
            } else {
                resultCode = RESULT_CANCELED;
            }
        }
    }

    /**
     * Creates the engine on the first call and returns the same one afterwards. If creation yields
     * null, null is returned and the next call tries again. A new engine gets this activity as
     * player listener and is prepared before it is handed out.
     */
    public EditorEngine getEditorEngine() {
        if (editorEngine == null) {
            editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
            if (editorEngine != null) {
                editorEngine.addVideoPlayerListener(this);
                editorEngine.prepare();
            }
        }
        return editorEngine;
    }

    /**
     * Page id and pre-page id use the fixed name "PreviewMaterialActivity", and the start time
     * comes from the app launch timestamp.
     */
    private void initStatistics(Bundle arguments) {
        materialStatistics = new OverseaMaterialLibraryStatistics(this);
        materialStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        materialStatistics.setPageId("PreviewMaterialActivity");
        materialStatistics.setPrePageId(StatisticsHelper.getPrePageIdOf("PreviewMaterialActivity"));
    }

    /**
     * Reports entry with the function name and category id set in onCreate; the id is sent as a
     * decimal string, for example "-1" for a sticker opened without a category extra.
     */
    public void onReportStatistics(String state) {
        String id= String.valueOf(categoryId);
        materialStatistics.reportEnterLocked(functionName,id,null,showTaskIcon);
    }

    @Override
    protected void onDestroy() {
        // Re-applies the stored code: RESULT_OK if a fragment was attached, otherwise
        // RESULT_CANCELED.
        setResult(resultCode);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing only while finishing means a stop from going to the background keeps the
        // engine and its listener for when the activity returns.
        if (isFinishing()) {
            releaseEngine();
        }
    }

    // The preview fragments drive playback; the activity, registered on the engine it owns, acts on
    // no player event.
    @Override
    public void onPlayPositionChanged(long progress, boolean isFromBar) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onPlayerError(int errorCode, String errorMsg) {
    }

    @Override
    public void onPlayerInfo(int infoCode, String infoMsg) {
    }

    @Override
    public void onPlayProgress(long stamp) {
    }

    /**
     * An empty override; statistics are set up by initStatistics(Bundle), called from onCreate.
     */
    @Override
    public void initStatistics() {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayComplete() {
    }

    /**
     * Changes the engine's display mode and stops it calling back into this activity; the field
     * keeps its reference. A null engine means no fragment requested one, so there is nothing to
     * detach.
     */
    private void releaseEngine() {
        Debugger.logDebug(TAG, "release");
        if (editorEngine != null) {
            editorEngine.setDisplayMode(63);
            editorEngine.removeVideoPlayerListener(this);
        }
    }

}
