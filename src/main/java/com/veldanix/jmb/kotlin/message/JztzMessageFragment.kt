/*
 * Shows one category of messages for a person (picked by the "msgType" argument) in a
 * pull-to-refresh list, opens the matching detail screen on tap, and supports a multi-select edit
 * mode for marking messages read or deleting them. Requests go through MessageLogic, or through
 * InoculationPointLogic when msgType is "1110", and their results come back as handler messages to
 * handleStateMessage. handleStateMessage replaces messageInfoList and redraws, or edits that list
 * in place after a read or delete. The `mode` field, the adapter's checkedStates and selectedList
 * must be reset together, which exitEditMode does. A countdown timer shows a remaining stay time
 * in minutes when the server reports one.
 */
package com.veldanix.jmb.kotlin.message

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldanix.jmb.AppDroid
import com.veldanix.jmb.R
import com.veldanix.jmb.framework.logic.LogicResult
import com.veldanix.jmb.framework.ui.base.BasicFragment
import com.veldanix.jmb.framework.ui.widget.CommonDialog
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic
import com.veldanix.jmb.logic.message.logic.MessageLogic
import com.veldanix.jmb.logic.message.model.MessageInfo
import com.veldanix.jmb.logic.user.db.UserDbHelper
import com.veldanix.jmb.ui.appointment.specific.FmyghVaccineListActivity
import com.veldanix.jmb.ui.main.AdvertActivity
import com.veldanix.jmb.ui.message.view.MessageAdapter
import com.veldanix.jmb.ui.message.view.RefreshListViewLayout
import com.veldanix.jmb.ui.mine.setting.SettingsActivity
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity
import com.veldanix.jmb.ui.mine.valuation.ValuationActivity
import com.veldanix.jmb.ui.znqa.view.PopupHolder
import com.veldanix.jmb.utils.DensityUtils
import com.veldanix.jmb.utils.NotificationUtils2
import com.veldanix.jmb.utils.SharedPrefsDbUtil
import com.veldanix.jmb.utils.StringUtils

/**
 * Fragment that is its own click, item-click and refresh listener, so every control registered in
 * registerListener is routed to onClick, onItemClick or onRefresh below.
 */
class JztzMessageFragment : BasicFragment(), AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in initLogic, so it must not be touched before that lifecycle step has run.
     */
    lateinit var messageLogic: MessageLogic
    lateinit var inoculationPointLogic: InoculationPointLogic
    /**
     * Recomputed from zero on every edit-mode item click, then compared with the list size to set
     * the select-all box.
     */
    private var checkedCount: Int = 0
    /**
     * Messages the next read or delete acts on. Edit mode fills it from checkbox taps; a normal
     * tap sets it to the single tapped item, so the read-success handler knows which entry to
     * update.
     */
    private var selectedList: MutableList<MessageInfo> = ArrayList<MessageInfo>()
    private var title: String? = null
    private var messageAdapter: MessageAdapter? = null
    private var openMsgDialog: CommonDialog? = null
    private var deleteDialog: CommonDialog? = null
    private var msgType: String? = null
    private var childCode: String? = null
    /**
     * When true, the header gets a back arrow and a different layout, and requestData skips the
     * notification prompt.
     */
    private var fromHome: Boolean = false
    /**
     * Must stay in step with the adapter's edit mode. setDisposeStatus and exitEditMode reset both
     * together.
     */
    private var mode: Int = 0 //0: 标记状态 1：删除状态
    /**
     * Holds the comma-joined codes from the most recent batch read.
     */
    private var lastCodes: String = ""
    /**
     * The list the adapter shows. It is replaced whole on each load, and read or delete results
     * remove or update entries in it directly.
     */
    private var messageInfoList: MutableList<MessageInfo> = ArrayList<MessageInfo>()
    /**
     * Built lazily on the first status-filter click and then reused.
     */
    private var statusPopup: PopupHolder? = null
    /**
     * Only passed to the notice request made when msgType is "1110".
     */
    private var stationCode: String? = null

    /**
     * Both logic objects get the fragment's handler, so their results arrive as Message objects in
     * handleStateMessage. They also get the lifecycle they are bound to.
     */
    override fun initLogic() {
        super.initLogic()

        messageLogic = MessageLogic()
        messageLogic.init(handler, this.lifecycle)

        inoculationPointLogic = InoculationPointLogic()
        inoculationPointLogic.init(handler, this.lifecycle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createContentView(inflater, container, R.layout.fragment_jztz_message_layout, this)
    }

    /**
     * initValues looks up views with requireView, so it has to run here, after onCreateView has
     * built the layout, and before listeners are attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.initValues()
        this.registerListener()
    }

    /**
     * Reads the arguments, fills in defaults, lays out the header and creates the adapter on the
     * shared messageInfoList.
     */
    private fun initValues() {
        if (this.arguments != null) {
            this.childCode = this.arguments!!.getString("child_code")
            this.msgType = this.arguments!!.getString("msgType")
            this.fromHome = this.arguments!!.getBoolean("fromHome")
            this.title = arguments!!.getString("title")
            stationCode = arguments!!.getString("stationCode")
        }

        // This check runs before msgType gets its default. An empty msgType therefore still shows
        // the title bar, even though it later becomes "1011".
        if (TextUtils.equals("1110", this.msgType))
            requireView()!!.findViewById<View>(R.id.rl_title_home)!!.visibility = View.GONE
        else
            requireView()!!.findViewById<View>(R.id.rl_title_home)!!.visibility = View.VISIBLE

        // With no child code in the arguments, the code of the binder currently selected in the
        // app is used. If there is none, the code stays empty.
        if (TextUtils.isEmpty(this.childCode)) {
            if (AppDroid.getInstance().loadSelectedBinder() != null) {
                this.childCode = AppDroid.getInstance().loadSelectedBinder()!!.personCode
            }
        }

        // Every later msgType comparison (list request, stay time, delete, empty tips) depends on
        // this default.
        if (TextUtils.isEmpty(this.msgType)) {
            msgType = "1011"
        }

        // From home, the status filter is placed left of the options view. Otherwise it is aligned
        // to the parent's left edge.
        if (this.fromHome) {
            requireView()!!.findViewById<ImageView>(R.id.img_left)!!.visibility = View.VISIBLE
            var relativeParams = requireView()!!.findViewById<RelativeLayout>(R.id.rl_msg_status_view)!!.layoutParams
            (relativeParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.LEFT_OF, R.id.rl_opt_view)
            requireView()!!.findViewById<TextView>(R.id.tv_all_checked)!!.setTextColor(Color.parseColor("#53abf8"))
        } else {
            requireView()!!.findViewById<ImageView>(R.id.img_left)!!.visibility = View.GONE
            var relativeParams = requireView()!!.findViewById<RelativeLayout>(R.id.rl_msg_status_view)!!.layoutParams
            (relativeParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            relativeParams.addRule(RelativeLayout.LEFT_OF, -1)
        }

        // The cancel icon stays hidden until edit mode is entered.
        requireView()!!.findViewById<ImageView>(R.id.iv_edit_cancel)!!.visibility = View.INVISIBLE
        // The adapter's third argument is true only for msgType "1110". The item-click branches
        // treat that type differently as well.
        if(TextUtils.equals("1110", this.msgType)){
            messageAdapter = MessageAdapter(activity, messageInfoList as List<MessageInfo>?,true)
        }else{
            messageAdapter = MessageAdapter(activity, messageInfoList as List<MessageInfo>?,false)
        }
        requireView()!!.findViewById<ListView>(R.id.new_message_list)!!.adapter = messageAdapter
        requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light)
    }

    /**
     * new_msg_go_open is not registered here. Its click is wired inside showOpenMsgDialog.
     */
    private fun registerListener() {
        requireView()!!.findViewById<ImageView>(R.id.new_has_read_btn)!!.setOnClickListener(this)
        requireView()!!.findViewById<ImageView>(R.id.new_delete_btn)!!.setOnClickListener(this)
        requireView()!!.findViewById<LinearLayout>(R.id.new_disposeBtn_view)!!.setOnClickListener(this)
        requireView()!!.findViewById<ImageView>(R.id.iv_edit_home)!!.setOnClickListener(this)
        requireView()!!.findViewById<ImageView>(R.id.iv_edit_cancel)!!.setOnClickListener(this)
        requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!.setOnRefreshListener(this)
        requireView()!!.findViewById<ListView>(R.id.new_message_list)!!.onItemClickListener = this
        requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.setOnClickListener(this)
    }

    /**
     * Reloads every time the fragment resumes, so returning from a detail screen shows read state
     * changed elsewhere, and it may show the notification prompt again.
     */
    override fun onResume() {
        super.onResume()
        this.requestData(this.childCode)
    }

    /**
     * Reloads only while the layout reports that it is refreshing, meaning the pull gesture
     * actually started a refresh.
     */
    override fun onRefresh() {//下拉刷新
        if (requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!.isRefreshing) {
            getMessageList()//重新加载下拉刷新数据
        }
    }


    /**
     * In mode 0, a tap marks the message read (except for msgType "1110") and opens a screen
     * chosen by message_type. In mode 1 it toggles that row's checkbox and keeps selectedList and
     * the select-all box in step.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var i = 0
        checkedCount = 0
        val messageInfo = messageAdapter!!.getMessage(position)
        if (mode == 0) {
            // For msgTypes other than "1110", a message with no message_type is ignored entirely:
            // it is not marked read and nothing opens.
            if (!TextUtils.equals("1110", msgType) && TextUtils.isEmpty(messageInfo.message_type))
                return
            // Replaces the selection with just this item. When the read result arrives,
            // readMessageSuccess updates only this entry.
            selectedList.clear()
            selectedList.add(messageInfo)
            if(!TextUtils.equals("1110", msgType)){
                val code = messageInfo.message_code
                readMessage(code)
            }

            // An item carrying an error text shows that text instead of opening anything. The read
            // request above has already been sent by then.
            if (!TextUtils.isEmpty(messageInfo.elm_error_msg)) {
                showMessage(messageInfo.elm_error_msg)
                return
            }

            if ("1" == messageInfo.message_type) {//特殊人员
                val fmygh = Intent(activity, FmyghVaccineListActivity::class.java)
                fmygh.putExtra("vaccine_code", messageInfo.vaccine_code)
                fmygh.putExtra("child_code", messageInfo.child_code)
                startActivity(fmygh)
            } else if (TextUtils.equals("7", messageInfo.message_type)) {//成人健康
                if (TextUtils.isEmpty(messageInfo!!.message_code)) {
                    return
                }
                // The first character of message_code is dropped to form the registerId, so a code
                // "R123" becomes "123".
                val number = messageInfo!!.message_code
                val code = number.substring(1)
                val mIntent = Intent(getActivity(), AdultQmdjDetailActivity::class.java)
                mIntent.putExtra("personCode", messageInfo.child_code)
                mIntent.putExtra("registerId", code)
                startActivity(mIntent)
            } else if (TextUtils.equals("8", messageInfo.message_type)) {
                if (TextUtils.isEmpty(messageInfo!!.message_code)) {
                    return
                }
            } else if (TextUtils.equals("3", messageInfo.message_type)) {

                // For message_type "3", message_content holds the booking id passed to the
                // appointment detail screen, so an empty content opens nothing.
                if (TextUtils.isEmpty(messageInfo!!.message_content)) {
                    return
                }
                val mineIntent = Intent(getActivity(), MineAppointMentDetailActivity::class.java)
                mineIntent.putExtra("personCode", messageInfo.child_code)
                mineIntent.putExtra("bespeakId", messageInfo.message_content)
                mineIntent.putExtra("isFromChange", true)
                startActivity(mineIntent)
            } else if (TextUtils.equals("9", messageInfo.message_type)) {
                ValuationActivity.start(
                        activity, childCode, messageInfo.evalId)

            } else {
                // Any other type opens contentUrl in AdvertActivity. A title extra is added only
                // for msgType "1110" or for messageTypeNew "6"; otherwise the screen gets no
                // title.
                val intent = Intent(this.activity, AdvertActivity::class.java)
                if (TextUtils.equals("1110", msgType)) {
                    intent.putExtra("title", getString(R.string.department_notice))
                } else {
                    if (TextUtils.equals("6", messageInfo.messageTypeNew)) {
                        intent.putExtra("title", getString(R.string.department_notice))
                    }
                }
                intent.putExtra("intent_url", messageInfo.contentUrl)
                startActivity(intent)
            }
        } else if (mode == 1) {
            // The row's checkbox comes from the holder stored as the view's tag, and toggling it
            // updates the row immediately.
            val holder = view!!.tag as MessageAdapter.ViewHolder
            val checkBox = holder.checkBox
            checkBox.toggle() //同时修改自己CheckBox的值

            // The new state is recorded by position so that it survives row recycling when the
            // adapter redraws.
            messageAdapter!!.checkedStates.put(position, checkBox.isChecked) //记录CheckBox的选中状态
            messageAdapter!!.notifyDataSetChanged()

            // Reads the state back from the adapter rather than from the checkbox, so selectedList
            // follows exactly what the adapter will draw. The contains checks keep an item from
            // being added twice.
            val isChecked = messageAdapter!!.checkedStates.get(position)
            if (isChecked) {
                if (!selectedList.contains(messageInfo))
                    selectedList.add(messageInfo)
            } else {
                if (selectedList.contains(messageInfo))
                    selectedList.remove(messageInfo)
            }

            // Counts the entries stored under keys 0 through size-1 that are true.
            // updateAllChecked then ticks select-all only when that count equals the full list
            // size.
            val size = messageAdapter!!.checkedStates.size()
            if (size > 0) {
                while (i < size) {
                    if (messageAdapter!!.checkedStates.get(i)) {
                        checkedCount++
                    }
                    i++
                }
            }
            updateAllChecked(checkedCount)
        }

    }

    /**
     * Before loading, it may prompt the user to turn on notifications, then stores the child code
     * and starts the list request.
     */
    fun requestData(childCode: String?) {
        val city = UserDbHelper.getInstance().findByCityCode(SharedPrefsDbUtil.getInstance().selectedCityCode)
        if (city != null) {
            // The prompt is never shown from home or for msgType "1110", and only when the
            // selected city's record is found.
            if (!fromHome && !TextUtils.equals("1110", this.msgType)) {
                var isUpdate = false
                // isUpdate stays false when the city's remind_is_push is not "1", so such cities
                // always get the prompt. For "1" cities, it appears only when notifications are
                // disabled.
                if ("1" == city.remind_is_push) {
                    isUpdate = NotificationUtils2.isNotificationEnabled(activity)
                }

                // An existing dialog that is still showing is left alone, so repeated resumes do
                // not stack prompts.
                if (!isUpdate) {
                    if (openMsgDialog != null) {
                        if (!openMsgDialog!!.isShowing) {
                            showOpenMsgDialog()
                        }
                    } else {
                        showOpenMsgDialog()
                    }
                }
            }
        }

        this.childCode = childCode
        this.getMessageList()

    }

    /**
     * Routes every click registered in registerListener, plus the loading view's retry, to the
     * action for that view id.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.loading_view -> getMessageList()

            //多选下方已读
            R.id.new_has_read_btn -> {
                readSelectedMessages()
            }

            //多选下方删除
            R.id.new_delete_btn -> {
                // The delete button has two steps. The first tap turns on checkboxes; a later tap
                // with a selection asks for confirmation.
                toggleEditMode()
            }

            //多选的全选勾选
            R.id.new_disposeBtn_view -> if (!requireView()!!.findViewById<CheckBox>(R.id.new_dispose_check)!!.isChecked) {
                requireView()!!.findViewById<CheckBox>(R.id.new_dispose_check)!!.isChecked = true
                this.selectAll(true)
            } else if (requireView()!!.findViewById<CheckBox>(R.id.new_dispose_check)!!.isChecked) {
                requireView()!!.findViewById<CheckBox>(R.id.new_dispose_check)!!.isChecked = false
                this.selectAll(false)
            }

            //编辑点击
            R.id.iv_edit_home -> {
                // Entering edit mode is refused while a refresh is running or when the list is
                // empty, so there is always something to select.
                val refreshLayout = requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!
                if (refreshLayout.isRefreshing) {
                    return
                }

                if (this.messageInfoList.isEmpty()) {
                    return
                }

                // Swaps the normal header (edit icon, status filter) for the edit header (dispose
                // bar, cancel icon). setDisposeStatus then disables pull-to-refresh and sets mode
                // 1.
                if (requireView()!!.findViewById<ImageView>(R.id.iv_edit_home)!!.visibility == View.VISIBLE) {
                    requireView()!!.findViewById<ImageView>(R.id.iv_edit_home)!!.visibility = View.INVISIBLE
                    requireView()!!.findViewById<RelativeLayout>(R.id.rl_msg_status_view)!!.visibility = View.INVISIBLE
                    requireView()!!.findViewById<View>(R.id.new_dispose_view)!!.visibility = View.VISIBLE
                    requireView()!!.findViewById<ImageView>(R.id.iv_edit_cancel)!!.visibility = View.VISIBLE

                    setDisposeStatus(true)
                }
            }

            R.id.iv_edit_cancel -> {
                exitEditMode()
            }
            // If notifications are off, opens the system page for this app; if they are on, opens
            // the in-app settings screen.
            R.id.new_msg_go_open -> {
                if (!NotificationUtils2.isNotificationEnabled(this.activity)) {
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // The two SDK checks cover every API level. Level 9 and above use the
                    // application-details settings action, and older levels launch the settings
                    // app's details activity by class name.
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", this.activity?.packageName, null)
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        intent.action = Intent.ACTION_VIEW
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                        intent.putExtra("com.android.settings.ApplicationPkgName", if(activity != null) activity!!.getPackageName() else null)
                    }
                    startActivity(intent)
                } else {
                    startActivity(Intent(activity, SettingsActivity::class.java))
                }
            }

            // Clicking the status filter while refreshing toggles the box straight back, undoing
            // the click's own toggle, and does nothing else.
            R.id.cb_msg_status -> {
                val layout = requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!
                if (layout.isRefreshing) {
                    requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.toggle()
                    return
                }

                // The popup opens only when the click left the box unchecked. Closing the popup
                // toggles it again through the dismiss listener.
                if (!requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.isChecked) {
                    if (null == statusPopup) {

                        val contentView = View.inflate(activity, R.layout.jztz_msg_status_layout, null)
                        // Each popup entry copies its own label into the checkbox text and then
                        // reloads. getMessageList reads that text to decide between the
                        // unread-only and full list.
                        contentView.findViewById<View>(R.id.tv_all)!!.setOnClickListener {
                            requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.text = contentView.findViewById<TextView>(R.id.tv_all)!!.text.toString()
                            statusPopup!!.dismiss()
                            showLoading("正在获取数据，请稍等！")
                            getMessageList()
                        }
                        contentView.findViewById<View>(R.id.tv_unread)!!.setOnClickListener {
                            requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.text = contentView.findViewById<TextView>(R.id.tv_unread)!!.text.toString()
                            statusPopup!!.dismiss()
                            showLoading("正在获取数据，请稍等！")
                            getMessageList()
                        }


                        // Built with wrap-content size. The dismiss listener below is attached
                        // once, when the popup is first created.
                        statusPopup = PopupHolder(activity, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, false)

                        statusPopup!!.popupWindow.setOnDismissListener { requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.toggle() }
                    }

                    // Anchored to the status filter view and shifted 60 units left.
                    statusPopup!!.show(view?.findViewById<View>(R.id.rl_msg_status_view), -60, 0)
                }
            }
        }
    }

    /**
     * Receives results posted by the two logic objects and sends each what-code to its refresh,
     * error or update step.
     */
    override fun handleStateMessage(message: Message) {
        super.handleStateMessage(message)
        when (message.what) {
            // A delete result only triggers local cleanup; the returned object is not inspected.
            2222 -> {
                val messageLogicResult = message.obj as LogicResult
                this.deleteSuccess()
            }
            2223 -> {
                if (message.obj != null) {
                    showMessage(message.obj.toString())
                } else {
                    showMessage("获取数据失败")
                }
            }
            // A stay-time result is passed to showTime, which starts or hides the countdown.
            2224 -> {
                if (message.obj != null) {
                    val messageInfo = message.obj as MessageInfo
                    val timeStay = messageInfo.stay_time
                    showTime(timeStay)
                }
            }
            2225 -> {
                if (message.obj != null) {
                    showMessage(message.obj.toString())
                } else {
                    showMessage("获取数据失败")
                }
            }
            // Failure paths stop the refresh spinner before showing the error, so a failed pull
            // does not leave the spinner running.
            R.id.getNoticeList_action_failure -> {
                view?.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)?.isRefreshing = false
                showLoadError(getErrorMessage(message.obj))
            }
            // Replaces messageInfoList with the list inside the LogicResult. The notice success
            // branch below takes the list directly from message.obj instead.
            2074 -> {
                val messageItemsResult = message.obj as LogicResult
                this.messageInfoList = messageItemsResult.data as MutableList<MessageInfo>
                this.showMessageList(messageInfoList)
            }
            // Uses the LogicResult's message when one is present and falls back to a fixed text.
            2075 -> {
                var msg = "获取数据失败"
                if (message.obj != null) {
                    val messageLogicResult = message.obj as LogicResult
                    msg = messageLogicResult.message.toString()
                }
                view?.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)?.isRefreshing = false
                showLoadError(msg)
            }
            // Read success edits the local list instead of reloading it.
            2076 -> {
                val messageLogicResult = message.obj as LogicResult
                this.readMessageSuccess()
            }
            2077 -> if (message.obj != null) {
                this.showMessage(message.obj.toString())
            } else {
                this.showMessage("获取数据失败")
            }
            R.id.getNoticeList_action_success -> {
                messageInfoList = message.obj as MutableList<MessageInfo>
                this.showMessageList(messageInfoList)

            }
        }
    }

    /**
     * 根据消息类型获取消息个数
     */
    fun getMessageCount(msgType: String) {
        // Sends the count request for the given type and the current child code; the result comes
        // back through the handler.
        messageLogic.loadUnreadCount(msgType, childCode)
    }


    /**
     * 请求未读个数
     */
    private fun requestStayTime() {
        // Requests the stay time for the current child. Its answer arrives through the handler and
        // may start the countdown.
        messageLogic.loadStayTime(childCode)
    }


    /**
     * 请求已读
     * @param msgCode
     */
    private fun readMessage(msgCode: String) {
        // msgCode may be one code or several joined by commas. The same request serves single-tap
        // reads and batch reads.
        messageLogic.loadMessageDetailWithType(childCode, msgCode, msgType)
    }

    /**
     * 异步加载消息数据
     */
    private fun getMessageList() {
        // msgType "1110" loads notices for stationCode, always with "1" as the second argument.
        // Other types load the person's messages.
        if (TextUtils.equals("1110", msgType)) {
            inoculationPointLogic.fetchNoticeList(stationCode, "1")
        } else {
            // Sends "1" only when the filter text is exactly "全部" and "0" for any other text,
            // including the initial one.
            var unreadOrAll = if (!TextUtils.equals("全部",
                            requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.text)) "0" else "1"
            val userInfo = AppDroid.getInstance().userInfo
            if (userInfo != null) {
                // Skipped when no user is logged in. The stay-time request below is still sent for
                // "1011".
                messageLogic.loadMessageListByType(null, this.msgType, childCode, unreadOrAll, 0)
            }

            if (TextUtils.equals("1011", this.msgType)) {
                requestStayTime()
            }
        }


    }

    /**
     * Shows a loaded list, or an empty-state tip, and restores the header icons to match the
     * current edit state.
     */
    private fun showMessageList(messageInfoList: List<MessageInfo>?) {
        // Guards against the view having been destroyed before the result arrived; only this first
        // step is guarded.
        if (view != null && view!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout) != null) {
            if (requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!.isRefreshing) {
                requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!.isRefreshing = false
            }
        }

        // A null or empty list shows a tip chosen by msgType, and for "1011" also by the filter
        // text. Other msgTypes get an empty tip. The normal header is restored.
        if (messageInfoList == null || messageInfoList.size == 0) {
            var errorTip = ""
            if (TextUtils.equals("1010", this.msgType)) {
                errorTip = "您当前无消息！"
            } else if (TextUtils.equals("1011", this.msgType)) {
                errorTip = if (TextUtils.equals("未读", requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.text)) {
                    "您当前无未读接种通知消息！"
                } else "您当前无接种通知消息！"

            } else if (TextUtils.equals("1012", this.msgType)) {
                errorTip = "您当前无成人通知消息！"
            } else if (TextUtils.equals("1110", this.msgType)) {
                errorTip = "您当前无公告消息！"
            }
            loadingView.visibility = View.VISIBLE
            showLoadError(errorTip)
            requireView()!!.findViewById<ImageView>(R.id.iv_edit_home)!!.visibility = View.VISIBLE
            requireView()!!.findViewById<RelativeLayout>(R.id.rl_msg_status_view)!!.visibility = View.VISIBLE
            requireView()!!.findViewById<ImageView>(R.id.iv_edit_cancel)!!.visibility = View.INVISIBLE
            return
        }

        // The adapter gets the list object it is given, which is normally the messageInfoList just
        // stored by handleStateMessage.
        messageAdapter!!.setMessages(messageInfoList)
        messageAdapter!!.notifyDataSetChanged()

        requireView()!!.findViewById<ImageView>(R.id.iv_edit_home)!!.visibility = View.VISIBLE
        requireView()!!.findViewById<RelativeLayout>(R.id.rl_msg_status_view)!!.visibility = View.VISIBLE
        requireView()!!.findViewById<ImageView>(R.id.iv_edit_cancel)!!.visibility = View.INVISIBLE

        // If the dispose bar is still visible (a reload arrived during edit mode), the edit header
        // is put back so the header matches the visible bar.
        if (requireView()!!.findViewById<View>(R.id.new_dispose_view)!!.isShown) {
            requireView()!!.findViewById<ImageView>(R.id.iv_edit_home)!!.visibility = View.INVISIBLE
            requireView()!!.findViewById<RelativeLayout>(R.id.rl_msg_status_view)!!.visibility = View.INVISIBLE
            requireView()!!.findViewById<ImageView>(R.id.iv_edit_cancel)!!.visibility = View.VISIBLE
        }

        hideLoadingView()
    }

    /**
     * Puts the filter text back to the label that getMessageList treats as unread-only, since it
     * is not "全部".
     */
    fun resetStatusText() {
        requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.text = "未读"
    }

    /**
     * Leaves edit mode by restoring the normal header, unticking select-all and clearing every
     * check and the selection. This is the single place that resets all of the edit state
     * together.
     */
    fun exitEditMode() {
        requireView()!!.findViewById<ImageView>(R.id.iv_edit_cancel)!!.visibility = View.INVISIBLE
        requireView()!!.findViewById<RelativeLayout>(R.id.rl_msg_status_view)!!.visibility = View.VISIBLE
        requireView()!!.findViewById<ImageView>(R.id.iv_edit_home)!!.visibility = View.VISIBLE
        requireView()!!.findViewById<RelativeLayout>(R.id.new_dispose_view)!!.visibility = View.GONE
        requireView()!!.findViewById<CheckBox>(R.id.new_dispose_check)!!.isChecked = false
        setDisposeStatus(false)
        messageAdapter!!.checkedStates.clear()
        selectedList.clear()
        mode = 0
    }

    /**
     * Ticks select-all only when every item in messageInfoList is checked, for example 3 checked
     * of 3 loaded.
     */
    private fun updateAllChecked(checkedCount: Int) {
        requireView()!!.findViewById<CheckBox>(R.id.new_dispose_check)!!.isChecked = checkedCount == messageInfoList.size
    }


    //全选
    private fun selectAll(selectAll: Boolean) {
        // Selecting all copies every loaded item, so a batch read or delete acts on the whole
        // list. The adapter is then told to check or uncheck every row.
        selectedList.clear()
        if (selectAll) {
            selectedList.addAll(messageInfoList)
        } else {
            selectedList.clear()
        }
        messageAdapter!!.setAllChecked(messageInfoList, selectAll)
    }

    //读取多选消息
    private fun readSelectedMessages() {

        // An empty selection only shows a hint that includes the title argument, and nothing is
        // sent.
        if (selectedList.size == 0) {
            showMessage("您还没有选择" + title)
            return
        }

        if (selectedList.size > 0) {
            // Joins the codes with a trailing comma and then cuts the last character, so codes "a"
            // and "b" become "a,b".
            val buffer = StringBuffer()
            for (messageInfo in selectedList) {
                buffer.append(messageInfo.message_code + ",")
            }
            val codeStr = buffer.toString()
            val codes = codeStr.substring(0, buffer.toString().length - 1)
            lastCodes = codes
            readMessage(codeStr.substring(0, buffer.toString().length - 1))
        }
    }


    /**
     * Applies a successful read to the local list: under the unread filter the read items
     * disappear, and otherwise their is_read becomes "1". It then leaves edit mode.
     */
    private fun readMessageSuccess() {
        if (selectedList.size != 0) {
            for (messageInfo in selectedList) {
                // Items are removed by equality with the selected objects, while marking matches
                // by message_code, so every entry sharing a code is marked.
                if (TextUtils.equals("未读", requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.text)) {
                    messageInfoList.remove(messageInfo)
                } else {
                    for (i in messageInfoList.indices) {
                        if (messageInfo.message_code == messageInfoList[i].message_code) {
                            messageInfoList[i].is_read = "1"
                        }
                    }
                }
            }

            // The selection is cleared before exitEditMode, which clears it again together with
            // the adapter checks.
            selectedList.clear()
            this.messageAdapter!!.setMessages(this.messageInfoList)
            this.exitEditMode()

            // When the last item is gone, the same empty-state tips as in showMessageList are
            // shown.
            if (this.messageInfoList.isEmpty()) {
                loadingView.visibility = View.VISIBLE
                if (TextUtils.equals("1010", msgType)) {
                    showLoadError("您当前无消息！")
                } else if (TextUtils.equals("1011", msgType)) {
                    showLoadError(if (TextUtils.equals("未读", requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.text)) "您当前无未读接种通知消息！" else "您当前无接种通知消息！")
                } else if (TextUtils.equals("1012", msgType)) {
                    showLoadError("您当前无成人通知消息！")
                } else if (TextUtils.equals("1110", msgType)) {
                    showLoadError("您当前无公告消息！")
                }
            }
        }
    }


    /**
     * In mode 0 this turns on the adapter's checkboxes without changing the header. In mode 1 it
     * needs a selection and then asks for confirmation.
     */
    private fun toggleEditMode() {
        if (messageInfoList.isNotEmpty()) {
            if (mode == 0) {
                messageAdapter!!.setEditMode(true)
                messageAdapter!!.notifyDataSetChanged()
                mode = 1 //改成删除模式
            } else if (mode == 1) {

                if (selectedList.size == 0) {
                    showMessage("您还没有选择" + title)
                    return
                }

                showDeleteDialog()
            }
        } else {
            showMessage("您还没有选择" + title)
        }
    }

    /**
     * Runs after the server confirms a delete. It removes the selected items from the local list
     * instead of reloading, leaves edit mode and shows the empty tip if nothing is left.
     */
    private fun deleteSuccess() {
        this.showMessage("删除成功")

        for (messageInfo in selectedList) {
            messageInfoList.remove(messageInfo)
        }
        selectedList.clear()
        this.messageAdapter!!.setMessages(this.messageInfoList)
        this.exitEditMode()

        if (this.messageInfoList.isEmpty()) {
            loadingView.visibility = View.VISIBLE
            if (TextUtils.equals("1010", msgType)) {
                showLoadError("您当前无消息！")
            } else if (TextUtils.equals("1011", msgType)) {
                showLoadError(if (TextUtils.equals("未读", requireView()!!.findViewById<CheckBox>(R.id.cb_msg_status)!!.text)) "您当前无未读接种通知消息！" else "您当前无接种通知消息！")
            } else if (TextUtils.equals("1012", msgType)) {
                showLoadError("您当前无成人通知消息！")
            } else if (TextUtils.equals("1110", msgType)) {
                showLoadError("您当前无公告消息！")
            }
        }
    }

    /**
     * Uses the server's no_read_count when an info object is given, and otherwise counts the
     * loaded items whose is_read is "0".
     */
    fun getMessageCountSuccess(msgListInfo: MessageInfo?) {
        var count = 0
        if (msgListInfo != null) {
            count = Integer.parseInt(msgListInfo!!.no_read_count)
        } else {
            for (messageInfo in messageInfoList) {
                if ("0" == messageInfo.is_read) ++count
            }
        }
    }


    /**
     * Switches the adapter's checkboxes on or off and keeps the fragment mode in step.
     * Pull-to-refresh is disabled during editing so a reload cannot replace the list while items
     * are checked.
     */
    private fun setDisposeStatus(dispose: Boolean) {
        messageAdapter!!.mode = 0
        messageAdapter!!.setEditMode(dispose)
        if (!dispose) {
            messageAdapter!!.checkedStates.clear()
            mode = 0
            requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!.isEnabled = true
        } else {
            requireView()!!.findViewById<RefreshListViewLayout>(R.id.new_swipe_layout)!!.isEnabled = false
            mode = 1
        }
        messageAdapter!!.notifyDataSetChanged()
    }

    /**
     * Builds a yes/no dialog on the phone-call layout by relabelling its text and buttons. It
     * returns early when there is no activity or when a delete dialog is already showing.
     */
    private fun showDeleteDialog() {

        if(activity == null)
            return
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            return
        }
        deleteDialog = CommonDialog(activity!!, R.style.adult_dialog)
        deleteDialog!!.setContentLayout(R.layout.dialog_make_phone_layout)

        val tvPhone = deleteDialog!!.findViewById<View>(R.id.tv_phone) as TextView
        val cancelTv = deleteDialog!!.findViewById<View>(R.id.tv_cancel) as TextView
        val callTv = deleteDialog!!.findViewById<View>(R.id.tv_call) as TextView
        tvPhone.text = "是否确认删除？"
        cancelTv.text = "否"
        callTv.text = "是"

        cancelTv.setOnClickListener { deleteDialog!!.dismiss() }

        // On confirm, joins the selected codes the same way as a batch read and shows a blocking
        // loading view. The dialog closes in every case.
        callTv.setOnClickListener {
            if (selectedList.size > 0) {
                val buffer = StringBuffer()
                val buffer_type = StringBuffer()
                for (messageInfo in selectedList) {
                    buffer.append(messageInfo.message_code + ",")
                    buffer_type.append(messageInfo.message_type + ",")
                }
                val codes = buffer.toString()
                val finalCodes = codes.substring(0, buffer.toString().length - 1)
                showLoading("正在删除数据", true)
                // "1010" sends an empty child code; "1011" and "1012" send the current one. Other
                // msgTypes send no request.
                if (TextUtils.equals("1010", msgType)) {
                    messageLogic?.deleteMessages(AppDroid.getInstance().userInfo.getName(), finalCodes, "", msgType)
                } else if (TextUtils.equals("1011", msgType)) {
                    messageLogic?.deleteMessages(AppDroid.getInstance().userInfo.getName(), finalCodes, childCode, msgType)
                } else if (TextUtils.equals("1012", msgType)) {
                    messageLogic?.deleteMessages(AppDroid.getInstance().userInfo.getName(), finalCodes, childCode, msgType)
                }
            }

            deleteDialog!!.dismiss()
        }

        deleteDialog!!.show()
    }


    /**
     * Non-cancelable prompt asking the user to enable notifications. It can only be closed through
     * its own two buttons.
     */
    private fun showOpenMsgDialog() {

        if(activity == null)
            return
        openMsgDialog = CommonDialog(activity!!, R.style.adult_dialog)
        openMsgDialog!!.setContentLayout(R.layout.dialog_open_msg_layout)

        val cancelTv = openMsgDialog!!.findViewById<View>(R.id.btn_cancel_open) as RelativeLayout
        val goOpenTv = openMsgDialog!!.findViewById<View>(R.id.new_msg_go_open) as TextView
        cancelTv.setOnClickListener { openMsgDialog!!.dismiss() }

        // Same routing as the new_msg_go_open branch of onClick, with the dialog dismissed
        // afterwards.
        goOpenTv.setOnClickListener {
            if (!NotificationUtils2.isNotificationEnabled(this.activity)) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                if (Build.VERSION.SDK_INT >= 9) {
                    //这种方案适用于 API 版本 9 以及以上的
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", activity!!.packageName, null)
                } else if (Build.VERSION.SDK_INT <= 8) {
                    // 这种方案适用于 API 版本 9 以下的
                    intent.action = Intent.ACTION_VIEW
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                    intent.putExtra("com.android.settings.ApplicationPkgName", activity!!.packageName)
                }
                startActivity(intent)
            } else {
                startActivity(Intent(activity, SettingsActivity::class.java))
            }

            openMsgDialog!!.dismiss()
        }

        openMsgDialog!!.setCancelable(false)
        openMsgDialog!!.show()
    }


    /**
     * Last stay duration received, in minutes.
     */
    private var stayMinutes: Long = 0L
    /**
     * At most one timer runs at a time: showTime cancels the previous one before starting a new
     * one, and onDestroy cancels it.
     */
    private var stayTimer: StayTimeCounter? = null



    /**
     * Hides the stay-time row for an empty value or a value of zero or less. Otherwise it sets a
     * 10dp top margin, shows the row and restarts the countdown.
     */
    private fun showTime(timeStay : String) {
        var borderSize = 10f

        if (StringUtils.isEmpty(timeStay) || Integer.parseInt(timeStay) <= 0){
            requireView()!!.findViewById<LinearLayout>(R.id.ll_stay_time)!!.visibility = View.GONE
        }else {
            var mRelativeLayoutParams  = requireView()!!.findViewById<LinearLayout>(R.id.ll_stay_time)!!.layoutParams
            var params :LinearLayout.LayoutParams  = mRelativeLayoutParams as LinearLayout.LayoutParams
            params.topMargin = DensityUtils.dp2px(activity, borderSize)
            requireView()!!.findViewById<LinearLayout>(R.id.ll_stay_time)!!.layoutParams = params

            requireView()!!.findViewById<LinearLayout>(R.id.ll_stay_time)!!.visibility = View.VISIBLE
            // For a stay of 30 minutes, the timer lasts 60*30*1000 + 5000 = 1,805,000 ms with a
            // tick every 60,000 ms.
            stayMinutes = Integer.parseInt(timeStay).toLong()
            stayTimer?.cancel()
            // 5 seconds of slack on top of the stay duration, ticking once a minute
            stayTimer = StayTimeCounter(60*stayMinutes*1000 + 5000, 60000)
            stayTimer!!.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops later ticks or the finish callback from touching the view after
        // the fragment is gone.
        stayTimer?.cancel()
    }

    /**
     * Inner class so the callbacks can reach the fragment's view. The null-safe view calls skip
     * the update when the fragment has no view.
     */
    inner class StayTimeCounter( millisInFuture :Long,  countDownInterval:Long): CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Hides the row when the countdown ends.
         */
        override fun onFinish() {
            view?.findViewById<LinearLayout>(R.id.ll_stay_time)?.visibility = View.GONE
        }

        /**
         * Integer division rounds down: 1,805,000 ms left shows 30 minutes, and 59,000 ms left
         * shows 0.
         */
        override fun onTick(millisUntilFinished:Long) {
            var minutes =  millisUntilFinished / 60/1000
            view?.findViewById<TextView>(R.id.new_staytime_message_text)?.text = Html.fromHtml("留观倒计时<b>" + minutes + "</b>分钟")
        }
    }

    /**
     * Holds the log tag constant.
     */
    companion object {

        const val TAG = "InoculationMessageFragment"
    }

}
