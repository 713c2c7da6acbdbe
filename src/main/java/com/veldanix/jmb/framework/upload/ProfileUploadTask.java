/*
 * Uploads a profile change (a new photo file, a nick name, or both) off the UI thread and reports
 * the outcome through a Handler. onPreExecute shows the activity's loading dialog. doInBackground
 * builds device and login form fields, attaches the photo as the photo_key part, and posts them
 * with HttpUploader to the URL from AppConfig.getSaveUserPhotoUrl. onPostExecute parses the JSON
 * reply on the UI thread, copies any returned photo URL and nick name into the shared UserInfo,
 * and sends message 100 with a LogicResult, or -100 on failure.
 */
package com.veldanix.jmb.framework.upload;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUploadTask extends AsyncTask<Void, Integer, String>
{
    private BasicActivity activity;
    private String nickName;
    private Handler handler;
    private File photoFile;
    private String loadingText;

    /**
     * file may be null for a nick-name-only change; nickName is sent only when a user is logged
     * in.
     */
    public ProfileUploadTask(BasicActivity activity, String loadingText, String nickName, File file, Handler handler)
    {
        this.activity = activity;
        this.loadingText = loadingText;
        this.nickName = nickName;
        photoFile = file;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute()
    {
        // The dialog shown here is dismissed in handleResponse, which runs for every outcome,
        // including a null result.
        activity.showSecondLoading(loadingText, true);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params)
    {
        return postProfile(params);
    }

    protected String postProfile(Void... params)
    {
        Map<String, String> map = new HashMap<String, String>();
        try
        {
            // If creating the request id throws, the key is simply absent from the form.
            String requestId = StringUtils.createRequestId();
            map.put("requestId", requestId);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        map.put("os", "android");
        map.put("version_name", "7.7.1");
        map.put("device_id", SharedPrefsDbUtil.getInstance().getDeviceId());
        map.put("city_code", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
        // User name, password and login type come from the current UserInfo, and the nick name
        // comes from this task. All four are added only for a logged-in user.
        if (AppDroid.getInstance().isLoggedIn())
        {
            map.put("user_name", AppDroid.getInstance().getUserInfo().getName());
            map.put("login_password", AppDroid.getInstance().getUserInfo().getPassword());
            map.put("login_type", AppDroid.getInstance().getUserInfo().getLogin_type());
            map.put("userNickName", nickName);
        }

        FormPart[] parms = null;
        List<FormPart> fps = new ArrayList<FormPart>();
        // With a photo, the file becomes the photo_key part. Without one but with a nick name,
        // photo_key is sent as an empty text field instead.
        if (photoFile != null)
        {
            fps.add(new FormPart(photoFile.getName(), photoFile, "photo_key", "text/plain"));
        } else if (!TextUtils.isEmpty(nickName))
        {
            map.put("photo_key", "");
        }
        // parms stays null when there is no photo, which makes postMultipart send text fields
        // only.
        if (fps.size() > 0)
        {
            parms = new FormPart[fps.size()];
            for (int i = 0; i < fps.size(); i++)
            {
                parms[i] = fps.get(i);
            }
        }

        String result = null;
        try
        {
            // postMultipart returns null on its own failures; anything it still throws is printed
            // here and also ends as null.
            result = HttpUploader.postMultipart(AppConfig.getSaveUserPhotoUrl(), map, parms);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        handleResponse(result);
    }

    protected void handleResponse(String json)
    {
        super.onPostExecute(json);
        activity.dismissSecondLoadingDialog();
        if (!TextUtils.isEmpty(json))
        {
            LogicResult logicResult = new LogicResult();
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.optString("code");
                boolean success = false;
                // Only code "0" counts as success; "1" and any other code leave success false.
                if (!StringUtils.isEmpty(code) && "0".equals(code))
                {
                    success = true;
                } else if (!StringUtils.isEmpty(code) && "1".equals(code))
                {
                }
                logicResult.setSuccess(success);

                logicResult.setCode(code);
                String message = jsonObject.optString("message");
                logicResult.setMessage(message);

                // The data object changes the shared UserInfo in place, and only with non-empty
                // values, so a missing field keeps the old photo URL or nick name.
                JSONObject jb = jsonObject.optJSONObject("data");
                if (jb != null)
                {
                    UserInfo user = AppDroid.getInstance().getUserInfo();
                    String user_photo = jb.optString("user_photo");
                    String userNickName = jb.optString("userNickName");
                    if (!StringUtils.isEmpty(user_photo))
                    {
                        user.setPhotoUrl(user_photo);
                    }
                    if (!StringUtils.isEmpty(userNickName))
                    {
                        user.setNick_name(userNickName);
                    }
                    logicResult.setData(user);
                }
                Message msg = new Message();
                // Success sends what 100 with the LogicResult; any other code sends -100 with just
                // the server message string.
                if (TextUtils.equals("0", code))
                {
                    msg.what = 100;
                    msg.obj = logicResult;
                } else
                {
                    msg.what = -100;
                    msg.obj = logicResult.getMessage();
                }
                handler.sendMessage(msg);
            } catch (JSONException e)
            {
                e.printStackTrace();
                // Unparseable JSON, and below, an empty or null reply, both send -100 with no obj,
                // so the handler must allow a null obj.
                Message message = new Message();
                message.what = -100;
                handler.sendMessage(message);
            }
        } else
        {
            Message message = new Message();
            message.what = -100;
            handler.sendMessage(message);
        }

    }

}
