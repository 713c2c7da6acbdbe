/*
 * Demo screen with four labels filled by pickers. Location, job and gender pickers go through
 * PickerPresenter and report back as PickerEvent messages on EventBus. Those events are received
 * only between onStart and onStop and are routed by type to a label. The date button shows a
 * full-screen LayoutDialog. Two seconds later it opens a DatePickerHelper that reports through
 * onDateSelected.
 */
package com.veldanix.customerdatepickerviewlibrary;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanix.customerdatepickerviewlibrary.event.PickerEvent;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.customerdatepickerviewlibrary.pickers.PickerPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements DatePickerHelper.OnDateSelectedListener {

    TextView tvLocation, tvGender, tvJob, tvDate;// 地理位置、性别、职业、日期


    private PickerPresenter presenter;
    /**
     * Non-null only while the dialog is showing; the dismiss listener resets it.
     */
    private LayoutDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindViews();

        // Released in onDestroy.
        presenter = new PickerPresenter(this);
    }

    private void bindViews() {

        tvLocation = findViewById(R.id.main_tv_location);
        tvGender = findViewById(R.id.main_tv_gender);
        tvJob = findViewById(R.id.main_tv_job);
        tvDate = findViewById(R.id.main_tv_date);
    }

    //显示地点
    public void locationBtn(View view) {
        presenter.showLocationPicker();
    }

    //显示职业
    public void jobBtn(View view) {
        presenter.showJobPicker();
    }

    //显示性别
    public void genderBtn(View view) {
        presenter.showGenderPicker();

    }


    //显示日期
    public void dateBtn(View view) {


        showErrorDialog("是分机绿山咖啡就撒酒疯撒娇");


        // The Handler is created on the main thread, so the picker opens on it after 2000 ms,
        // whether or not the dialog was closed first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DatePickerHelper datePickerHelper = new DatePickerHelper(MainActivity.this);
                datePickerHelper.setOnDateSelectedListener(MainActivity.this);
                datePickerHelper.show();
            }
        }, 2000);


    }



    private void showErrorDialog(String message){
        // Prevents a second dialog while one is already showing.
        if (dialog != null){
            return;
        }
        dialog = new LayoutDialog(MainActivity.this, R.style.style_dialog);

        dialog.setFullScreenLayout(R.layout.dialog_exit_layout);
        TextView tv_error_title = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_relogin = (TextView) dialog.findViewById(R.id.tv_relogin);
        tv_error_title.setText(message);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_relogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // Clearing the field on dismiss lets the next showErrorDialog call create a new dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.dialog = null;
            }
        });

        dialog.show();
    }




    @
            Override
    public void onStart() {
        super.onStart();
        // The isRegistered check guards against registering twice across repeated start and stop
        // cycles.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @
            Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(PickerEvent pickerEvent) {
        // Type codes map to labels: 1 gender, 2 job, 3 location, 4 date. Any other type is
        // ignored.
        switch (pickerEvent.getType()) {
            case 1:
                //性别

                tvGender.setText(pickerEvent.getContent());
                break;
            case 2:
                //职业
                tvJob.setText(pickerEvent.getContent());


                break;
            case 3:
                //地点
                tvLocation.setText(pickerEvent.getContent());


                break;
            case 4:
                //日期

                tvDate.setText(pickerEvent.getContent());
                break;


        }
    }

    /**
     * Adds 1 to the zero-based month and pads month and day to two digits; for example, year 1999,
     * month 0 and day 5 give 1999-01-05.
     */
    @Override
    public void onDateSelected(TimePickerView picker, int year, int month, int dayOfMonth) {
        //回调DatePickerHelper
        String date = new StringBuilder()
                .append(year).append("-")
                .append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))
                .append("-")
                .append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).toString();

        tvDate.setText(date);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the presenter is released last.
        presenter.destroy();
    }
}
