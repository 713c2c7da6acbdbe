/*
 * Shows the outcome of an electronic health card submission, read from the Intent extras. On
 * success it shows the card id and number, on failure the reason text, each with its own title and
 * image. Leaving by back or by the title button returns to MainPageUIActivity with CLEAR_TOP.
 */
package com.veldanix.jmb.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.main.view.EditItemView;

public class ElectronicResultActivity extends BasicActivity {

    private ImageView resultImage;

    private EditItemView cardIdView;
    private EditItemView cardNumberView;
    private EditItemView failReasonView;

    private boolean isSuccess;
    private String failMessage;
    private String cardId;
    private String cardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electronic_result);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadResult();
    }

    private void findViews() {
        resultImage = (ImageView) findViewById(R.id.img_result);
        cardIdView = (EditItemView) findViewById(R.id.item_card_id);
        cardNumberView = (EditItemView) findViewById(R.id.item_card_num);
        failReasonView = (EditItemView) findViewById(R.id.item_fail_reason);
    }

    private void loadResult() {
        // Extras are re-read on every resume, and a missing "success" extra counts as a failure.
        isSuccess = getIntent().getBooleanExtra("success", false);
        if (isSuccess){
            cardId = getIntent().getStringExtra("cardId");
            cardNumber = getIntent().getStringExtra("cardNumber");

            failReasonView.setVisibility(View.GONE);
            // Null extras are shown as empty text.
            cardIdView.setText(cardId == null ? "" : cardId);
            cardNumberView.setText(cardNumber == null ? "" : cardNumber);
            setTitleBar(true, "保存成功", false);
            resultImage.setImageResource(R.drawable.ic_electronic_create_successs);

        } else {
            failMessage = getIntent().getStringExtra("msg");

            cardIdView.setVisibility(View.GONE);
            cardNumberView.setVisibility(View.GONE);
            failReasonView.setText(failMessage == null ? "" : failMessage);
            setTitleBar(true, "保存失败", false);
            resultImage.setImageResource(R.drawable.ic_electronic_create_fail);
        }

    }

    private void returnToMain() {
        // CLEAR_TOP removes any activities above an existing MainPageUIActivity in the task.
        Intent intent = new Intent(this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The main page is started before the default back handling finishes this screen.
        returnToMain();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is handled; other ids do nothing here.
        switch (v.getId()){
            case R.id.title_left_btn:
                returnToMain();
                break;
        }
    }

    @Override
    protected void initView() {

    }
}
