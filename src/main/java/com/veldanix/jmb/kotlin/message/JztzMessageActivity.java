/*
 * Shows a notification screen that hosts one message fragment. start packs four extras into the
 * intent. onCreate reads them in readIntent, which also sets the title bar, and then
 * addMessageFragment hands them to the fragment as arguments. readIntent must therefore run before
 * addMessageFragment.
 */
package com.veldanix.jmb.kotlin.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

public class JztzMessageActivity extends BasicActivity {
    private String childCode;
    private String title;
    private String msgType;
    private String stationCode;
    private FragmentManager fragmentManager;
    /**
     * Public so callers can reach the fragment. It is assigned in addMessageFragment during
     * onCreate, either to an instance restored under the tag or to a new one.
     */
    public JztzMessageFragment messageFragment;

    @Override
    protected void initView() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jztz_message_layout);

        readIntent();

        addMessageFragment();

    }

    /**
     * Extra keys must match the ones read in readIntent.
     */
    public static void start(Activity activity, String title, String childCode, String msgType, String stationCode) {
        Intent intent = new Intent(activity, JztzMessageActivity.class);
        intent.putExtra("titleStr", title);
        intent.putExtra("child_code", childCode);
        intent.putExtra("msgType", msgType);
        intent.putExtra("stationCode", stationCode);
        activity.startActivity(intent);
    }

    private void readIntent() {
        title = getIntent().getStringExtra("titleStr");
        // An absent or empty title falls back to the fixed default. The same value is used for the
        // title bar and for the fragment's "title" argument.
        if (TextUtils.isEmpty(title)) {
            title = "接种通知";
        }
        setTitleBar(true, title,false);

        childCode = getIntent().getStringExtra("child_code");
        // When no child code is passed, the person code of the currently selected binder is used.
        // If no binder is selected, the code stays null or empty and is passed on that way.
        if (TextUtils.isEmpty(childCode)){
            if (AppDroid.getInstance().loadSelectedBinder() != null) {
                childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
            }
        }
        // msgType and stationCode have no fallback and may be null in the fragment's arguments.
        msgType = getIntent().getStringExtra("msgType");
        stationCode = getIntent().getStringExtra("stationCode");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void addMessageFragment() {
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragment under this
        // tag. Reusing it avoids adding a second copy, but the restored fragment keeps its earlier
        // arguments, not the values from the new intent.
        messageFragment = (JztzMessageFragment) fragmentManager.findFragmentByTag("InoculationMessageFragment");
        if (messageFragment != null) {
            return;
        }
        messageFragment = new JztzMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("child_code", childCode);
        bundle.putString("msgType", msgType);
        bundle.putString("stationCode", stationCode);
        bundle.putString("title", title);
        messageFragment.setArguments(bundle);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, messageFragment, "InoculationMessageFragment");
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the add at once, so the fragment is attached by the time onCreate returns rather
        // than on a later frame.
        fragmentManager.executePendingTransactions();
    }
}
