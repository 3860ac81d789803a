/*
 * Bottom sheet that lets the user pick at most one category from a list loaded through
 * CommonRepository, laid out three buttons per row. bindViews must run before requestCategories or
 * any display method, since they all use the views it finds. requestCategories shows a network
 * error, skips while a load is running, reuses a list that is already loaded, or fetches on the io
 * scheduler and builds rows on the main thread. Each category button's view id is its list index,
 * and both toggleCategory and selectCategory track the choice through it. finishSelection turns
 * that choice into the result it gives the listener, tagged click_tick or click_close, then
 * dismisses. The loading, network-error and load-error states each hide the others when shown.
 */
package com.coloros.videoeditor.templateexport.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.coloros.common.pojo.pictorial.CategoryEntity;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.NearPanelConstraintLayout;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetBehavior;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetDialog;
import com.heytap.nearx.uikit.widget.panel.NearPanelDragListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Dialog for template export select classify.
 */
public class TemplateSynchronizeClassifyDialog extends NearBottomSheetDialog implements View.OnClickListener {

    private OnSelectClassifyResultListener resultListener;
    private ImageView cancelImageView;
    private ImageView doneImageView;
    private LinearLayout classifyContainer;
    private View loadingView;
    private View loadingErrorView;
    private SuitableSizeG2TextView loadTextView;
    private SuitableSizeG2TextView loadSubTextView;
    private SuitableSizeG2TextView loadSettingView;
    private List<CategoryEntity> categoryEntities;
    private boolean loading;
    /**
     * rowCount is the list size divided by 3, rounded up, and extraItemCount is the remainder, so
     * the last row holds that many real items when it is not 0.
     */
    private int rowCount = 1;
    private int extraItemCount = 0;

    /**
     * selectedIndex is the selected button's id, which is its list index, or -1 for none.
     * selectedCategory changes only through selectCategory, not through button taps.
     */
    private View selectedView = null;
    private CategoryEntity selectedCategory;
    private int selectedIndex = -1;

    public TemplateSynchronizeClassifyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Set bottom sheet panel drag listener.
     */
    public void setPanelDragListener() {
        // Dragging the panel while editing closes it as if the user tapped cancel.
        if (getBehavior() instanceof NearBottomSheetBehavior) {
            ((NearBottomSheetBehavior) getBehavior()).setPanelDragListener(new NearPanelDragListener() {
                @Override
                public boolean onDragWhileEditing() {
                    finishSelection(false);
                    return false;
                }
            });
        }
    }

    /**
     * Touches on the content panel go to the given listener.
     */
    public void setPanelTouchListener(View.OnTouchListener listener) {
        // Has no effect if the content view is not set yet.
        View content = getContentView();
        if (content != null) {
            content.setOnTouchListener(listener);
        }
    }

    /**
     * The panel layout holding the content view, or null when there is none.
     */
    public NearPanelConstraintLayout getPanelLayout() {
        View view = getContentView();
        // Walks up the parent chain from the content view and stops with null at the first parent
        // that is not a View.
        while (view != null) {
            if (view instanceof NearPanelConstraintLayout) {
                return (NearPanelConstraintLayout) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }

    /**
     * Looks up every view the other methods use; tapping the error view retries the load.
     */
    public void bindViews(View view) {
        cancelImageView = (ImageView) view.findViewById(R.id.classify_cancel_image_view);
        cancelImageView.setOnClickListener(this);
        doneImageView = (ImageView) view.findViewById(R.id.classify_done_image_view);
        doneImageView.setOnClickListener(this);
        classifyContainer = (LinearLayout) view.findViewById(R.id.classify_container);
        loadingView = view.findViewById(R.id.classify_loading_view);
        loadingErrorView = view.findViewById(R.id.classify_loading_error_view);
        loadingErrorView.setOnClickListener(this);
        bindLoadViews(loadingErrorView);
    }

    /**
     * The old button is unstyled first. The entity's list index is found with indexOf and used as
     * the view id. This needs categories to be loaded whenever entity is non-null, and
     * updateButtonStyle ignores a lookup that finds no Button.
     */
    public void selectCategory(CategoryEntity entity) {
        selectedCategory = entity;
        if (selectedView != null) {
            updateButtonStyle(selectedView, false);
        }
        if (entity != null) {
            selectedIndex = categoryEntities.indexOf(entity);
            selectedView = classifyContainer.findViewById(selectedIndex);
            updateButtonStyle(selectedView, true);
        } else {
            selectedIndex = -1;
            selectedView = null;
        }
    }

    /**
     * On done, a valid selectedIndex picks that list entry and -1 gives null. An out-of-range
     * index, or a cancel, keeps selectedCategory. The listener is told only while the sheet is
     * showing, so repeated calls after dismissal do nothing.
     */
    public void finishSelection(boolean selected) {
        CategoryEntity result = selectedCategory;
        if (selected) {
            if (selectedIndex != -1) {
                if (selectedIndex >= 0 && selectedIndex < categoryEntities.size()) {
                    result = categoryEntities.get(selectedIndex);
                }
            } else {
                result = null;
            }
        }
        if (isShowing()) {
            if (resultListener != null) {
                resultListener.onClassifyResult(selected ? "click_tick" : "click_close", result);
            }
            dismiss();
        }
    }

    /**
     * Request categories.
     */
    public void requestCategories() {
        // The network check comes first, so going offline shows the network error even when
        // categories are already loaded.
        if (!NetworkUtils.isConnected(getContext())) {
            showNetworkError(true);
            return;
        }
        // loading is set by showLoading(true) and cleared by showLoading(false), which the row
        // builder and both error paths call.
        if (loading) {
            Debugger.logDebug("TemplateSynchronizeClassifyFragment", "requestClassifyCategory, loading");
            return;
        }

        // The rows built earlier are still in the container, so showing it is enough.
        if (hasCategories()) {
            Debugger.logDebug("TemplateSynchronizeClassifyFragment", "requestClassifyCategory, has added data.");
            showNetworkError(false);
            classifyContainer.setVisibility(View.VISIBLE);
            return;
        }

        showLoading(true);

        // The fetch runs on the io scheduler and both callbacks run on the main thread, where the
        // views can be changed.
        CommonRepository.getInstance().getCategories().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<List<CategoryEntity>>() {
                    @Override
                    public void accept(List<CategoryEntity> categoryEntityList) throws Exception {
                        // A null or empty list is treated the same as a failed request.
                        if (categoryEntityList != null) {
                            Debugger.logDebug("TemplateSynchronizeClassifyFragment", "requestClassifyCategory, categoryEntities = " + categoryEntityList.toString());
                            if (!categoryEntityList.isEmpty()) {
                                showCategories(categoryEntityList);
                            } else {
                                Debugger.logDebug("TemplateSynchronizeClassifyFragment", "requestClassifyCategory, categoryEntityList is empty");
                                showLoadError(true);
                            }
                        } else {
                            Debugger.logDebug("TemplateSynchronizeClassifyFragment", "requestClassifyCategory, categoryEntityList is null");
                            showLoadError(true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logDebug("TemplateSynchronizeClassifyFragment", "requestClassifyCategory, error: " + throwable.getMessage());
                        showLoadError(true);
                    }
                });
    }

    /**
     * Return whether has categories or not.
     *
     * @return This value is true if categories have been added, false otherwise.
     */
    public boolean hasCategories() {
        return categoryEntities != null && !categoryEntities.isEmpty();
    }

    /**
     * Show categories.
     *
     * @param entityList categories entities.
     */
    public void showCategories(List<CategoryEntity> entityList) {
        // For example, 7 categories give 7 / 3 = 2 rows plus 1 for the remainder, so 3 rows with
        // extraItemCount 1; 6 categories give 2 rows and extraItemCount 0.
        categoryEntities = entityList;
        rowCount = categoryEntities.size() / 3;
        extraItemCount = categoryEntities.size() % 3;
        if (extraItemCount != 0) {
            rowCount++;
        }
        // Rows are appended to whatever the container already holds; requestCategories calls this
        // only when no list is loaded.
        addLabelRows(classifyContainer, categoryEntities);
    }

    /**
     * Showing it hides the loading and load-error states first; its settings button opens Wi-Fi
     * settings through onClick.
     */
    private void showNetworkError(boolean visible) {
        if (visible) {
            showLoading(false);
            showLoadError(false);
            loadingErrorView.setVisibility(View.VISIBLE);
            loadTextView.setText(getContext().getString(R.string.has_no_network));
            loadSettingView.setVisibility(View.VISIBLE);
            classifyContainer.setVisibility(View.GONE);
        } else {
            loadingErrorView.setVisibility(View.GONE);
            loadSettingView.setVisibility(View.GONE);
        }
    }

    /**
     * Showing it hides the loading and network-error states first. It adds a retry hint, and
     * tapping the error view calls requestCategories again.
     */
    private void showLoadError(boolean visible) {
        if (visible) {
            showLoading(false);
            showNetworkError(false);
            loadingErrorView.setVisibility(View.VISIBLE);
            loadTextView.setText(getContext().getString(R.string.page_loading_fail));
            loadSubTextView.setVisibility(View.VISIBLE);
            loadSubTextView.setText(getContext().getString(R.string.page_retry_for_network_abnormal));
            classifyContainer.setVisibility(View.GONE);
        } else {
            loadingErrorView.setVisibility(View.GONE);
            loadSubTextView.setVisibility(View.GONE);
        }
    }

    private void bindLoadViews(View view) {
        loadTextView = (SuitableSizeG2TextView) view.findViewById(R.id.load_text);
        loadSubTextView = (SuitableSizeG2TextView) view.findViewById(R.id.load_sub_text);
        loadSettingView = (SuitableSizeG2TextView) view.findViewById(R.id.load_setting_btn);
        loadSettingView.setOnClickListener(this);
    }

    /**
     * Row i holds list indexes 3i, 3i+1 and 3i+2, and each button's id is set to its index. The
     * first button always has an item because i is below rowCount. The last two buttons get text
     * only when the list reaches them.
     */
    private void addLabelRows(LinearLayout container, List<CategoryEntity> categoryEntities) {
        for (int i = 0; i < rowCount; i++) {
            View rootView = View.inflate(container.getContext(), R.layout.template_synchronize_classify_label, null);
            Button classifyButtonOne = rootView.findViewById(R.id.classify_button_one);
            classifyButtonOne.setText(categoryEntities.get(3 * i).getName());
            // Because these ids match none of the four resource ids checked in onClick, taps on
            // category buttons reach toggleCategory in its last branch.
            classifyButtonOne.setId(3 * i);
            classifyButtonOne.setOnClickListener(TemplateSynchronizeClassifyDialog.this);
            Button classifyButtonTwo = rootView.findViewById(R.id.classify_button_two);
            if ((3 * i + 1) < categoryEntities.size()) {
                classifyButtonTwo.setText(categoryEntities.get(3 * i + 1).getName());
            }
            classifyButtonTwo.setId(3 * i + 1);
            classifyButtonTwo.setOnClickListener(TemplateSynchronizeClassifyDialog.this);
            Button classifyButtonThree = rootView.findViewById(R.id.classify_button_three);
            if ((3 * i + 2) < categoryEntities.size()) {
                classifyButtonThree.setText(categoryEntities.get(3 * i + 2).getName());
            }
            classifyButtonThree.setId(3 * i + 2);
            classifyButtonThree.setOnClickListener(TemplateSynchronizeClassifyDialog.this);
            container.addView(rootView);
        }
        // Trailing buttons with no item are hidden with INVISIBLE, which keeps their space so the
        // columns stay aligned. For example, with 7 items the last row has ids 6, 7 and 8, and ids
        // 7 and 8 are hidden; with 8 items only id 8 is hidden.
        if (extraItemCount == 1) {
            Button buttonOne = (Button) container.findViewById(categoryEntities.size());
            buttonOne.setVisibility(View.INVISIBLE);
            Button buttonTwo = (Button) container.findViewById(categoryEntities.size() + 1);
            buttonTwo.setVisibility(View.INVISIBLE);
        } else if (extraItemCount == 2) {
            Button buttonOne = (Button) container.findViewById(categoryEntities.size());
            buttonOne.setVisibility(View.INVISIBLE);
        }
        showLoading(false);
        classifyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Showing the spinner also hides the container and both error states.
     */
    private void showLoading(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
            classifyContainer.setVisibility(View.GONE);
            showNetworkError(false);
            showLoadError(false);
            loading = true;
        } else {
            loadingView.setVisibility(View.GONE);
            loading = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.classify_cancel_image_view) {
            finishSelection(false);
        } else if (v.getId() == R.id.classify_done_image_view) {
            finishSelection(true);
        } else if (v.getId() == R.id.load_setting_btn) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.classify_loading_error_view) {
            requestCategories();
        } else {
            toggleCategory(v);
        }
    }

    /**
     * Toggle category when click category button.
     *
     * @param view Represent which button is clicked.
     */
    private void toggleCategory(View view) {
        // A tap with nothing selected selects the tapped button. A tap on the selected button
        // clears the selection to -1. A tap on another button moves the selection, so at most one
        // button is styled as selected.
        if (selectedView == null) {
            updateButtonStyle(view, true);
            selectedIndex = view.getId();
            selectedView = view;
        } else if (selectedView == view) {
            updateButtonStyle(selectedView, false);
            selectedIndex = -1;
            selectedView = null;
        } else {
            updateButtonStyle(selectedView, false);
            updateButtonStyle(view, true);
            selectedIndex = view.getId();
            selectedView = view;
        }
    }

    /**
     * toggle true applies the selected background, a medium typeface and black text; false
     * restores the unselected look. Views that are not Buttons, including null, are left alone.
     */
    private void updateButtonStyle(View view, boolean toggle) {
        if (view instanceof Button) {
            if (toggle) {
                view.setBackground(getContext().getDrawable(R.drawable.classify_panel_button_background_selected));
                ((Button) view).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                ((Button) view).setTextColor(Color.BLACK);
            } else {
                view.setBackground(getContext().getDrawable(R.drawable.classify_panel_button_background_unselected));
                ((Button) view).setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
                ((Button) view).setTextColor(getContext().getColor(R.color.template_classify_label_unselected_text_color));
            }
        }
    }

    /**
     * Set on select classify result listener.
     *
     * @param resultListener the listener for handling.
     */
    public void setOnSelectClassifyResultListener(OnSelectClassifyResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Interface of on select classify result listener.
     */
    interface OnSelectClassifyResultListener {
        /**
         * action is "click_tick" for done or "click_close" for cancel and dragging; entity may be
         * null.
         */
        void onClassifyResult(String action, CategoryEntity entity);
    }
}
