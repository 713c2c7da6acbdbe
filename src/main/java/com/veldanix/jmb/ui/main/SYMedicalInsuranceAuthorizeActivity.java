/*
 * Asks the user to authorize medical-insurance access for the current person, then opens the page
 * the server returns. Tapping the confirm text shows a loading message and sends the person code
 * and the intent's typeId to PersonLogic. On the success message it opens KnowledgeActivity with
 * the returned URL and finishes; on the failure message it shows the error in a dialog.
 */
package com.veldanix.jmb.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.SYAuthInfo;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

public class SYMedicalInsuranceAuthorizeActivity extends BasicActivity {


    private PersonLogic personLogic;

    @Override
    protected void initView() {
        personLogic = new PersonLogic();
        personLogic.bind(this.getHandler(), this.getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sy_medical_insurance_authorize_layout);
        initViews();
    }

    private void initViews() {
        setTitleBar(true, getString(R.string.sy_medical_insurance_authorize), false);
        TextView btnNext = findViewById(R.id.text_confirm);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values are read at click time, so each tap sends the current person code
                // and the intent's typeId.
                String personCode = AppDroid.getInstance().getPersonCode();
                String typeId = getIntent().getStringExtra("typeId");

                showLoadingMessage(getString(R.string.common_save_data_loading));
                personLogic.addAuth(personCode, typeId);



            }
        });
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        // Success carries an SYAuthInfo; its URL is passed to KnowledgeActivity, and this screen
        // finishes so that back navigation skips it.
        if (msg.what == R.id.authAdd_action_success) {

            SYAuthInfo syAuthInfo = (SYAuthInfo) msg.obj;

            Intent intent = new Intent(this, KnowledgeActivity.class);
            intent.putExtra("intent_url", syAuthInfo.getUrl());
            intent.putExtra("isNeedWebTitle", true);
            startActivity(intent);

            finish();

        } else if (msg.what == R.id.authAdd_action_failure) {
            // On failure the activity stays open, so the user can tap confirm again.
            showMessageDialog(getErrorMessage(msg.obj));
        }
    }
}
