/*
 * Builds and shows four pickers (gender, job, date and province/city location) from one shared
 * context, and reports each confirmed choice by posting a PickerEvent on the default EventBus with
 * a type code from 1 to 4. Each show method builds a new picker over a custom layout and wires its
 * OK and cancel buttons in the layout-bind callback. Scrolls are recorded in a selection field and
 * in the shared userSelected flag, which the OK button reads to choose between the first entry (or
 * today's date) and the scrolled value. Location data is loaded once per instance: the constructor
 * posts a message to the handler, which starts a background thread that parses province.json into
 * parallel province and city lists and then posts a loaded message that unlocks
 * showLocationPicker.
 */
package com.veldanix.customerdatepickerviewlibrary.pickers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veldanix.customerdatepickerviewlibrary.R;
import com.veldanix.customerdatepickerviewlibrary.event.PickerEvent;
import com.veldanix.customerdatepickerviewlibrary.pickerview.builder.OptionsPickerBuilder;
import com.veldanix.customerdatepickerviewlibrary.pickerview.builder.TimePickerBuilder;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnDateSelectListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnItemSelectedListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnLayoutBindListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnOptionsSelectListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.listener.OnTimeSelectListener;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.OptionsPickerView;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class PickerManager {

    /**
     * Static, so every instance shares one context and each new manager overwrites it; pickers,
     * toasts and asset reading all use it.
     */
    private static Context appContext;

    private OptionsPickerView locationPicker;

    private OptionsPickerView jobPicker;
    ImageView genderImage;
    TextView dateText;

    /**
     * Public and mutable; the job picker reads it when it is shown, so entries added before
     * showJobPicker appear in the wheel.
     */
    public List<String> jobs = new ArrayList<>();
    /**
     * Index 0 is the value sent when the wheel is not scrolled.
     */
    public List<String> genders = new ArrayList<>();

    private OptionsPickerView genderPicker;

    private TimePickerView datePicker;

    /**
     * Each selection field holds the last scrolled value and is read by an OK handler only when
     * userSelected is true.
     */
    private String jobSelection;
    private String locationSelection;
    private String dateSelection;
    private String genderSelection;


    /**
     * Type codes carried in each PickerEvent so a subscriber can tell which picker posted it: 1
     * gender, 2 job, 3 location, 4 date.
     */
    private final int genderType = 1;
    private final int jobType = 2;
    private final int locationType = 3;
    /**
     * Message.what codes for the handler; they share values with the type codes but are only used
     * as message ids.
     */
    private final static int MSG_LOAD_DATA = 1;
    private final static int MSG_DATA_LOADED = 2;
    private final static int MSG_PARSE_FAILED = 3;
    private final int dateType = 4;

    /**
     * Set on the handler's thread when MSG_DATA_LOADED arrives and checked by showLocationPicker
     * before it builds the location wheel.
     */
    private boolean dataLoaded;
    /**
     * Non-null once loading has started, so a repeated MSG_LOAD_DATA does not start a second
     * parse.
     */
    private Thread loadThread;
    private List<Province> provinces = new ArrayList<>();
    /**
     * Parallel to provinces: cities.get(i) holds the city names of provinces.get(i), the shape
     * setPicker needs for a two-level wheel.
     */
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();

    /**
     * Shared by all four pickers and reset by each show method, so it reflects scrolls in the
     * picker shown most recently.
     */
    boolean userSelected = false;
    /**
     * Instance field initialisers run before this body, so handler is already set when
     * MSG_LOAD_DATA is sent; the location parse then runs in the background while the gender and
     * job lists are filled here.
     */
    public PickerManager(Context context) {
        appContext = context;
        genders.add("女");
        genders.add("男");
        handler.sendEmptyMessage(MSG_LOAD_DATA);
        initJobs();
    }

    public void showGenderPicker() {
        userSelected = false;
        genderPicker = new OptionsPickerBuilder(appContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
            }
        }).setLayoutRes(R.layout.picker_gender, new OnLayoutBindListener() {
            @Override
            public void onLayoutBind(View v) {
                TextView okButton = v.findViewById(R.id.picker_gender_inc_bg).findViewById(R.id.include_picker_tv_submit);
                TextView cancelButton = v.findViewById(R.id.picker_gender_inc_bg).findViewById(R.id.include_picker_tv_cancle);
                genderImage = v.findViewById(R.id.picker_gender_iv_icon);
                // The icon starts as the woman drawable to match genders.get(0), the value sent
                // when the wheel is not scrolled.
                genderImage.setImageResource(R.drawable.picker_icon_woman);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a scroll the first entry is posted; after one, the value the
                        // item listener stored.
                        if (!userSelected){
                            EventBus.getDefault().post(new PickerEvent(genderType, genders.get(0), "0"));
                        }else {
                            EventBus.getDefault().post(new PickerEvent(genderType, genderSelection, "0"));
                        }
                        genderPicker.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        genderPicker.dismiss();
                    }
                });
            }
        }).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int options1, int option2, int options3) {
                // options1 indexes genders directly because the picker was given that single-level
                // list; the icon switches on the stored string, so the second entry shows the man
                // drawable and any other value the woman drawable.
                genderSelection = genders.get(options1);
                if (genderSelection.equals("男")){
                    genderImage.setImageResource(R.drawable.picker_icon_man);
                }else {
                    genderImage.setImageResource(R.drawable.picker_icon_woman);

                }
                userSelected = true;
            }
        }).setLineSpacingMultiplier(2.4f).setItemVisibleCount(5).setContentTextSize(17).setAlphaGradient(true).setRestoreItem(true).build();
        genderPicker.setPicker(genders);
        genderPicker.show();
    }

    public void showJobPicker() {
        userSelected = false;
        jobPicker = new OptionsPickerBuilder(appContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                jobSelection = jobs.get(options1);
            }
        }).setLayoutRes(R.layout.picker_job, new OnLayoutBindListener() {
            @Override
            public void onLayoutBind(View v) {
                TextView okButton = v.findViewById(R.id.picker_job_inc_bg).findViewById(R.id.include_picker_tv_submit);
                TextView cancelButton = v.findViewById(R.id.picker_job_inc_bg).findViewById(R.id.include_picker_tv_cancle);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With an empty list neither button dismisses the picker; OK returns
                        // before jobs.get(0) would throw.
                        if (jobs.size() == 0){
                            return;
                        }
                        if (!userSelected){
                            EventBus.getDefault().post(new PickerEvent(jobType, jobs.get(0), "0"));
                        }else {
                            EventBus.getDefault().post(new PickerEvent(jobType, jobSelection, "0"));
                        }
                        jobPicker.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (jobs.size() == 0){
                            return;
                        }
                        jobPicker.dismiss();
                    }
                });
            }
        }).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int options1, int option2, int options3) {
                // The size guard keeps jobs.get from throwing on an empty list; userSelected then
                // stays false.
                if (jobs.size() > 0){
                    jobSelection = jobs.get(options1);
                    userSelected = true;
                }
            }
        }).setLineSpacingMultiplier(2.4f).setItemVisibleCount(5).setContentTextSize(17).setAlphaGradient(true).setRestoreItem(true).build();
        jobPicker.setPicker(jobs);
        jobPicker.show();
    }

    public void showDatePicker() {
        userSelected = false;
        // Final so the OK handler can read it later; it also sets the position the wheel opens on.
        final Calendar calendar = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January; only year, month and day are set, and
        // the time of day stays that of the moment of the call.
        startDate.set(1930, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 0, 1);
        // The first three setType flags keep the year, month and day columns and hide the three
        // time columns, which is why only the first three labels are non-empty.
        datePicker = new TimePickerBuilder(appContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.format(date);
            }
        }).setDate(calendar).setRangeDate(startDate, endDate).setLayoutRes(R.layout.picker_date, new OnLayoutBindListener() {
            @Override
            public void onLayoutBind(View v) {
                // Kept in a field because onDateSelect, outside this callback, rewrites the label
                // on each scroll.
                dateText = v.findViewById(R.id.tv_date);
                TextView okButton = v.findViewById(R.id.picker_date_tv_submit);
                TextView cancelButton = v.findViewById(R.id.picker_date_tv_cancle);

                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!userSelected){
                            // Without a scroll the date the wheel opened on, which is today, is
                            // sent.
                            EventBus.getDefault().post(new PickerEvent(dateType, new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()), "0"));
                        }else {
                            EventBus.getDefault().post(new PickerEvent(dateType, dateSelection, "0"));
                        }
                        datePicker.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        datePicker.dismiss();
                    }
                });
            }
        }).setOnDateSelectListener(new OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // dateSelection uses the dash format sent in the event, while the label gets
                // formatDate's longer text with a weekday.
                dateSelection = sdf.format(date);
                userSelected = true;
                dateText.setText(formatDate(date));
            }
        }).setCenterLabel(true).setTextColorCenter(Color.parseColor("#0097FF")).setDialog(false).setContentTextSize(16)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLineSpacingMultiplier(3.0f).setLabel("年", "月", "日", "", "", "").setAlphaGradient(true).setItemVisibleCount(5).build();
        datePicker.show();
    }

    private String formatDate(Date date) {
        String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes week
        // directly: a Monday gives 2 - 1 = 1, the second entry.
        int dayIndex = calendar.get(calendar.DAY_OF_WEEK) - 1;
        if (dayIndex < 0) {
            dayIndex = 0;
        }
        // The result is the date in the yyyy年MM月dd日 pattern followed at once by the weekday name.
        return new SimpleDateFormat("yyyy年MM月dd日").format(date) + week[dayIndex];
    }

    public void showLocationPicker() {
        // Until the background parse reports completion, a toast is shown and no picker is built.
        if (!dataLoaded) {
            Toast.makeText(appContext, appContext.getResources().getString(R.string.loading_location_data), Toast.LENGTH_SHORT).show();
            return;
        }
        userSelected = false;
        locationPicker = new OptionsPickerBuilder(appContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

            }
        }).setLayoutRes(R.layout.picker_location, new OnLayoutBindListener() {

            @Override
            public void onLayoutBind(View v) {
                TextView okButton = v.findViewById(R.id.picker_location_inc_bg).findViewById(R.id.include_picker_tv_submit);
                TextView cancelButton = v.findViewById(R.id.picker_location_inc_bg).findViewById(R.id.include_picker_tv_cancle);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!userSelected){
                            // A failed parse still ends in MSG_DATA_LOADED, with an empty or
                            // partial list, so an empty list is caught here and the picker closes
                            // without posting.
                            if (provinces.size() == 0) {
                                locationPicker.dismiss();
                                return;
                            }
                            // The default joins the first province and its first city with a tab,
                            // the same format the item listener builds; it reads
                            // cities.get(0).get(0), so the first province needs at least one city.
                            String locationSelection = provinces.get(0).getName() + "\t" + cities.get(0).get(0);
                            EventBus.getDefault().post(new PickerEvent(locationType, locationSelection, "0"));

                        }else {
                            // This reads the field written by the item listener, not the local
                            // declared in the other branch.
                            EventBus.getDefault().post(new PickerEvent(locationType, locationSelection, "0"));
                        }
                        locationPicker.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        locationPicker.dismiss();
                    }
                });
            }
        }).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int options1, int option2, int options3) {

                // For options1 = 1 and option2 = 2 the stored value is the second province's name,
                // a tab, and the third city of that province; an empty list leaves its side as an
                // empty string.
                String province = "";
                if (provinces.size() > 0){
                    province = provinces.get(options1).getName();
                }
                String city = "";
                if (cities.size() > 0 && cities.get(options1).size() > 0){
                    city = cities.get(options1).get(option2);
                }

                locationSelection = province + "\t" + city;
                userSelected = true;
            }
        }).setLineSpacingMultiplier(2.4f).setItemVisibleCount(3).setContentTextSize(17).setAlphaGradient(true).setRestoreItem(true).build();

        // Passing both lists makes a two-level wheel whose second column shows
        // cities.get(options1) for the chosen province.
        locationPicker.setPicker(provinces, cities);
        locationPicker.show();
    }

    // 处理省市数据的加载消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler() binds to the looper of the thread that created the manager, so dataLoaded
            // and the toasts are handled there while the parse runs on loadThread.
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (loadThread == null) {
                        loadThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                parseLocationData();
                            }
                        });
                        loadThread.start();
                    }
                    break;
                case MSG_DATA_LOADED:
                    // dataLoaded belongs to this instance, so each manager waits for its own
                    // parse to complete.
                    dataLoaded = true;
                    break;
                // Sent from parseProvinces on the load thread; parseLocationData still goes on
                // afterwards and posts MSG_DATA_LOADED.
                case MSG_PARSE_FAILED:
                    Toast.makeText(appContext, "Parse Failed", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Runs on loadThread; provinces is replaced and cities filled before MSG_DATA_LOADED is
     * posted, so showLocationPicker only builds the wheel once both lists are complete.
     */
    private void parseLocationData() {
        String provinceStr = new JsonAssetReader().readAsset(appContext, "province.json");
        provinces = parseProvinces(provinceStr);
        for (int i = 0; i < provinces.size(); i++) {
            ArrayList<String> cityList = new ArrayList<String>();
            ArrayList<String> secondList = new ArrayList<String>();
            // Each province adds one list, even an empty one, which keeps the indexes of cities
            // aligned with provinces.
            for (int j = 0; j < provinces.get(i).getCities().size(); j++) {
                cityList.add(provinces.get(i).getCities().get(j).getName());
            }
            cities.add(cityList);
        }
        handler.sendEmptyMessage(MSG_DATA_LOADED);
    }

    public ArrayList<Province> parseProvinces(String provinceStr) {
        ArrayList<Province> provinceList = new ArrayList<>();
        try {
            // Each array element is turned back into a JSON string and mapped to Province by Gson;
            // any exception ends the loop, posts MSG_PARSE_FAILED and returns the provinces parsed
            // so far, which is an empty list if the outer array itself fails to parse.
            JSONArray provinceArray = new JSONArray(provinceStr);
            Gson gson = new Gson();
            for (int i = 0; i < provinceArray.length(); i++) {
                Province eachProvince = gson.fromJson(provinceArray.optJSONObject(i).toString(), Province.class);
                provinceList.add(eachProvince);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_PARSE_FAILED);
        }
        return provinceList;
    }

    /**
     * A null token matches everything, so all pending messages and posted callbacks on the handler
     * are removed.
     */
    public void release() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call appends the eight entries again; the constructor calls it once.
     */
    public void initJobs() {
        jobs.add("互联网");
        jobs.add("医疗");
        jobs.add("工程");
        jobs.add("房地产");
        jobs.add("科研");
        jobs.add("化学");
        jobs.add("人工智能");
        jobs.add("种地");

    }

}
