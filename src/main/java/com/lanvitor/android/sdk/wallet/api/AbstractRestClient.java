/*
 * Base for callback-style REST clients on Retrofit and OkHttp. Each subclass gives a base URL, and
 * requests go out as form POSTs or GET queries whose body is read as a JSONObject. An interceptor
 * adds AppName and an Authorization token read from Sdk at send time. Replies are parsed into
 * ApiResponse. A failed business result, a conversion exception or a network error goes to
 * ResponseCallback.onFailure; otherwise the data becomes a model attached to the ApiResponse and
 * passed to onSuccess.
 */
package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;

import com.lanvitor.android.sdk.sdkbase.ServerUrls;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.api.model.JsonConvertable;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.ext.OrgJsonResponseBodyConverters;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 旧的回调式 REST 客户端: 表单提交, 结果按 {@link ApiResponse} 解析, data 经 {@link JsonConvertable} 转为 model
 */
public abstract class AbstractRestClient {

    /**
     * Receives the outcome of requestObject, requestList and postRaw; onSuccess comes only after
     * the business check and the model conversion have both passed.
     */
    public interface ResponseCallback {
        void onSuccess(ApiResponse response);

        /**
         * 网络错误时 response 为 null, 业务失败时 throwable 为 null
         */
        void onFailure(ApiResponse response, Throwable throwable);
    }

    interface Service {
        @FormUrlEncoded
        @POST
        Call<JSONObject> post(@Url String path, @FieldMap Map<String, Object> params);

        @GET
        Call<JSONObject> get(@Url String path, @QueryMap Map<String, Object> params);
    }

    /**
     * Built on first use and then reused, so getBaseUrl is read only once; later changes to
     * ApiUrls do not reach an existing client.
     */
    private Service service;

    protected abstract String getBaseUrl();

    private Service service() {
        if (service == null) {
            // The token is looked up on every request, so a refreshed token is used without
            // rebuilding the client.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                String token = Sdk.getProvider().getAccountInfo().getToken();
                Request.Builder request = chain.request().newBuilder()
                        .header("AppName", Sdk.getConfig().getAppName())
                        .header("Authorization", "Token token=" + token);
                return chain.proceed(request.build());
            }).build();
            // Retrofit needs a base URL ending in "/", and the relative paths resolve under it: a
            // redirected base ending ".../api" becomes ".../api/", and "v1/wallet/password" then
            // maps to ".../api/v1/wallet/password".
            service = new Retrofit.Builder().baseUrl(ServerUrls.redirect(getBaseUrl()) + "/")
                    .addConverterFactory(new OrgJsonResponseBodyConverters())
                    .client(client).build().create(Service.class);
        }
        return service;
    }

    /**
     * @param kind 1 表单 POST, 0 GET 查询
     * @param modelClass {@link JsonConvertable} 的实现, data 经它转为 model; 为 null 时不转换
     */
    public void requestObject(final Context context, int kind, String path, Map<String, Object> params,
                              final Class<?> modelClass, final ResponseCallback callback) {
        // A null map is replaced by an empty one because Retrofit rejects a null @FieldMap or
        // @QueryMap.
        Map<String, Object> fields = params == null ? new HashMap<String, Object>() : params;
        // Any kind other than 1 is sent as GET.
        Call<JSONObject> call = kind == 1 ? service().post(path, fields) : service().get(path, fields);
        call.enqueue(new Reply(callback) {
            @Override
            Object toModel(Object data) throws Exception {
                // Array or absent data leaves the model null, but the call still reaches
                // onSuccess.
                if (modelClass == null || !(data instanceof JSONObject)) {
                    return null;
                }
                // modelClass needs an accessible no-argument constructor; whatever its fromJson
                // returns becomes the model, and any reflection or JSON error goes to onFailure
                // with the exception.
                return ((JsonConvertable<?>) modelClass.newInstance()).fromJson(context, (JSONObject) data);
            }
        });
    }

    /**
     * data 为数组或含 "list" 数组的对象, 每项经 itemClass 转换 (itemClass 为 null 时保留 JSONObject)
     */
    protected void requestList(final Context context, String path, Map<String, Object> params,
                               final Class<? extends JsonConvertable<?>> itemClass, final ResponseCallback callback) {
        service().get(path, params == null ? new HashMap<String, Object>() : params).enqueue(new Reply(callback) {
            @Override
            Object toModel(Object data) throws Exception {
                // Example: data [{...},{...}] and data {"list":[{...},{...}]} both yield two
                // items; any other shape gives an empty list, not a failure.
                JSONArray array = data instanceof JSONArray ? (JSONArray) data
                        : data instanceof JSONObject ? ((JSONObject) data).optJSONArray("list") : null;
                List<Object> list = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    // A non-object element makes getJSONObject throw, which turns the whole call
                    // into onFailure.
                    JSONObject item = array.getJSONObject(i);
                    list.add(itemClass == null ? item : itemClass.newInstance().fromJson(context, item));
                }
                return new ListResult<>(list);
            }
        });
    }

    /**
     * Form POST without model conversion; the callback gets only the parsed ApiResponse.
     */
    public void postRaw(String path, Map<String, Object> params, ResponseCallback callback) {
        service().post(path, params == null ? new HashMap<String, Object>() : params).enqueue(new Reply(callback));
    }

    /**
     * Skips ApiResponse parsing and passes the Retrofit result straight to the caller's Callback.
     */
    public void post(String path, Map<String, Object> params, Callback<JSONObject> callback) {
        service().post(path, params == null ? new HashMap<String, Object>() : params).enqueue(callback);
    }

    /**
     * Adapts Retrofit's Callback to ResponseCallback; the base toModel yields no model, and
     * requestObject and requestList override it.
     */
    private static class Reply implements Callback<JSONObject> {
        private final ResponseCallback callback;

        Reply(ResponseCallback callback) {
            this.callback = callback;
        }

        Object toModel(Object data) throws Exception {
            return null;
        }

        @Override
        public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            // Success is decided by ApiResponse from the body, not by the HTTP status.
            ApiResponse apiResponse = ApiResponse.parse(response.body());
            if (!apiResponse.isSuccess()) {
                callback.onFailure(apiResponse, null);
                return;
            }
            try {
                // The model is set before onSuccess, so callbacks can read it from the response
                // they receive.
                apiResponse.setModel(toModel(apiResponse.getData()));
            } catch (Exception e) {
                callback.onFailure(apiResponse, e);
                return;
            }
            callback.onSuccess(apiResponse);
        }

        @Override
        public void onFailure(Call<JSONObject> call, Throwable t) {
            callback.onFailure(null, t);
        }
    }
}
