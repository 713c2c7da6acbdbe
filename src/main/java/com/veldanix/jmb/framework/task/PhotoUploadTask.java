/*
 * ProfileUploadTask preset for a photo file. The constructor forwards all its arguments and passes
 * null as the third one.
 */
package com.veldanix.jmb.framework.task;

import android.os.Handler;

import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.upload.ProfileUploadTask;

import java.io.File;

/**
 * 上传头像（不修改昵称），结果发给 handler：100 成功（obj 为 LogicResult），-100 失败
 */
public class PhotoUploadTask extends ProfileUploadTask {

    public PhotoUploadTask(BasicActivity activity, String loadingText, File photoFile, Handler handler) {
        super(activity, loadingText, null, photoFile, handler);
    }
}
