/*
 * Shows the header of a personal page: an avatar with a blurred copy behind it, a name, an id line
 * and a label whose visibility is picked from an integer code. The host fills it through the
 * setters, and setPersonalSoloopId and setUserSoloopId store the two ids that fillEventParams adds
 * to every click report. setStatistics must run before the avatar is tapped or the id line is
 * long-pressed, because both handlers report through that object. A long press on the id line
 * copies the id to the clipboard, vibrates, shows a toast and reports a "copy" click.
 */
package com.coloros.videoeditor.template.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.PersonalPageStatistic;

/**
 * 私人账户header区域，包含昵称，头像，
 *
 */
public class PersonalInfoHeaderView extends RelativeLayout implements View.OnClickListener {

    private RoundImageView headerImage;
    private SuitableSizeG2TextView nameView;
    private SuitableSizeG2TextView soloopIdView;
    private ImageView avatarBackground;
    private Drawable avatarDrawable;
    /**
     * Id of the user whose page is shown. It becomes "" when setPersonalSoloopId gets an empty
     * value and stays null until that setter runs.
     */
    private String viewedSoloopId;
    /**
     * Id of the signed-in user. It is only ever overwritten with a non-empty value, so a later
     * empty call keeps the earlier id.
     */
    private String loggedInSoloopId;
    private PersonalPageStatistic statistics;
    private ImageView intelligentLabel;

    public PersonalInfoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as the root attaches the layout to it, so the lookups below
        // could also go through this view directly.
        View view = LayoutInflater.from(context).inflate(R.layout.personal_header_view_layout, this);
        avatarBackground = view.findViewById(R.id.image_avatar_background);
        headerImage = view.findViewById(R.id.personal_header_image);
        headerImage.setOnClickListener(this);
        nameView = view.findViewById(R.id.personal_name);
        intelligentLabel = findViewById(R.id.intelligent_label);
        soloopIdView = view.findViewById(R.id.personal_soloop_id);
        soloopIdView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no text shown there is nothing to copy, and returning false leaves the long
                // press unconsumed. The clip holds the raw viewedSoloopId, not the formatted text
                // on screen.
                if (TextUtil.isEmpty(soloopIdView.getText())){
                    return false;
                }
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    ClipData clip = ClipData.newPlainText("PersonalInfoHeaderView", viewedSoloopId);
                    cmb.setPrimaryClip(clip);
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (null != vibrator) {
                        // A 100 ms pulse confirms the copy.
                        vibrator.vibrate(100);
                    }
                    String toast = getContext().getString(R.string.has_copied_to_clipboard);
                    ScreenUtils.showToast(getContext(), toast, Toast.LENGTH_LONG);

                    StatisticsEvent event = statistics.createEvent("click");
                    event.putParam("item_id", "copy");
                    fillEventParams(event);
                    statistics.dispatchReport(new BaseStatistic.EventReport(event));
                }

                // False is returned even after copying, so the framework does not treat the long
                // press as consumed.
                return false;
            }
        });
    }

    public void setStatistics(PersonalPageStatistic statistics) {
        this.statistics = statistics;
    }

    /**
     * is_logined is "true" only for a non-empty signed-in id, and is_owner compares the two ids.
     * For example, viewed "abc" with a null signed-in id gives "false" and "false". The equals
     * call expects setPersonalSoloopId to have run first.
     */
    private void fillEventParams(StatisticsEvent event) {
        event.putParam("viewee_soloop_id" , viewedSoloopId);
        event.putParam("soloop_id" , loggedInSoloopId);
        event.putParam("is_logined", String.valueOf(!TextUtils.isEmpty(loggedInSoloopId)));
        event.putParam("is_owner", String.valueOf(viewedSoloopId.equals(loggedInSoloopId)));
    }


    @Override
    public void onClick(View v) {
        // The avatar is the only view given this listener here, so a tap on it sends a "click"
        // event with item_id "head".
        if (v.getId() == R.id.personal_header_image) {
            StatisticsEvent event = statistics.createEvent("click");
            event.putParam("item_id", "head");
            fillEventParams(event);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        } else if (v.getId() == R.id.personal_name) {

        } else if (v.getId() == R.id.personal_soloop_id) {

        }
    }

    /**
     * An empty URL shows the default icon and blurs it with radius 25 right away. Otherwise the
     * loader shows the default as a placeholder and later puts the loaded image in both views, so
     * the background always blurs whatever avatar is shown.
     */
    public void setAvatarUrl(String avatarUrl) {
        Resources res = getContext().getResources();
        final Drawable defaultDrawable = res.getDrawable(R.drawable.account_head_icon, null);

        if (TextUtils.isEmpty(avatarUrl)) {
            headerImage.setImageDrawable(defaultDrawable);
            Bitmap blurBitmap = BitmapUtils.blurDrawable(getContext(), defaultDrawable, 25f);
            avatarBackground.setImageBitmap(blurBitmap);
        } else {
            ImageLoader.getInstance().loadGifWithListener(getContext(), avatarUrl, defaultDrawable, new ImageLoader.OnBitmapDownloadListener() {
                @Override
                public void onResourceReady(Drawable resource) {
                    avatarDrawable = resource;
                    headerImage.setImageDrawable(resource);
                    Bitmap blurBitmap = BitmapUtils.blurDrawable(getContext(), resource, 25f);
                    avatarBackground.setImageBitmap(blurBitmap);
                }
            });
        }
    }

    /**
     * An empty name leaves the previous text in place.
     */
    public void setPersonalName(String name) {
        if (!TextUtils.isEmpty(name))
            nameView.setText(name);
    }

    /**
     * The visible text is built from the account_soloop_number format string. An empty id clears
     * the stored id to "" but leaves the old text on screen.
     */
    public void setPersonalSoloopId(String soloopId) {
        if (!TextUtils.isEmpty(soloopId)) {
            viewedSoloopId = soloopId;
            soloopIdView.setText(getContext().getResources().getString(R.string.account_soloop_number, soloopId));
        }else{
            viewedSoloopId = "";
        }
    }

    public void setUserSoloopId(String soloopId) {
        if (!TextUtils.isEmpty(soloopId)) {
            loggedInSoloopId = soloopId;
        }
    }

    /**
     * 1 and 2 show the label; 0 and any other value hide it with GONE. For example, 3 gives GONE.
     */
    public void setIntelligentLabelVisibilityByType(int userType) {
        if(userType == 0){
            intelligentLabel.setVisibility(GONE);
        } else if (1 == userType) {
            intelligentLabel.setVisibility(VISIBLE);
        } else if (2 == userType){
            intelligentLabel.setVisibility(VISIBLE);
        } else{
            intelligentLabel.setVisibility(GONE);
        }
    }

    /**
     * 0 shows the label. 4 hides it with INVISIBLE, which keeps its space in the layout. Any other
     * value removes it with GONE.
     */
    public void setIntelligentLabelVisibilityByAttribute(int iks_attribute) {
        if(iks_attribute == 0){
            intelligentLabel.setVisibility(VISIBLE);
        } else if(iks_attribute == 4){
            intelligentLabel.setVisibility(INVISIBLE);
        } else{
            intelligentLabel.setVisibility(GONE);
        }
    }
}
