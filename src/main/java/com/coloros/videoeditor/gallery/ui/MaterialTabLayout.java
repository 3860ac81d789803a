/*
 * A horizontal strip of equal-width tabs that tracks one selected tab and draws an underline
 * beneath its title, plus an optional divider along the bottom. Tabs are added with addTab, which
 * makes this layout their click listener. A click goes through selectTab, which updates fonts and
 * selected states, queues the listener callbacks with post, and invalidates so that onDraw
 * repaints the underline from the selected tab's title bounds. The tabs list and the child views
 * share indexes, so selectedPosition serves both.
 */
package com.coloros.videoeditor.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.gallery.R;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MaterialTabLayout";
    /**
     * Divider thickness in pixels, drawn along the bottom edge of the layout.
     */
    private static final int DIVIDER_HEIGHT = 2;

    private OnTabChangeListener tabChangeListener;
    private OnSelectedTabClickListener selectedTabClickListener;
    /**
     * -1 means no tab has been selected yet; selectTab then skips deselecting and passes -1 to the
     * listeners as the last position.
     */
    private int selectedPosition = -1;
    /**
     * One paint serves both the underline and the divider; onDraw sets its colour before drawing
     * each rectangle.
     */
    private Paint linePaint = new Paint();
    /**
     * Reused on every draw to receive the selected title's bounds, so no rectangle is allocated
     * per frame.
     */
    private Rect tabRect = new Rect();
    private float selectLineHeight;
    private int selectLineColor;
    private boolean showDivider = false;
    private int dividerColor;
    /**
     * Zero or less makes the underline span the full title width; a positive value draws a centred
     * line that many pixels wide.
     */
    private int selectLineWidth = 0;
    private boolean hideIndicator;
    private boolean changeFont;
    private List<Tab> tabs = new ArrayList<>();

    public MaterialTabLayout(Context context) {
        this(context, null);
    }

    public MaterialTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupOrientation();
        selectLineHeight = context.getResources()
                .getDimension(R.dimen.material_tab_selected_line_height);
        selectLineColor = Color.WHITE;
        dividerColor = context.getColor(R.color.material_tab_divider_color);

        // LinearLayout skips onDraw by default when it has no background; clearing this flag lets
        // the underline and divider be drawn.
        setWillNotDraw(false);
    }

    private void setupOrientation() {
        setOrientation(HORIZONTAL);
    }

    /**
     * 添加 tab
     */
    public void addTab(Tab tab) {
        if (tab == null) {
            return;
        }

        this.tabs.add(tab);
        View view = tab.getView();
        // A view inflated with a null root has no layout params, so new ones are made; existing
        // params are cast to LinearLayout params.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        }
        // Zero width with weight 1 gives every tab an equal share of the layout's width.
        lp.width = 0;
        lp.weight = 1;
        view.setLayoutParams(lp);

        addView(view);

        // Clicks come back to onClick, which looks the tab up by its child index.
        view.setOnClickListener(this);
    }

    /**
     * 选中 tab
     */
    public void selectTab(final int position) {
        if (position < 0 || position >= this.tabs.size()) {
            Debugger.logError(TAG, "select: the tab of this position does not exist.");
            return;
        }

        // Only the chosen tab gets the medium font and every other tab is reset to regular, so the
        // previous tab loses its weight.
        if (this.changeFont == true) {
            for (int i = 0; i < this.tabs.size(); i++) {
                if (i == position) {
                    tabs.get(i).setFontFamily("sans-serif-medium");
                } else {
                    tabs.get(i).setFontFamily("sans-serif-regular");
                }
            }
        }

        // The previous tab is cleared before the new one is marked, so a reselected tab still ends
        // up selected.
        if (this.selectedPosition != -1) {
            final Tab lastSelectedTab = this.tabs.get(selectedPosition);
            if (lastSelectedTab != null) {
                lastSelectedTab.setSelected(false);
            }
        }

        // The old position is captured before the field changes, so the posted callback sees it.
        final int lastPosition = this.selectedPosition;
        this.selectedPosition = position;
        final Tab selectedTab = this.tabs.get(position);
        if (selectedTab != null) {
            selectedTab.setSelected(true);
        }

        // The callbacks run later from the view's message queue, after the state is updated. On
        // the first selection lastPosition is -1, so onTabUnselected receives -1. Reselecting the
        // current tab fires only onSelectedTabClick.
        this.post(new Runnable() {
            @Override
            public void run() {
                Debugger.logDebug(TAG,"select,position"+position+",lastPosition"+lastPosition);
                if (tabChangeListener != null) {
                    if (position != lastPosition) {
                        tabChangeListener.onTabSelected(position);
                        tabChangeListener.onTabUnselected(lastPosition);
                    }
                }

                if (selectedTabClickListener != null) {
                    if (position == lastPosition) {
                        selectedTabClickListener.onSelectedTabClick(position);
                    }
                }

            }
        });

        // Repaints so that the underline moves to the new tab.
        invalidate();
    }

    /**
     * 显示/隐藏 divider
     */
    public void setShowDivider(boolean show) {
        // Returning early on an unchanged value avoids a needless redraw.
        if (showDivider == show) {
            return;
        }
        this.showDivider = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hideIndicator || selectedPosition > 0) {
            if (selectedPosition >= 0 && selectedPosition < this.tabs.size()) {
                // The bounds come from the title text rather than the whole tab, so the underline
                // follows the title's horizontal extent and sits on its bottom edge.
                tabs.get(selectedPosition).getTabBounds(tabRect);
                linePaint.setColor(selectLineColor);
                if (selectLineWidth > 0) {
                    // Centres the line. A title spanning 100 to 300 with a line width of 80 gives
                    // left = 100 + (200 - 80) / 2 = 160, so the line covers 160 to 240.
                    int left = tabRect.left + (tabRect.right - tabRect.left - selectLineWidth) / 2;
                    canvas.drawRect(left,
                            tabRect.bottom - selectLineHeight,
                            left + selectLineWidth,
                            tabRect.bottom, linePaint);
                } else {
                    canvas.drawRect(tabRect.left,
                            tabRect.bottom - selectLineHeight,
                            tabRect.right,
                            tabRect.bottom, linePaint);
                }
            }
        }

        // The divider is drawn after the underline, so its colour wins wherever the two overlap.
        if (showDivider) {
            linePaint.setColor(dividerColor);
            canvas.drawRect(0,
                    getHeight() - DIVIDER_HEIGHT,
                    getWidth(),
                    getHeight(), linePaint);
        }
    }

    @Override
    public void onClick(View v) {
        // When ClickUtil.isFastClick reports true, the click is dropped and the selection stays as
        // it is.
        if (ClickUtil.isFastClick()) {
            return;
        }

        // The child index doubles as the tab position, which holds while children are added only
        // through addTab. An index that is not found is logged and ignored by selectTab.
        selectTab(indexOfChild(v));

    }

    /**
     * 设置 tab 选中切换的监听
     */
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * 再次点击选中的item的监听器
     */
    public void setOnSelectedTabClickListener(OnSelectedTabClickListener listener) {
        this.selectedTabClickListener = listener;
    }

    /**
     * These setters only store the value; none of them calls invalidate, so a change shows on the
     * next draw.
     */
    public void setSelectLineWidth(int width) {
        this.selectLineWidth = width;
    }

    public void setSelectLineHeight(int height) {
        this.selectLineHeight = height;
    }

    public void setSelectLineColor(int color) {
        this.selectLineColor = color;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
    }

    public void setChangeFont(boolean changeFont){
        this.changeFont = changeFont;
    }
    /**
     * tab 选中切换监听
     */
    public interface OnTabChangeListener {
        /**
         * 相应项被选中
         */
        void onTabSelected(int position);

        /**
         * 相应项被从选中变成非选中
         */
        void onTabUnselected(int position);
    }

    public interface OnSelectedTabClickListener {
        /**
         * 相应项被选中重复点击
         */
        void onSelectedTabClick(int position);
    }

    /**
     * Wraps one tab view whose layout holds a TextView with id tv_tab and an indicator view with
     * id iv_indicator. The title view receives the font, text size and bounds queries.
     */
    public static class Tab {
        private TextView titleView;
        private View view;
        private View indicatorView;
        private boolean selected = false;
        private boolean indicatorShown = false;

        public Tab(View view) {
            this.view = view;
            this.indicatorView = this.view.findViewById(R.id.iv_indicator);
            titleView = (TextView) this.view.findViewById(R.id.tv_tab);
            // Posted so that sizing runs later from the message queue, when the tab view may have
            // a width to cap the title at.
            titleView.post(() -> updateTextSize());
        }

        public Tab(Context context, int layoutId) {
            // The view is inflated with no parent, so it has no layout params until addTab
            // supplies them.
            this(LayoutInflater.from(context).inflate(layoutId, null));
        }

        private void updateTextSize() {
            titleView.setMaxWidth(view.getWidth());
            // Oversea users get a fixed 16dp size; other users get uniform auto-sizing between
            // 14dp and 16dp in 1dp steps.
            if (SystemUtils.isOverseaUser()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            } else {
                titleView.setAutoSizeTextTypeUniformWithConfiguration(14, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        public void getTabBounds(Rect tabRect) {
            // The hit rect is in the tab view's coordinates. Adding the tab's left offset converts
            // the horizontal edges to this layout's coordinates, while top and bottom stay as they
            // are.
            titleView.getHitRect(tabRect);
            tabRect.left += view.getLeft();
            tabRect.right += view.getLeft();
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            // Setting the view's selected state lets selector drawables and colour lists in the
            // tab layout react.
            view.setSelected(selected);
        }

        public View getView() {

            return view;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setFontFamily(String fontFamily) {
            titleView.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        }

        public void setIndicatorVisible(boolean show) {
            this.indicatorShown = show;
            if (this.indicatorShown) {
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.GONE);
            }
        }

        public void toggleIndicatorRotation() {
            if (indicatorView.getVisibility() != View.VISIBLE) {
                return;
            }
            // Flips between 0 and 180 degrees; any rotation other than exactly 0 is reset to 0.
            if (Float.compare(indicatorView.getRotation(), 0) == 0) {
                indicatorView.setRotation(180);
            } else {
                indicatorView.setRotation(0);
            }
        }
    }
}
