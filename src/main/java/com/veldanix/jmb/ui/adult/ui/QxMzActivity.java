/*
 * Lists vaccination stations near the user for one area and passes a picked station on to the next
 * screen. onCreate reads the intent extras and then starts a location request. Each location
 * result is turned into JSON and sent with the area, bact and product filters to the station
 * query, and the handler fills the adapter from the returned list. Picking a station stores it in
 * stationInfoMap under a "row,column" key and sends that key as the tag of a second query. That
 * reply leads either to the appointment-time screen or, through openVaccineList, to the vaccine
 * list. Both next screens are opened with this activity's own intent, so every incoming extra goes
 * along with them.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.adult.model.StationAreaInfo;
import com.veldanix.jmb.logic.inoculationpoint.logic.LocationManager2;
import com.veldanix.jmb.logic.location.LocationInfo;
import com.veldanix.jmb.logic.location.LocationResultListener;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.StationAreaAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the location listener and as the station-select listener for its own adapter; the
 * onItemClick and locationError callbacks are empty.
 */
public class QxMzActivity extends AdultBaseActivity implements AdapterView.OnItemClickListener, LocationResultListener, StationAreaAdapter.OnStationSelectListener {
    public static final String TAG = "QxMzActivity";

    private ListView listView;
    private StationAreaAdapter adapter;
    private LinearLayout emptyView;
    private TextView emptyText;

    /**
     * Station code of the latest selection, forwarded as station_code to the appointment-time
     * screen.
     */
    private String stationCode;
    public String priceId;

    public String vaccineCode;
    public String childCode;
    private String fromWhere;
    private String productNo;
    private String factoryNo;
    private String xgType;

    //选择的表格位置
    private int selectedColumn;

    public String bactId;
    public String stationAreaCode;
    /**
     * Counts location requests since creation or since the last loading_view click; in this class
     * it is only incremented and reset.
     */
    private int loadCount = 0;

    /**
     * Selected stations keyed by "row,column"; openVaccineList reads the station code back with
     * the same key, and an entry is replaced only when that cell is picked again.
     */
    private Map<String,StationAreaInfo> stationInfoMap = new HashMap<>();

    private void initViews() {
        listView = findViewById(R.id.lv_adult_vaccine_list);
        emptyView = findViewById(R.id.ll_empty_view);
        emptyText = findViewById(R.id.empty_tv);
    }

    private void initData() {
        initTitleBar(true, getIntent().getStringExtra("title"), false);
        fromWhere = getIntent().getStringExtra("fromWhere");
        productNo = getIntent().getStringExtra("productNo");
        factoryNo = getIntent().getStringExtra("factoryNo");
        childCode=getIntent().getStringExtra("child_code");
        vaccineCode = getIntent().getStringExtra("vaccineCode");
        priceId = getIntent().getStringExtra("priceId");
        bactId = getIntent().getStringExtra("bact_id");
        stationAreaCode = getIntent().getStringExtra("station_area_code");
        xgType = getIntent().getStringExtra("xgType");

        // The product and factory numbers sent to the station query depend only on xgType: "1"
        // gives "-1" for both, and any other value, null included, gives empty strings, replacing
        // whatever the intent carried.
        if (TextUtils.equals("1",xgType)){
            productNo="-1";
            factoryNo="-1";
        }else{
            productNo="";
            factoryNo="";
        }

        adapter = new StationAreaAdapter(this, xgType);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        // Station data is requested only once a location result arrives, so loading starts here.
        startLocation();

    }

    private void startLocation() {
        ++loadCount;
        LocationManager2.getInstance().requestLocation(false, this, null);
    }

    private void initListener() {
        adapter.setOnStationSelectListener(this);
    }

    public AdultLogic logic;

    @Override
    protected void initLogic() {
        logic = new AdultLogic();
        logic.register(getHandler(), getLifecycle());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLocationResult(final LocationInfo info) {
        queryStations(info);
    }

    private void queryStations(LocationInfo info) {
        // A null location starts another request right away, so the query waits until a fix
        // arrives.
        if (info == null) {
            startLocation();
            return;
        }
        Gson gson = new Gson();
        // The whole LocationInfo goes to the query as a Gson JSON string rather than as separate
        // coordinates.
        String loactionInfo = gson.toJson(info);
        logic.queryStationAddressPage(stationAreaCode, bactId, productNo, factoryNo, 0, getIntent().getStringExtra("child_code"), loactionInfo);
    }

    @Override
    public void locationError(ErrorTypes errorType) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_list_layout);
        initViews();
        initData();
        initListener();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.loading_view) {
            // Retry from the loading view resets the counter and restarts the whole chain from the
            // location step.
            loadCount = 0;
            startLocation();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 2233:
                showLoadError(msg.obj != null ? msg.obj.toString() : "获取数据失败");
                break;
            case 2232:
                hideLoading();
                // The success reply's data is cast to a station list; a transparent divider with a
                // fixed height turns the dividers into plain spacing between rows.
                AdultModelBaseInfo info = (AdultModelBaseInfo) msg.obj;
                List<StationAreaInfo> stations = (List<StationAreaInfo>) info.getData();
                listView.setDivider(new ColorDrawable(0));
                listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.qx_divider_height));
                adapter.setData(stations, 0);
                break;
            case 2531:
                showToast(msg.obj != null ? msg.obj.toString() : "获取数据失败，请重试");
                break;
            case 2256:

                // The tag is the key that openVaccineList splits into row and column; a missing or
                // empty tag does nothing.
                String priceId = null;
                if (msg.obj != null) {
                    priceId = ((LogicResult) msg.obj).getTag();
                }
                if (!TextUtils.isEmpty(priceId)) {

                    // In the fromXg flow the appointment-time screen gets the stored priceId
                    // field, not the row,column tag read above.
                    if (TextUtils.equals("fromXg",fromWhere)){
                        Intent intent = getIntent();
                        intent.setClass(this, AdultAppointTimeActivity.class);
                        intent.putExtra("priceId", this.priceId);
                        intent.putExtra("vaccine_code", vaccineCode);
                        intent.putExtra("station_code", stationCode);
                        startActivity(intent);
                    }else{
                        openVaccineList(priceId);
                    }


                }

                break;
            case 2257:
                showToast(msg.obj != null && !TextUtils.isEmpty(((LogicResult)msg.obj).getMessage()) ? ((LogicResult)msg.obj).getMessage() : "检查失败");
                break;
            case 2530:
                // A non-null reply opens the appointment-time screen with the same extras as the
                // fromXg branch.
                if (msg.obj != null) {
                    AdultModelObjectBaseInfo logicResult = (AdultModelObjectBaseInfo) msg.obj;
                    CheckUserHasXGInfo info1 = (CheckUserHasXGInfo) logicResult.getData();
                    Intent intent = getIntent();
                    intent.setClass(this, AdultAppointTimeActivity.class);
                    intent.putExtra("priceId", this.priceId);
                    intent.putExtra("vaccine_code", vaccineCode);
                    intent.putExtra("station_code", stationCode);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Opens the vaccine list only for a tag in row 0 whose column matches the last selection. For
     * example, with selectedColumn 2, "0,2" opens the list and "1,2" or "0,1" return without doing
     * anything.
     */
    public void openVaccineList(String priceId){

        int row = Integer.parseInt(priceId.split(",")[0]);
        int column = Integer.parseInt(priceId.split(",")[1]);

        if (row!=0){
            return;
        }

        if (selectedColumn!=column){
            return;
        }


        // Reusing this activity's intent carries bact_id and the other incoming extras on to
        // SelectVaccineListActivity, which reads bact_id from it.
        Intent intent = getIntent();
        intent.setClass(this, SelectVaccineListActivity.class);
        intent.putExtra("station_code", stationInfoMap.get(priceId).getStation_code());
        intent.putExtra("child_code", getIntent().getStringExtra("child_code"));
        startActivity(intent);
    }

    @Override
    public void onStationSelected(StationAreaInfo info,int row,int column) {
        // The selected station's priceId replaces any earlier one; the current value is kept
        // only when the station has none.
        if (!TextUtils.isEmpty(info.getPriceId())) {
            priceId=info.getPriceId();
        }
        stationCode = info.getStation_code();
        showProgressDialog("正在检查信息");
        // The station is stored before the query is sent, so the reply's tag can find it in the
        // map.
        stationInfoMap.put(row+","+column,info);

        selectedColumn=column;
        // The same row,column string that keys the map is passed as the query tag and comes back
        // to onHandleMessage.
        logic.queryStationChildren(getIntent().getStringExtra("child_code"), info.getStation_code(),row+","+column);
    }
}
