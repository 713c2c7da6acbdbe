/*
 * Wraps a bottom-anchored QuickPopup holding a list of items, built once in the constructor with a
 * close button, a tappable background area and slide animations. Tapping a row reports it to the
 * registered listener and then dismisses the popup. Rows implementing SelectableItem report their
 * name and id, while any other object reports its toString() and a null id. show, dismiss,
 * setTitle and setItems all act on that one built popup and adapter.
 */
package com.veldanix.jmb.ui.bind.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.veldanix.jmb.R;

import java.util.List;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;
import razerdp.widget.QuickPopup;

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
        popupBuilder = QuickPopupBuilder.with(activity)
                .contentView(R.layout.layout_bottom_list_pop)
                .config(createPopupConfig().gravity(Gravity.BOTTOM).outSideDismiss(true));
        popup = popupBuilder.build();
        titleView = (TextView) popup.findViewById(R.id.tv_title);
        RecyclerView rv = (RecyclerView) popup.findViewById(R.id.rv);
        // The adapter starts with the constructor's list; setItems later replaces it.
        rv.setAdapter(listAdapter = new ShowTextListAdapter(items));
        popup.findViewById(R.id.ib_close).setOnClickListener(this::dismissOnCloseClick);
        // Both the close button and the parent view dismiss the popup.
        popup.findViewById(R.id.parent).setOnClickListener(this::dismissOnParentClick);
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The popup closes on every row tap, whether or not a listener is set.
                if (itemSelectListener != null) {
                    Object item = listAdapter.getItem(position);
                    if (item instanceof SelectableItem) {
                        itemSelectListener.onItemSelect(((SelectableItem) item).getItemName(),((SelectableItem) item).getItemId(), position);
                    } else {
                        itemSelectListener.onItemSelect(item.toString(),null,position);
                    }
                }
                popup.dismiss();
            }
        });
    }

    private void dismissOnCloseClick(View v) {
        popup.dismiss();
    }

    private void dismissOnParentClick(View v) {
        popup.dismiss();
    }

    public void show() {
        // Calling show while the popup is already visible does nothing.
        if (!popup.isShowing())
            popup.showPopupWindow();
    }

    public boolean isShowing() {
        // Unlike show and dismiss, this checks popup for null.
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setItems(List<Object> items) {
        if (listAdapter != null) {
            listAdapter.setList(items);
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
    private QuickPopupConfig createPopupConfig() {
        // Slides in from the bottom and back out, closes on an outside touch or back press, and
        // leaves the background unblurred.
        return new QuickPopupConfig()
                .withShowAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow())
                .withDismissAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss())
                .gravity(Gravity.BOTTOM)
                .alignBackground(true)
                .blurBackground(false)
                .alignBackgroundGravity(Gravity.TOP)
                .outSideDismiss(true)
                .backpressEnable(true);
    }


    /**
     * Lets list items give a display name and an id to the select listener instead of toString().
     */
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

    /**
     * id is null for items that do not implement SelectableItem.
     */
    public interface OnItemSelectListener{
        void onItemSelect(String item, String id, int position);
    }
}
