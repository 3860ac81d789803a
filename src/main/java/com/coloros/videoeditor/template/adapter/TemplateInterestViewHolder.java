/*
 * Shows an interest-label card in the template list and collects the labels the user picks.
 * bindItemCount reads one UserInterestLabelVO, splits its labels into pages of six, builds one
 * TemplateInterestLabelFragment per page and hands them to the inner InterestPagerAdapter, which
 * the ViewPager shows alongside a dot indicator. Label clicks inside a fragment update the shared
 * selectedLabels list, toggle the confirm button and report a statistics event. Close and confirm
 * pass "0" or "1" to the listener, and next moves to the following page with wrap-around. Each
 * report goes through reportCardEvent, which adds the card position and the selected label names.
 */
package com.coloros.videoeditor.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.fragment.TemplateInterestLabelFragment;
import com.coloros.videoeditor.template.pojo.UserInterestLabelVO;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;
import com.heytap.nearx.uikit.widget.NearPageIndicator;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.List;

public class TemplateInterestViewHolder extends BaseTypeViewHolder<UserInterestLabelVO> implements View.OnClickListener {

    private Context context;
    private SuitableSizeG2TextView titleView;
    private ImageView closeIcon;
    private Button confirmButton;
    private Button nextButton;
    private ViewPager viewPager;
    private NearPageIndicator pageIndicator;
    /**
     * Pages built by the latest bindItemCount. The list is cleared at the start of each bind and
     * copied into the adapter by setFragments.
     */
    private List<TemplateInterestLabelFragment> fragments = new ArrayList<>();
    private InterestPagerAdapter pagerAdapter;
    /**
     * Adapter position of this card, set in bindItemCount and sent as "position" with every event.
     */
    private int position;
    private TemplateRecyclerAdapter.OnInterestLabelClickListener listener;
    /**
     * Labels currently checked across all pages of the card. bindItemCount does not clear this
     * list, so selections survive a rebind of the same holder.
     */
    private List<UserInterestLabelVO.InterestLabelVO> selectedLabels = new ArrayList<>();
    /**
     * Number of six-label pages. It is used by the next button to wrap around and by dot clicks to
     * pick a page.
     */
    private int pageCount = 0;
    private TemplateStatistics statistics;
    private String tabId;
    private String categoryId;
    private String experienceParameter;

    public TemplateInterestViewHolder(Context context, View view, TemplateStatistics statistics, String tabId, String categoryId, String experienceParameter, TemplateRecyclerAdapter.OnInterestLabelClickListener listener) {
        super(view);
        this.context = context;
        this.statistics = statistics;
        this.tabId = tabId;
        this.categoryId = categoryId;
        this.experienceParameter = experienceParameter;
        this.listener = listener;
        this.titleView = (SuitableSizeG2TextView) view.findViewById(R.id.tv_interest_title);
        this.closeIcon = (ImageView) view.findViewById(R.id.icon_close);
        this.viewPager = (ViewPager) view.findViewById(R.id.template_label_viewpager);
        this.pageIndicator = (NearPageIndicator) view.findViewById(R.id.template_label_indicator);
        this.confirmButton = (Button) view.findViewById(R.id.bt_confirm);
        this.nextButton = (Button) view.findViewById(R.id.bt_next);
        // Pages are managed by the activity's support fragment manager. The manager stays null
        // when the context is not a FragmentActivity.
        FragmentManager fragmentManager = null;
        if (this.context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) this.context).getSupportFragmentManager();
        }
        this.pagerAdapter = new InterestPagerAdapter(fragmentManager);
        this.viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Reports a card action without a label id, so no "label_id" param is added.
     */
    public void reportCardAction(String action) {
        reportCardEvent(action, null);
    }

    /**
     * Builds and dispatches a "click" event, and does nothing when statistics is null. Empty
     * category or experience values are sent as "" so the params are always present.
     */
    public void reportCardEvent (String action,String labelId) {
        if (statistics != null) {
            StatisticsEvent event = statistics.createEvent("click");
            event.putParam("tab_id", tabId);
            event.putParam("experience_id", TextUtils.isEmpty(categoryId) ? "" : categoryId);
            event.putParam("experience_parameter", TextUtils.isEmpty(experienceParameter) ? "" : experienceParameter);
            event.putParam("position", String.valueOf(position));
            event.putParam("item_id", action);
            if (!TextUtil.isEmpty(labelId)) {
                event.putParam("label_id", labelId);
            }
            // Joins the selected label names with "*" and then cuts the trailing separator. For
            // example, names A and B give "A*B*", lastIndexOf finds index 3, and the result is
            // "A*B". With no selection the param is an empty string.
            StringBuffer stringBuffer = new StringBuffer();
            if (selectedLabels != null && !selectedLabels.isEmpty()) {
                for(UserInterestLabelVO.InterestLabelVO vo : selectedLabels) {
                    stringBuffer.append(vo.getName());
                    stringBuffer.append("*");
                }
                int index = stringBuffer.lastIndexOf("*");
                if (index > 0) {
                    stringBuffer.replace(index, stringBuffer.length(), "");
                }
            }
            event.putParam("card_label_detail", stringBuffer.toString());
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * Rebinds the card for data.get(position). It sets the title, enables confirm from isHasData,
     * wires the three click listeners and rebuilds the pages. The itemCount argument is not read.
     */
    @Override
    public void bindItemCount(List<UserInterestLabelVO> data, int position, int itemCount) {
        Debugger.logDebug("TemplateInterestViewHolder", "bindData = " + position + " , data = " + data.toString());
        this.position = position;
        // Drops the fragments of an earlier bind so that the pages of two cards are never mixed.
        fragments.clear();
        UserInterestLabelVO labelVO = data.get(position);
        String titleStr = labelVO.getTitle();
        this.confirmButton.setEnabled(labelVO.isHasData());
        titleView.setText(titleStr);
        this.closeIcon.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        List<UserInterestLabelVO.InterestLabelVO> labels = labelVO.getInterestLabelVOList();
        // When the item has no labels, no pages are built. setFragments is then not called, so the
        // adapter keeps its previous fragments and pageCount keeps its old value.
        if (labels != null && labels.size() > 0) {
            // Rounds up to whole pages. For example, 14 labels give ceil(14 / 6.0) = 3 pages
            // holding 6, 6 and 2 labels.
            this.pageCount = (int) Math.ceil(labels.size() / 6.0);
            viewPager.setCurrentItem(0, false);
            pageIndicator.setDotsCount(pageCount);
            // index carries over between pages. Page p takes indices (p-1)*6 up to p*6-1, stopping
            // at the end of the list.
            int index = 0;
            for (int page = 1; page < pageCount + 1; page++) {
                List<UserInterestLabelVO.InterestLabelVO> subList = new ArrayList<>();
                int pageEnd = page * 6;
                while (index < pageEnd && index < labels.size()) {
                    subList.add(labels.get(index));
                    index++;
                }
                TemplateInterestLabelFragment fragment = new TemplateInterestLabelFragment();
                fragment.setOnItemClickListener(new TemplateInterestLabelFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(UserInterestLabelVO.InterestLabelVO labelVO) {
                        // A label that is now selected is added only if indexOf does not already
                        // find it, which avoids duplicates. A deselected label is removed. The
                        // confirm button then depends only on whether any label is selected, which
                        // replaces the initial isHasData state.
                        if (labelVO.isSelect()) {
                            int index = selectedLabels.indexOf(labelVO);
                            if (index < 0) {
                                selectedLabels.add(labelVO);
                            }
                        } else {
                           selectedLabels.remove(labelVO);
                        }
                        confirmButton.setEnabled(selectedLabels.size() > 0);
                        reportCardEvent("card_click", String.valueOf(labelVO.getId()));
                    }
                });
                Bundle args = new Bundle();
                // The page's labels travel to the fragment as JSON in its arguments under
                // "KEY_INTEREST_LABEL".
                args.putString("KEY_INTEREST_LABEL", JsonUtil.toJson(subList));
                fragment.setArguments(args);
                this.fragments.add(fragment);
            }
            // Forwards scroll, selection and state changes to the indicator so the dots follow the
            // visible page.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    pageIndicator.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    pageIndicator.onPageScrollStateChanged(state);
                }
            });
            pageIndicator.setOnDotClickListener(new NearPageIndicator.OnIndicatorDotClickListener() {
                @Override
                public void onClick(int position) {
                    // Rounds the current item down to a multiple of pageCount, then adds the dot
                    // index. When the current item is within 0..pageCount-1 this is just position. For
                    // example, with 3 pages on page 2: 2 / 3 * 3 + 1 = 1.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() / pageCount * pageCount + position);
                }
            });
            // Hands the new pages to the adapter, which replaces its list, shifts its item ids and
            // notifies the pager.
            pagerAdapter.setFragments(this.fragments);
        }
    }

    /**
     * Returns the live selection list, so changes made by the caller affect this holder.
     */
    public List<UserInterestLabelVO.InterestLabelVO> getSelectedLabels() {
        return selectedLabels;
    }

    /**
     * Returns the labels of the visible page by asking its fragment. The result is null when there
     * are no pages, when the current item is out of range, or when the slot is null.
     */
    public List<UserInterestLabelVO.InterestLabelVO> getCurrentPageLabels() {
        if (fragments.isEmpty()) {
            return null;
        }
        int position = viewPager.getCurrentItem();
        Debugger.logDebug("TemplateInterestViewHolder" , "getCurrentPageLabelList,position:" + position);
        if (position < 0 || position >= fragments.size()) {
            return null;
        }
        TemplateInterestLabelFragment fragment = fragments.get(position);
        if (fragment == null) {
            return null;
        }
        return fragment.getInterestLabels();
    }

    /**
     * Pager adapter over the label fragments. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * visible page is resumed.
     */
    public class InterestPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private List<TemplateInterestLabelFragment> fragments = new ArrayList<>();
        /**
         * Offset added to every item id. FragmentPagerAdapter tags its fragments by item id, so
         * moving the offset gives a new set of pages ids the old set did not use.
         */
        private long baseId = 0;

        public InterestPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragmentManager = fm;
        }

        public void setFragments(List<TemplateInterestLabelFragment> data) {
            Debugger.logDebug("TemplateInterestViewHolder", "setData : fragments size = " + data.size());
            // The offset grows by the old page count before the list is cleared. For example, 3
            // old pages used ids 0..2, and the new pages start at 3.
            baseId += this.fragments.size();
            this.fragments.clear();
            this.fragments.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            return baseId + position;
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged
         * and instantiate pages again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Lets the base class find or add the fragment. It commits an extra attach and calls
         * releaseAdapter only while the activity is still alive, and returns the fragment in every
         * case.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TemplateInterestLabelFragment fragment = (TemplateInterestLabelFragment) super.instantiateItem(container, position);
            if (isActivityFinishing()) {
                Debugger.logError("TemplateInterestViewHolder","instantiateItem, activity isFinishing");
                return fragment;
            } else if (isActivityDestroyed()) {
                Debugger.logError("TemplateInterestViewHolder","instantiateItem, activity isDestroyed");
                return fragment;
            }
            fragmentManager.beginTransaction().attach(fragment).commit();
            fragment.releaseAdapter();
            return fragment;
        }

        /**
         * Replaces the base behaviour with a separately committed detach of the page fragment.
         * Nothing is done while the activity is finishing or destroyed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (isActivityFinishing()) {
                Debugger.logError("TemplateInterestViewHolder","destroyItem, activity isFinishing");
                return;
            } else if (isActivityDestroyed()) {
                Debugger.logError("TemplateInterestViewHolder","destroyItem, activity isDestroyed");
                return;
            }
            // The fragment is taken from object, the page instance the pager is destroying.
            Fragment fragment = (Fragment) object;
            fragmentManager.beginTransaction().detach(fragment).commit();
        }
    }

    /**
     * Close sends "0" and confirm sends "1" to the listener before reporting. Next only changes
     * the page and reports.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.icon_close) {
            if (listener != null) {
                listener.onInterestLabelClick("0");
            }
            reportCardAction("card_close");
        } else if (id == R.id.bt_confirm) {
            if (listener != null) {
                listener.onInterestLabelClick("1");
            }
            reportCardAction("card_confirm");
        } else if (id == R.id.bt_next) {
            // Wraps past the last page. For example, with pageCount 3 and the current item at 2,
            // index becomes 3, which is at least 3, so it resets to 0.
            int index = viewPager.getCurrentItem() + 1;
            if (index >= this.pageCount) {
                index = 0;
            }
            viewPager.setCurrentItem(index);
            reportCardAction("card_next");
        }
    }

    /**
     * Returns false for a non-Activity context, so the pager transactions still run.
     */
    private boolean isActivityFinishing() {
        if (context instanceof Activity) {
            return ((Activity)context).isFinishing();
        }
        return false;
    }

    private boolean isActivityDestroyed() {
        if (context instanceof Activity) {
            return ((Activity)context).isDestroyed();
        }
        return false;
    }
}
