/*
 * An activity that shows an install result tip in one of two layouts, chosen by the "type" extra.
 * "success" inflates the success stub; any other value, including a missing one, inflates the
 * failure stub. The title, message and positive-button text arrive as string resource ids in the
 * extras. Clicks report back on the LiveDataBus channel "install_photo_gallery": 1 for the success
 * confirm or the close view, and 0 for cancel. On the failure layout, the positive button retries
 * the install through FindPhotoBackUtil instead. onAttachedToWindow centres the window.
 */
package com.coloros.common.photoability.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.coloros.common.R;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.photoability.FindPhotoBackUtil;

public class CommTipDialog extends AppCompatActivity implements View.OnClickListener {
    /**
     * type drives both the layout choice and the click handling; packageName is used only by the
     * failure-layout retry.
     */
    private String packageName, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_tip);
        initViews();
    }

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type");
        packageName = bundle.getString("package_name");
        // These are resource ids. getInt returns 0 when a key is absent, and getString(0) throws
        // Resources.NotFoundException. So "title" and "btn_message" are always required, and
        // "message" is required only for "success".
        @StringRes int title = bundle.getInt("title");
        @StringRes int message = bundle.getInt("message");
        @StringRes int btnMessage = bundle.getInt("btn_message");

        ViewStub successViewStub = findViewById(R.id.view_success);
        ViewStub failViewStub = findViewById(R.id.view_failed);

        // Exactly one stub is inflated. The match is case-sensitive, so "Success" or a null type
        // selects the failure layout.
        if (!"success".equals(type)) {
            failViewStub.inflate();
        } else {
            successViewStub.inflate();
        }

        TextView tv_title = findViewById(R.id.alert_title);
        TextView tv_message = findViewById(R.id.message);
        Button btn_positive = findViewById(R.id.btn_postive);
        btn_positive.setOnClickListener(this);

        tv_title.setText(getString(title));
        btn_positive.setText(getString(btnMessage));
        // On the failure layout, the message is hidden and a cancel button is wired. On the
        // success layout, the message is shown, the dialog_close view is wired, and the positive
        // button gets the bottom-rounded selector and the centre text colour.
        if (!"success".equals(type)) {
            tv_message.setVisibility(View.GONE);
            Button btn_negative = findViewById(R.id.btn_negative);
            btn_negative.setText(getString(R.string.dialog_cancel));
            btn_negative.setOnClickListener(this);
        } else {
            tv_message.setText(getString(message));
            TextView tvDialogClose = findViewById(R.id.dialog_close);
            tvDialogClose.setOnClickListener(this);
            btn_positive.setBackgroundResource(R.drawable.custom_round_dialog_bottom_selector);
            btn_positive.setTextColor(getColor(R.color.dialog_button_text_color_center));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_postive) {
            if (!"success".equals(type)) {
                FindPhotoBackUtil.getInstance().startPhotoInstall(this, packageName);
                finish();
            } else {
                LiveDataBus.getInstance().with("install_photo_gallery").setValue(1);
                finish();
            }
        } else if (id == R.id.btn_negative) {
            // Cancel posts 0 but does not finish the activity.
            LiveDataBus.getInstance().with("install_photo_gallery").setValue(0);
            BaseApplication.postStartupTask();
        } else {
            LiveDataBus.getInstance().with("install_photo_gallery").setValue(1);
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        View decor = getWindow().getDecorView();
        WindowManager.LayoutParams para = (WindowManager.LayoutParams) decor.getLayoutParams();
        // Unlike the install prompt, the window is centred and gets no y offset.
        para.gravity = Gravity.CENTER;
        getWindowManager().updateViewLayout(decor, para);
    }

    @Override
    public void onBackPressed() {
        // The back key posts nothing on the LiveDataBus channel, unlike the cancel button, which
        // posts 0.
        BaseApplication.postStartupTask();
    }
}
