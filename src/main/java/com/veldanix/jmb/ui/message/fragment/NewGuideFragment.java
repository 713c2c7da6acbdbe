/*
 * Shows one child's guide messages in a pull-to-refresh list with a stay-time countdown label, and
 * lets the user open a message or check several rows for batch actions such as deletion. Each
 * request goes through the host NewMessageActivity's messageLogic, so the fragment must be hosted
 * by that activity. Results come back through public methods such as showGuideMessages,
 * updateStayTime, onDeleteSuccess and markAsRead. These rewrite the shared messages and
 * selectedMessages lists and then update the adapter. The mode field decides whether a row click
 * opens a message or toggles its checkbox, and views are found only in onActivityCreated.
 */
package com.veldanix.jmb.ui.message.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.message.NewMessageActivity;
import com.veldanix.jmb.ui.message.view.MessageAdapter;
import com.veldanix.jmb.ui.message.view.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.List;

public class NewGuideFragment extends BasicFragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String CLASS_NAME = "com.veldanix.jmb.ui.message.fragment.NewGuideFragment";
    private RefreshListViewLayout refreshLayout;
    private ListView messageList;
    private MessageAdapter adapter;
    private List<MessageInfo> messages;
    public String childCode;
    /**
     * Type code sent with every list, unread-count, query and delete request made here; the badge
     * update uses the same value as a literal.
     */
    public final String msgType="1002";
    private TextView stayTimeText;
    /**
     * Minutes parsed from the latest stay-time string; it only sizes the countdown.
     */
    private long stayMinutes;
    /**
     * The single running countdown, kept so a new stay time or onDestroy can cancel it.
     */
    private StayCountDownTimer stayTimer;
    /**
     * Holds the opened message in browsing mode or the checked messages in edit mode; the mark,
     * delete and markAsRead paths all read it.
     */
    public List<MessageInfo> selectedMessages;
    // 0 = browsing, 1 = selecting messages for edit
    private int mode;
    /**
     * Rebuilt from zero on each edit-mode click rather than kept up to date.
     */
    private int checkedCount;

    /**
     * Shows the stay time remaining in whole minutes, rounded up, and hides the label when the
     * time runs out.
     */
    class StayCountDownTimer extends CountDownTimer{

        public StayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the seconds, so one is added: 90,000 ms gives 90000/1000/60 =
            // 1, shown as 2 minutes, and 59,000 ms gives 0, shown as 1.
            stayTimeText.setText("留观倒计时:"+((millisUntilFinished/1000/60)+1)+"分钟");
        }

        @Override
        public void onFinish() {
            stayTimeText.setVisibility(View.GONE);
        }
    };

    /**
     * Both lists start empty and mode starts in browsing; the adapter later wraps this same
     * messages list.
     */
    public NewGuideFragment() {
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
        // Views must be found before the adapter is attached to them, and initAdapter already
        // starts the first load before listeners are bound.
        initViews();
        initAdapter();
        bindListeners();
    }

    private void initViews() {
        messageList = rootView
                .findViewById(R.id.message_list);
        stayTimeText = rootView.findViewById(R.id.staytime_message_text);
        refreshLayout = rootView.findViewById(R.id.swipe_layout);
    }

    @SuppressLint("InlinedApi")
    private void initAdapter() {
        // The adapter starts on the current list; later results reach it through setMessages
        // because messages is replaced rather than filled in place.
        adapter = new MessageAdapter(activity,
                messages);
        messageList.setAdapter(adapter);
        refreshLayout
                .setColorSchemeResources(
                        android.R.color.holo_blue_light,
                        android.R.color.holo_red_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_green_light);
        reloadData();
    }
    
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        messageList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, including returns from the message screens this fragment opens.
        reloadData();
    }

    /**
     * Takes the current child's code only when none is set, so a code given through setChildCode
     * wins; with no current child, childCode stays as it was and is sent on unchanged to the
     * unread-count request.
     */
    protected void requestGuideList(){
        if(StringUtils.isEmpty(childCode)){
            if(AppDroid.getInstance().getCurrentChild()!=null){
                childCode=AppDroid.getInstance().getCurrentChild().getChild_code();
            }
        }
        ((NewMessageActivity) activity).messageLogic.loadUnreadCount(msgType, childCode);
    }
    /**
     * Only a positive number shows the label; null, empty, zero or negative hides it, and a
     * non-numeric string makes parseInt throw NumberFormatException. For example, "30" runs a
     * 1,800,000 ms timer.
     */
    public void updateStayTime(String time){
        if(!StringUtils.isEmpty(time) && Integer.parseInt(time)>0){
            stayTimeText.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmpty(time)){
                stayMinutes=Integer.parseInt(time);
                // Ticks once per minute because the label only shows whole minutes; an earlier
                // timer is stopped before a new one starts.
                if(stayTimer!=null)
                    stayTimer.cancel();
                stayTimer=new StayCountDownTimer(stayMinutes*60*1000,1000*60);
                stayTimer.start();
            }
        }else{
            stayTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only a click on the loading view is handled, which retries the load.
        switch (v.getId()) {
            case R.id.loading_view:
                reloadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch the label after the fragment is
        // destroyed.
        if(stayTimer!=null)
            stayTimer.cancel();
    }

    /**
     * Returns early when the fragment is not attached, so no view or adapter is touched then.
     */
    public void showGuideMessages(List<MessageInfo> messageInfos) {
        if(getActivity()==null || !isAdded()){
            return;
        }
        // Turns off the pull-to-refresh spinner whichever kind of result arrives.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // An empty result shows the empty view and drops the previous list from memory.
        if(messageInfos==null || messageInfos.size()==0){
            this.messages = new ArrayList<>();
            selectedMessages.clear();
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
            showEmptyView("暂无指引消息");
        }else{
            // The passed list itself is kept, not copied, so later removals in onDeleteSuccess
            // change that same object.
            this.messages = messageInfos;
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
            showContentView();
        }
    }
    
    /**
     * Same attachment check as showGuideMessages before showing the empty view with the caller's
     * text.
     */
    public void showEmptyTip(String toast) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showEmptyView(toast);
    }

    /**
     * Resolves childCode first through requestGuideList, so the stay-time and list requests below
     * use it. The loading view appears only over an empty screen, so rows already shown stay
     * visible during a reload.
     */
    public void reloadData() {
        requestGuideList();
        ((NewMessageActivity)activity).messageLogic.loadStayTime(childCode);
        if(messages==null || messages.size()==0){
            showLoadingView();
        }
        ((NewMessageActivity) activity).messageLogic.loadMessageList(AppDroid.getInstance().getUserInfo()
                .getUserId(), msgType, childCode);
    }
    /**
     * Joins the selected messages' codes with commas and passes them with this fragment's type to
     * the activity's queryMessages; an empty selection only shows a notice.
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
                // Drops the trailing comma: codes A and B build "A,B," and become "A,B".
                String mCode = mCodeBuff.toString().substring(0, mCodeBuff.toString().length()-1);
                ((NewMessageActivity)activity).queryMessages(mCode,msgType);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Acts only while the spinner shows; unlike reloadData it shows no loading view, and it
        // skips the stay-time request when childCode is null.
        if (refreshLayout.isRefreshing()) {
            ((NewMessageActivity) activity).messageLogic.loadMessageList(AppDroid.getInstance().getUserInfo()
                    .getUserId(), msgType, childCode);
            if(childCode!=null)
                ((NewMessageActivity)activity).messageLogic.loadStayTime(childCode);
        }
    }

    /**
     * arg2 is the clicked row's position, used both to fetch the message and as the key in the
     * adapter's checkedStates.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
        // Reset so the total below is counted afresh from checkedStates instead of adding to the
        // last click's count.
        checkedCount=0;
        // The row tag is taken to be the adapter's ViewHolder, which the edit-mode branch needs
        // for the checkbox.
        MessageAdapter.ViewHolder holder=(MessageAdapter.ViewHolder)view.getTag();
        MessageInfo info = adapter.getMessage(arg2);
        if(mode==0){
            // In browsing mode the opened message becomes the only selection, so a later
            // markAsRead flags just this message.
            selectedMessages.clear();
            selectedMessages.add(info);
            ((NewMessageActivity)activity).queryMessages(info.getMessage_code(),msgType);
            // The message body travels in the load_data extra, with a fixed title.
            Intent intent = new Intent(activity, KnowledgeActivity.class);
            intent.putExtra("title", "指引");
            intent.putExtra("load_data", info.getMessage_content());
            activity.startActivity(intent);
        }else if(mode==1){
            // The toggled checkbox is the source of truth: its new state is stored by position,
            // then selectedMessages is brought in line without duplicates.
            holder.checkBox.toggle();
            adapter.checkedStates.put(arg2,holder.checkBox.isChecked());
            adapter.notifyDataSetChanged();
            boolean isChecked=adapter.checkedStates.get(arg2);
            if(isChecked && !selectedMessages.contains(info)){
                selectedMessages.add(info);
            }else if(!isChecked && selectedMessages.contains(info)){
                selectedMessages.remove(info);
            }
            // Counts true states at positions 0 up to size-1; for example, states {0:true,
            // 1:false, 2:true} give 2, which is passed to updateCheckAll.
            for (int i = 0; i < adapter.checkedStates.size(); i++) {
                if(adapter.checkedStates.get(i)){
                    checkedCount++;
                }
            }
            ((NewMessageActivity)activity).updateCheckAll(checkedCount);
        }
    }

    /**
     * Rebuilds the selection as all current messages or none, and the adapter then checks or
     * unchecks every row to match.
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
     * Returns before the adapter exists, that is, before onActivityCreated. Entering edit mode
     * turns off pull-to-refresh so the list is not replaced while rows are checked; leaving it
     * clears the checked rows and the selection.
     */
    public void setEditMode(boolean isEdit) {
        if(adapter==null)
            return;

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
     * Works as a two-step button: with messages present, the first call switches rows to
     * checkboxes, and a later call with something selected asks to confirm deletion. With no
     * messages it only shows a notice.
     */
    public void handleEditAction(){
        if(messages==null ||messages.size()==0){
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
     * Reuses a two-button dialog layout, relabelling its text and buttons as a delete
     * confirmation.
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
                // On confirm, joins the codes as markSelectedRead does and shows a progress
                // dialog. It then sends the delete request for this child and type; the local list
                // changes only in onDeleteSuccess.
                if(selectedMessages.size()>0){
                    StringBuffer mCodeBuff=new StringBuffer();
                    for (MessageInfo msg : selectedMessages) {
                        mCodeBuff.append(msg.getMessage_code()+",");
                    }
                    String mCode = mCodeBuff.toString().substring(0, mCodeBuff.toString().length()-1);
                    showProgressDialog("正在删除数据", true);
                    ((NewMessageActivity)activity).messageLogic.deleteMessages(AppDroid.getInstance().getUserInfo()
                            .getUserId(), mCode, childCode, msgType);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Also clears the activity's editMode flag so the host matches the fragment, then returns to
     * browsing.
     */
    public void exitEditMode() {
        ((NewMessageActivity)activity).editMode = false;
        adapter.setEditMode(false);
        adapter.checkedStates.clear();
        adapter.notifyDataSetChanged();
        mode=0;
    }

    /**
     * Removes each selected message by object equality and recounts unread from what is left. It
     * then clears the selection and leaves edit mode, which also updates the adapter.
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
     * Sets is_read to "1" on every message whose code matches a selected message's code, then
     * recounts unread and leaves edit mode. With nothing selected it returns at once and edit mode
     * stays as it is.
     */
    public void markAsRead(String mcode){
        if(selectedMessages==null || selectedMessages.size()==0){
            return;
        }
        for(MessageInfo selectedMsg: selectedMessages){
            for(MessageInfo msg:messages){
                if(selectedMsg.getMessage_code().equals(msg.getMessage_code())){
                    msg.setIs_read("1");
                }
            }
        }
        updateUnreadCount(null);
        selectedMessages.clear();
        adapter.setMessages(messages);
        exitEditMode();
    }

    /**
     * Uses the count carried by msgInfo when one is given (parseInt throws on a non-numeric
     * value); otherwise it counts messages whose is_read is "0", so values "0", "1", "0" give 2.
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
        ((NewMessageActivity)activity).updateBadge("1002", count);
    }

    /**
     * Stores the code, then reloads; because the code is non-empty, requestGuideList keeps it
     * instead of using the current child.
     */
    public void setChildCode(String childCode) {
        this.childCode = childCode;
        reloadData();
    }
}
