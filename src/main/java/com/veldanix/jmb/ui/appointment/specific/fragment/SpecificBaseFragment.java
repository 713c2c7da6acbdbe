/*
 * Provides the shared base for the appointment detail fragments. It reads a show type and a
 * ParamsInfo from the fragment arguments, turns the show type into editable and selectable checks,
 * and opens the inoculation point detail and appointment time screens. Arguments are read in
 * onActivityCreated before the superclass runs, so the refreshContent call made through initView
 * already sees them; initViews runs last. Subclasses supply the layout through getLayoutId, extra
 * arguments through readArguments and their rendering through refreshContent. They report user
 * actions to the host through the optional OnSpecificActionListener.
 */
package com.veldanix.jmb.ui.appointment.specific.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.appointment.model.AppointmentVaccineInfo;
import com.veldanix.jmb.logic.appointment.model.VaccineCountInfo;
import com.veldanix.jmb.logic.specific.model.AppointmentTimeInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.AppointTimeActivity;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;

import java.util.List;

public abstract class SpecificBaseFragment extends NetHandlerFragment implements View.OnClickListener {

    /**
     * Argument key for the show type string, one of the SHOW_TYPE constants below; subclass
     * factories such as VaccineInfoFragment.newInstance store it under this same key.
     */
    public static final String KEY_SHOW_TYPE = "showType";

    public static final String SHOW_TYPE_1 = "1";  //可选且可编辑
    public static final String SHOW_TYPE_2 = "2";  //可编辑
    public static final String SHOW_TYPE_3 = "3";  //可选
    public static final String SHOW_TYPE_4 = "4";
    public static final String SHOW_TYPE_5 = "5";  //可编辑
    public static final String SHOW_TYPE_6 = "6";  //纯展示

    /**
     * Request code passed by openAppointTime, so the appointment time result can be told apart in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_APPOINT_TIME = 1;

    public static final int TYPE_CODE = 2;
    protected ParamsInfo paramsInfo;
    protected String showType;
    protected OnSpecificActionListener listener;

    /**
     * Callbacks to the hosting screen. Every method has an empty default body, so a host overrides
     * only the events it needs and the others are silently dropped.
     */
    public interface OnSpecificActionListener {
        default void onPayResult(boolean isSuccess) {

        }

        default void onPriceChanged(String price) {

        }

        default void onVaccineCountChanged(VaccineCountInfo countInfo) {

        }

        default void onParamsChanged(String stationCode, String stationName, String needSign, String factoryNo) {

        }

        default void onTimeSelected(AppointmentTimeInfo timeInfo) {

        }

        default void onVaccinesChanged(List<AppointmentVaccineInfo> vaccines) {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host for intents and inflation; the cast requires the fragment to be attached
        // to an Activity and throws ClassCastException otherwise.
        activity = (Activity) context;
    }

    /**
     * NetHandlerFragment calls initView from onActivityCreated; here the subclasses bind their
     * views in refreshContent.
     */
    @Override
    public void initView() {
        refreshContent();
    }

    /**
     * The default does nothing. Subclasses rebuild their views here from the current fields, and
     * it can run again later, for example from bindData.
     */
    public void refreshContent() {

    }

    @Override
    public void onEmptyState() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Arguments are read before super.onActivityCreated, which calls initView and so
        // refreshContent. The first render therefore already has showType, paramsInfo and the
        // subclass fields; without arguments these stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            showType = arguments.getString(KEY_SHOW_TYPE);
            paramsInfo = (ParamsInfo) arguments.getSerializable("paramsInfo");
            readArguments(arguments);
        }
        super.onActivityCreated(savedInstanceState);

        // initViews runs only after the superclass has finished, that is after the first
        // refreshContent.
        initViews();
    }

    protected boolean isTypeEditable() {
        // True for show types 1, 2 and 5; TextUtils.equals makes a null showType match none of
        // them.
        return TextUtils.equals(showType, SHOW_TYPE_1) || TextUtils.equals(showType, SHOW_TYPE_2) || TextUtils.equals(showType, SHOW_TYPE_5);
    }

    protected boolean isTypeSelectable() {
        // True for show types 1 and 3 only, so types 4 and 6 are neither editable nor selectable.
        return TextUtils.equals(showType, SHOW_TYPE_1) || TextUtils.equals(showType, SHOW_TYPE_3);
    }

    protected boolean isTypeOne() {
        return TextUtils.equals(showType, SHOW_TYPE_1);
    }

    protected boolean isTypeThree() {
        return TextUtils.equals(showType, SHOW_TYPE_3);
    }

    protected boolean isTypeFiveOrSix() {
        return TextUtils.equals(showType, SHOW_TYPE_5) || TextUtils.equals(showType, SHOW_TYPE_6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView(inflater, container, getLayoutId(), this);
    }

    /**
     * Hook for subclass-specific arguments. It is package-private, so only subclasses in this
     * package can override it, and it is called only when an arguments bundle exists.
     */
    void readArguments(Bundle arguments) {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public void openInoculationPointDetail() {
        Intent intent = new Intent(activity, InoculationPointDetialActivity.class);
        // Needs paramsInfo from the arguments; if no paramsInfo was passed, this call throws
        // NullPointerException.
        intent.putExtra("stationCode", paramsInfo.getStationCode());
        intent.putExtra("currentStatus", "3");
        startActivity(intent);
    }

    public void openAppointTime() {
        Intent intent = new Intent();
        intent.setClass(activity, AppointTimeActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        // The chosen time comes back through onActivityResult with REQUEST_CODE_APPOINT_TIME;
        // paramsInfo travels whole as a Serializable extra.
        startActivityForResult(intent, REQUEST_CODE_APPOINT_TIME);
    }

    public void setListener(OnSpecificActionListener listener) {
        this.listener = listener;
    }

    public void bindData(String showType, List<AppointmentVaccineInfo> vaccineList) {
        // The base only records the new show type and ignores the list; subclasses override this
        // to keep the list and redraw.
        this.showType = showType;
    }
}
