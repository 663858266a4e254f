/*
 * Each public method names one endpoint and its form fields and hands them to post. post adds the
 * stored session id, sends a Volley string POST on a shared queue and turns the reply into an
 * ApiResponse through parse. Success and failure end in the same callback: a readable body gives
 * its own code, while a network error or an unreadable body gives code -1 with a fixed message.
 * Requests are not cached, and the queue is made on first use from the application context.
 */
package net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalladex.custom.application.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The cinema API: form POSTs over Volley. Each answer goes to the callback with the request URL
 * exactly as below, which is what the callers compare.
 */
public class UserApi {

    /**
     * These constants are also the url argument of the callback, so changing one changes what
     * callers match against.
     */
    public static final String APP_UPDATE = "http://api.example/app/update";
    public static final String SERVER_STATUS = "http://api.example/app/server-status";
    public static final String USER_INFO = "http://api.example/user/user-info";
    public static final String COUPON_STATUS = "http://api.example/coupon/get-status";
    public static final String CITY_LIST = "http://api.example/city/list";
    public static final String LAST_ORDER = "http://api.example/order/get-last-order";
    public static final String IGNORE_LAST_ORDER = "http://api.example/order/ignore-last-order";
    public static final String ADVERT_LIST = "http://api.example/advert/list";
    public static final String PLAY_INFO = "http://api.example/cinema/play-info";
    public static final String SEND_MESSAGE = "http://api.example/user/send-message";
    public static final String LOGIN = "http://api.example/user/login";
    public static final String REGISTER = "http://api.example/user/reg";
    public static final String UPLOAD_PUSH_ID = "http://api.example/user/upload-register";
    public static final String SEND_VALIDATE_CODE = "http://api.cinema.example/user/send-login-or-reg-validate-code";
    public static final String VALIDATE_CODE_LOGIN = "http://api.cinema.example/user/validate-code-login-or-reg";
    public static final String UPLOAD_REGISTER_ID = "http://api.cinema.example/user/upload-register";
    public static final String COUPON_LIST = "http://api.cinema.example/coupon/get-list";

    /**
     * Made on first use by getQueue; every request shares it.
     */
    private static RequestQueue queue;

    public static void checkUpdate(ApiCallbacks.ApiCallback cb) {
        post(APP_UPDATE, cb);
    }

    // maintenance status of the server
    public static void getUpdateStatus(ApiCallbacks.ApiCallback cb) {
        post(SERVER_STATUS, cb);
    }

    public static void requestUserInfo(String userId, ApiCallbacks.ApiCallback cb) {
        post(USER_INFO, cb, "user_id", userId);
    }

    public static void getCouponStatus(ApiCallbacks.ApiCallback cb) {
        post(COUPON_STATUS, cb);
    }

    public static void getCityList(ApiCallbacks.ApiCallback cb) {
        post(CITY_LIST, cb);
    }

    public static void getLastOrder(ApiCallbacks.ApiCallback cb) {
        post(LAST_ORDER, cb);
    }

    public static void ignoreLastOrder(String orderNum, ApiCallbacks.ApiCallback cb) {
        post(IGNORE_LAST_ORDER, cb, "order_num", orderNum);
    }

    public static void getAdverts(String cinemaId, int type, ApiCallbacks.ApiCallback cb) {
        // The int type is sent as decimal text, so 2 becomes "2".
        post(ADVERT_LIST, cb, "cinema_id", cinemaId, "type", "" + type);
    }

    public static void getPlayInfo(String cinemaId, String version, ApiCallbacks.ApiCallback cb) {
        post(PLAY_INFO, cb, "cinema_id", cinemaId, "version", version);
    }

    // SMS code for the code login; imageCode is empty unless the server asked for one (868)
    public static void sendValidateCode(String imageCode, String phone, ApiCallbacks.ApiCallback cb) {
        post(SEND_VALIDATE_CODE, cb, "image_code", imageCode, "mobile", phone);
    }

    public static void validateCodeLogin(String phone, String code, ApiCallbacks.ApiCallback cb) {
        post(VALIDATE_CODE_LOGIN, cb, "mobile", phone, "code", code);
    }

    public static void uploadRegisterId(String registerId, ApiCallbacks.ApiCallback cb) {
        post(UPLOAD_REGISTER_ID, cb, "register_id", registerId);
    }

    /**
     * Sends the same field as uploadRegisterId, but to a different URL.
     */
    public static void uploadPushId(String registerId, ApiCallbacks.ApiCallback cb) {
        post(UPLOAD_PUSH_ID, cb, "register_id", registerId);
    }

    // type "1" register, "3" login; safeCode is the image code, may be empty
    public static void sendSmsCode(String type, String mobile, String safeCode, ApiCallbacks.ApiCallback cb) {
        post(SEND_MESSAGE, cb, "type", type, "mobile", mobile, "safe_code", safeCode);
    }

    // password login (pwd encoded, code = captcha or null) or SMS login (pwd empty, smsCode set)
    public static void login(String mobile, String pwd, String code, String smsCode, ApiCallbacks.ApiCallback cb) {
        post(LOGIN, cb, "mobile", mobile, "password", pwd, "code", code, "sms_code", smsCode);
    }

    public static void register(String mobile, String smsCode, String encodedPwd, ApiCallbacks.ApiCallback cb) {
        post(REGISTER, cb, "mobile", mobile, "sms_code", smsCode, "password", encodedPwd);
    }

    public static void loadCouponList(String page, String status, ApiCallbacks.ApiCallback cb) {
        post(COUPON_LIST, cb, "page", page, "status", status);
    }

    private static RequestQueue getQueue() {
        if (queue == null) {
            // Volley starts the queue's threads when it is made, so making it here defers that to
            // the first request.
            queue = Volley.newRequestQueue(AppContext.getInstance().getContext());
        }
        return queue;
    }

    // fields: name, value, name, value ...; the session id goes with every request
    private static void post(final String url, final ApiCallbacks.ApiCallback cb, String... fields) {
        final Map<String, String> params = new HashMap<String, String>();
        // Fields come as name, value pairs, so the count must be even, or the last name throws. A
        // null value is sent as an empty string, so login with code null sends code "".
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        String sessionId = AppContext.getInstance().prefs.getSessionId();
        // Put after the fields, so it overwrites a field of the same name; it is read when the
        // request is built, not when it is sent.
        params.put("session_id", sessionId == null ? "" : sessionId);
        // Volley's default delivery runs both listeners on the main thread, as ApiCallback
        // promises.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                cb.onResponse(url, parse(body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, timeouts and HTTP error statuses included, becomes the same -1
                // answer, and the error's detail is dropped.
                cb.onResponse(url, networkError());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Each call goes to the network; no cached answer is reused.
        request.setShouldCache(false);
        getQueue().add(request);
    }

    private static ApiResponse parse(String body) {
        ApiResponse response = new ApiResponse();
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A body that is not JSON, not an object, or has no code throws here. The catch below
            // turns each of these into the network error answer, as it does for a message or
            // code_url that cannot be read as a string.
            response.code = json.get("code").getAsInt();
            response.message = text(json.get("message"));
            JsonElement data = json.get("data");
            // data is kept as JSON text: {"code":0,"data":{"session_id":"a"}} gives data
            // {"session_id":"a"} for ResponseDecoder to read, and a missing or null data gives
            // null.
            response.data = data == null || data.isJsonNull() ? null : data.toString();
            response.codeUrl = text(json.get("code_url"));
        } catch (RuntimeException e) {
            return networkError();
        }
        return response;
    }

    private static String text(JsonElement element) {
        // A missing member or JSON null gives null, not an empty string.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static ApiResponse networkError() {
        ApiResponse response = new ApiResponse();
        response.code = -1;
        // Fixed user-facing text; data and codeUrl stay null, so callers must not read them when
        // code is -1.
        response.message = "网络连接失败，请检查网络后重试";
        return response;
    }
}
