package com.veldanix.jmb.ui.bind.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.veldanix.jmb.R;

import java.util.List;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.i;
import razerdp.util.animation.h;
import razerdp.widget.QuickPopup;

/**
 * Bottom list popup; items implementing SelectableItem report name and id, other items report
 * toString() and a null id.
 */
public class BottomListPopup<T> {
    QuickPopupBuilder popupBuilder;
    QuickPopup popup;
    TextView titleView;
    List<T> items;
    Activity activity;
    ShowTextListAdapter listAdapter;
    OnItemSelectListener itemSelectListener;
    public BottomListPopup(Activity act, List<T> items) {
        this.activity = act;
        this.items = items;
        initPopup();
    }

    private void initPopup() {
        popupBuilder = QuickPopupBuilder.a(activity)
                .a(R.layout.layout_bottom_list_pop)
                .a(createPopupConfig().i(Gravity.BOTTOM).l(true).o(true));
        popup = popupBuilder.d();
        titleView = (TextView) popup.f(R.id.tv_title);
        RecyclerView rv = (RecyclerView) popup.f(R.id.rv);
        rv.setAdapter(listAdapter = new ShowTextListAdapter(items));
        popup.f(R.id.ib_close).setOnClickListener(this::dismissOnCloseClick);
        popup.f(R.id.parent).setOnClickListener(this::dismissOnParentClick);
        listAdapter.a(new BaseQuickAdapter.d() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter,View view, int position) {
                if (itemSelectListener != null) {
                    Object item = listAdapter.getItem(position);
                    if (item instanceof SelectableItem) {
                        itemSelectListener.onItemSelect(((SelectableItem) item).getItemName(),((SelectableItem) item).getItemId(), position);
                    } else {
                        itemSelectListener.onItemSelect(item.toString(),null,position);
                    }
                }
                // The popup closes after every item tap, even when no listener is set.
                popup.N();
            }
        });
    }

    private void dismissOnCloseClick(View v) {
        popup.N();
    }

    private void dismissOnParentClick(View v) {
        popup.N();
    }

    public void show() {
        // Guards against showing the popup a second time while it is already open.
        if (!popup.n())
            popup.j();
    }

    public boolean isShowing() {
        // Null-safe, unlike show and dismiss.
        return popup != null && popup.n();
    }

    public void dismiss() {
        popup.N();
    }

    public void setItems(List<Object> items) {
        if (listAdapter != null) {
            listAdapter.a(items);
            listAdapter.notifyDataSetChanged();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    //设置窗口动画
    private i createPopupConfig() {
        return new i()
                .a(razerdp.util.animation.c.a().a(h.y).a())
                .b(razerdp.util.animation.c.a().a(h.C).b())
                .i(Gravity.BOTTOM)
                .e(true)
                .a(false)
                .g(Gravity.TOP)
                .o(true)
                .j(true);
    }


    public interface SelectableItem {
        String getItemName();
        String getItemId();
    }

    public static class SimpleSelectableItem implements SelectableItem{
        public String name;
        public String id;

        public SimpleSelectableItem(String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String getItemName() {
            return name;
        }

        @Override
        public String getItemId() {
            return id;
        }
    }

    public interface OnItemSelectListener{
        void onItemSelect(String item, String id, int position);
    }
}
