/*
 * Builds the entrance units: each addEntrance call packs its arguments into an EntranceViewData,
 * inflates the unit layout, binds the count and title into it, and appends the resulting view to
 * an internal list in call order. Callers read that list through getViews and attach the views
 * themselves; separator views come from inflateSplitView and are never added to the list by this
 * class.
 */
package com.coloros.videoeditor.user.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.List;

public class IntelligentView {
    private List<View> views; //所有子控件
    private Context context;

    public IntelligentView(Context ctx) {
        views = new ArrayList<>();
        this.context = ctx;
    }

    //添加单元
    public void addEntrance(int viewId, String title, int unitCount) {
        EntranceViewData data = new EntranceViewData();
        data.setViewId(viewId);
        data.setUnitCount(String.valueOf(unitCount));
        data.setTitle(title);

        View view = bindUnitView(data);
        views.add(view);
    }

    public View bindUnitView(EntranceViewData data) {
        //填充布局
        View unionView = inflateUnitView();
        // The unit gets the caller's id so the view can later be told apart, for example in a
        // click handler that compares ids.
        unionView.setId(data.getViewId());
        //拿子控件
        TextView unitCountTv = unionView.findViewById(R.id.mine_entrance_unit_count);
        TextView titleTv = unionView.findViewById(R.id.mine_entrance_unit_title);
        //绑定数据
        unitCountTv.setText(data.getUnitCount());
        titleTv.setText(data.getTitle());

        return unionView;
    }

    //填充分隔布局
    public View inflateSplitView() {
        // Inflated with a null parent, so the caller must add the returned view to a container
        // itself.
        return View.inflate(context, R.layout.mine_entrance_component_split_view_layout, null);
    }

    //填充入口单元布局
    public View inflateUnitView() {
        return View.inflate(context, R.layout.mine_entrance_component_unit_layout, null);
    }

    public List<View> getViews() {
        // Returns the live list itself, so anything added later by addEntrance also shows up in a
        // list read earlier.
        return views;
    }
}
