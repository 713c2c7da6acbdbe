/*
 * Turns the server's JSON replies for city requests into the app's city model objects. Every
 * instance method follows one pattern: parse the text as an object, turn "code" into a success
 * flag, copy code and message into the LogicResult, then build models from "data" and store them
 * as the result's data. parseCityList is the one static method; it returns the list directly and
 * ignores code and message. JSON errors are caught and logged under LOG_TAG, and the result keeps
 * whatever was set before the throw. Nothing is shared between calls except parseCityButtons'
 * lookup of the selected city code in SharedPrefsDbUtil, and the methods need no call order.
 */
package com.veldanix.jmb.logic.city.parser;

import android.text.TextUtils;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.city.model.AdvertInfo;
import com.veldanix.jmb.logic.city.model.CanJumpInfo;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;
import com.veldanix.jmb.logic.city.model.CityConfigInfo;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.city.model.ProvinceInfo;
import com.veldanix.jmb.logic.city.model.RxRtInfo;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfoParser {
    private static final String LOG_TAG = "CityInfoParser";

    /**
     * Returns null for null input, for text that is not a JSON object, and for a reply with no
     * "data" array. An empty array gives an empty list, so callers can tell a missing list from an
     * empty one.
     */
    public static List<CityInfo> parseCityList(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }

        List<CityInfo> cityInfoList = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray arr = json.optJSONArray("data");

            if (arr != null) {
                cityInfoList = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    CityInfo cityInfo = new CityInfo();
                    // optString yields an empty string for a missing key, so absent fields become
                    // "" rather than null. The "interface_address" key is stored through
                    // setAccessIp.
                    cityInfo.setId(obj.optString("id"));
                    cityInfo.setCityCode(obj.optString("city_code"));
                    cityInfo.setCityName(obj.optString("city_name"));
                    cityInfo.setIs_last(obj.optString("is_last"));
                    cityInfo.setAccessIp(obj.optString("interface_address"));
                    cityInfo.setIs_show_mginfo(obj.optString("is_show_mginfo"));
                    cityInfo.setNulladd_reson(obj.optString("nulladd_reson"));
                    cityInfo.setHighlight_url(obj.optString("highlight_url"));
                    cityInfoList.add(cityInfo);
                }
            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
        return cityInfoList;
    }

    /**
     * Builds CityInfo items the same way as parseCityList, but reports through result. The
     * JSONObject constructor is the only step that can throw, and it runs before any setter, so
     * bad text leaves result unchanged.
     */
    public void parseCityListCallback(LogicResult result, String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            String code = json.optString("code");
            // The flag starts false, and only code "0" sets it true. "1", any other value and a
            // missing code (read as "") all leave it false. For example, code "2" gives success
            // false, and "2" is still stored as the code.
            boolean success = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                success = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                success = false;
            }

            result.setSuccess(success);
            result.setCode(code);
            result.setMessage(json.optString("message"));
            JSONArray arr = json.optJSONArray("data");

            // Data is set only when "data" is an array. Otherwise result keeps whatever data it
            // already held.
            if (arr != null) {
                List<CityInfo> cityInfoList = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setId(obj.optString("id"));
                    cityInfo.setCityCode(obj.optString("city_code"));
                    cityInfo.setCityName(obj.optString("city_name"));
                    cityInfo.setIs_last(obj.optString("is_last"));
                    cityInfo.setAccessIp(obj.optString("interface_address"));
                    cityInfo.setIs_show_mginfo(obj.optString("is_show_mginfo"));
                    cityInfo.setNulladd_reson(obj.optString("nulladd_reson"));
                    cityInfo.setHighlight_url(obj.optString("highlight_url"));
                    cityInfoList.add(cityInfo);
                }
                result.setData(cityInfoList);
            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
    }

    /**
     * Same response shape as the city list, with items keyed by area_code, area_name and
     * area_level. Null input returns at once and leaves result untouched.
     */
    public void parseProvinceList(LogicResult result, String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            String code = json.optString("code");
            boolean success = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                success = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                success = false;
            }

            result.setSuccess(success);
            result.setCode(code);
            result.setMessage(json.optString("message"));

            // A "data" value that is missing or is not an array leaves the result's data
            // unchanged, as in the city list.
            JSONArray arr = json.optJSONArray("data");
            if (arr != null) {
                List<ProvinceInfo> provinceInfoList = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    ProvinceInfo info = new ProvinceInfo();
                    info.setCode(obj.optString("area_code"));
                    info.setName(obj.optString("area_name"));
                    info.setLevel(obj.optString("area_level"));
                    provinceInfoList.add(info);
                }
                result.setData(provinceInfoList);
            }

        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
    }

    /**
     * Here "data" is a single object, not an array. One RxRtInfo is built and set only when that
     * object exists; otherwise the earlier data stays.
     */
    public void parseRxRt(LogicResult result, String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            String code = json.optString("code");
            boolean success = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                success = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                success = false;
            }

            result.setSuccess(success);
            result.setCode(code);
            result.setMessage(json.optString("message"));
            JSONObject obj = json.optJSONObject("data");
            if (obj != null) {
                RxRtInfo info = new RxRtInfo();
                info.setIs_rxru(obj.optString("is_rxru"));
                info.setIs_can_send(obj.optString("is_can_send"));
                info.setRxrt_url(obj.optString("rxrt_url"));
                info.setMsg(obj.optString("msg"));
                info.setTitle(obj.optString("title"));
                info.setIs_show_mginfo(obj.optString("is_show_mginfo"));
                result.setData(info);
            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
    }

    /**
     * Flattens groups into one list. Each "data" element is a group that holds a type, a cityCode
     * and an "icoList", and each icon in that list becomes one CityBtnsInfo. For example, groups
     * with 3 and 2 icons yield 5 entries. A group without an icoList adds nothing.
     */
    public void parseCityButtons(LogicResult result, String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            String code = json.optString("code");
            boolean success = false;

            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                success = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                success = false;
            }
            result.setSuccess(success);
            result.setCode(code);
            result.setMessage(json.optString("message"));
            JSONArray dataArr = json.optJSONArray("data");

            List<CityBtnsInfo> cityBtnList = new ArrayList<>();
            if (dataArr != null) {
                for (int n = 0; n < dataArr.length(); n++) {
                    // getJSONObject throws for an element that is not an object. The catch then
                    // skips setData, so result keeps success, code and message but gets no list,
                    // and any entries already collected are dropped.
                    JSONObject obj = dataArr.getJSONObject(n);

                    JSONArray arr = obj.optJSONArray("icoList");

                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject arrItem = arr.getJSONObject(i);
                            CityBtnsInfo info = new CityBtnsInfo();
                            // type and cityCode come from the parent group, so every icon in a
                            // group shares them. They are re-read for each icon, so the preference
                            // lookup below can run once per icon.
                            info.setType(obj.optString("type"));
                            String cityCode = obj.optString("cityCode");
                            // 兼容异常code值
                            if (TextUtils.isEmpty(cityCode)) {
                                // An empty or missing cityCode falls back to the city currently
                                // selected in SharedPrefsDbUtil.
                                cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
                            }
                            info.setCity_code(cityCode);
                            info.setOrder_by(arrItem.optString("orderBy"));
                            info.setUpdate_time(arrItem.optString("updateTime"));
                            info.setId(arrItem.optString("typeId"));
                            info.setName(arrItem.optString("name"));
                            info.setUrl(arrItem.optString("url"));
                            info.setStartAge(arrItem.optString("startAge"));
                            info.setEndAge(arrItem.optString("endAge"));
                            cityBtnList.add(info);
                        }
                    }
                }
            }

            // This runs whenever parsing finishes, so a reply without "data" still sets an empty
            // list rather than leaving the old data.
            result.setData(cityBtnList);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
    }

    /**
     * A CityConfigInfo is always set as data, with empty fields when "data" is absent. The setData
     * inside the block writes the same object again. Null input returns at once and leaves result
     * untouched.
     */
    public void parseCityConfig(LogicResult result, String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            String code = json.optString("code");
            boolean success = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                success = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                success = false;
            }

            // A failure code does not stop parsing. A reply with code "1" that still carries data
            // yields a filled CityConfigInfo.
            result.setSuccess(success);
            result.setCode(code);
            result.setMessage(json.optString("message"));

            JSONObject obj = json.optJSONObject("data");
            CityConfigInfo info = new CityConfigInfo();

            if (obj != null) {
                info.setIs_ymzd(obj.optString("is_ymzd"));
                info.setKf_phone(obj.optString("kf_phone"));
                info.setKf_time(obj.optString("kf_time"));
                info.setKf_zx_url(obj.optString("kf_zx_url"));
                info.setIs_erbact(obj.optString("is_erbact"));
                info.setHighlight_url(obj.optString("highlight_url"));
                // 判断该用户绑定
                info.setIsAdultBind(obj.optString("isAdultBind"));
                // 判断登录是否要验证码
                info.setLoginNeedSms(obj.optString("loginNeedSms"));
                info.setIsNewBind(obj.optString("isNewBind"));
                // 健康评估是否开通
                info.setHealthEvalType(obj.optString("healthEvalType"));
                // 获取预约站点类型列表
                info.setStationTypeList(obj.optString("stationTypeList"));

                // A config without "xgInfo" leaves the XgInfo unset; the other fields are kept.
                JSONObject xginfo = obj.optJSONObject("xgInfo");
                CityConfigInfo.XgInfo xfinfo = new CityConfigInfo.XgInfo();
                if (xginfo != null) {
                    xfinfo.setIsShow(xginfo.optString("isShow"));
                    xfinfo.setShowBespeakIcon(xginfo.optString("showBespeakIcon"));
                    info.setXgInfo(xfinfo);
                }
                JSONObject objAdvert = obj.optJSONObject("advertInfo");
                if (objAdvert != null) {
                    // The advert block is kept as raw JSON text, not as fields. It uses the same
                    // "advertInfo" key that parseAdvertJson reads.
                    info.setAdvertConfigInfoJson(objAdvert.toString());
                }

                result.setData(info);

            }

            result.setData(info);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
    }

    /**
     * The result data is the JSON text of data.advertInfo. It is set only when both "data" and
     * "advertInfo" are objects; otherwise the earlier data remains.
     */
    public void parseAdvertJson(LogicResult result, String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            String code = json.optString("code");
            boolean success = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                success = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                success = false;
            }

            result.setSuccess(success);
            result.setCode(code);
            result.setMessage(json.optString("message"));

            JSONObject obj = json.optJSONObject("data");

            if (obj != null) {
                JSONObject objAdvert = obj.optJSONObject("advertInfo");
                if (objAdvert != null) {
                    result.setData(objAdvert.toString());
                }

            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
    }

    /**
     * An AdvertInfo is always set as data, with empty fields when "data" is absent, so callers
     * should check its fields rather than test for null. Null input returns at once and leaves
     * result untouched.
     */
    public void parseAdvert(LogicResult result, String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            String code = json.optString("code");
            boolean success = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                success = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                success = false;
            }

            result.setSuccess(success);
            result.setCode(code);
            result.setMessage(json.optString("message"));
            // Unlike parseAdvertJson, the advert fields here sit directly in "data", not under
            // "advertInfo".
            JSONObject obj = json.optJSONObject("data");
            AdvertInfo info = new AdvertInfo();
            if (obj != null) {
                info.setImageUrl(obj.optString("imageUrl"));
                info.setContentType(obj.optString("contentType"));
                info.setContentUrl(obj.optString("contentUrl"));
                info.setHitChild(obj.optString("hitChild"));
                info.setShowId(obj.optString("showId"));
                info.setFunTypeId(obj.optString("funTypeId"));
                info.setProductNo(obj.optString("productNo"));
                info.setChild_code(obj.optString("child_code"));
                info.setChildType(obj.optString("childType"));
                info.setBactId(obj.optString("bactId"));
                info.setTitle(obj.optString("title"));

                result.setData(info);
            }

            result.setData(info);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
    }

    /**
     * A CanJumpInfo is always set as data, and all of its fields are empty strings when "data" is
     * absent. Null input returns at once and leaves result untouched.
     */
    public void parseCanJump(LogicResult result, String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            String code = json.optString("code");
            boolean success = false;
            if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                success = true;
            } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                success = false;
            }

            result.setSuccess(success);
            result.setCode(code);
            result.setMessage(json.optString("message"));
            // As with the other object replies, data is parsed whatever the code was, so success
            // must be checked separately from the returned fields.
            JSONObject obj = json.optJSONObject("data");
            CanJumpInfo info = new CanJumpInfo();
            if (obj != null) {
                info.setBactId(obj.optString("bactId"));
                info.setPersonCode(obj.optString("personCode"));
                info.setVaccineCode(obj.optString("vaccineCode"));
                info.setProductNo(obj.optString("productNo"));
            }

            result.setData(info);
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e);
        }
    }
}
