/*
 * Hosts the template camera screen and controls when it may start. onCreate lets ARouter inject
 * its fields and decides whether the statement screen must open; while that screen is up,
 * policyShowing stops the camera fragment from starting. The fragment starts from onCreate
 * (directly or after the data-migration dialog) or later when the "statement_message" channel
 * sends "request_permissions"; "exit_app" or a true "destroy_camera" closes the activity. The
 * "agree_to_use_app" event creates the camera view model and reports the enter event, and
 * modelReady guards the statistics that need that model. onCreate also always shows a dialog whose
 * dismissal finishes the activity and then exits the app.
 */
package com.coloros.cameratemplate;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.cameratemplate.viewmodule.TemplateCameraModule;
import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.router.ActivityUtils;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.migrate.AppDataMigrateProvider;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.pribelio.statistic.IActivityStatistics;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends BaseCommonActivity implements IActivityStatistics {

    private static final String TAG = "CameraActivity_TAG";

    /**
     * Filled in startCameraFragment from intent extras when still null; a non-null value there
     * marks a repeat start.
     */
    CameraInfo mCameraInfo;
    TemplateFeedInfo mTemplateInfo;
    boolean mIsRetake;
    String mStartFrom;

    private CameraTemplateFragment templateFragment;
    /**
     * True while the statement screen is open; startCameraFragment is not called from the
     * migration callbacks or onCreate while it is set.
     */
    private boolean policyShowing = false;
    /**
     * Stays true only if mCameraInfo was null on the first startCameraFragment call; reported as
     * is_from_slide.
     */
    boolean freshLaunch = true;

    /**
     * The preferences file holds the secrecy popup JSON under popupKey and the last accepted
     * policy version under versionKey.
     */
    private final String prefsName = "secrecyPopUpVO_SP";
    private final String popupKey = "secrecyPopUpVO";
    private final String versionKey = "secrecyPopUpVersion";

    private TemplateCameraModule cameraModule;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set only by onAgreeToUseApp; code that uses cameraModule outside that path checks it first.
     */
    private boolean modelReady = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the migration subscription added in onSubscribe so its callbacks do not run
        // after destruction.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        // Stores a null template id globally when no template info was given.
        AppUtil.getInstance().getAppGlobal().setTemplateId(mTemplateInfo != null ? mTemplateInfo.templateId : null);
        // use transparent system bars
        ScreenUtils.setTransparentBars(getWindow(), true);
        // Decided before any start path runs, because the migration callbacks and the else branch
        // below read it.
        policyShowing = showPrivacyPolicyIfNeeded();
        setContentView(R.layout.activity_main);
        // receive event
        LiveDataBus.getInstance()
                .getChannel("agree_to_use_app", String.class)
                .observe(this, this::onAgreeToUseApp);

        observeLiveData();
        // first trigger migrate
        Debugger.logDebug(TAG, "onCreate needTriggerUpdate():" + isMigrated());
        if (isMigrated()) {
            // The fragment starts after the migration dialog whether it succeeds or fails.
            AppDataMigrateProvider.migrateWithDialog(this, getMigrateState())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onSuccess(Boolean isSuccess) {
                            Debugger
                                    .logDebug(TAG, "startLoading  onSuccess isSuccess:" + isSuccess);
                            if (!policyShowing) {
                                startCameraFragment();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Debugger.logDebug(TAG, "startLoading  onError:" + e.getMessage());
                            if (!policyShowing) {
                                startCameraFragment();
                            }
                        }
                    });
        } else {
            if (!policyShowing) {
                startCameraFragment();
            }
        }

        // show min version dialog.
        showMinVersionDialog();
    }

    /**
     * The payload is ignored; the event only signals that the view model can now be created.
     */
    private void onAgreeToUseApp(String s) {
        //init model.
        modelReady = true;
        // Created here rather than in onCreate, so statistics wait until the user has agreed.
        cameraModule = ViewModelProviders.of(this).get(TemplateCameraModule.class);
        cameraModule.getCaptureStatistic().setPageId(getPageId());
        //track enter.
        trackEnter();
    }

    private boolean showPrivacyPolicyIfNeeded() {
        // Defaults to true, so the statement opens unless this flag has been stored as false.
        boolean shouldShowPrivacyPolicy = getSharedPreferences("privacy_policy_alert",
                MODE_PRIVATE).getBoolean("privacy_policy_alert_should_show", true);

        // Either the stored flag or a newer secrecy policy opens the statement screen.
        if (shouldShowPrivacyPolicy || shouldShowSecrecyPopup()) {
            Bundle bundle = new Bundle();
            bundle.putInt("start_type", 2);
            ActivityUtils.openStatementActivity(this, bundle);
            return true;
        } else {
            return false;
        }
    }

    public void startCameraFragment() {
        // On the first call, the camera type, mode and start source are read from the intent, with
        // type defaulting to 0. Later calls keep the existing info and clear freshLaunch.
        if (mCameraInfo == null) {
            mCameraInfo = new CameraInfo();
            try {
                mCameraInfo.cameraType = getIntent()
                        .getIntExtra("template_camera_id", 0);
                mCameraInfo.cameraMode = getIntent().getStringExtra("template_camera_mode");
                mStartFrom = getIntent().getStringExtra("template_camera_start_from");
            } catch (Exception e) {
                // On failure, the CameraInfo keeps whatever fields were set before the exception.
                Debugger.logError(TAG, "initData, getExtra error.");
            }
        } else {
            freshLaunch = false;
        }

        //set statistic template info
        if (modelReady && mTemplateInfo != null) {
            cameraModule.getCaptureStatistic().setTemplateId(mTemplateInfo.templateId);
            cameraModule.getCaptureStatistic().setPrePageId(StatManager.getInstance().getChannel());
        }

        Debugger.logDebug(TAG, "mStartFrom = " + mStartFrom);
        templateFragment = CameraTemplateFragment
                .newInstance(mCameraInfo, mTemplateInfo, mIsRetake, mStartFrom, true);
        // Uses replace, so a repeated start swaps out the previous fragment instead of stacking
        // another.
        getSupportFragmentManager().beginTransaction()
                .replace(com.coloros.videoeditor.camera.R.id.container, templateFragment).commit();
    }

    public void observeLiveData() {
        LiveDataBus.getInstance().getChannel("destroy_camera", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isDestroy) {
                Debugger.logDebug(TAG, "onCreate,onChanged，finish activity, "
                        + "isDestroy:" + isDestroy);
                if (isDestroy) {
                    finish();
                }
            }
        });

        LiveDataBus.getInstance().getChannel("statement_message", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String object) {
                if ("exit_app".equals(object)) {
                    finish();
                } else if ("request_permissions".equals(object)) {
                    // Clears the gate first, then starts the fragment that onCreate held back.
                    policyShowing = false;
                    startCameraFragment();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity here; the fragment handles it.
        if (templateFragment != null) {
            templateFragment.handleBackAction();
        }
    }

    @Override
    public void setPageId(String pageId) {

    }

    @Override
    public String getPageId() {
        return this.getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        // The hash code makes the key differ between instances of the same page.
        return this.getClass().getSimpleName() + "-" + this.hashCode();
    }

    //report enter.
    public void trackEnter() {
        // Called only from onAgreeToUseApp, after cameraModule exists.
        StatisticsEvent enter = cameraModule.getCaptureStatistic()
                .createEvent("enter");
        enter.putParam("enter_type",
                mIsRetake ? "edit_clip_enter"
                        : "camera_enter");
        if (mTemplateInfo != null) {
            enter.putParam("position",
                    String.valueOf(mTemplateInfo.position));
            enter.putParam("tab_id", mTemplateInfo.tabId);
        }
        if (mCameraInfo != null) {
            // Any mode other than "photo", including null, is reported as video_mode.
            enter.putParam("camera_mode",
                    "photo".equals(mCameraInfo.cameraMode) ?
                            "photo_mode" : "video_mode");
        }

        enter.putParam("is_from_slide",
                String.valueOf(freshLaunch));
        cameraModule.getCaptureStatistic().reportWithFlag(enter, true);
    }

    @Override
    public void setStartTimestamp(long timeStamp) {
        // Reports nothing before the model exists; the given timestamp is sent as page_duration.
        if (modelReady) {
            StatisticsEvent duration = cameraModule.getCaptureStatistic()
                    .createEvent("duration");
            duration.putParam("page_duration",
                    String.valueOf(timeStamp));
            duration.putParam("is_from_slide",
                    String.valueOf(freshLaunch));
            cameraModule.getCaptureStatistic().reportWithFlag(duration, true);
        }
    }

    /**
     * Compares the stored popup JSON with the last accepted version. Example:
     * {"isPopUp":1,"policyVersion":3} with stored version 2 gives true, and with stored version 3
     * gives false. An empty string throws JSONException and gives false.
     */
    public boolean shouldShowSecrecyPopup() {
        String secrecyPopUpVO = AppUtil.getInstance().getAppGlobal().getApplication()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(popupKey, "");
        int policyVersion = AppUtil.getInstance().getAppGlobal().getApplication()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getInt(versionKey, 0);
        try {
            JSONObject jsonRootObject = new JSONObject(secrecyPopUpVO);
            int version = jsonRootObject.optInt("policyVersion", 0);
            int isPopUp = jsonRootObject.optInt("isPopUp", 0);
            if (isPopUp == 1 && version > policyVersion) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * show dialog on min version
     */
    private void showMinVersionDialog() {
        int mainText = R.string.min_version_take_same_activity_local_oflline_text;
        // Non-oversea users get the "_exp" message text.
        if (!SystemUtils.isOverseaUser()) {
            mainText = R.string.min_version_take_same_activity_local_oflline_text_exp;
        }
        CustomAlertDialog dialog = CustomAlertDialog.createType27Dialog(CameraActivity.this)
                .setMessage(mainText);
        // Outside taps do not cancel it, so only the positive button or other dismissal leads to
        // the exit below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this::onDialogDismissed);
        dialog.setTitle(com.coloros.common.R.string.min_version_main_dialog_title);
        dialog.setPositiveText(R.string.understood);
        dialog.show();
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        // Finishes the activity first, then asks the app to exit 100 ms later through
        // MainSwitchHandler.
        finish();
        int delay = 100;
        MainSwitchHandler.getInstance().postDelayed(CameraActivity::quitApp, delay);
    }

    private static void quitApp() {
        AppUtil.getInstance().getAppGlobal().exitApplication();
    }
}
