/*
 * Declares resource endpoints resolved against the base URL passed to
 * AuctionApiClient.createResourceApi: a token request, a version lookup, a versioned zip download
 * and a generic file download.
 */
package com.lanvitor.android.sdk.auction.api;

import com.lanvitor.android.sdk.auction.util.FileUtil;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.ext.StandardResponse;
import retrofit2.ext.bean.StdResponse;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * <pre>
 *     desc   : 资源获取Api
 * </pre>
 */
public interface AuctionResourceApi {

    @POST("getQiniuToken")
    @StandardResponse
    Observable<StdResponse<FileUtil.QiniuTokenVO>> getQiniuToken();

    /**
     * env is spliced into the file name, so env x requests h5/jockey_x_ver.
     */
    @GET("h5/jockey_{env}_ver")
    Observable<String> getJockeyVersion(@Path("env") String env);

    @GET("qiniu/auction/detail_new/{ver}.zip")
    Observable<Response<ResponseBody>> downloadDetailPackage(@Path("ver") String version);

    /**
     * encoded = true keeps slashes in path, so a/b.zip becomes nested segments, not one escaped
     * segment.
     */
    @GET("{path}")
    Observable<Response<ResponseBody>> downloadFile(@Path(encoded = true, value = "path") String path);
}
