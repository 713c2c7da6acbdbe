/*
 * Shows a person's vaccination-certificate messages in a pull-to-refresh list, filtered to unread
 * ("0") or all ("1"), and lets the user open, select, mark read or delete them. Requests go
 * through ElectronicJzzLogic, whose replies reach dispatchMessage as codes 2602 to 2605. The
 * messages field holds the current list and is shared by the adapter, the selection code and the
 * result handlers. Each item's checked flag carries the selection from onItemClick or select-all
 * into collectSelectedInfo, and later into the handlers that remove or update checked items. Edit
 * mode swaps the toolbar buttons, turns off pull-to-refresh and clears every check on entry and on
 * exit.
 */
package com.veldanix.jmb.ui.electronicjzz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.ListPageHelper;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.electronicjzz.ElectronicJzzLogic;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzMessageInfo;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzMsgSelectedInfo;
import com.veldanix.jmb.ui.electronicjzz.view.ElectronicJzzMessageAdapter;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.widget.QuickPopup;

/**
 * 电子接种证消息activity
 */
public class ElectronicJzzMessageActivity extends BasicActivity implements View.OnClickListener {

    /**
     * 根据不同的状态请求消息数据，未读
     */
    private static final String UNREAD_FILTER = "0";

    /**
     * 全部
     */
    private static final String ALL_FILTER = "1";

    /**
     * 未读消息
     */
    private static final String UNREAD_STATE = "0";

    /**
     * 消息已读
     */
    private static final String READ_STATE = "1";

    private CheckBox statusCheckBox;
    private ImageView editButton;
    private ImageView editCancelButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerViewSupportEmpty recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RelativeLayout editBar;
    private LinearLayout selectAllLayout;
    private CheckBox selectAllCheckBox;
    /**
     * 标记已读
     */
    private ImageView markReadButton;
    /**
     * 删除
     */
    private ImageView deleteButton;

    private MaterialHeader header;
    private ElectronicJzzMessageAdapter adapter;
    private QuickPopup statusPopup;
    private ElectronicJzzLogic logic;

    /**
     * Filled lazily from the "personCode" intent extra on the first loadData, then reused by every
     * later request.
     */
    private String personCode;

    /**
     * 状态筛选，默认未读消息，0未读，1全部
     */
    private String statusFilter = UNREAD_FILTER;

    /**
     * 当前消息列表
     */
    private List<ElectronicJzzMessageInfo> messages;

    /**
     * While true, item clicks toggle selection instead of opening the message page.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_jzz_message_layout);
        // Views are looked up before listeners are attached, so initViews must run before initListeners
        // or the listener calls hit null fields.
        initViews();
        initListeners();
    }

    /**
     * Creates the logic object and binds it to this activity's handler and lifecycle, so every
     * reply comes back as a Message to dispatchMessage.
     */
    @Override
    protected void initView() {
        logic = new ElectronicJzzLogic();
        logic.init(getHandler(), getLifecycle());
    }

    private void initViews() {
        setTitleBar(true, getString(R.string.electronic_jzz_message), false);

        selectAllLayout = findViewById(R.id.ll_select_all_layout);
        selectAllCheckBox = findViewById(R.id.checkbox_select_all);
        markReadButton = findViewById(R.id.image_mark_read);
        deleteButton = findViewById(R.id.image_delete);

        statusCheckBox = findViewById(R.id.cb_message_status);
        editButton = findViewById(R.id.image_edit);
        editCancelButton = findViewById(R.id.image_edit_cancel);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        header = findViewById(R.id.material_header);
        recyclerView = findViewById(R.id.recycler_msg);
        emptyLayout = findViewById(R.id.ll_empty_layout);
        emptyText = findViewById(R.id.text_empty);
        editBar = findViewById(R.id.rl_bar_layout);
        // Padding is 9dp on the left and right and 10dp on the top and bottom.
        editBar.setPadding(AppUtils.dpToPx(this, 9.0F), AppUtils.dpToPx(this, 10.0F),
                AppUtils.dpToPx(this, 9.0F), AppUtils.dpToPx(this, 10.0F));
        setupRecycler();
        closeLoadingView();
    }

    private void initListeners() {
        statusCheckBox.setOnClickListener(this);
        editButton.setOnClickListener(this);
        editCancelButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        markReadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void setupRecycler() {
        //设置header的下拉刷新进度条效果
        header.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // The helper ties together the recycler, the refresh layout, the empty view and the
        // adapter, so an empty list shows emptyLayout.
        ListPageHelper helper = new ListPageHelper(this, recyclerView);
        //设置刷新监听器
        helper.setOnRefreshListener(refreshListener);
        //设置空布局
        helper.setEmptyView(emptyLayout);
        helper.setRefreshLayout(refreshLayout, true, null);

        adapter = new ElectronicJzzMessageAdapter(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position is used directly as an index into messages, so the adapter items
                // and messages must stay in the same order.
                ElectronicJzzMessageActivity.this.onItemClick(itemView, position);
            }
        });
        helper.setAdapter(adapter, false);
    }

    /**
     * A pull-down reloads with whatever statusFilter is current at that moment.
     */
    private final OnRefreshListener refreshListener = new OnRefreshListener() {
        /**
         * 刷新时触发该方法
         * @param refreshLayout RefreshLayout
         */
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            loadData();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the page an item click opens.
        loadData();
    }

    private void loadData() {
        // Only the first call reads the intent; later calls reuse the cached code.
        if (personCode == null) {
            personCode = getIntent().getStringExtra("personCode");
        }
        logic.queryJzzMessage(personCode, statusFilter);
    }

    private void updateMessageState(String id, String type) {
        // The same type string goes in both type arguments. Mark-read callers pass "0" and delete
        // passes "1". The 2604 handler treats request_type "1" as a delete and anything else as a
        // mark-read.
        logic.queryJzzRecord(personCode, id, type, type);
    }

    @Override
    public void onClickEffective(View view) {
        super.onClickEffective(view);
        // Tapping the loading view retries the query.
        if (view.getId() == R.id.loading_view) {
            loadData();
        } else if (view.getId() == R.id.cb_message_status) {
            showStatusPopup();
        } else if (view.getId() == R.id.image_edit) {
            // With no messages (null or empty), edit mode is not entered and nothing changes.
            if (StringUtils.isEmpty(messages)) {
                return;
            }
            editButton.setVisibility(View.GONE);
            editCancelButton.setVisibility(View.VISIBLE);
            statusCheckBox.setVisibility(View.INVISIBLE);
            editBar.setVisibility(View.VISIBLE);
            // While editing, a pull-down cannot reload and replace messages, whose checked flags
            // hold the current selection.
            refreshLayout.setEnableRefresh(false);
            setEditMode(true);
        } else if (view.getId() == R.id.image_edit_cancel) {
            exitEditMode();
        } else if (view.getId() == R.id.ll_select_all_layout) {
            // Flips select-all against the checkbox's present state and applies that state to
            // every item.
            setAllChecked(!selectAllCheckBox.isChecked());
        } else if (view.getId() == R.id.image_mark_read) {
            ElectronicJzzMsgSelectedInfo msgSelectedInfo = collectSelectedInfo();
            // An empty id string means no item is checked.
            if (TextUtils.isEmpty(msgSelectedInfo.getIds())) {
                showToast(getString(R.string.electronic_jzz_message_selected_empty));
                return;
            }
            //选中的消息都是已读
            if (msgSelectedInfo.isNoUnReadSelected()) {
                // Nothing needs marking, so edit mode is left without sending a request.
                exitEditMode();
                return;
            }

            // Sends the comma-joined ids of all checked items with type "0".
            updateMessageState(msgSelectedInfo.getIds(), UNREAD_STATE);
        } else if (view.getId() == R.id.image_delete) {
            ElectronicJzzMsgSelectedInfo msgSelectedInfo = collectSelectedInfo();
            if (TextUtils.isEmpty(msgSelectedInfo.getIds())) {
                showToast(getString(R.string.electronic_jzz_message_selected_empty));
                return;
            }

            // The delete request is sent only from the dialog's confirm callback.
            showDeleteDialog(msgSelectedInfo.getIds());
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2602:
                // Replaces the whole list; any earlier checked flags are lost with the old
                // objects.
                messages = (List<ElectronicJzzMessageInfo>) msg.obj;
                updateEmptyText();
                // The refresh spinner is stopped on both the success (2602) and failure (2603)
                // paths.
                refreshLayout.finishRefresh();
                adapter.setItems(messages);
                adapter.notifyDataSetChanged();

                closeLoadingView();
                break;
            case 2603:
                refreshLayout.finishRefresh();
                showErrorTip(getErrorMessage(msg.obj));
                break;
            case 2604:
                Bundle data = msg.getData();
                String type = data.getString("request_type");
                // "1" marks a delete reply; any other value is handled as mark-read.
                if (TextUtils.equals(type, "1")) {
                    onDeleteSuccess();
                } else {
                    handleReadResult();
                }
                break;
            case 2605:
                showToast(getErrorMessage(msg.obj));
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on items that are both checked and unread ("0"). Checked items that are already
     * read are left as they are. For example, with filter "0" and three checked unread items, all
     * three are removed. With filter "1", they stay in the list with isRead set to "1".
     */
    private void handleReadResult() {
        Iterator<ElectronicJzzMessageInfo> iterator = messages.iterator();
        while (iterator.hasNext()) {
            ElectronicJzzMessageInfo item = iterator.next();
            if (item.isChecked() && TextUtils.equals(item.getIsRead(), UNREAD_STATE)) {
                //未读消息模式下，将标记已读的消息从列表清除
                if (TextUtils.equals(statusFilter, UNREAD_FILTER)) {
                    // Removing through the iterator lets the list shrink during the loop without a
                    // ConcurrentModificationException.
                    iterator.remove();
                    continue;
                }
                //全部，更新已读状态
                item.setIsRead(READ_STATE);
            }
        }
        refreshAfterChange();
    }

    /**
     * Removes every checked item, whether read or unread.
     */
    private void onDeleteSuccess() {
        showToast(getString(R.string.electronic_jzz_message_delete_success));
        Iterator<ElectronicJzzMessageInfo> iterator = messages.iterator();
        while (iterator.hasNext()) {
            ElectronicJzzMessageInfo item = iterator.next();
            if (item.isChecked()) {
                iterator.remove();
            }
        }
        refreshAfterChange();
    }

    /**
     * exitEditMode clears all checks and refreshes the adapter. If the list is now empty, the tip
     * text is chosen by the current filter.
     */
    private void refreshAfterChange() {
        adapter.setItems(messages);
        exitEditMode();
        if (StringUtils.isEmpty(messages)) {
            if (TextUtils.equals(statusFilter, UNREAD_FILTER)) {
                showErrorTip(getString(R.string.electronic_jzz_message_unread_empty));
            } else {
                showErrorTip(getString(R.string.electronic_jzz_message_all_empty));
            }

        }
    }

    private void onItemClick(View view, int position) {
        // messages must be non-null and hold this position.
        ElectronicJzzMessageInfo info = messages.get(position);
        if (!editMode) {
            // Opening a message sends a mark-read request for just its own id before the page
            // starts.
            updateMessageState(info.getId(), UNREAD_STATE);
            Intent intent = new Intent(this, AdvertActivity.class);
            intent.putExtra("title", getString(R.string.electronic_jzz_message));
            intent.putExtra("intent_url", info.getContentUrl());
            startActivity(intent);
        } else {
            // The row's CheckBox is reached through the CommonViewHolder stored as the item view's
            // tag.
            CheckBox checkBox = (CheckBox) ((CommonViewHolder) view.getTag()).getView(R.id.cb_msg);
            checkBox.toggle();
            info.setChecked(checkBox.isChecked());

            // Select-all is checked only when every item is checked; for example, with 2 of 3
            // items checked it becomes unchecked.
            boolean allChecked = true;
            for (ElectronicJzzMessageInfo item : messages) {
                if (!item.isChecked()) {
                    allChecked = false;
                    break;
                }
            }
            selectAllCheckBox.setChecked(allChecked);
        }
    }

    /**
     * Restores the normal toolbar and re-enables pull-to-refresh. setEditMode(false) then unchecks
     * every item.
     */
    private void exitEditMode() {
        refreshLayout.setEnableRefresh(true);
        editCancelButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        statusCheckBox.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.GONE);
        setEditMode(false);
    }

    private void showDeleteDialog(final String deleteIds) {
        // The confirm action runs deleteMessages with the ids captured when the dialog opened.
        PopupUtils.showDialog(ElectronicJzzMessageActivity.this, "",
                getString(R.string.electronic_jzz_message_delete_dialog_tip),
                getString(R.string.electronic_jzz_message_delete_dialog_cancel),
                getString(R.string.electronic_jzz_message_delete_dialog_confirm),
                false, false, () -> deleteMessages(deleteIds), null);
    }

    private void deleteMessages(String deleteIds) {
        // Shows a loading dialog, then sends the request with type "1", which the 2604 handler
        // treats as a delete.
        showLoadingDialog(getString(R.string.electronic_jzz_message_deleting), true);
        updateMessageState(deleteIds, READ_STATE);
    }

    /**
     * 展示状态选择popup window
     */
    private void showStatusPopup() {
        // Any popup still open is dismissed first, so at most one is showing before the new one is
        // built.
        if (statusPopup != null && statusPopup.isShowing()) {
            statusPopup.dismiss();
        }

        QuickPopupConfig dismissHelper;
        dismissHelper =
                PopupUtils.createPopupConfig().backgroundColor(0).offsetX(-20).offsetY(-15)
                        .withClick(R.id.tv_all, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onAllSelected(v);
                            }
                        }, true)
                        .withClick(R.id.tv_unread, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onUnreadSelected(v);
                            }
                        }, true);

        // Anchored to the status checkbox and stored, so applyStatusFilter can dismiss it.
        statusPopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.jztz_msg_status_layout)
                .config(dismissHelper)
                .show(statusCheckBox);

        // The background is set after show, on the content view the popup inflated.
        LinearLayout contentLayout = (LinearLayout) statusPopup.findViewById(R.id.ll_content_layout);
        contentLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_electronic_jzz_msg_status));
    }

    /**
     * 选择显示全部
     */
    private void onAllSelected(View view) {
        applyStatusFilter(ALL_FILTER);
    }

    /**
     * 选择显示未读
     */
    private void onUnreadSelected(View view) {
        applyStatusFilter(UNREAD_FILTER);
    }

    /**
     * Only called from popup clicks, so statusPopup is non-null here. The new filter is stored
     * before loadData, so the reload uses it.
     */
    private void applyStatusFilter(String filter) {
        statusFilter = filter;
        statusCheckBox.setText(getString(TextUtils.equals(filter, ALL_FILTER) ?
                R.string.electronic_jzz_message_all : R.string.electronic_jzz_message_unread));
        statusPopup.dismiss();
        showLoading(getString(R.string.common_request_data_loading));
        loadData();
    }

    /**
     * Both entering and leaving edit mode uncheck every item.
     */
    private void setEditMode(boolean enable) {
        this.editMode = enable;
        adapter.setEditMode(enable);
        setAllChecked(false);
    }

    /**
     * Iterates messages, so it needs a non-null list; entering edit mode already checked that the
     * list is non-empty.
     */
    private void setAllChecked(boolean check) {
        selectAllCheckBox.setChecked(check);
        for (ElectronicJzzMessageInfo item : messages) {
            item.setChecked(check);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a comma-separated string of checked ids, for example ids 12 and 15 give "12,15". The
     * flag stays true only when no checked item has isRead "0".
     */
    private ElectronicJzzMsgSelectedInfo collectSelectedInfo() {
        //选中消息的id集合
        StringBuilder sb = new StringBuilder();
        boolean noUnReadSelected = true;
        for (ElectronicJzzMessageInfo item : messages) {
            if (!item.isChecked()) {
                continue;
            }

            // The comma goes only before the second and later ids.
            if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
            }
            sb.append(item.getId());

            //遇到未读消息，说明选中消息中不全是已读消息
            if (noUnReadSelected && TextUtils.equals(item.getIsRead(), UNREAD_STATE)) {
                noUnReadSelected = false;
            }
        }
        return new ElectronicJzzMsgSelectedInfo(sb.toString(), noUnReadSelected);
    }

    /**
     * Changes the text only when the list is empty; the wording depends on the filter.
     */
    private void updateEmptyText() {
        if (!StringUtils.isEmpty(messages)) {
            return;
        }

        if (TextUtils.equals(statusFilter, UNREAD_FILTER)) {
            emptyText.setText(getString(R.string.electronic_jzz_message_unread_empty));
        } else {
            emptyText.setText(getString(R.string.electronic_jzz_message_all_empty));
        }
    }
}
