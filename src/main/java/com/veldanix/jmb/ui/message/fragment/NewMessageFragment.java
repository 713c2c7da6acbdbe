/*
 * Shows a child's general messages (type "1001") in a pull-to-refresh list, opening a message on
 * click or, in edit mode, collecting checked rows for batch actions. Requests go through the host
 * NewMessageActivity's messageLogic. Results come back through showMessages, onDeleteSuccess,
 * markAsRead and updateUnreadCount, which rewrite the shared messages and selectedMessages lists
 * and the adapter. The mode field decides whether a row click opens a screen or toggles a
 * checkbox. The first load starts in initAdapter; later loads come from refresh, the loading view
 * or requestMessageList.
 */
package com.veldanix.jmb.ui.message.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.message.model.MessageInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.message.NewMessageActivity;
import com.veldanix.jmb.ui.message.view.MessageAdapter;
import com.veldanix.jmb.ui.message.view.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.List;

public class NewMessageFragment extends BasicFragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String CLASS_NAME = "com.veldanix.jmb.ui.message.fragment.NewMessageFragment";
    private RefreshListViewLayout refreshLayout;
    private ListView messageList;
    private MessageAdapter adapter;
    private List<MessageInfo> messages;
    public String childCode;
    /**
     * Type code sent with the list, unread-count and query requests; the delete and badge calls
     * use the same value as a literal.
     */
    public final String msgType="1001";
    /**
     * Holds the opened message in browsing mode or the checked messages in edit mode, for the
     * actions below.
     */
    public List<MessageInfo> selectedMessages;
    // 0 = browsing, 1 = selecting messages for edit
    private int mode;
    /**
     * Counted afresh on each edit-mode click.
     */
    private int checkedCount;

    /**
     * Both lists start empty and mode starts in browsing.
     */
    public NewMessageFragment() {
        messages = new ArrayList<>();
        selectedMessages = new ArrayList<>();
        mode = 0;
        checkedCount=0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createRootView(inflater, container,
                R.layout.fragment_message_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views come first, then the adapter, which also starts the first load, then the
        // listeners.
        initViews();
        initAdapter();
        bindListeners();
    }

    private void initViews() {
        messageList = rootView
                .findViewById(R.id.message_list);
        refreshLayout = rootView.findViewById(R.id.swipe_layout);
    }

    @SuppressLint("InlinedApi")
    private void initAdapter() {
        // The adapter wraps the current list; later results reach it through updateMessages or
        // setMessages because messages is replaced, not filled.
        adapter = new MessageAdapter(activity,
                messages);
        messageList.setAdapter(adapter);
        refreshLayout
                .setColorSchemeResources(
                        android.R.color.holo_blue_light,
                        android.R.color.holo_red_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_green_light);
        //first time loading
        if(StringUtils.isEmpty(childCode)){
            // Takes the current child's code only when none is set; with no current child,
            // childCode stays as it was and is sent on unchanged.
            if(AppDroid.getInstance().getCurrentChild()!=null){
                childCode=AppDroid.getInstance().getCurrentChild().getChild_code();
            }
        }
        // The list request goes before the unread-count request, and both use the childCode
        // resolved just above.
        requestMessageList();
        ((NewMessageActivity) activity).messageLogic.loadUnreadCount(msgType, childCode);
    }
    
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        messageList.setOnItemClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the loading view retries the list request.
            case R.id.loading_view:
                requestMessageList();
                break;
            default:
                break;
        }
    }

    /**
     * isThread reaches the adapter only through updateMessages for a non-empty result. A null or
     * empty result instead resets to a fresh list and clears the selection. A non-empty list is
     * kept as the same object that was passed in.
     */
    public void showMessages(List<MessageInfo> messageInfos, boolean isThread) {
        if (refreshLayout!=null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // An empty result shows the empty view and drops the previous list from memory.
        if(messageInfos==null || messageInfos.size()==0){
            this.messages = new ArrayList<>();
            selectedMessages.clear();
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
            showEmptyView("暂无消息");
        }else{
            this.messages = messageInfos;
            adapter.updateMessages(messages, isThread);
            adapter.notifyDataSetChanged();
            showContentView();
        }
    }

    public void showEmptyTip(String toast) {
        showEmptyView(toast);
    }

    /**
     * Sends only the list request; it neither resolves childCode nor shows a loading view.
     */
    public void requestMessageList() {
        ((NewMessageActivity) activity).messageLogic.loadMessageList(AppDroid.getInstance().getUserInfo()
                .getUserId(), msgType, childCode);
    }
    
    @Override
    public void onRefresh() {
        // Acts only while the spinner shows; showMessages turns it off.
        if (refreshLayout.isRefreshing()) {
            ((NewMessageActivity) activity).messageLogic.loadMessageList(AppDroid.getInstance().getUserInfo()
                    .getUserId(), msgType, childCode);
        }
    }

    /**
     * arg2 is the row position, used to fetch the message and as the checkedStates key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
        // Reset so the total below is counted afresh rather than added to.
        checkedCount=0;
        MessageAdapter.ViewHolder holder=(MessageAdapter.ViewHolder)view.getTag();
        MessageInfo info = adapter.getMessage(arg2);
        // In browsing mode the opened message becomes the only selection, and its code goes to the
        // activity's queryMessages before a screen is chosen.
        if(mode==0){
            selectedMessages.clear();
            selectedMessages.add(info);
            ((NewMessageActivity)activity).queryMessages(info.getMessage_code(),msgType);
            // A message of type "1" opens NewElmTgActivity with its vaccine and child codes; any
            // other type shows its content in KnowledgeActivity.
            if ("1".equals(info.getMessage_type())) {
                Intent intent = new Intent(activity, NewElmTgActivity.class);
                intent.putExtra("vaccine_code", info.getVaccine_code());
                intent.putExtra("child_code", info.getChild_code());
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, KnowledgeActivity.class);
                intent.putExtra("title", "消息");
                intent.putExtra("load_data", info.getMessage_content());
                activity.startActivity(intent);
            }
        }else if(mode==1){
            // The toggled checkbox state is saved by position, then selectedMessages follows it
            // without duplicates.
            holder.checkBox.toggle();
            adapter.checkedStates.put(arg2,holder.checkBox.isChecked());
            adapter.notifyDataSetChanged();
            boolean isChecked=adapter.checkedStates.get(arg2);
            if(isChecked && !selectedMessages.contains(info)){
                selectedMessages.add(info);
            }else if(!isChecked && selectedMessages.contains(info)){
                selectedMessages.remove(info);
            }
            // Counts true states at positions 0 to size-1; for example, {0:true, 1:true, 2:false}
            // gives 2, which is reported through updateCheckAll.
            for (int i = 0; i < adapter.checkedStates.size(); i++) {
                if(adapter.checkedStates.get(i)){
                    checkedCount++;
                }
            }
            ((NewMessageActivity)activity).updateCheckAll(checkedCount);
        }
    }

    /**
     * The selection becomes all current messages or none, and the adapter checks or unchecks every
     * row to match.
     */
    public void selectAll(boolean isChecked) {
        selectedMessages.clear();
        if(isChecked){
            selectedMessages.addAll(messages);
        }else{
            selectedMessages.clear();
        }
        adapter.setAllChecked(messages,isChecked);
    }

    /**
     * Entering edit mode turns off pull-to-refresh; leaving it clears the checked rows and the
     * selection and turns refresh back on.
     */
    public void setEditMode(boolean isEdit) {
        adapter.setSelection(0);
        adapter.setEditMode(isEdit);
        if(!isEdit){
            adapter.checkedStates.clear();
            selectedMessages.clear();
            mode=0;
            refreshLayout.setEnabled(true);
        }else{
            refreshLayout.setEnabled(false);
            mode=1;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the selected codes with commas, so A and B become "A,B", and passes them with the type
     * to queryMessages; an empty selection only shows a notice.
     */
    public void markSelectedRead(){
        if(selectedMessages==null || selectedMessages.size()==0){
            showMessage("您还没有选择消息");
        }else{
            if(selectedMessages.size()>0){
                StringBuffer mCodeBuff=new StringBuffer();
                for (MessageInfo msg : selectedMessages) {
                    mCodeBuff.append(msg.getMessage_code()+",");
                }
                String mCode = mCodeBuff.toString().substring(0, mCodeBuff.toString().length()-1);
                ((NewMessageActivity)activity).queryMessages(mCode,msgType);
            }
        }
    }
    /**
     * With messages present, the first call switches rows to checkboxes, and a later call with a
     * selection asks to confirm deletion; with no messages it only shows a notice.
     */
    public void handleEditAction(){
        if(messages==null || messages.size()==0){
            showMessage("您还没有选择消息");
        }else{
            if(mode==0){
                adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
                mode=1;
            }else if(mode==1){
                if(selectedMessages==null ||selectedMessages.size()==0){
                    showMessage("您还没有选择消息");
                }else{
                    showDeleteDialog();
                }
            }
        }
    }
    /**
     * Reuses a two-button dialog layout as a delete confirmation.
     */
    public void showDeleteDialog() {
        AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_make_phone_layout);
        TextView phoneText = dialog.findViewById(R.id.tv_phone);
        TextView cancleText = dialog.findViewById(R.id.tv_cancel);
        TextView callText = dialog.findViewById(R.id.tv_call);
        phoneText.setText("是否确认删除?");
        cancleText.setText("否");
        callText.setText("是");
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, sends the joined codes with an empty child code and the type
                // literal, behind a progress dialog; the local list changes only in
                // onDeleteSuccess.
                if(selectedMessages.size()>0){
                    StringBuffer mCodeBuff=new StringBuffer();
                    for (MessageInfo msg : selectedMessages) {
                        mCodeBuff.append(msg.getMessage_code()+",");
                    }
                    String mCode = mCodeBuff.toString().substring(0, mCodeBuff.toString().length()-1);
                    showProgressDialog("正在删除数据", true);
                    ((NewMessageActivity)activity).messageLogic.deleteMessages(AppDroid.getInstance().getUserInfo()
                            .getUserId(), mCode, "", "1001");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears the activity's editMode flag together with the adapter's checked states, then returns
     * to browsing.
     */
    public void exitEditMode() {
        ((NewMessageActivity)activity).editMode = false;
        adapter.setEditMode(false);
        adapter.checkedStates.clear();
        adapter.notifyDataSetChanged();
        mode=0;
    }

    /**
     * Removes the selected messages by object equality and recounts unread from the rest. It then
     * leaves edit mode, which updates the adapter.
     */
    public void onDeleteSuccess() {
        showMessage("删除成功");
        for (MessageInfo msg : selectedMessages) {
            messages.remove(msg);
        }
        updateUnreadCount(null);
        selectedMessages.clear();
        adapter.setMessages(messages);
        exitEditMode();
    }
    /**
     * Sets is_read to "1" on every message whose code matches a selected one, recounts unread and
     * leaves edit mode; with nothing selected it returns at once.
     */
    public void markAsRead(String mcode){
        if(selectedMessages==null || selectedMessages.size()==0){
            return;
        }
        for(MessageInfo selectedMsg: selectedMessages){
            for(int i=0;i<messages.size();i++){
                if(selectedMsg.getMessage_code().equals(messages.get(i).getMessage_code())){
                    messages.get(i).setIs_read("1");
                }
            }
        }
        updateUnreadCount(null);
        selectedMessages.clear();
        adapter.setMessages(messages);
        exitEditMode();
    }

    /**
     * Uses msgInfo's no-read count when one is given (parseInt throws on a non-numeric value);
     * otherwise it counts messages whose is_read is "0", so "0", "0", "1" give 2.
     */
    public void updateUnreadCount(MessageInfo msgInfo) {
        int count=0;
        if(msgInfo!=null){
            count=Integer.parseInt(msgInfo.getNo_read_count());
        }else{
            if(messages!=null && messages.size()>0){
                for(MessageInfo msg: messages){
                    if("0".equals(msg.getIs_read())){
                        count++;
                    }
                }
            }
        }
        ((NewMessageActivity)activity).updateBadge("1001", count);
    }
}
