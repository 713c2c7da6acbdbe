/*
 * Shows a message list of the kind picked by the msgType extra, for a child code taken from the
 * intent or the current child. The user can open one message, or switch into a multi-select mode
 * to mark several messages read or delete them. For msgType "1011" it can also show a minute
 * countdown taken from a stay time. Requests go through MessageLogic, which initLogics binds to
 * the activity's handler, and results come back to handleStateMessage, which updates
 * messageInfoList and the adapter. currentStatus and selectlist are shared by the click, dialog
 * and result handlers, so a read or delete result acts on whatever selectlist holds when it
 * arrives.
 */
package com.veldanix.jmb.kotlin.appointment

import android.content.Intent
import android.graphics.Color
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
import android.widget.CheckBox
import android.widget.ListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.veldanix.jmb.AppDroid
import com.veldanix.jmb.R
import com.veldanix.jmb.utils.SharedPrefsDbUtil
import com.veldanix.jmb.utils.DensityUtils
import com.veldanix.jmb.utils.NotificationUtils2
import com.veldanix.jmb.utils.StringUtils
import com.veldanix.jmb.framework.logic.LogicResult
import com.veldanix.jmb.framework.ui.base.BasicActivity
import com.veldanix.jmb.logic.message.logic.MessageLogic
import com.veldanix.jmb.logic.message.model.MessageInfo
import com.veldanix.jmb.logic.user.manager.UserInfoManager
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity
import com.veldanix.jmb.ui.adult.ui.AdultYdDetailActivity
import com.veldanix.jmb.framework.ui.widget.CommonDialog
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity
import com.veldanix.jmb.ui.message.view.MessageAdapter
import com.veldanix.jmb.ui.message.view.RefreshListViewLayout
import com.veldanix.jmb.ui.setting.SettingsActivity


/**
 * 消息提醒(消息(成人通知完成),接种通知)
 */
class NewMessageAndGuideActivity : BasicActivity(),
    AdapterView.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    // Views of activity_new_message_and_guide, found once the content view is set.
    private val ll_container: LinearLayout get() = findViewById(R.id.ll_container)!!
    /**
     * These are getters, so each read runs findViewById again, and the !! throws if the id is not
     * in the current layout; none of them may be read before setContentView in onCreate.
     */
    private val msg_title_left_btn: Button get() = findViewById(R.id.msg_title_left_btn)!!
    private val msg_title_txt: TextView get() = findViewById(R.id.msg_title_txt)!!
    private val msg_title_right_btn: TextView get() = findViewById(R.id.msg_title_right_btn)!!
    private val ll_stay_time: LinearLayout get() = findViewById(R.id.ll_stay_time)!!
    private val new_swipe_layout: RefreshListViewLayout get() = findViewById(R.id.new_swipe_layout)!!
    private val new_message_list: ListView get() = findViewById(R.id.new_message_list)!!
    private val new_dispose_view: LinearLayout get() = findViewById(R.id.new_dispose_view)!!
    private val new_disposeBtn_view: LinearLayout get() = findViewById(R.id.new_disposeBtn_view)!!
    private val new_dispose_check: CheckBox get() = findViewById(R.id.new_dispose_check)!!
    private val new_delete_btn: TextView get() = findViewById(R.id.new_delete_btn)!!
    private val new_has_read_btn: TextView get() = findViewById(R.id.new_has_read_btn)!!
    private val new_staytime_message_text: TextView get() = findViewById(R.id.new_staytime_message_text)!!


    /**
     * Created in initValues; every later use goes through !!, so any method touching it depends on
     * onCreate having run first.
     */
    private var messageAdapter: MessageAdapter? = null
    val TAG = "NewMessageAndGuideActivity"
    lateinit var messageLogic: MessageLogic
    /**
     * Taken from the "child_code" extra, or else from the current child info; it may still be
     * null. It is sent with the list, detail and stay time requests.
     */
    private var childcode: String? = null
    /**
     * The values "1010", "1011" and "1012" choose the title, the empty-list hint and the delete
     * arguments; "1011" also triggers the stay time request.
     */
    private var msgType: String? = null
    /**
     * Holds the last comma-joined code string that delete() passed to readMessage.
     */
    private var strCode: String = ""
    /**
     * 0 means a row click opens the message; 1 means a row click toggles its checkbox. setEditMode
     * and showDispose set it, and initStutas puts it back to 0.
     */
    private var currentStatus: Int = 0
    /**
     * Replaced by the list from each list result; the read and delete success handlers edit it in
     * place, then hand it back to the adapter.
     */
    private var messageInfoList: MutableList<MessageInfo> = ArrayList()
    /**
     * The messages that the next read or delete acts on. In normal mode it holds only the clicked
     * message, so the read result marks just that one.
     */
    private var selectlist: MutableList<MessageInfo>? = ArrayList()
    /**
     * Reset at every row click and recounted from the adapter's checked states, so it never
     * carries over between clicks.
     */
    private var checkNum: Int = 0
    /**
     * Only one countdown is kept; showTime cancels the old one before starting a new one, and
     * onDestroy cancels it.
     */
    private var myCount: MyCount? = null
    /**
     * Stay time in minutes, as parsed by showTime.
     */
    private var stayLength: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initValues, because the view getters look up ids in it.
        setContentView(R.layout.activity_new_message_and_guide)
        initValues()
        registerListener()
    }

    private fun initValues() {
        childcode = intent.getStringExtra("child_code")
        // Falls back to the current child only when the extra is missing or empty; if no child
        // info exists either, childcode stays null.
        if (TextUtils.isEmpty(childcode)) {
            if (AppDroid.getInstance().childInfo != null) {
                childcode = AppDroid.getInstance().childInfo!!.child_code
            }
        }
        msgType = intent.getStringExtra("msgType")
        // The edit button stays disabled until loadingSucess receives a non-empty list.
        msg_title_right_btn.isEnabled = false
        // The adapter starts with the same list object as messageInfoList; later lists reach it
        // through setMessages.
        messageAdapter = MessageAdapter(this, messageInfoList)
        new_message_list.adapter = messageAdapter
        (findViewById<View>(R.id.new_swipe_layout) as RefreshListViewLayout)
            .setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light
            )
        // Sets the title text and background from msgType; onNewIntent calls it again with the new
        // extra.
        initTitleAndBg()
    }

    /**
     * 注册各种监听
     */
    private fun registerListener() {
        // Every button uses the activity as its listener, and onClick tells them apart by view id.
        new_has_read_btn.setOnClickListener(this)
        new_delete_btn.setOnClickListener(this)
        new_disposeBtn_view.setOnClickListener(this)
        msg_title_left_btn.setOnClickListener(this)
        msg_title_right_btn.setOnClickListener(this)
        new_swipe_layout.setOnRefreshListener(this)
        new_message_list.onItemClickListener = this
    }

    override fun onRefresh() {
        // Reloads only while a swipe refresh is really in progress; loadingSucess stops the
        // spinner when the list arrives.
        if (new_swipe_layout.isRefreshing)
            getMessageList()
    }

    /**
     * Item点击事件，跳转展示
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        checkNum = 0
        // Takes the row's ViewHolder from the view tag; the !! means a null row view throws.
        var holder = view!!.tag as MessageAdapter.ViewHolder
        var info = messageAdapter!!.getMessage(position)

        when (currentStatus) {
            0 -> {
                // A message with no type cannot be opened, so the click is ignored.
                if (TextUtils.isEmpty(info.message_type)) {
                    return
                }
                // selectlist is reduced to this message before the read request, so that
                // readMessageSuccess later marks this message read and clears it.
                selectlist!!.clear()
                selectlist!!.add(info)
                val message_code = info.message_code
                readMessage(message_code!!)
                // The read request is already sent when the error text is shown, so the message is
                // marked read even though no screen opens.
                if (!TextUtils.isEmpty(info.elm_error_msg)) {
                    showToast(info.elm_error_msg)
                    return
                }
                when {
                    "1" == info.message_type -> {
                        val intent = Intent(this@NewMessageAndGuideActivity, NewElmTgActivity::class.java)
                        intent.putExtra("vaccine_code", info.vaccine_code)
                        intent.putExtra("child_code", info.child_code)
                        startActivity(intent)
                    }
                    TextUtils.equals("7", info.message_type) -> {
                        if (TextUtils.isEmpty(info.message_code)) {
                            return
                        }
                        // Drops the first character of the code, for example "A42" gives "42"; a
                        // one-character code gives an empty id.
                        val registerId = info.message_code!!.substring(1)
                        val intent = Intent(
                            this@NewMessageAndGuideActivity,
                            AdultQmdjDetailActivity::class.java
                        )
                        intent.putExtra("registerId", registerId)
                        intent.putExtra("child_code", info.child_code)
                        startActivity(intent)
                    }
                    TextUtils.equals("8", info.message_type) -> {
                        if (TextUtils.isEmpty(info.message_code)) {
                            return
                        }
                        // Same rule as for type "7": the reservation code is the message code
                        // without its first character.
                        val reservationCode = info.message_code!!.substring(1)
                        val intent =
                            Intent(this@NewMessageAndGuideActivity, AdultYdDetailActivity::class.java)
                        intent.putExtra("reservation_code", reservationCode)
                        startActivity(intent)
                    }
                    else -> {
                        // Any other type opens the content in KnowledgeActivity, passing the
                        // current title and this activity's TAG as the source.
                        val intent =
                        Intent(this@NewMessageAndGuideActivity, KnowledgeActivity::class.java)
                        intent.putExtra("title", msg_title_txt.text)
                        intent.putExtra("from_where", TAG)
                        intent.putExtra("load_data", info.message_content)
                        startActivity(intent)
                    }
                }
            }
            1 -> {
                // Flips the row's checkbox and stores its new state under the row position before
                // the adapter redraws.
                val checkBox = holder.checkBox
                checkBox.toggle()
                messageAdapter!!.checkedStates.put(
                    position,
                    checkBox.isChecked
                )
                messageAdapter!!.notifyDataSetChanged()
                // Keeps selectlist in line with the checked state, so each message is added once
                // and removed when unchecked.
                val isSelect = messageAdapter!!.checkedStates.get(position)
                if (isSelect) {
                    if (!selectlist!!.contains(info)) {
                        selectlist!!.add(info)
                    }
                } else {
                    if (selectlist!!.contains(info)) {
                        selectlist!!.remove(info)
                    }
                }
                // Counts the true entries for indices 0 until the size of checkedStates. With 3
                // messages all checked, checkNum is 3, equal to the list size, so setDisposeStutas
                // ticks the select-all box.
                for (i in 0 until messageAdapter!!.checkedStates.size()) {
                    if (messageAdapter!!.checkedStates.get(i)) {
                        checkNum++
                    }
                }
                setDisposeStutas(checkNum)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The prompt appears when the user's pushStatus is not "1" or system notifications are
        // off.
        val currentUserInfo = UserInfoManager.getInstance().getUserInfo(AppDroid.getInstance().userCode)
        if (null != currentUserInfo) {
            if ("1" != currentUserInfo.pushStatus || !NotificationUtils2.isNotificationEnabled(this)) {
                // If the previous prompt is still showing, no second one is stacked on top of it.
                if (null != phoneDialog)
                {
                    if (!phoneDialog!!.isShowing)
                        showOpenMsgDialog()
                }
                else
                {
                    showOpenMsgDialog()
                }
            }
        }
        // The list is reloaded on every resume, including the first one after onCreate.
        getMessageList()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.new_delete_btn -> delete()
            R.id.new_disposeBtn_view -> showDispose()
            // Retry from the loading view requests the list again.
            R.id.loading_view -> getMessageList()
            R.id.msg_title_left_btn -> {
                onBackPressed()
            }
            //进入编辑状态
            R.id.msg_title_right_btn -> {
                // Entering edit mode turns the back arrow into a "取消" text button; pressing it
                // goes through onBackPressed, which sees the hidden edit button and calls
                // initStutas.
                if (msg_title_right_btn.visibility == View.VISIBLE) {
                    msg_title_left_btn.background = null
                    msg_title_left_btn.text = "取消"
                    msg_title_right_btn.visibility = View.INVISIBLE
                    //选择的可见条目
                    new_dispose_view.visibility = View.VISIBLE
                    //设置为选择状态
                    setEditMode(true)
                }
            }
            //全选
            R.id.new_dispose_all -> {
                // Flips the select-all checkbox and applies the new state to every message through
                // allchosen.
                val checkBox = new_dispose_check
                if (!checkBox.isChecked) {
                    checkBox.isChecked = true
                    allchosen(true)
                } else if (checkBox.isChecked) {
                    checkBox.isChecked = false
                    allchosen(false)
                }
            }
            R.id.new_msg_go_open -> {
                //通知没有打开
                if (!NotificationUtils2.isNotificationEnabled(this)) {
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", packageName, null)
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        intent.action = Intent.ACTION_VIEW
                        intent.setClassName(
                            "com.android.settings",
                            "com.android.settings.InstalledAppDetails"
                        )
                        intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
                    }
                    startActivity(intent)
                } else {
                    val intent = Intent(this, SettingsActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    override fun handleStateMessage(msg: Message) {
        super.handleStateMessage(msg)
        when (msg.what) {
            2074 -> {
                // Message 2074 carries the list result. The cast throws if obj is not an
                // LogicResult, so only a null obj reaches the toast branch.
                val result: LogicResult? = msg.obj as LogicResult ?: null
                // The result's data replaces messageInfoList as a whole; loadingSucess then passes
                // it to the adapter.
                if (result != null) {
                    messageInfoList = result.data as MutableList<MessageInfo>
                    loadingSucess(messageInfoList)
                } else {
                    showToast("获取疫苗信息失败，请重试！")
                }
            }
            2075 -> {
                // Shows the result's message as the error view, or a generic text when obj is
                // null.
                showErrorView(if (msg.obj == null) "获取数据失败" else (msg.obj as LogicResult).message.toString(), true)
            }
            2076 -> {
                // A non-null result applies the read to the messages in selectlist through
                // readMessageSuccess.
                val result = msg.obj as LogicResult ?: return showToast("读取消息内容失败")
                readMessageSuccess()
            }
            2077 -> {
                showToast(if (msg.obj == null) "获取数据失败" else msg.obj.toString())
            }
            2222 -> {
                // A non-null result removes the selected messages through deleteSuccess; a null
                // one shows a failure toast.
                val result: LogicResult? = msg.obj as LogicResult ?: null
                if (result == null) {
                    showToast("删除失败")
                    return
                } else {
                    deleteSuccess()
                }
            }
            2223 -> {
                showToast(if (msg.obj == null) "获取数据失败" else msg.obj.toString())
            }
            2224 -> {
                // obj is a MessageInfo here, and its stay_time starts or hides the countdown
                // through showTime.
                if (msg.obj != null) {
                    val stayTime = (msg.obj as MessageInfo).stay_time
                    showTime(stayTime)
                }
            }
            2225 -> {
                showToast(if (msg.obj == null) "获取数据失败" else msg.obj.toString())
            }
        }
    }

    override fun initLogics() {
        // The logic object posts its results to this activity's handler, and they are handled in
        // handleStateMessage.
        messageLogic = MessageLogic()
        messageLogic.init(handler, lifecycle)
    }

    /**
     * 获取messge模块的消息数量
     *
     * @param type
     */
    fun getMessageCount(type: String) {
        // Uses the current child's code, not childcode; the !! throws when there is no current
        // child.
        messageLogic.loadUnreadCount(
            type,
            AppDroid.getInstance().childInfo!!.child_code
        )
    }

    /**
     * 已读
     */
    private fun requestStayTime() {
        // The reply carries a MessageInfo whose stay_time feeds showTime.
        messageLogic.loadStayTime(childcode)
    }

    /**
     * 把选择的单个或者集合的已读
     *
     * @param message_code
     */
    private fun readMessage(message_code: String) {
        // message_code may be a single code or several codes joined by commas, as built in
        // delete().
        messageLogic.loadMessageDetailWithType(
            childcode, message_code, msgType
        )
    }

    /**
     * 获取消息列表
     */
    private fun getMessageList() {
        //请求消息列表
        if (AppDroid.getInstance().userInfo != null) {
            // The list is requested only when a user is logged in; the stay time request below
            // does not depend on that.
            messageLogic.loadMessageList(
                null, msgType, childcode
            )
        }
        if (TextUtils.equals("1011", msgType)) {
            requestStayTime()
        }
    }

    private fun loadingSucess(result: List<MessageInfo>?) {
        if (new_swipe_layout != null) {
            // Stops the swipe spinner once any list result arrives, whether empty or not.
            if (new_swipe_layout.isRefreshing) {
                new_swipe_layout.isRefreshing = false
            }
        }
        // A non-empty list goes to the adapter and enables the edit button; an empty or null list
        // shows a hint chosen by msgType.
        if (result != null && result!!.size != 0) {
            messageAdapter!!.setMessages(result)
            messageAdapter!!.notifyDataSetChanged()
            msg_title_right_btn.isEnabled = true
            closeLoadingView()
        } else {
            // For a msgType other than the three known values the hint stays empty.
            var hint = ""
            if (TextUtils.equals("1010", msgType)) {
                hint = "您当前无消息！"
            } else if (TextUtils.equals("1011", msgType)) {
                hint = "您当前无接种通知消息！"

            } else if (TextUtils.equals("1012", msgType)) {
                hint = "您当前无成人通知消息！"
            }
            loadingView.visibility = View.VISIBLE
            showErrorTip(hint)
            msg_title_right_btn.visibility = View.INVISIBLE
        }
    }

    /**
     * 恢复原始状态
     */
    private fun initStutas() {
        // Puts back the back arrow and the "编辑" text, shows the edit button only when messages
        // exist, hides the action bar, and leaves selection mode.
        msg_title_left_btn.text = ""
        msg_title_left_btn.background = AppCompatResources.getDrawable(
            this@NewMessageAndGuideActivity,
            R.drawable.btn_back_bg
        )
        msg_title_right_btn.text = "编辑"
        if (messageInfoList.size != 0) {
            msg_title_right_btn.visibility = View.VISIBLE
        } else {
            msg_title_right_btn.visibility = View.INVISIBLE
        }
        new_dispose_view.visibility = View.GONE
        new_dispose_check.isChecked = false
        new_dispose_view.visibility = View.GONE
        setEditMode(false)
        messageAdapter!!.checkedStates.clear()
        currentStatus = 0
    }

    /**
     *
     * 设置全选状态
     * @param checkNum
     * 如果checknum==系统数量 全选
     */
    private fun setDisposeStutas(checkNum: Int) {
        val checkBox = new_dispose_check
        // The select-all box is ticked only when the checked count equals the list size, for
        // example 2 of 5 checked leaves it clear.
        checkBox.isChecked = checkNum == messageInfoList.size
    }

    /**
     * 全选当前页
     */
    private fun allchosen(isAllchosen: Boolean) {
        // selectlist is emptied first, so selecting all never adds a message twice; the adapter is
        // then told to check or uncheck every row.
        selectlist!!.clear()
        if (isAllchosen) {
            selectlist!!.addAll(messageInfoList)
        } else {
            selectlist!!.clear()
        }
        messageAdapter!!.setAllChecked(messageInfoList, isAllchosen)
    }

    /**
     * 将选择的消息标记为已读
     */
    private fun delete() {
        // Joins the selected codes, for example "a" and "b" give "a,b," and the substring drops
        // the last comma to give "a,b". readMessage then sends the joined codes, and the read
        // result marks them read.
        if (selectlist != null && selectlist!!.size != 0) {
            if (selectlist!!.size > 0) {
                //拼接string
                val stringBuffer1 = StringBuffer()
                for (message in selectlist!!) {
                    stringBuffer1.append(message.message_code + ",")
                }
                val messagecode = stringBuffer1.toString()
                    .substring(0, stringBuffer1.toString().length - 1)
                strCode = messagecode
                readMessage(strCode)
            }
        } else {
            showToast("您还没有选择消息")
        }
    }

    /**
     * 已读成功，更新选择条目的已读状态
     */
    private fun readMessageSuccess() {
        // Marks read every list entry whose code matches a selected message, then clears the
        // selection and leaves edit mode.
        if (selectlist != null && selectlist!!.size != 0) {
            for (mg in selectlist!!) {
                for (i in 0 until messageInfoList.size) {
                    if (mg.message_code == messageInfoList[i].message_code) {
                        messageInfoList[i].is_read = "1"
                    }
                }
            }
            selectlist!!.clear()
            messageAdapter!!.setMessages(messageInfoList)
            initStutas()
        }
    }

    /**
     * 点击处置按钮，处置选择的数据
     */
    private fun showDispose() {
        // The first press switches the adapter into selection with currentStatus 1 but leaves the
        // title buttons alone; a later press with a selection asks for delete confirmation.
        if (messageInfoList.size != 0) {
            if (currentStatus == 0) {
                messageAdapter!!.setEditMode(true)
                messageAdapter!!.notifyDataSetChanged()
                currentStatus =
                    1
            } else if (currentStatus == 1) {
                if (selectlist != null && selectlist!!.size != 0) {
                    showDeleteDialog()
                    return
                } else {
                    showToast("您还没有选择消息")
                }
            }
        } else {
            // An empty list reports that nothing is selected, whatever the current mode.
            showToast("您还没有选择消息")
        }
    }

    /**
     * 网络删除成功，跟删除选择条目
     */
    private fun deleteSuccess() {
        //删除成功时，删除选择的条目
        showToast("删除成功")
        // Removes the selected messages by object equality, then refreshes the adapter and returns
        // to normal mode.
        for (message in selectlist!!) {
            messageInfoList.remove(message)
        }
        selectlist!!.clear()
        messageAdapter!!.setMessages(messageInfoList)
        initStutas()
        // When the last message is gone, the loading view shows the same empty hint that
        // loadingSucess uses.
        if (messageInfoList.size == 0) {
            loadingView.visibility = View.VISIBLE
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
     * 计算未读消息数量
     *
     * @param messageInfo
     */
    fun updateUnreadCount(messageInfo: MessageInfo?) {
        if (messageInfo != null) {
            var unread = messageInfo.no_read_count!!.toInt()
        } else {
            //重新计算为读消息数量
            var noReadCount: Int = 0
            for (info in messageInfoList) {
                if ("0" == (info.is_read)) {
                    noReadCount += 1
                }
            }
        }
    }

    /**
     * 设置选中模式
     */
    private fun setEditMode(isSelect: Boolean) {
        // Leaving selection also clears all checked states and enables swipe refresh again; while
        // selecting, swipe refresh is disabled.
        messageAdapter!!.setSelection(0)
        messageAdapter!!.setEditMode(isSelect)
        if (!isSelect) {
            messageAdapter!!.checkedStates.clear()
            currentStatus =
                0
            new_swipe_layout.isEnabled = true
        } else {
            new_swipe_layout.isEnabled = false
            currentStatus =
                1
        }
        messageAdapter!!.notifyDataSetChanged()
    }

    /**
     * Holds the notification prompt built by showOpenMsgDialog, so that onResume can tell whether
     * it is already showing.
     */
    private var phoneDialog: CommonDialog? = null

    /**
     * 删除选中的条目
     */
    private fun showDeleteDialog() {
        // Uses the call dialog layout with its texts replaced: the prompt becomes a delete
        // question and the two buttons become no and yes.
        val dialog = CommonDialog(this@NewMessageAndGuideActivity, R.style.adult_dialog)
        dialog.setLayoutRes(R.layout.dialog_make_phone_layout)
        val tv_phone = dialog.findViewById<View>(R.id.tv_phone) as TextView
        val btn_cancel = dialog.findViewById<View>(R.id.tv_cancel) as TextView
        val btn_delete = dialog.findViewById<View>(R.id.tv_call) as TextView
        tv_phone.text = "是否确认删除?"
        btn_cancel.text = "否"
        btn_delete.text = "是"
        //取消删除
        btn_cancel.setOnClickListener { dialog.dismiss() }
        //确定删除
        btn_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Builds the same comma-joined code string as delete(). "1010" is sent with an
                // empty child code, while "1011" and "1012" send childcode; every branch needs a
                // logged-in user because of the !!.
                if (selectlist!!.size > 0) {
                    //拼接string
                    val stringBuffer1 = StringBuffer()
                    val stringBuffer2 = StringBuffer()
                    for (message in selectlist!!) {
                        stringBuffer1.append(message.message_code + ",")
                        stringBuffer2.append(message.message_type + ",")
                    }
                    val messagecode = stringBuffer1.toString()
                        .substring(0, stringBuffer1.toString().length - 1)
                    // The progress dialog is shown before the request is sent.
                    showProgressDialog("正在删除数据", true)
                    if (TextUtils.equals("1010", msgType)) {
                        messageLogic.deleteMessages(AppDroid.getInstance().userInfo!!.userCode, messagecode, "", msgType)
                    } else if (TextUtils.equals("1011", msgType)) {
                        messageLogic.deleteMessages(AppDroid.getInstance().userInfo!!.userCode, messagecode, childcode, msgType)
                    } else if (TextUtils.equals("1012", msgType)) {
                        messageLogic.deleteMessages(AppDroid.getInstance().userInfo!!.userCode, messagecode, childcode, msgType)
                    }
                }
                // The dialog closes whether or not a request was sent.
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun showOpenMsgDialog() {
        val dialog = CommonDialog(this@NewMessageAndGuideActivity, R.style.adult_dialog)
        // Stored before it is shown, so the buttons and onResume refer to this same dialog.
        phoneDialog = dialog
        dialog.setLayoutRes(R.layout.dialog_open_msg_layout)
        val btnCancel = dialog.findViewById<View>(R.id.btn_cancel_open) as View
        val btnOpen = dialog.findViewById<View>(R.id.new_msg_go_open) as TextView
        //取消
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                phoneDialog!!.dismiss()
            }
        })
        //去开启
        btnOpen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // 通知栏权限没有打开
                if (!NotificationUtils2.isNotificationEnabled(this@NewMessageAndGuideActivity)) {

                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", packageName, null)
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        intent.action = Intent.ACTION_VIEW
                        intent.setClassName(
                            "com.android.settings",
                            "com.android.settings.InstalledAppDetails"
                        )
                        intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
                    }
                    startActivity(intent)

                } else {
                    val intent = Intent(this@NewMessageAndGuideActivity, SettingsActivity::class.java)
                    this@NewMessageAndGuideActivity.startActivity(intent)
                }
                phoneDialog!!.dismiss()
            }
        })
        // The prompt cannot be dismissed by back or by tapping outside, only by its two buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Unlike initValues, a missing "child_code" extra leaves childcode null here, with no
        // fallback to the current child.
        childcode = intent?.getStringExtra("child_code")
        msgType = intent!!.getStringExtra("msgType")

        // Only the title and background change here; the list for the new type is loaded by the
        // onResume that follows.
        initTitleAndBg()
    }

    /**
     * 修改标题显示和背景
     */
    private fun initTitleAndBg() {
        // 是消息
        if (TextUtils.equals("1010", msgType)) {
            msg_title_txt.text = "消息"
            ll_container.background = null
            // Type "1010" gets a plain white background, while the two notice types use the icon
            // background drawable.
            ll_container.setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        else if (TextUtils.equals("1011", msgType)) {   // 是接种通知
            msg_title_txt.text = "接种通知"
            ll_container.background = resources.getDrawable(R.drawable.icon_background)
        }
        else if (TextUtils.equals("1012", msgType)) {   // 是成人通知
            msg_title_txt.text = "成人通知"
            ll_container.background = resources.getDrawable(R.drawable.icon_background)
        }
    }

    /**
     * 显示留观倒计时
     */
    private fun showTime(stayTime: String) {
        // A stay time that is not a number throws NumberFormatException; zero, a negative value or
        // an empty string hides the bar.
        if (!StringUtils.isEmpty(stayTime) && Integer.parseInt(stayTime) > 0) {
            val params = ll_stay_time.layoutParams as LinearLayout.LayoutParams
            params.topMargin = DensityUtils.dip2px(this, 10f)
            ll_stay_time.layoutParams = params
            ll_stay_time.visibility = View.VISIBLE
            stayLength = Integer.parseInt(stayTime).toLong()
            myCount?.cancel()
            // 将总时长(分钟)化为毫秒；间隔为1分钟
            // 多给5秒的时间误差
            myCount = MyCount(stayLength * 60 * 1000 + 5000, (60 * 1000).toLong())
            myCount!!.start()
        } else {
            ll_stay_time.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the ticks, so no view is updated after the activity is destroyed.
        myCount?.cancel()
    }

    override fun onBackPressed() {
        // The edit button is hidden while selecting, so back leaves selection mode. When the list
        // is empty, or the edit button is visible, back closes the screen.
        if (messageInfoList.size > 0 && msg_title_right_btn.visibility == View.INVISIBLE) {
            initStutas()
        } else {
            finish()
        }
    }

    /**
     * 只是简单的修改页面显示
     */
    internal inner class MyCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down, for example 1,745,000 ms left shows 29 minutes.
            val times = millisUntilFinished / 60000
            new_staytime_message_text.text = Html.fromHtml("留观倒计时<b>$times</b>分钟")
        }

        override fun onFinish() {
            // When the countdown ends, the bar is hidden until showTime starts a new one.
            ll_stay_time.visibility = View.GONE
        }
    }
}
