/*
 * Shows one category of messages for a person, chosen by the "msgType" and "child_code" extras,
 * and lets the user open, mark as read or delete them. Data requests go through MessageLogic, and
 * the results come back as Message objects in handleStateMessage, which updates messageInfoList
 * and the adapter. The screen has two states, kept in currentStatus: in state 0 a tap opens a
 * message, and in state 1 (edit mode) a tap toggles a checkbox. selectedList collects the affected
 * rows in both states, so read and delete results know which local entries to update. For type
 * "1011" a countdown from a fetched stay time is also shown.
 */
package com.veldanix.jmb.kotlin.message

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldanix.jmb.AppDroid
import com.veldanix.jmb.R
import com.veldanix.jmb.framework.logic.LogicResult
import com.veldanix.jmb.framework.ui.base.BasicActivity
import com.veldanix.jmb.framework.ui.widget.CommonDialog
import com.veldanix.jmb.logic.message.logic.MessageLogic
import com.veldanix.jmb.logic.message.model.MessageInfo
import com.veldanix.jmb.logic.user.db.UserDbHelper
import com.veldanix.jmb.ui.appointment.specific.FmyghVaccineListActivity
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity
import com.veldanix.jmb.ui.message.view.MessageAdapter
import com.veldanix.jmb.ui.mine.setting.SettingsActivity
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity
import com.veldanix.jmb.utils.DensityUtils
import com.veldanix.jmb.utils.NotificationUtils2
import com.veldanix.jmb.utils.SharedPrefsDbUtil
import com.veldanix.jmb.utils.StringUtils
import com.veldanix.jmb.ui.message.view.RefreshListViewLayout
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView

/**
 * The activity is its own click, list-item and pull-to-refresh listener, so onClick, onItemClick
 * and onRefresh all route through this class.
 */
class SystemMessageActivity : BasicActivity(), AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Also sent as the "from_where" extra when a KnowledgeActivity is opened from a list row.
     */
    val TAG = "SystemMessageActivity"
    /**
     * Assigned in initLogics and bound to this activity's handler, so every load result comes back
     * to handleStateMessage.
     */
    lateinit var messageLogic: MessageLogic
    /**
     * Selects which list is loaded and drives the title, the empty-list text and the delete
     * parameters; "1010", "1011" and "1012" are the values compared here.
     */
    private var msgType: String? = null
    /**
     * 0 means taps open messages; 1 means taps toggle selection. setDisposeMode, showDispose and
     * exitDisposeMode change it.
     */
    private var currentStatus = 0
    /**
     * Comma-joined message codes from the last batch mark-as-read request.
     */
    private var selectCode: String = ""

    private var messageAdapter : MessageAdapter? = null
    /**
     * Replaced as a whole on each successful list load (2074), then edited in place by read and
     * delete success handlers.
     */
    private var messageInfoList: MutableList<MessageInfo> = mutableListOf()
    /**
     * In normal mode it holds only the last tapped row; in edit mode it holds every checked row.
     * Success handlers clear it.
     */
    private var selectedList: MutableList<MessageInfo>? = mutableListOf()
    /**
     * Reset to 0 on every item click and recounted from the adapter's checked states.
     */
    private var checkNum = 0
    /**
     * Taken from the "child_code" extra; when that is empty, it falls back to the selected
     * binder's personCode. It can stay null when neither exists.
     */
    private var childCode: String? = null

    /**
     * Views are looked up lazily on first use, so none may be touched before setContentView in
     * onCreate; the !! throws if the layout lacks the id.
     */
    private val new_swipe_layout by lazy { findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!! }
    private val new_message_list by lazy { findViewById<ListView>(R.id.new_message_list)!! }
    private val new_dispose_check by lazy { findViewById<CheckBox>(R.id.new_dispose_check)!! }
    private val new_dispose_view by lazy { findViewById<LinearLayout>(R.id.new_dispose_view)!! }
    private val new_disposeBtn_view by lazy { findViewById<LinearLayout>(R.id.new_disposeBtn_view)!! }
    private val new_has_read_btn by lazy { findViewById<TextView>(R.id.new_has_read_btn)!! }
    private val new_delete_btn by lazy { findViewById<TextView>(R.id.new_delete_btn)!! }
    private val new_staytime_message_text by lazy { findViewById<TextView>(R.id.new_staytime_message_text)!! }
    private val msg_title_txt by lazy { findViewById<TextView>(R.id.msg_title_txt)!! }
    private val msg_title_left_btn by lazy { findViewById<Button>(R.id.msg_title_left_btn)!! }
    private val iv_edit_home by lazy { findViewById<ImageView>(R.id.iv_edit_home)!! }
    private val iv_edit_cancel by lazy { findViewById<ImageView>(R.id.iv_edit_cancel)!! }
    private val ll_container by lazy { findViewById<LinearLayout>(R.id.ll_container)!! }
    private val ll_stay_time by lazy { findViewById<LinearLayout>(R.id.ll_stay_time)!! }

    /**
     * The layout must be set before initValues, because initValues touches the lazy views;
     * listeners are registered afterwards. The first list load happens in onResume, not here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_message_and_guide)
        initValues()
        registerListener()
    }

    private fun initValues() {
        childCode = intent.getStringExtra("child_code")
        if (TextUtils.isEmpty(childCode)) {
            if (AppDroid.getInstance().loadSelectedBinder() != null) {
                childCode = AppDroid.getInstance().loadSelectedBinder()!!.personCode
            }
        }
        msgType = intent.getStringExtra("msgType")
        // The edit button stays disabled until showMessageList receives a non-empty list.
        iv_edit_home.setEnabled(false)
        // The adapter holds the initial empty messageInfoList; later loads pass the new list in
        // through setMessages.
        messageAdapter = MessageAdapter(this@SystemMessageActivity, messageInfoList, msgType)
        new_message_list.setAdapter(messageAdapter)

        new_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light)
        initTitleAndBg()

    }

    /** 注册控件相对应的监听器 */
    private fun registerListener() {
        // Every button routes to the onClick override below; its when branch picks the action from
        // the view id.
        new_has_read_btn.setOnClickListener(this)
        new_delete_btn.setOnClickListener(this)
        new_disposeBtn_view.setOnClickListener(this)
        // 标题头部监听器
        msg_title_left_btn.setOnClickListener(this)
        iv_edit_home.setOnClickListener(this)
        iv_edit_cancel.setOnClickListener(this)

        new_swipe_layout.setOnRefreshListener(this)
        new_message_list.setOnItemClickListener(this)
    }

    /**
     * Reloads only while the swipe layout reports refreshing, so a call made in any other state
     * does nothing.
     */
    override fun onRefresh() {
        if (new_swipe_layout.isRefreshing) {
            getMessageList()
        }
    }

    /**
     * Handles a row tap; the row view's tag must be a MessageAdapter.ViewHolder, or the cast
     * throws.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        checkNum = 0
        val holder = view!!.tag as MessageAdapter.ViewHolder
        val info = messageAdapter!!.getMessage(position)
        when (currentStatus) {
            // Normal mode: rows with an empty message_type are ignored; any other row is marked
            // read first and then routed by its type.
            0 -> {
                if (TextUtils.isEmpty(info.message_type)) {
                    return
                }
                selectedList!!.clear()
                selectedList!!.add(info)
                val message_code = info.message_code
                // Sends a read request for this one code; a 2076 result then sets is_read on the
                // entry that was put into selectedList.
                readMessage(message_code)

                //根据不同的消息类型跳转不同页面
                if (!TextUtils.isEmpty(info.elm_error_msg)) {
                    // A non-empty error text on the message wins over every type branch, so only a
                    // toast is shown, though the read request was already sent.
                    showToast(info.elm_error_msg)
                } else if ("1" == info.message_type) {
                    val intent = Intent(this, FmyghVaccineListActivity::class.java)
                    intent.putExtra("vaccine_code", info.vaccine_code)
                    intent.putExtra("child_code", info.child_code)
                    startActivity(intent)
                } else if (TextUtils.equals("7", info.message_type)) {
                    if (TextUtils.isEmpty(info.message_code)) return
                    // Drops the first character of message_code to build registerId, e.g. "R123"
                    // becomes "123".
                    val registerId = info.message_code.substring(1)
                    val intent = Intent(this, AdultQmdjDetailActivity::class.java)
                    intent.putExtra("personCode", info.child_code)
                    intent.putExtra("registerId", registerId)
                    intent.putExtra("isNeedBackDetail", true)
                    startActivity(intent)
                } else if (TextUtils.equals("8", info.message_type)) {
                    if (TextUtils.isEmpty(info.message_code)) return
                } else if (TextUtils.equals("3", info.message_type)) {
                    //预约详情
                    if (TextUtils.isEmpty(info.message_content)) return
                    // Type "3" needs message_content, which is passed on as the bespeakId; the row
                    // does nothing when that is empty.
                    val intent = Intent()
                    intent.setClass(this, MineAppointMentDetailActivity::class.java)
                    intent.putExtra("personCode", info.child_code)
                    intent.putExtra("bespeakId", info.message_content)
                    startActivity(intent)
                } else if (!TextUtils.equals("a", info.message_type)) {
                    // 类型为 a 的消息不跳转
                    val intent = Intent(this, KnowledgeActivity::class.java)
                    // Any type not matched above, other than "a", opens KnowledgeActivity at
                    // contentUrl and reuses the current screen title.
                    intent.putExtra("title", msg_title_txt.getText())
                    intent.putExtra("from_where", TAG)
                    intent.putExtra("intent_url", info.contentUrl)
                    startActivity(intent)
                }
            }
            // Edit mode: the checkbox is flipped, its new state is stored in the adapter by
            // position, and selectedList is kept in step without adding duplicates.
            1 -> {
                val checkBox = holder.checkBox
                checkBox.toggle()
                messageAdapter!!.checkedStates.put(position, checkBox.isChecked)
                messageAdapter!!.notifyDataSetChanged()
                val isChecked = messageAdapter!!.checkedStates.get(position)
                if (isChecked) {
                    if (!selectedList!!.contains(info)) {
                        selectedList!!.add(info)
                    }
                } else if (!isChecked) {
                    if (selectedList!!.contains(info)) {
                        selectedList!!.remove(info)
                    }
                }
                // Recounts the checked entries from scratch by stepping through the adapter's
                // stored states; e.g. three stored states, two of them true, give checkNum 2.
                val zongji = messageAdapter!!.checkedStates.size()
                if (zongji > 0) {
                    var i = 0
                    do {
                        if (messageAdapter!!.checkedStates.get(i)) {
                            checkNum++
                        }
                        i++
                    } while (i < zongji)
                }
                // The select-all box is ticked only when the count equals the full list size.
                updateSelectAllCheck(checkNum)
            }
        }
    }

    /**
     * Asks the user about notifications whenever push reminders are off for the selected city's
     * user, or system notifications are disabled. The list is then reloaded on every resume.
     */
    override fun onResume() {
        super.onResume()
        val userInfo = UserDbHelper.getInstance().findByCityCode(SharedPrefsDbUtil.getInstance().selectedCityCode)
        if (userInfo != null && ("1" != userInfo.remind_is_push || !NotificationUtils2.isNotificationEnabled(this))) {
            // Avoids stacking a second dialog when one is already showing; a dismissed dialog is
            // replaced by a new one.
            if (openMsgDialog != null) {
                if (!openMsgDialog!!.isShowing) {
                    showOpenMsgDialog()
                }
            } else {
                showOpenMsgDialog()
            }
        }
        getMessageList()
    }

    /**
     * Dispatches clicks for this screen's buttons by view id after the base class has handled the
     * click.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The select-all row flips the checkbox itself and applies the new state to every row
            // through selectAll.
            R.id.new_disposeBtn_view -> if (!new_dispose_check.isChecked()) {
                new_dispose_check.setChecked(true)
                selectAll(true)
            } else if (new_dispose_check.isChecked()) {
                new_dispose_check.setChecked(false)
                selectAll(false)
            }
            R.id.new_has_read_btn -> readSelectedMessages()
            R.id.msg_title_left_btn -> onBackPressed()
            // Tapping the base class's loading view retries the list load.
            R.id.loading_view -> getMessageList()
            // Edit mode can only start when no refresh is running and the list is non-empty, and
            // only from the visible edit icon.
            R.id.iv_edit_home -> {
                // 信息管理状态
                if (new_swipe_layout.isRefreshing()) {
                    return
                }
                if (messageInfoList.size == 0) {
                    return
                }
                if (iv_edit_home.getVisibility() == View.VISIBLE) {
                    iv_edit_home.setVisibility(View.INVISIBLE)
                    new_dispose_view.setVisibility(View.VISIBLE)
                    iv_edit_cancel.setVisibility(View.VISIBLE)
                    setDisposeMode(true)
                }
            }
            R.id.iv_edit_cancel -> {
                // 取消信息管理状态
                exitDisposeMode()
            }
            R.id.new_delete_btn -> {
                // 删除信息
                showDispose()
            }
            // Same action as the notification dialog's confirm button: it opens the app's system
            // settings page when notifications are off, and the in-app SettingsActivity when they
            // are on.
            R.id.new_msg_go_open -> // 开启消息通知
                if (!NotificationUtils2.isNotificationEnabled(this@SystemMessageActivity)) {
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", this.packageName, null)
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        intent.action = Intent.ACTION_VIEW
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                        intent.putExtra("com.android.settings.ApplicationPkgName", this.packageName)
                    }
                    startActivity(intent)
                } else {
                    val intent = Intent(this@SystemMessageActivity, SettingsActivity::class.java)
                    startActivity(intent)
                }
        }
    }

    /**
     * 处理逻辑层回传的消息
     *
     * @param msg
     */
    override fun handleStateMessage(msg: Message) {
        // Routes logic-layer results by msg.what; each success code has a paired failure code that
        // shows a toast or an error view.
        super.handleStateMessage(msg)
        when (msg.what) {
            2074 -> {
                val result = msg.obj as LogicResult
                // The LogicResult data is cast to a mutable list and replaces messageInfoList, so
                // later in-place edits work on this new list.
                messageInfoList = result.data as MutableList<MessageInfo>
                showMessageList(messageInfoList)
            }
            2075 -> {
                // Uses the server's message when there is one, and otherwise the default failure
                // text; the refresh spinner is stopped either way.
                var failuredStr = "获取数据失败"
                if (msg.obj != null) {
                    val temp = msg.obj as LogicResult
                    failuredStr = if (!TextUtils.isEmpty(temp.message)) {
                        temp.message
                    } else {
                        "获取数据失败"
                    }
                }
                new_swipe_layout.setRefreshing(false)
                showErrorView(failuredStr, true)
            }
            // A read succeeded, for a single tapped row or a batch; readMessageSuccess updates the
            // entries held in selectedList.
            2076 -> {
                val successResult = msg.obj as LogicResult
                readMessageSuccess()
            }
            2077 -> {
                var errorString = "获取数据失败"
                if (msg.obj != null) {
                    errorString = msg.obj.toString()
                }
                showToast(errorString)
            }
            // A delete succeeded; deleteSuccess removes the selected entries locally without a
            // reload.
            2222 -> {
                val result = msg.obj as LogicResult
                deleteSuccess()
            }
            2223 -> {
                var errorDeleteString = "获取数据失败"
                if (msg.obj != null) {
                    errorDeleteString = msg.obj.toString()
                }
                showToast(errorDeleteString)
            }
            // Stay-time result: the MessageInfo's stay_time starts or hides the countdown.
            2224 -> {
                if (msg.obj != null) {
                    val messageInfo = msg.obj as MessageInfo
                    if (messageInfo != null) {
                        val strtime = messageInfo.stay_time
                        showTime(strtime)
                    }
                }
            }
            2225 -> {
                var errorTimeString = "获取数据失败"
                if (msg.obj != null) {
                    errorTimeString = msg.obj.toString()
                }
                showToast(errorTimeString)
            }
        }
    }

    /**
     * Creates the logic object and binds it to the handler and lifecycle; this must happen before
     * any load call.
     */
    override fun initLogics() {
        messageLogic = MessageLogic()
        messageLogic.bindHandler(handler, lifecycle)
    }

    fun getMessageCount(type: String) {
        // Uses the selected binder's personCode directly, so it throws when no binder is selected.
        messageLogic.loadUnreadCount(type, AppDroid.getInstance().loadSelectedBinder()!!.personCode)
    }

    private fun requestStayTime() {
        // Fetches the stay time for the current childCode; the reply comes back as 2224 or 2225.
        messageLogic.loadStayTime(childCode)
    }

    private fun readMessage(code: String) {
        // code can be one message code or a comma-joined list, as built in readSelectedMessages.
        messageLogic.loadMessageDetailWithType(childCode, code, msgType)
    }

    /**
     * 获取消息列表数据
     */
    private fun getMessageList() {
        // The list is requested only when a user is logged in, but the stay time for "1011" is
        // requested either way.
        if (AppDroid.getInstance().getUserInfo() != null) {
            messageLogic.loadMessageList(null, msgType, childCode)
        }
        if (TextUtils.equals("1011", msgType)) {
            requestStayTime()
        }
    }

    /**
     * Stops any running refresh, then shows either a type-specific empty message or the rows.
     */
    private fun showMessageList(messageInfoList: List<MessageInfo>?) {
        if (new_swipe_layout != null) {
            if (new_swipe_layout.isRefreshing()) {
                new_swipe_layout.setRefreshing(false)
            }
        }

        // For a type other than the three listed, an empty list shows an empty tip.
        if (messageInfoList==null|| messageInfoList!!.isEmpty()) {
            var noMessage: String? = ""
            if (TextUtils.equals("1010", msgType)) {
                noMessage = "您当前无消息！"
            } else if (TextUtils.equals("1011", msgType)) {
                noMessage = "您当前无接种通知消息！"
            } else if (TextUtils.equals("1012", msgType)) {
                noMessage = "您当前无成人通知消息！"
            }
            loadingView.setVisibility(View.VISIBLE)
            showErrorTip(noMessage)
        } else {
            // Only a non-empty result enables the edit button; an empty result leaves it in its
            // previous state.
            messageAdapter!!.setMessages(messageInfoList)
            messageAdapter!!.notifyDataSetChanged()
            iv_edit_home.setEnabled(true)
            closeLoadingView()
        }
    }

    /**
     * 退出删除状态
     */
    private fun exitDisposeMode() {
        (msg_title_left_btn as Button).text = ""
        // Restores the back button's look.
        msg_title_left_btn.setBackground(AppCompatResources.getDrawable(this, R.drawable.btn_back_bg))
        iv_edit_home.setVisibility(View.VISIBLE)
        iv_edit_cancel.setVisibility(View.INVISIBLE)
        new_dispose_view.setVisibility(View.GONE)
        new_dispose_check.setChecked(false)
        new_dispose_view.setVisibility(View.GONE)
        // setDisposeMode(false) also clears the checked states and resets currentStatus; the lines
        // below repeat that, and they also empty selectedList.
        setDisposeMode(false)
        //将adapter里的存储状态条件的数据清空掉
        messageAdapter!!.checkedStates.clear()
        selectedList!!.clear()
        currentStatus = 0
    }

    /**
     * size is the number of checked rows; e.g. 5 checked out of 5 ticks the box, 4 out of 5 clears
     * it.
     */
    private fun updateSelectAllCheck(size: Int) {
        if (size == messageInfoList.size) {
            new_dispose_check.setChecked(true)
        } else {
            new_dispose_check.setChecked(false)
        }
    }

    /**
     * 全选按钮
     *
     * @param
     */
    private fun selectAll(selectAll: Boolean) {
        // selectedList is rebuilt from scratch: all rows when selecting, none when deselecting.
        selectedList!!.clear()
        if (selectAll) {
            selectedList!!.addAll(messageInfoList)
        } else {
            selectedList!!.clear()
        }
        // The adapter updates the per-row checked states to match.
        messageAdapter!!.setAllChecked(messageInfoList, selectAll)
    }

    /**
     * 将消息变成已读状态
     */
    private fun readSelectedMessages() {
        // Shows a toast naming the current screen title when nothing is selected; otherwise it
        // sends one read request for all selected codes.
        if (selectedList!!.size == 0) {
            showToast("您还没有选择" + msg_title_txt.getText())
            return
        }
        if (selectedList!!.size > 0) {
            val buf = StringBuffer()
            for (info in selectedList!!) {
                buf.append(info.message_code + ",")
            }
            // Drops the trailing comma; e.g. codes A and B give "A,B," and then "A,B".
            selectCode = buf.toString().substring(0, buf.toString().length - 1)
            readMessage(selectCode)
        }
    }

    /**
     * 成功将选择消息标记为已读
     */
    private fun readMessageSuccess() {
        // Marks as read every list entry whose message_code matches a selected one, then refreshes
        // the adapter and leaves edit mode. Duplicate codes in the list are all marked.
        if (selectedList!!.size == 0) {
            return
        }
        for (i in selectedList!!) {
            var j = 0
            while (j <= messageInfoList.size - 1) {
                if (i.message_code == messageInfoList[j].message_code) {
                    messageInfoList[j].is_read = "1"
                }
                j++
            }
        }
        selectedList!!.clear()
        messageAdapter!!.setMessages(messageInfoList)
        exitDisposeMode()
    }

    /**
     * The first press on delete while in state 0 only turns on the adapter's edit mode; in state 1
     * it asks for confirmation, provided at least one row is selected.
     */
    private fun showDispose() {
        if (messageInfoList.size == 0) {
            showToast("您还没有选择" + msg_title_txt.getText())
            return
        }
        if (currentStatus == 0) {
            messageAdapter!!.setEditMode(true)
            messageAdapter!!.notifyDataSetChanged()
            currentStatus = 1
        } else if (currentStatus == 1) {
            if (selectedList!!.size == 0) {
                showToast("您还没有选择" + msg_title_txt.getText())
                return
            }
            showDeleteDialog()
        }
    }

    /**
     * 删除成功后状态恢复为0
     */
    private fun deleteSuccess() {
        // Removes the selected entries from the local list using MessageInfo equality, leaves edit
        // mode, and shows the type-specific empty tip when nothing is left.
        showToast("删除成功")
        for (i in selectedList!!) {
            messageInfoList.remove(i)
        }
        selectedList!!.clear()
        messageAdapter!!.setMessages(messageInfoList)
        exitDisposeMode()
        if (messageInfoList.size == 0) {
            loadingView.setVisibility(View.VISIBLE)
            if (TextUtils.equals("1010", msgType)) {
                showErrorTip("您当前无消息！")
            } else if (TextUtils.equals("1011", msgType)) {
                showErrorTip("您当前无接种通知消息！")
            } else if (TextUtils.equals("1012", msgType)) {
                showErrorTip("您当前无成人通知消息！")
            }
        }
    }

    /**
     * The unread count comes from no_read_count when a MessageInfo is given (a non-numeric value
     * makes parseInt throw); otherwise it counts the rows whose is_read is "0".
     */
    fun getMessageCountSuccess(messageInfo: MessageInfo?) {
        var unreadCount = 0
        if (messageInfo != null) {
            unreadCount = Integer.parseInt(messageInfo!!.no_read_count)
        } else {
            for (info in messageInfoList) {
                if ("0" == info.is_read) {
                    unreadCount++
                }
            }
        }
    }

    /**
     * 设置删除模式
     *
     * @param isDelete
     */
    private fun setDisposeMode(isDelete: Boolean) {
        // Resets the adapter mode to 0 and switches its edit flag. Pull-to-refresh is turned off
        // while editing, so a reload cannot replace the list under the selection.
        messageAdapter!!.setMode(0)
        messageAdapter!!.setEditMode(isDelete)
        if (!isDelete) {
            //退出删除模式时清空选中状态
            messageAdapter!!.checkedStates.clear()
            currentStatus = 0
            new_swipe_layout.setEnabled(true)
        } else {
            new_swipe_layout.setEnabled(false)
            currentStatus = 1
        }
        messageAdapter!!.notifyDataSetChanged()

    }

    /**
     * 删除弹出框
     */
    private var deleteDialog: CommonDialog? = null
    /**
     * Shows a yes/no confirmation dialog that reuses the phone-call dialog layout with its own
     * texts.
     */
    private fun showDeleteDialog() {
        // Returns early when the dialog is already showing, so repeated delete taps open at most
        // one dialog.
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            return
        }
        deleteDialog = CommonDialog(this@SystemMessageActivity, R.style.adult_dialog)
        deleteDialog!!.setContentLayout(R.layout.dialog_make_phone_layout)
        val tv_txt = deleteDialog!!.findViewById<TextView>(R.id.tv_phone)!!
        val btn_cancel = deleteDialog!!.findViewById<TextView>(R.id.tv_cancel)!!
        val btn_yes = deleteDialog!!.findViewById<TextView>(R.id.tv_call)!!
        tv_txt.setText("是否确认删除?")
        btn_cancel.setText("否")
        btn_yes.setText("是")
        btn_cancel.setOnClickListener(View.OnClickListener { deleteDialog!!.dismiss() })
        // Builds a comma-joined code string from the selected rows, shows a loading dialog and
        // sends one delete request. The type buffer is built alongside but never sent.
        btn_yes.setOnClickListener(View.OnClickListener {
            if (selectedList!!.size > 0) {
                val messageCode = StringBuffer()
                val type = StringBuffer()
                for (info in selectedList!!) {
                    messageCode.append(info.message_code + ",")
                    type.append(info.message_type + ",")
                }
                val codes = messageCode.toString()
                // Trims the trailing comma, as in readSelectedMessages.
                val deleteCode = messageCode.toString().substring(0, codes.length - 1)
                showLoadingDialog("正在删除数据", true)
                // Type "1010" deletes with an empty child code, while "1011" and "1012" pass
                // childCode. For any other type no request is sent, but the dialog still closes.
                if (TextUtils.equals("1010", msgType)) {
                    messageLogic.deleteMessages(AppDroid.getInstance().getUserInfo()!!.name, deleteCode, "", msgType)
                } else if (TextUtils.equals("1011", msgType)) {
                    messageLogic.deleteMessages(AppDroid.getInstance().getUserInfo()!!.name, deleteCode, childCode, msgType)
                } else if (TextUtils.equals("1012", msgType)) {
                    messageLogic.deleteMessages(AppDroid.getInstance().getUserInfo()!!.name, deleteCode, childCode, msgType)
                }
            }
            deleteDialog!!.dismiss()
        })
        deleteDialog!!.show()
    }

    /**
     * 打开消息通知弹出框
     */
    private var openMsgDialog: CommonDialog? = null
    /**
     * Builds a new dialog on each call; onResume checks whether one is already showing before
     * calling this.
     */
    private fun showOpenMsgDialog() {
        openMsgDialog = CommonDialog(this@SystemMessageActivity, R.style.adult_dialog)
        openMsgDialog!!.setContentLayout(R.layout.dialog_open_msg_layout)
        val btn_cancel = openMsgDialog!!.findViewById<RelativeLayout>(R.id.btn_cancel_open)!!
        val btn_ok = openMsgDialog!!.findViewById<TextView>(R.id.new_msg_go_open)!!
        btn_cancel.setOnClickListener(View.OnClickListener { openMsgDialog!!.dismiss() })
        btn_ok.setOnClickListener(View.OnClickListener {
            // 开启消息通知
            if (!NotificationUtils2.isNotificationEnabled(this@SystemMessageActivity)) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", packageName, null)
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.action = Intent.ACTION_VIEW
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                    intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
                }
                startActivity(intent)
            } else {
                val intent = Intent(this@SystemMessageActivity, SettingsActivity::class.java)
                startActivity(intent)
            }
            openMsgDialog!!.dismiss()
        })
        // The dialog cannot be dismissed with back or an outside tap, so only its two buttons
        // close it.
        openMsgDialog!!.setCancelable(false)
        openMsgDialog!!.show()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces childCode and msgType from the new intent without a fallback to the binder. The
        // list itself is reloaded in onResume, which Android runs after onNewIntent.
        childCode = intent?.getStringExtra("child_code")
        msgType = intent!!.getStringExtra("msgType")
        initTitleAndBg()
    }

    /**
     * Only "1010" and "1011" set a title, so other types keep whatever title is already shown; the
     * background is set every time.
     */
    private fun initTitleAndBg() {
        if (TextUtils.equals("1010", msgType)) {
            msg_title_txt.setText(getString(R.string.message))
        } else if (TextUtils.equals("1011", msgType)) {
            msg_title_txt.setText("接种通知")
        }
        ll_container.setBackground(resources.getDrawable(R.drawable.icon_background))
    }


    /**
     * 调用倒计时定时器
     *
     * @param strtime
     */
    private fun showTime(strtime: String) {
        // An empty or non-positive value hides the countdown row; a non-numeric value makes
        // parseInt throw.
        if (StringUtils.isEmpty(strtime) || Integer.parseInt(strtime) <= 0) {
            ll_stay_time.setVisibility(View.GONE)
            return
        }
        val layoutParams = ll_stay_time.getLayoutParams() as LinearLayout.LayoutParams
        layoutParams.topMargin = DensityUtils.dip2px(this@SystemMessageActivity, 10f)
        ll_stay_time.setLayoutParams(layoutParams)
        ll_stay_time.setVisibility(View.VISIBLE)
        // strtime is read as minutes; any running timer is cancelled first, so a new result
        // restarts the countdown rather than running a second one.
        stayMinutes = Integer.parseInt(strtime).toLong()
        stayTimer?.cancel()
        // e.g. 30 minutes gives 1,805,000 ms with one tick a minute; the extra 5 s keeps the first
        // tick at 30, not 29, since minutes are rounded down.
        stayTimer = MyCount(stayMinutes * 60 * 1000 + 5000, 60000)
        stayTimer!!.start()
    }

    private var stayMinutes: Long = 0
    private var stayTimer: MyCount? = null

    /**
     * An inner class, so its callbacks can reach the activity's countdown views.
     */
    inner class MyCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down; e.g. 125,000 ms left shows 2 minutes.
            val minuts = millisUntilFinished / 1000 / 60
            new_staytime_message_text.setText(Html.fromHtml("留观倒计时" + "<b>" + minuts + "</b>" + "分钟"))
        }

        /**
         * When time runs out the countdown row is hidden.
         */
        override fun onFinish() {
            ll_stay_time.setVisibility(View.GONE)
        }
    }

    /**
     * Stops the timer and closes any dialog, so no callback touches views after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stayTimer?.cancel()
        openMsgDialog?.dismiss()
        deleteDialog?.dismiss()
    }

    /**
     * When edit mode is active (the cancel icon is visible) and the list has rows, back leaves
     * edit mode; otherwise it closes the screen.
     */
    override fun onBackPressed() {
        if (messageInfoList.size > 0 && iv_edit_cancel.getVisibility() == View.VISIBLE) {
            exitDisposeMode()
        } else {
            finish()
        }
    }

}
