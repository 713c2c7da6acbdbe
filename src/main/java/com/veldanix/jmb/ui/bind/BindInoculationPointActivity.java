/*
 * Hosts HomeInoculationPointFragment under a fixed title bar and adds it to fg_root_view once,
 * under the tag HomeInoculationPointFragment. The lifecycle, click, message and result hooks only
 * pass through to the base class.
 */
package com.veldanix.jmb.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.main.fragment.HomeInoculationPointFragment;

public class BindInoculationPointActivity extends BasicActivity {

    public static final String TAG = "BindInoculationPointActivity";
    private FragmentManager fragmentManager;
    /**
     * Created eagerly, but replaced by the restored instance when the fragment manager already
     * holds one.
     */
    private HomeInoculationPointFragment inoculationPointFragment = new HomeInoculationPointFragment();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_inoculation_point);
        initData();
        setupViews();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void initLogic() {

    }

    private void setupViews() {
        setTitleBar(true,"接种单位",false);
        addInoculationPointFragment();

    }

    private void bindListeners() {

    }

    protected void addInoculationPointFragment() {
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager already holds the fragment under this tag, and reusing it
        // avoids adding a second copy on top.
        HomeInoculationPointFragment restored = (HomeInoculationPointFragment) fragmentManager.findFragmentByTag("HomeInoculationPointFragment");
        if (restored != null) {
            inoculationPointFragment = restored;
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fg_root_view, inoculationPointFragment, "HomeInoculationPointFragment");
        // commitAllowingStateLoss avoids an exception if state has already been saved, and
        // executePendingTransactions attaches the fragment before onCreate returns.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        int what = msg.what;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
