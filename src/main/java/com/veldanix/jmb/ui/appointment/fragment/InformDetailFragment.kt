package com.veldanix.jmb.ui.appointment.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.veldanix.jmb.AppDroid
import com.veldanix.jmb.R
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment
import com.veldanix.jmb.framework.ui.widget.CommonDialog
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao
import com.veldanix.jmb.logic.specific.model.ParamsInfo
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic
import com.veldanix.jmb.logic.vaccine.model.InformInfo
import com.veldanix.jmb.ui.appointment.HandWriteActivity
import com.veldanix.jmb.kotlin.appointment.InformDetailsActivity
import com.veldanix.jmb.ui.appointment.specific.CheckAppointmentInfoActivity
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity
import com.veldanix.jmb.ui.main.MainPageUIActivity
import com.veldanix.jmb.utils.Base64Utils
import com.veldanix.jmb.utils.inject.AnalyticsTracker

class InformDetailFragment : NetHandlerFragment() {

    private lateinit var paramsInfo: ParamsInfo

    private lateinit var vaccineInfo: InformInfo

    private lateinit var detailsActivity: InformDetailsActivity

    private lateinit var vaccineLogic: VaccineLogic

    private var signFlag: String = ""

    private var rbCanCheck = false

    private var hasSigned = false

    private var timer: CountDownTimer? = null

    private var currentIndex = 0

    private var isCheck: String? = null

    companion object {
        const val TAG = "InformDetailFragment"

        const val REQUEST_CODE_HAND_WRITE = 1000
        const val REQUEST_CODE_RZ = 1001

        const val INFORM_INDEX = "page_index"
        const val CURRENT_VACCINE_INFO = "current_vaccineInfo"

        fun newInstance(
            paramsInfo: ParamsInfo,
            index: Int,
            vaccineInfo: InformInfo
        ): InformDetailFragment {
            val fragment = InformDetailFragment()
            val params = Bundle()
            params.putSerializable("paramsInfo", paramsInfo)
            params.putInt(INFORM_INDEX, index)
            params.putSerializable(CURRENT_VACCINE_INFO, vaccineInfo)
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fragment must be hosted by InformDetailsActivity, otherwise the cast throws.
        detailsActivity = activity as InformDetailsActivity
        arguments?.let {
            paramsInfo = it.getSerializable("paramsInfo") as ParamsInfo
            currentIndex = it.getInt(INFORM_INDEX, 0)
            vaccineInfo = it.getSerializable(CURRENT_VACCINE_INFO) as InformInfo
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_activity_inform_detail_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        vaccineLogic = VaccineLogic()
        vaccineLogic.attach(handler, lifecycle)
        initViewsAndData()
        registerListener()
    }

    override fun initViewsAndData() {
        val webSettings: WebSettings = requireView().findViewById<WebView>(R.id.inform_web_view)!!.settings
        //JS支持
        webSettings.javaScriptEnabled = true
        //支持缩放
        webSettings.setSupportZoom(true)
        //隐藏缩放控件
        webSettings.builtInZoomControls = false

        // The reconsider option is hidden but keeps its space when onLineCheck is "1".
        requireView()
            .findViewById<RadioButton>(R.id.rb_reconsider)!!.visibility =
            if ("1" == vaccineInfo.onLineCheck) View.INVISIBLE else View.VISIBLE
    }

    override fun requestData() {
        if (TextUtils.isEmpty(vaccineInfo.vaccineRemind)) {
            rbCanCheck = false
            requireView().findViewById<Button>(R.id.btn_next)!!.isEnabled = true
            requireView().findViewById<Button>(R.id.btn_next)!!.setTextColor(Color.WHITE)
            requireView()
                .findViewById<Button>(R.id.btn_next)!!.text = getString(R.string.next)
            requireView().findViewById<RadioGroup>(R.id.rg_view)!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_signed_flag)!!.visibility = View.GONE
            requireView().findViewById<WebView>(R.id.inform_web_view)!!.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_none_inform_consent)!!.visibility = View.VISIBLE
            val emptyTxt = String.format(
                getString(R.string.no_electronic_informed_notice_tip),
                vaccineInfo.vaccineName
            )
            requireView().findViewById<TextView>(R.id.tv_inform_empty)!!.text = emptyTxt
        }
        // The next button is enabled here only when there is no notice text, so a notice with text
        // always goes through the forced reading countdown.
        if (!requireView().findViewById<Button>(R.id.btn_next)!!.isEnabled) {
            showRadioGroupAndBtn()
        }
        // While rbCanCheck is false the choices stay disabled with the white icon, even after the
        // countdown re-enables them, so a completed signature or authentication locks the choice.
        if (!rbCanCheck) {
            var drawable = AppCompatResources.getDrawable(detailsActivity, R.drawable.white_check)!!
            drawable.setBounds(0, 0, 64, 64)
            requireView().findViewById<RadioButton>(R.id.rb_not_accept)!!
                .setCompoundDrawables(drawable, null, null, null)
            requireView().findViewById<RadioButton>(R.id.rb_reconsider)!!
                .setCompoundDrawables(drawable, null, null, null)

            requireView().findViewById<RadioButton>(R.id.rb_accept)!!.isEnabled = false
            requireView().findViewById<RadioButton>(R.id.rb_not_accept)!!.isEnabled = false
            requireView().findViewById<RadioButton>(R.id.rb_reconsider)!!.isEnabled = false
        }
    }

    private fun registerListener() {
        requireView().findViewById<Button>(R.id.btn_next)!!.setOnClickListener(this)
        requireView().findViewById<RadioGroup>(R.id.rg_view)!!.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            requireView().findViewById<Button>(R.id.btn_next)!!.isEnabled = true
            requireView().findViewById<Button>(R.id.btn_next)!!.setTextColor(Color.WHITE)
            // Accepting counts as processed only when neither authentication nor signing is still
            // pending; not accepting is never processed, and reconsidering always is.
            if (checkedId == R.id.rb_accept) {
                // This assumes the accept button is the first child of the group.
                val rb = group.getChildAt(0) as RadioButton
                if (!rb.isChecked) {
                    return@setOnCheckedChangeListener
                }
                signFlag = "0"
                // needCheck and needSign read isCheck and hasSigned as they stand now, so the
                // processed state reflects authentication loaded in onResume and any signature
                // already returned.
                if (needCheck() || needSign()) {
                    setProcessedStatus(false)
                } else {
                    setProcessedStatus(true)
                }
            } else if (checkedId == R.id.rb_not_accept) {
                signFlag = "1"
                setProcessedStatus(false)
            } else if (checkedId == R.id.rb_reconsider) {
                signFlag = "2"
                setProcessedStatus(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val localBinderList = BinderInfoDao.getInstance().queryBinder(
            AppDroid.getInstance().userInfo,
            paramsInfo.personCode
        )
        // The binder stored for this child comes first; the selected binder is only a fallback
        // when nothing is stored locally.
        isCheck = localBinderList?.isCheck
            ?: AppDroid.getInstance().loadSelectedBinder()?.isCheck
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_next) {
            // 下一步按钮
            AnalyticsTracker.getInstance().onEvent(hostActivity, "1_06")
            // With no notice text there is nothing to accept or refuse, so the item is marked
            // processed before routing.
            if (TextUtils.isEmpty(vaccineInfo.vaccineRemind)) {
                setProcessedStatus(true)
            }
            // When the activity allows booking, the current signFlag is submitted and the flow
            // moves to booking, whatever option was chosen.
            if (detailsActivity.canCheckAppointment()) {//开通预约
                approveVaccineRemind()
                CheckAppointmentInfoActivity.start(detailsActivity, paramsInfo)
            } else if (signFlag == "1") {//拒绝免疫规划疫苗
                approveVaccineRemind()
                val intent = Intent()
                intent.setClass(hostActivity, MainPageUIActivity::class.java)
                // CLEAR_TOP brings back an existing main page and drops the activities above it,
                // ending the notice flow after a refusal.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else if (signFlag == "2") {//重新考虑
                directToNextItem()
            } else if (signFlag == "0") {//接受免疫规划疫苗
                // Authentication comes before signing; if both are needed, the dialog leads to
                // signing after authentication.
                if (needCheck()) {
                    showPointAuthenticateDialog()
                } else if (needSign()) {
                    val intent = Intent(hostActivity, HandWriteActivity::class.java)
                    intent.putExtra("child_code", paramsInfo.personCode)
                    intent.putExtra("station_code", paramsInfo.stationCode)
                    intent.putExtra("vaccine_code", vaccineInfo.vaccineCode)
                    startActivityForResult(intent, REQUEST_CODE_HAND_WRITE)
                } else {
                    directToNextItem()
                }
            } else {
                directToNextItem()
            }
        }
    }

    private fun needCheck(): Boolean {
        // Authentication is needed only for this appointment type when isCheck is known and is not
        // one of "2", "0" or "-1". An empty or null isCheck never asks.
        return paramsInfo.isJzYy
                && !TextUtils.isEmpty(isCheck)
                && "2" != isCheck
                && "0" != isCheck
                && "-1" != isCheck
    }

    private fun needSign(): Boolean {
        // A signature is needed once per fragment: after a matching signature comes back,
        // hasSigned stops further requests.
        if (paramsInfo.isJzYy) {
            if (TextUtils.equals("1", vaccineInfo.isSignName)) {
                return if (!hasSigned) {
                    return true
                } else {
                    false
                }
            }
        }
        return false
    }

    private fun approveVaccineRemind() {
        vaccineLogic.signVaccineNotice(
            paramsInfo.personCode, paramsInfo.stationCode,
            vaccineInfo.vaccineCode, vaccineInfo.noticeId, signFlag
        )
    }

    // 直接进入下一个接种项目
    private fun directToNextItem() {
        // The chosen flag is submitted before moving on; with no choice made signFlag is empty and
        // that empty flag is what gets sent.
        approveVaccineRemind()
        setProcessedStatus(true)
        // The activity receives the next page index; the last page gets an index one past the end.
        detailsActivity.switchToPage(currentIndex + 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing, so the previous state and choices are kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_HAND_WRITE) {
                if (data != null) {
                    val code = data.getStringExtra("vaccine_code")
                    // The result counts only if it returns this fragment's vaccine code, so a
                    // result meant for a different vaccine marks this one unsigned and
                    // unprocessed.
                    if (!TextUtils.isEmpty(code) && vaccineInfo.vaccineCode == code) {    // 签名成功
                        rbCanCheck = false
                        hasSigned = true
                        setProcessedStatus(true)
                        requireView().findViewById<ImageView>(R.id.img_signed_flag)!!.visibility = View.VISIBLE
                    } else {
                        rbCanCheck = true
                        hasSigned = false
                        setProcessedStatus(false)
                        requireView().findViewById<ImageView>(R.id.img_signed_flag)!!.visibility = View.GONE
                    }
                }
            } else if (requestCode == REQUEST_CODE_RZ) {
                data?.let {
                    val vaccineCode = it.getStringExtra("vaccine_code")
                    // The signed flag is hidden on this path because authentication alone does not
                    // produce a signature.
                    requireView().findViewById<ImageView>(R.id.img_signed_flag)!!.visibility = View.GONE
                    if (!TextUtils.isEmpty(vaccineCode) && vaccineInfo.vaccineCode == vaccineCode) {
                        rbCanCheck = false
                        setProcessedStatus(true)
                    } else {
                        rbCanCheck = true
                        setProcessedStatus(false)
                    }
                }
            }
            // This redraws the page so the radio buttons reflect the new rbCanCheck value.
            requestData()
        }
    }

    private fun setProcessedStatus(isProcessed: Boolean) {
        vaccineInfo.isHasProcessed = isProcessed
    }

    private fun showPointAuthenticateDialog() {
        val dialog = CommonDialog(detailsActivity, R.style.adult_dialog)
        dialog.initLayout(R.layout.dialog_authenticate)
        val content = dialog.findViewById<View>(R.id.mid_text) as TextView
        val ok = dialog.findViewById<View>(R.id.tv_ok) as TextView
        val refuse = dialog.findViewById<View>(R.id.tv_refuse) as TextView
        content.text = getString(R.string.informed_authenticate_tip)
        ok.setOnClickListener { v: View? ->
            dialog.dismiss()
            val intent = Intent()
            intent.setClass(detailsActivity, ChildrenAuthenticateActivity::class.java)
            intent.putExtra("personCode", paramsInfo.personCode)
            intent.putExtra("station_code", paramsInfo.stationCode)
            intent.putExtra("is_sign_name", vaccineInfo.isSignName)
            intent.putExtra("vaccine_code", vaccineInfo.vaccineCode)
            intent.putExtra("TAG", TAG)
            // Both request codes open the authentication screen; the code only decides which
            // branch of onActivityResult handles the returned vaccine code.
            if (needSign()) { //需要认证后签名
                startActivityForResult(intent, REQUEST_CODE_HAND_WRITE)
            } else { //无需签名
                startActivityForResult(intent, REQUEST_CODE_RZ)
            }
        }
        refuse.setOnClickListener { v: View? -> dialog.dismiss() }
        dialog.show()
    }

    private fun showRadioGroupAndBtn() {
        setRadioGroupAndBtnStatus(false)
        if (TextUtils.isEmpty(vaccineInfo.readTime)) {
            vaccineInfo.readTime = "0"
        }
        // readTime is in seconds; 200 ms is added so the last tick still shows before onFinish.
        // Example: readTime "5" gives 5200 ms, ticks show 5, 4, 3, 2, 1. A non-numeric readTime
        // throws NumberFormatException here.
        val countDownTime = vaccineInfo.readTime.toInt() * 1000 + 200
        // The timer is created once per fragment; later calls only reload the web view, so the
        // countdown is not restarted after returning from signing or authentication.
        if (timer == null) {
            // The callbacks use the nullable view because they may fire after the view is
            // destroyed; the timer is only cancelled in onDetach.
            timer = object : CountDownTimer(countDownTime.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    view?.findViewById<Button>(R.id.btn_next)?.text = String.format(
                        getString(R.string.read_countdown),
                        (millisUntilFinished / 1000)
                    )
                }

                override fun onFinish() {
                    setRadioGroupAndBtnStatus(true)
                }
            }
            timer!!.start()
        }

        val infoWebView = requireView().findViewById<WebView>(R.id.inform_web_view)!!
        // The HTML is Base64-encoded and loaded with the "base64" encoding, so characters such as
        // '#' or '%' in the notice do not break the data URL.
        infoWebView.loadData(
            Base64Utils.encodeBase64(
                vaccineInfo.vaccineRemind
            ), "text/html; charset=UTF-8", "base64"
        )
    }

    // 禁用radiogroup子项
    private fun disableRadioGroup(radioGroup: RadioGroup) {
        for (index in 0 until radioGroup.childCount) {
            radioGroup.getChildAt(index).isEnabled = false
        }
    }

    // 启用radiogroup子项
    private fun enableRadioGroup(radioGroup: RadioGroup) {
        for (index in 0 until radioGroup.childCount) {
            radioGroup.getChildAt(index).isEnabled = true
        }
    }

    private fun setRadioGroupAndBtnStatus(isEnable: Boolean) {
        if (isEnable) {
            var orangeDrawable =
                AppCompatResources.getDrawable(detailsActivity, R.drawable.radio_orangebutton_selector)
            orangeDrawable?.setBounds(0, 0, 64, 64)
            view?.findViewById<RadioButton>(R.id.rb_accept)?.setCompoundDrawables(orangeDrawable, null, null, null)

            orangeDrawable =
                AppCompatResources.getDrawable(detailsActivity, R.drawable.radio_orangebutton_selector)
            orangeDrawable?.setBounds(0, 0, 64, 64)
            view?.findViewById<RadioButton>(R.id.rb_not_accept)?.setCompoundDrawables(orangeDrawable, null, null, null)

            orangeDrawable =
                AppCompatResources.getDrawable(detailsActivity, R.drawable.radio_orangebutton_selector)
            orangeDrawable?.setBounds(0, 0, 64, 64)
            view?.findViewById<RadioButton>(R.id.rb_reconsider)?.setCompoundDrawables(orangeDrawable, null, null, null)

            view?.findViewById<RadioGroup>(R.id.rg_view)?.run {
                enableRadioGroup(this)
            }

            view?.findViewById<Button>(R.id.btn_next)?.text = getString(R.string.next)
        } else {
            view?.findViewById<Button>(R.id.btn_next)?.run {
                text = ""
                isEnabled = false
                // Grey text marks the disabled state while the countdown text has not been set
                // yet.
                setTextColor(Color.parseColor("#B2B2B2"))
            }
            var whiteDrawable = AppCompatResources.getDrawable(detailsActivity, R.drawable.white_check)!!
            whiteDrawable.setBounds(0, 0, 64, 64)
            view?.findViewById<RadioButton>(R.id.rb_accept)?.setCompoundDrawables(whiteDrawable, null, null, null)
            view?.findViewById<RadioButton>(R.id.rb_not_accept)?.setCompoundDrawables(whiteDrawable, null, null, null)
            view?.findViewById<RadioButton>(R.id.rb_reconsider)?.setCompoundDrawables(whiteDrawable, null, null, null)
            view?.findViewById<RadioGroup>(R.id.rg_view)?.run {
                disableRadioGroup(this)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadDataIfReady(true)
        // When a page is swiped away before its countdown ends, its choices are locked again;
        // pages already unlocked keep their state.
        if (!isVisibleToUser && activityCreated) {
            if (!requireView().findViewById<Button>(R.id.btn_next)!!.isEnabled) {
                setRadioGroupAndBtnStatus(false)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        timer?.cancel()
    }
}
