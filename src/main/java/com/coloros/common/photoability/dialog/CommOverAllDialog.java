/*
 * An activity that shows an install prompt anchored near the bottom of the screen. onCreate
 * inflates the layout, and initViews reads a package name and an optional icon from the launch
 * intent's extras, then fills in fixed title, message and button texts. The positive button passes
 * the stored package name to FindPhotoBackUtil.startPhotoInstall and finishes. The negative button
 * and the back key both call BaseApplication.postStartupTask without finishing here.
 * onAttachedToWindow lifts the window above the navigation bar, and onPause finishes the activity,
 * so leaving the screen closes the prompt.
 */
package com.coloros.common.photoability.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.common.R;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.photoability.FindPhotoBackUtil;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ScreenUtils;

public class CommOverAllDialog extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set once in initViews from the "packageName" extra and read only by the positive click. It
     * is null when that extra is absent.
     */
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_install);
        initViews();
    }

    private void initViews() {
        SuitableSizeG2TextView tv_title = (SuitableSizeG2TextView) findViewById(R.id.alert_title);
        TextView tv_message = findViewById(R.id.message);
        Button btn_negative = findViewById(R.id.btn_negative);
        Button btn_positive = findViewById(R.id.btn_postive);
        ImageView img = findViewById(R.id.iv_icon);
        btn_positive.setOnClickListener(this);
        btn_negative.setOnClickListener(this);

        tv_title.setText(getString(R.string.install_title));
        tv_message.setText(getString(R.string.install_tip));
        // The launch intent must carry extras, because the bundle is dereferenced without a check.
        // The keys read are "packageName" and "icon".
        Bundle bundle = getIntent().getExtras();
        packageName = bundle.getString("packageName");
        byte[] bits = bundle.getByteArray("icon");
        Bitmap bitmap = null;
        // The icon is optional: without "icon" bytes the ImageView keeps whatever the layout gives
        // it. If the bytes cannot be decoded, decodeByteArray returns null and the image is
        // cleared.
        if (bits != null) {
            bitmap = BitmapFactory.decodeByteArray(bits, 0, bits.length);
            img.setImageBitmap(bitmap);
        }
        btn_positive.setText(this.getString(R.string.install_already));
        btn_negative.setText(this.getString(R.string.install_cancel));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_postive) {
            FindPhotoBackUtil.getInstance().startPhotoInstall(this, packageName);
            finish();
        } else if (id == R.id.btn_negative) {
            // The activity is not finished on this path; it closes when onPause runs.
            BaseApplication.postStartupTask();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        View decor = getWindow().getDecorView();
        WindowManager.LayoutParams para = (WindowManager.LayoutParams) decor.getLayoutParams();
        para.gravity = Gravity.BOTTOM;
        int navigationHeight = ScreenUtils.getNavigationBarHeight(this);
        // With BOTTOM gravity, y is the offset up from the bottom edge. A navigation bar height of
        // 0 gives the dp_10 dimension in pixels; a bar height of, for example, 126 px gives y =
        // 126, so the dialog sits just above the bar.
        para.y = (navigationHeight == 0) ? getResources().getDimensionPixelSize(R.dimen.dp_10) : navigationHeight;
        getWindowManager().updateViewLayout(decor, para);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any interruption, such as switching apps or the screen turning off, finishes the prompt,
        // so showing it again needs a new launch.
        finish();
    }

    @Override
    public void onBackPressed() {
        BaseApplication.postStartupTask();
    }
}
