/*
 * Shows a popup that lists the binders returned by BinderInfoDao for the app's current user, with
 * a fixed query argument, and marks the current binder as selected. show() builds a new QuickPopup
 * anchored at a view only when none is showing, and then setupList fills its RecyclerView and
 * wires its clicks. A tapped row goes to the SwitchListener and then closes the popup. The dismiss
 * handler clears the popup field, so the next show() builds a fresh one and dismiss() does nothing
 * until then.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.utils.AppUtils;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.widget.QuickPopup;

public class BinderSwitchPopup {
    private QuickPopup popup;
    private BinderDBInfo currentBinder;
    private final int popupType;
    private Context context;
    private SwitchListener listener;

    public BinderSwitchPopup(Context context, int popupType, BinderDBInfo currentBinder) {
        this.popupType = popupType;
        this.currentBinder = currentBinder;
        this.context = context;
    }

    public void setListener(SwitchListener listener) {
        this.listener = listener;
    }


    public void show(View target) {
        // Returning here keeps a second popup from being built, which would overwrite the field
        // and lose the reference to the popup already on screen.
        if (popup != null && popup.isShowing()) {
            return;
        }
        popup = QuickPopupBuilder.with(context)
                .contentView(R.layout.pop_home_binder_switch_layout)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.BOTTOM)
                        .alignBackground(true)
                        .outSideDismiss(true)
                )
                .show(target);
        popup.setOutSideDismiss(true);

        // setupList looks up views inside the popup's content, so it can only run after show() has
        // assigned the popup.
        setupList();
    }

    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) popup.findViewById(R.id.recyclerView);
        TextView tvChange= (TextView) popup.findViewById(R.id.tv_change_binder);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        final List<BinderDBInfo> items = BinderInfoDao.getInstance().
                queryBinders(AppDroid.getInstance().getUserInfo(), "1001");
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // The list gets a fixed height: up to three binders get 130dp and four or more get 216dp,
        // and rows beyond that height scroll.
        if(items.size()<=3){
            layoutParams.height=AppUtils.dpToPx(context,130);
        }else{
            layoutParams.height=AppUtils.dpToPx(context,216);
        }

        HomeBinderSwitchAdapter adapter = new HomeBinderSwitchAdapter(context, items, R.layout.pop_home_binder_switch_item_layout);
        adapter.setSelectedBinder(currentBinder);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The binder is read from the adapter's own list by position, so the listener gets
                // the same object the row displayed.
                BinderDBInfo item = adapter.getItems().get(pos);
                if (listener != null) {
                    // onBinderSelected always comes before onSwitchFinished, and neither is called
                    // without a listener, but the popup closes either way.
                    listener.onBinderSelected(pos, item);
                    listener.onSwitchFinished();
                }
                popup.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        popup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field is what lets show() build a new popup next time, and it makes
                // dismiss() return early.
                popup = null;
            }
        });
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Rows are matched by person code, not by object identity, so currentBinder must be
        // non-null here.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(currentBinder.getPersonCode(), items.get(i).getPersonCode())) {
                int n = i - 1;
                // The list scrolls so that one row sits above the match when possible. A match at
                // index 3 scrolls to 2, a match at index 0 scrolls to 0, and no match leaves the
                // list where it is.
                recyclerView.scrollToPosition((n >= 0) ? n : i);
                break;
            }
        }
    }

    public void dismiss() {
        // This does nothing when no popup exists or it is already hidden.
        if (popup == null || !popup.isShowing()) return;
        popup.dismiss();
    }

    /**
     * Receives the chosen row's position and binder, then a separate completion call.
     */
    public interface SwitchListener {
        void onBinderSelected(int position, BinderDBInfo binder);

        void onSwitchFinished();
    }
}
