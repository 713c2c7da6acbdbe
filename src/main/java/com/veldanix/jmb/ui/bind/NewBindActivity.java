/*
 * Places SelectPersonBindTypeFragment, where the way of adding a vaccination recipient is chosen,
 * in the bind container.
 */
package com.veldanix.jmb.ui.bind;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.bind.fragment.SelectPersonBindTypeFragment;

/**
 * 添加接种人：先选择绑定方式（手机号、儿童编码、证件号码或自行建档）。
 * 调用方的 "TAG" 会随后传给绑定页面，绑定完成后据此返回。
 */
public class NewBindActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bind_layout);
        if (titleText != null) {
            titleText.setText(R.string.new_bind_title);
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_bind_container, new SelectPersonBindTypeFragment());
            transaction.commit();
        }
    }
}
