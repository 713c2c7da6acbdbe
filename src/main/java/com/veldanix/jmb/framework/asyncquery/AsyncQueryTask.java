/*
 * Runs one HTTP request per task object. execute stores the callback, id and parameter map, checks
 * the network, and starts doInBackground on the thread pool. doInBackground may serve a cached
 * Response, builds a Request from the HttpRequestSpec hooks, runs it and parses the body through
 * an overridable method chain. On the main thread, deliverResponse may resend with rebuilt URL
 * parameters while retry budget remains. dispatchResult then either hands the Response to the
 * callback or, for NotFound or BadRequest with a city selected, parks the request in AppDroid
 * caches, fires a city query and later resends the request against the reloaded city host.
 */
package com.veldanix.jmb.framework.asyncquery;

import android.content.ContentValues;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultRequest;
import com.veldanix.jmb.logic.adult.logic.ElectronicQueryTask;
import com.veldanix.jmb.logic.analytics.logic.AnalyticsRequest;
import com.veldanix.jmb.logic.appointment.logic.AppointmentQuery;
import com.veldanix.jmb.logic.children.logic.ChildrenRequestRouter;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.logic.CityQuery;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.city.parser.CityInfoParser;
import com.veldanix.jmb.logic.collection.logic.CollectionQuery;
import com.veldanix.jmb.logic.feedback.logic.FeedBackTask;
import com.veldanix.jmb.logic.growthrecord.logic.GrowthQueryTask;
import com.veldanix.jmb.logic.inform.logic.InformRequest;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointTask;
import com.veldanix.jmb.logic.jzkt.logic.JzktQuery;
import com.veldanix.jmb.logic.lnquiry.logic.LnquiryQueryTask;
import com.veldanix.jmb.logic.message.logic.MessageQuery;
import com.veldanix.jmb.logic.recipient.logic.RecipientRequest;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.logic.user.logic.UserQueryTask;
import com.veldanix.jmb.logic.vaccine.logic.VaccineQueryTask;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Http请求发送的任务类，通常由子类继承并实现具体的解析逻辑<br>
 *
 */
public class AsyncQueryTask<T> extends AsyncTaskX<Void, Void, Response>
        implements HttpRequestSpec {
    /**
     * HttpManager相关的TAG
     */
    private static final String TAG = "HttpManager";
    /**
     * 请求任务的回调接口对象
     */
    private AsyncQueryListener callback;
    /**
     * Http请求的具体信息
     */
    private Map<String, Object> params;
    /**
     * 标识请求的唯一ID
     */
    private int requestId;
    /**
     * 是否加载缓存结果的标识
     */
    private boolean useCache;

    /**
     * 缓存的请求执行结果
     */
    private Response cachedResponse;
    /**
     * 与此次回调对应的http请求
     */
    private Request request;
    /**
     * 设置此次请求是否已执行的标识
     */
    private boolean started;
    /**
     * 此次请求的回调处理
     */
    private Request.ProgressListener requestHandler;

    private int pendingCount;
    /**
     * 重试判断使用的阈值
     */
    public static final int NO_RETRY = -1;
    /**
     * 重试计数，为负数时表示还可以重试
     */
    private int retryCount = 0;
    /**
     * 初始化值
     */
    private final int initialRetry = 0;

    private Map<String, Object> extraParams;

    /**
     * Starts with a zero budget, so deliverResponse never retries this task unless setRetryCount
     * later gives it a negative value.
     */
    public AsyncQueryTask() {
        retryCount = initialRetry;
    }

    /**
     * Pass a negative count to allow retries; for example, -2 permits two resends, because each
     * retryWithLogin call raises the count by one until it reaches 0.
     */
    public AsyncQueryTask(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 修改重试计数
     *
     * @param retryCount 重试计数
     */
    public void setRetryCount(int retryCount) {
        // dispatchToLogic calls this on the new task to carry the remaining budget forward.
        this.retryCount = retryCount;
    }

    /**
     * 构建应用回调所需的返回结果对象
     *
     * @param code   返回码，查看{@link com.veldanix.jmb.framework.asyncquery.Response.ResponseCode ResponseCode}种的定义的返回码
     * @param result 返回结果的实例
     * @return 返回结果的封装类
     */
    public Response buildResponse(Response.ResponseCode code, Object result) {
        Response response = new Response();
        response.setCode(code);
        response.setResult(result);
        return response;
    }

    /**
     * State for the city reload: cityResponse receives the parked request's original response to
     * hand back, lastTask is the task whose class dispatchToLogic copies when resending, and
     * cityUrl keeps the last city query URL built here.
     */
    private String cityUrl = "-1";
    private Response cityResponse = null;
    private AsyncQueryTask lastTask = null;

    /**
     * 执行网络请求任务
     *
     * @param callback       请求回调对象
     * @param requestHandler 请求处理回调
     * @param requestId      请求id
     * @param params         此次请求的信息，以键值对的形式
     * @param useCache       是否先加载缓存结果
     */
    public void execute(AsyncQueryListener callback,
                        Request.ProgressListener requestHandler, int requestId,
                        HashMap<String, Object> params, boolean useCache) {
        // started is cleared only in onPostExecute, so a second call while this task is in flight
        // throws.
        if (started) {
            throw new IllegalStateException(
                    "Cannot be sent: the send() method has already been executed (send() method can be executed only once)");
        }

        this.callback = callback;
        this.requestHandler = requestHandler;
        this.requestId = requestId;
        this.params = params;
        started = true;
        this.useCache = useCache;

        //如果无网络
        Response response = new Response();
        response.setCode(Response.ResponseCode.NetworkUnavailable);
        // Without a network the callback gets NetworkUnavailable at once on the calling thread and
        // nothing runs in the background; started stays true, so this object cannot be executed
        // again.
        if (!AppUtils.isNetworkAvailable()) {
            this.callback.onResult(this.requestId, response);
            return;
        }
        // Runs on the shared pool with no arguments; all input comes from the fields assigned
        // above, which is why they are set before this call.
        executeOnExecutor(AsyncTaskX.THREAD_POOL_EXECUTOR, new Void[]{});

    }

    /**
     * 执行网络请求任务
     *
     * @param callback       请求回调对象
     * @param requestHandler 请求处理回调
     * @param requestId      请求id
     * @param params         此次请求的信息，以键值对的形式
     */
    public void send(AsyncQueryListener callback,
                     Request.ProgressListener requestHandler, int requestId,
                     HashMap<String, Object> params) {
        // Always passes useCache false, so getCachedResponse is never consulted on this path.
        execute(callback, requestHandler, requestId, params, false);
    }

    /**
     * post方法请求
     */
    public void sendPost(AsyncQueryListener callback,
                         Request.ProgressListener requestHandler, int requestId,
                         HashMap<String, Object> params) {
        // Writes into the caller's map; the presence of this entry also switches getContentType
        // from XML to JSON.
        params.put("request_method", Request.RequestMethod.POST);
        execute(callback, requestHandler, requestId, params, false);
    }

    public void request(AsyncQueryListener callback, Request.ProgressListener requestHandler,
                        int requestId, Map<String, Object> params) {
        // Same as sendRequest: both convert the map and send with GET unless the map already
        // carries request_method.
        send(callback, requestHandler, requestId, toHashMap(params));
    }

    public void sendRequest(AsyncQueryListener callback, Request.ProgressListener requestHandler,
                            int requestId, Map<String, Object> params) {
        send(callback, requestHandler, requestId, toHashMap(params));
    }

    /**
     * post方法请求，参数放在 body_params_content_values 中
     */
    public void sendBodyRequest(AsyncQueryListener callback, Request.ProgressListener requestHandler,
                                int requestId, Map<String, Object> params) {
        // Adds request_method POST to the map; getBodyContent then builds the body from a
        // ContentValues under body_params_content_values if the caller put one there.
        sendPost(callback, requestHandler, requestId, toHashMap(params));
    }

    /**
     * Returns the same object when it is already a HashMap, so later puts such as request_method
     * or a rewritten url show up in the caller's map; null becomes a new empty map.
     */
    private static HashMap<String, Object> toHashMap(Map<String, Object> params) {
        if (params instanceof HashMap) {
            return (HashMap<String, Object>) params;
        }
        return params == null ? new HashMap<String, Object>() : new HashMap<>(params);
    }

////////////////////////////////子类需要覆写，实现具体的请求逻辑///////////////////////////////////

    @Override
    public Request.RequestMethod getRequestMethod() {
        // The stored value must be a Request.RequestMethod or the cast throws; no entry means GET.
        if (null != getParams().get("request_method")) {
            return (Request.RequestMethod) getParams().get("request_method");
        }
        return Request.RequestMethod.GET;
    }

    @Override
    public Request.ContentType getContentType() {
        // Keyed on the same request_method entry: any value, even GET, selects JSON, and no entry
        // selects XML.
        if (null == getParams().get("request_method")) {
            return Request.ContentType.XML;
        } else {
            return Request.ContentType.JSON;
        }
    }

    @Override
    public Request.ProgressListener getRequestHandler() {
        return requestHandler;
    }

    /**
     * 解析返回内容
     *
     * @param message 请求后返回的结果字符串
     * @return 表示返回结果对象
     */
    public Object parseResponse(String message) {
        // Subclasses override one of the five chained methods below; with none overridden the
        // parsed result is null.
        return query(message);
    }

    /*
     * 子类以下面几个名称之一覆写解析方法，每个方法的默认实现调用下一个。
     */

    public Object query(String message) {
        return runQuery(message);
    }

    public Object runQuery(String message) {
        return parseResult(message);
    }

    public Object parseResult(String message) {
        return fetchInBackground(message);
    }

    public Object fetchInBackground(String message) {
        return buildResult(message);
    }

    public Object buildResult(String message) {
        return null;
    }

    @Override
    public String getBodyContent() {
        // A ContentValues under body_params_content_values takes precedence over the
        // getRequestBody chain, which returns null unless a subclass overrides one of its links.
        if (null != getParams().get("body_params_content_values")) {
            return StringUtils.appendParams(null, (ContentValues) getParams().get("body_params_content_values"));
        } else {
            return getRequestBody();
        }
    }

    /*
     * 子类以下面几个名称之一覆写请求体（通常返回 null，并在其中取出解析要用的请求参数）。
     * 每个方法的默认实现调用下一个。
     */

    public String getRequestBody() {
        return prepareParams();
    }

    public String prepareParams() {
        return parseType();
    }

    public String parseType() {
        return getTag();
    }

    public String getTag() {
        return getCacheKey();
    }

    public String getCacheKey() {
        return getRequestTag();
    }

    public String getRequestTag() {
        return null;
    }

////////////////////////////////可以覆写以实现不同的请求策略（必须有缓存策略）///////////////////////////////////

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public boolean shouldCache() {
        // Passed to Request.setBackground in buildRequest.
        return false;
    }

    /**
     * 加载缓存的方式和返回的 Response 对象由子类实现
     */
    protected Response getCachedResponse() {
        // Consulted only when execute got useCache true; null means no cached copy, so the network
        // request goes ahead.
        return null;
    }

    /**
     * 是否需要请求
     *
     * @return 如果不需要返回 false即可自动终止请求；默认情况下需要每次请求的
     */
    protected boolean shouldRequest() {
        // Read only after a cached Response was found; false makes doInBackground return the
        // cached copy without any network call.
        return true;
    }

    /**
     * 返回回调用户的默认数据
     */
    public Object getDefaultData() {
        // Used as the result when a Succeed response has a null or blank body, instead of calling
        // parseResponse.
        return getDefaultResult();
    }

    public Object getDefaultResult() {
        return null;
    }

    /**
     * Runs on the main thread for both cached and network responses, in this order: special
     * request types, then the retry check, then dispatchResult; without a callback nothing happens
     * at all.
     */
    protected void deliverResponse(Response response) {
        if (null != callback) {
            Logger.d(TAG, "callback >> " + callback.getClass().getSimpleName());
            // The cast expects the parsed result to be a LogicResult; a null result skips the
            // request-type check.
            LogicResult result = (LogicResult) response.getResult();
            if (result != null) {
                String requestType = result.getRequestType();
                // Request types "9" and "10" go straight to the callback under the fixed id
                // 2019100910, bypassing retry, city handling and cache clearing.
                if (TextUtils.equals("9", requestType)) {
                    callback.onResult(2019100910, response);
                    return;
                } else if (TextUtils.equals("10", requestType)) {
                    callback.onResult(2019100910, response);
                    return;
                }
            }
            // Succeed, NotFound and BadRequest are never retried; NotFound and BadRequest go on to
            // the city handling in dispatchResult.
            if (response.getCode() != Response.ResponseCode.Succeed
                    && response.getCode() != Response.ResponseCode.NotFound
                    && response.getCode() != Response.ResponseCode.BadRequest) {
                if (response.getCode() == Response.ResponseCode.Timeout) {
                    // For a timeout the count must be below NO_RETRY (-1), so a task at -1 retries
                    // other failures but not a timeout; at -2 a timeout resends and leaves -1.
                    if (retryCount < NO_RETRY && retryWithLogin(false)) {
                        //如果超时，重试请求
                        return;
                    }
                } else {
                    //如果其它异常，重试请求
                    if (retryCount < 0 && retryWithLogin(false)) {
                        return;
                    }
                }
            }
            //分发结果
            dispatchResult(response);
        }

    }

    /**
     * 重新构造请求参数并再次发送请求
     */
    private boolean retryWithLogin(boolean isChangeCity) {
        // Uses up one unit of budget before trying, even if the rebuild then fails. The url must
        // contain "parameters=": the text after it, up to the next '&', is passed to seg.b, and
        // the url is rebuilt from the part before the marker plus the entries of the returned map.
        // A missing marker throws on split[1], which is caught and yields false, as does a null
        // map.
        if (retryCount < 0) {
            retryCount++;
            String url = params.get("url").toString();
            String[] split = url.split("parameters=");
            try {
                String paramsString = split[1].split("&")[0];
                if (paramsString.contains(" ")) {
                    paramsString = paramsString.replaceAll(" ", "+");
                }
                org.gmssl.a_2 seg = new org.gmssl.a_2(AppDroid.getInstance()
                        .getApplicationContext());
                Map<String, String> paramsMap = seg.b(paramsString);
                ContentValues loginParams = new ContentValues();
                if (paramsMap != null) {
                    for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                        String key = item.getKey();
                        String value = item.getValue();
                        // Entries for os, version_name, requestId, device_id and city_code are
                        // dropped from the rebuilt query; every other entry is kept with its
                        // value.
                        if (!"os".equals(key)
                                && !"version_name".equals(key)
                                && !"requestId".equals(key)
                                && !"device_id".equals(key)
                                && !"city_code".equals(key)) {
                            loginParams.put(key, value);
                        }
                    }
                    if (isChangeCity && AppDroid.getInstance().isLoggedIn()) {
                        loginParams.put("login_name", AppDroid.getInstance().getUserInfo().getName());
                        loginParams.put("login_password", AppDroid.getInstance().getUserInfo().getPassword());
                        loginParams.put("login_type", AppDroid.getInstance().getUserInfo().getLogin_type());
                        loginParams.put("is_check_login", "0");
                        loginParams.put("re_login", "0");
                    }

                    // The new url replaces the one in params, the same map this task holds, and
                    // lastTask = this makes dispatchToLogic create a task of this task's own
                    // class.
                    url = StringUtils.appendParams(split[0], loginParams);
                    params.put("url", url);
                    lastTask = this;
                    dispatchToLogic(getCallback(), getRequestHandler(), requestId, (HashMap<String, Object>) params);
                    // True tells deliverResponse the result will come from the resent task, so
                    // this task delivers nothing itself.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    private void dispatchResult(Response response) {
        // cityFailed becomes true when some key in flagCache also has a non-empty URL in
        // stringCache, meaning a request is already parked; the city block below is then skipped.
        boolean cityFailed = false;//是否已有等待切换城市后重发的请求
        for (int i = 0; i < AppDroid.getInstance().flagCache.size(); i++) {
            int key = AppDroid.getInstance().flagCache.keyAt(i);
            for (int j = 0; j < AppDroid.getInstance().stringCache.size(); j++) {
                if (!TextUtils.isEmpty(AppDroid.getInstance().stringCache.get(key))) {
                    cityFailed = true;
                    break;
                }
            }
            if (cityFailed) {
                break;
            }
        }

        //首先判断是否已选择城市
        if (!TextUtils.isEmpty((SharedPrefsDbUtil.getInstance().getSelectedCityCode()))
                && !cityFailed) {
            // Only NotFound and BadRequest trigger a city reload, and only when a city code is
            // stored and nothing is parked yet.
            if (response.getCode() == Response.ResponseCode.NotFound
                    || response.getCode() == Response.ResponseCode.BadRequest) {
                // When the city query itself lands here, the first parked request found is
                // restored and its stored original response is returned to the callback under its
                // own id.
                if (getRequestIdValue() == 20180502) {
                    for (int i = 0; i < AppDroid.getInstance().stringCache.size(); i++) {
                        int key = AppDroid.getInstance().stringCache.keyAt(i);
                        if (!TextUtils.isEmpty(AppDroid.getInstance().stringCache.get(key))) {
                            requestId = key - 20180502;
                            params = AppDroid.getInstance().mapCache.get(requestId);
                            cityResponse = AppDroid.getInstance().responseCache.get(requestId);
                            lastTask = AppDroid.getInstance().queryTaskCache.get(requestId);
                            break;
                        }
                    }
                    AppDroid.getInstance().clearCaches(requestId);
                    callback.onResult(requestId, cityResponse);
                    return;
                } else {
                    // Parks this request: the url goes under id + 20180502, and the response, task
                    // and params go under the plain id. For example, id 7 gives key 20180509, and
                    // subtracting 20180502 later recovers 7.
                    AppDroid.getInstance().stringCache.put(getRequestIdValue() + 20180502, getUrl());
                    AppDroid.getInstance().responseCache.put(getRequestIdValue(), response);
                    AppDroid.getInstance().queryTaskCache.put(getRequestIdValue(), this);
                    AppDroid.getInstance().mapCache.put(getRequestIdValue(), getParams());
                }

                ContentValues cityValues = new ContentValues();
                cityValues.put("city", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
                HashMap<String, Object> mParams = new HashMap<>();
                // The city query is sent with id 20180502 and the same callback and handler, so
                // its result comes back through this method and is picked out by that id below.
                cityUrl = StringUtils.appendParams(AppConfig.APP_CITY_URL, cityValues);
                mParams.put("url", cityUrl);
                // Setting the flag under the same key as the parked url is what makes cityFailed
                // true for later responses until the caches are cleared.
                AppDroid.getInstance().flagCache.put(getRequestIdValue() + 20180502, true);
                new CityQuery().send(getCallback(), getRequestHandler(), 20180502, mParams);
                return;
            }
        }


        if (getRequestIdValue() == 20180502) {
            // Reached for the city query's response whenever the block above did not return; the
            // city list is saved only if non-empty, then AppConfig reloads its URLs.
            List<CityInfo> cityInfoList = CityInfoParser.parseCityList(response.getMessage());
            if (cityInfoList != null && cityInfoList.size() > 0) {
                CityManager.getInstance().saveLastCities(cityInfoList);
            }
            AppConfig.refreshUrls();
            for (int i = 0; i < AppDroid.getInstance().stringCache.size(); i++) {
                int key = AppDroid.getInstance().stringCache.keyAt(i);
                if (!TextUtils.isEmpty(AppDroid.getInstance().stringCache.get(key))) {
                    requestId = key - 20180502;
                    params = AppDroid.getInstance().mapCache.get(requestId);
                    cityResponse = AppDroid.getInstance().responseCache.get(requestId);
                    lastTask = AppDroid.getInstance().queryTaskCache.get(requestId);
                    break;
                }
            }
            CityInfo selectedCity = CityManager.getInstance().getCityByCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            // The parked url is rebased. For a url of the form <old>Encryption<rest>, the new url
            // is the selected city's access IP, or its Highlight base when the path contains
            // Encryption/Highlight/, followed by Encryption<rest>. The old url must contain
            // Encryption for split()[1] to exist.
            String url = params.get("url").toString();
            String targetUrl = "";
            if (!TextUtils.isEmpty(url)) {
                targetUrl = selectedCity.getAccessIp() + "Encryption" + url.split("Encryption")[1];
                if (url.contains("Encryption/Highlight/")) {
                    targetUrl = selectedCity.getHighlight_url() + "Encryption" + url.split("Encryption")[1];
                }
                params.put("url", targetUrl);
                // The caches are not cleared here: the resent task finds its own entry still
                // parked, so it skips the city reload and reaches clearCaches and the callback at
                // the end.
                dispatchToLogic(getCallback(), getRequestHandler(), requestId, (HashMap<String, Object>) params);
            }
            return;
        }

        // Normal path: drops any cached entries for this id before reporting.
        AppDroid.getInstance().clearCaches(requestId);
        callback.onResult(requestId, response);

    }

    private void dispatchToLogic(AsyncQueryListener callback,
                                 Request.ProgressListener requestHandler, int requestId,
                                 HashMap<String, Object> params) {
        // Builds a fresh task of the same listed class as lastTask and sends it with the given
        // params; if lastTask is of any other class, nothing is sent and no callback follows.
        AsyncQueryTask queryTask = null;
        //按上一次请求的任务类型创建新的任务再次发送
        if (lastTask instanceof UserQueryTask) {
            queryTask = new UserQueryTask();
        } else if (lastTask instanceof CityQuery) {
            queryTask = new CityQuery();
        } else if (lastTask instanceof ElectronicQueryTask) {
            queryTask = new ElectronicQueryTask();
        } else if (lastTask instanceof AppointmentQuery) {
            queryTask = new AppointmentQuery();
        } else if (lastTask instanceof ChildrenRequestRouter) {
            queryTask = new ChildrenRequestRouter();
        } else if (lastTask instanceof FeedBackTask) {
            queryTask = new FeedBackTask();
        } else if (lastTask instanceof InoculationPointTask) {
            queryTask = new InoculationPointTask();
        } else if (lastTask instanceof MessageQuery) {
            queryTask = new MessageQuery();
        } else if (lastTask instanceof VaccineQueryTask) {
            queryTask = new VaccineQueryTask();
        } else if (lastTask instanceof InformRequest) {
            queryTask = new InformRequest();
        } else if (lastTask instanceof LnquiryQueryTask) {
            queryTask = new LnquiryQueryTask();
        } else if (lastTask instanceof JzktQuery) {
            queryTask = new JzktQuery();
        } else if (lastTask instanceof GrowthQueryTask) {
            queryTask = new GrowthQueryTask();
        } else if (lastTask instanceof AdultRequest) {
            queryTask = new AdultRequest();
        } else if (lastTask instanceof RecipientRequest) {
            queryTask = new RecipientRequest();
        } else if (lastTask instanceof CollectionQuery) {
            queryTask = new CollectionQuery();
        } else if (lastTask instanceof AnalyticsRequest) {
            queryTask = new AnalyticsRequest();
        } else if (lastTask instanceof JsonResponseParser) {
            // A JsonResponseParser keeps its target type in dataType; if the last task had none,
            // the first type argument of this task's generic superclass is used instead.
            Type dataType = ((JsonResponseParser) lastTask).dataType;
            if (dataType == null) {
                Type superClass = getClass().getGenericSuperclass();
                if (superClass instanceof ParameterizedType) {
                    dataType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
                }
            }
            // The anonymous subclass's own type argument is the type variable T rather than a
            // concrete type, so dataType is assigned explicitly.
            queryTask = new JsonResponseParser<T>() {
            };
            ((JsonResponseParser) queryTask).dataType = dataType;
        }
        if (queryTask != null) {
            // Carries the remaining retry budget forward, so retries do not restart from the
            // original count.
            queryTask.setRetryCount(retryCount);
            queryTask.send(callback, requestHandler, requestId, params);
        }
    }

////////////////////////////////以下是实现细节///////////////////////////////////

    @Override
    protected Response doInBackground(Void... voids) {
        // With useCache, a cached Response either ends the task when shouldRequest is false, or is
        // published for early delivery through onProgressUpdate while the network request still
        // runs.
        if (useCache) {
            publishProgress();
            Response cached = getCachedResponse();
            if (null != cached) {
                if (!shouldRequest()) {
                    return cached;
                } else {
                    cachedResponse = cached;
                    publishProgress();
                }
            }
        }
        request = buildRequest();
        publishProgress();
        Response response = RequestExecutor.execute(request);
        // Only these codes are passed through parseResponse here; any other code, such as a
        // timeout, reaches deliverResponse without parsing.
        if (response.getCode() == Response.ResponseCode.Succeed
                || response.getCode() == Response.ResponseCode.BadRequest
                || response.getCode() == Response.ResponseCode.UnAuthorized
                || response.getCode() == Response.ResponseCode.Forbidden
                || response.getCode() == Response.ResponseCode.NotFound
                || response.getCode() == Response.ResponseCode.Conflict) {
            if (response.getCode() == Response.ResponseCode.Succeed) {
                Logger.d(TAG, "doInBackground start handledata!");
                // A null or whitespace-only body on Succeed uses getDefaultData instead of the
                // parser chain.
                if (null == response.getMessage() || response.getMessage().trim().equals("")) {
                    response.setResult(getDefaultData());
                } else {
                    response.setResult(parseResponse(response.getMessage()));
                }
            } else {
                response.setResult(parseResponse(response.getMessage()));
            }
        }
        return response;
    }

    private Request buildRequest() {
        Request request = new Request();
        request.setUrl(getUrl());
        request.setBody(getBodyContent());
        request.setMethod(getRequestMethod());
        request.setContentType(getContentType());
        request.setParameters(getContentValues());
        request.setListener(getRequestHandler());
        request.setBackground(shouldCache());
        return request;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

        // A pending cached Response is delivered once and then cleared, and the listener is told
        // onComplete(false); without one, the listener gets onComplete(true) once the request
        // exists.
        if (null != cachedResponse) {
            deliverResponse(cachedResponse);
            cachedResponse = null;
            if (null != request && null != request.getListener()) {
                request.getListener().onComplete(false);
            }
        } else {
            if (null != request && null != request.getListener()) {
                request.getListener().onComplete(true);
            }
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (null != request && null != request.getListener()) {
            request.getListener().onComplete(false);
        }
        // Cleared after telling the listener onComplete(false), so execute's guard no longer
        // rejects this object.
        started = false;
        deliverResponse(response);
    }

    /**
     * 打印返回内容
     *
     * @param response 请求后返回的结果对象
     */
    protected void parseResult(Response response) {
        Logger.d(TAG, "parserResult >>>>>>>>>> resultxml is " + response.getMessage());
    }

    /**
     * This and the id getters below all return requestId, which dispatchResult may overwrite with
     * a parked request's id.
     */
    protected int getRequestIdValue() {
        return requestId;
    }

    protected Map<String, Object> getParams() {
        return params;
    }

    protected int getRequestCode() {
        return requestId;
    }

    protected int getRequestId() {
        return requestId;
    }

    protected int getTaskId() {
        return requestId;
    }

    protected int getActionId() {
        return requestId;
    }

    protected int getRequestType() {
        return requestId;
    }

    @Override
    public String getUrl() {
        // ContentValues under params_contentvalues are appended to the url by
        // StringUtils.appendParams; in either case the map must hold a String under "url".
        if (null != getParams().get("params_contentvalues")) {//如果把要追加的参数封装到ContentValues
            ContentValues contentValues = (ContentValues) getParams().get("params_contentvalues");
            return StringUtils.appendParams((String) getParams().get("url"), contentValues);
        } else {
            return (String) getParams().get("url");
        }
    }

    protected AsyncQueryListener getCallback() {
        return callback;
    }
}
