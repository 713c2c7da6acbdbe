/*
 * A clickable text span for dialog text: it paints its text in a given colour with no underline
 * and, on click, runs the action chosen by actionType. Actions 1 to 3 act only when the context is
 * a BindPhoneActivity and dismiss the dialog passed in. Action 4 opens KnowledgeActivity on the
 * protocol page from any context.
 */
package com.veldanix.jmb.ui.user.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.user.BindPhoneActivity;
import com.veldanix.jmb.ui.user.UserAccountLoginActivity;
import com.veldanix.jmb.utils.AppConfig;

/**
 * 用户协议部分文本点击事件
 */
public class LinkClickableSpan extends ClickableSpan{

    /**
     * The BindPhoneActivity actions need this to be that activity; with any other context, those
     * cases do nothing.
     */
    private Context context;
    /**
     * Parsed with Color.parseColor on every draw, which throws IllegalArgumentException for text
     * it cannot parse.
     */
    private String color;
    /**
     * 动作类型： 0 不做操作
     *           1 前往登录
     *           2 发送验证码
     *           3 重置输入
     *           4 查看用户协议与隐私政策
     */
    private int actionType = 0;
    /**
     * May be null; every dismiss call checks for that.
     */
    private CommonDialog dialog;

    public LinkClickableSpan(Context context, String color, int actionType, CommonDialog dialog) {
        this.context = context;
        this.color = color;
        this.actionType = actionType;
        this.dialog = dialog;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor(color));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        switch (actionType){
            case 1:
                // 前往登录
                if (context instanceof BindPhoneActivity) {
                    // Reuses the bind screen's own intent, so its extras carry over to the login
                    // screen; only the target class changes and isFromThird is added.
                    Intent intent = ((BindPhoneActivity)context).getIntent();
                    intent.setClass(context, UserAccountLoginActivity.class);
                    intent.putExtra("isFromThird","1");
                    context.startActivity(intent);
                    if (dialog != null){
                        dialog.dismiss();
                    }
                    ((BindPhoneActivity)context).finish();
                }

                break;
            case 2:
                // 发送验证码
                if (context instanceof BindPhoneActivity) {
                    ((BindPhoneActivity) context).requestLogOffCode();
                    // dismiss 弹框
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            case 3:

                // Here the dialog is dismissed before resetInputs, whereas action 2 requests the
                // code first and dismisses the dialog afterwards.
                if (context instanceof BindPhoneActivity) {
                    // dismiss 弹框
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ((BindPhoneActivity) context).resetInputs();
                }
                break;
            case 4:
                // 查看用户协议与隐私政策
                Intent intent = new Intent(context, KnowledgeActivity.class);
                // Opens the protocol page with a fixed title; this action dismisses no dialog.
                intent.putExtra("intent_url", AppConfig.PROTOCOL_INDEX_MINE_URL);
                intent.putExtra("title", "用户协议与隐私政策");
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
