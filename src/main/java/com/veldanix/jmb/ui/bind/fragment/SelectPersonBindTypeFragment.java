/*
 * Shows four choices for how to bind a person. Tapping the phone, bar-code or ID-card option
 * stores the matching BindSubmitActivity constant in bindType and opens BindSubmitActivity with
 * it, passing along the TAG extra of the host NewBindActivity. The self-creation option opens
 * FilingBySelfPreActivity instead.
 */
package com.veldanix.jmb.ui.bind.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.ui.bind.BindSubmitActivity;
import com.veldanix.jmb.ui.bind.FilingBySelfPreActivity;
import com.veldanix.jmb.ui.bind.NewBindActivity;

public class SelectPersonBindTypeFragment extends BasicFragment implements View.OnClickListener {
    private int bindType;
    private NewBindActivity newBindActivity;

    public SelectPersonBindTypeFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NewBindActivity; its intent supplies the TAG extra forwarded on each
        // bind launch.
        newBindActivity = (NewBindActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflateView(inflater, container, R.layout.fragment_select_person_bind_type, this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        RelativeLayout phoneBindLayout = rootView.findViewById(R.id.rl_phone_bind_layout);
        RelativeLayout barCodeBindLayout = rootView.findViewById(R.id.rl_bar_code_bind_layout);
        RelativeLayout idCardBindLayout = rootView.findViewById(R.id.rl_id_card_bind_layout);
        // 自行建档
        RelativeLayout selfCreationLayout = rootView.findViewById(R.id.rl_self_creation_layout);

        phoneBindLayout.setOnClickListener(this);
        barCodeBindLayout.setOnClickListener(this);
        idCardBindLayout.setOnClickListener(this);
        selfCreationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_phone_bind_layout:
                bindType = BindSubmitActivity.BIND_TYPE_PHONE;
                break;
            case R.id.rl_bar_code_bind_layout:
                bindType = BindSubmitActivity.BIND_TYPE_BAR_CODE;
                break;
            case R.id.rl_id_card_bind_layout:
                bindType = BindSubmitActivity.BIND_TYPE_ID_CARD;
                break;
            case R.id.rl_self_creation_layout:
                //自行建档
                startActivity(new Intent(getActivity(), FilingBySelfPreActivity.class));
                // Returns early so the bind screen below is not opened for this option.
                return;
        }
        // Reached only from the three bind options, each of which has just set bindType.
        Intent intent = new Intent(getActivity(), BindSubmitActivity.class);
        intent.putExtra("bindType", bindType);
        intent.putExtra("TAG", newBindActivity.getIntent().getStringExtra("TAG"));
        startActivity(intent);
    }


}
