/*
 * Declares the Retrofit endpoints that EduApi calls. Every method takes its address through @Url,
 * so callers pass the full URL. Every request carries the header "resFrom: phone". The JsonObject
 * and JsonArray results come from the converter on the Retrofit instance. The two post overloads
 * are chosen at compile time by the body's static type.
 */
package com.eltelix.edu.parent.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface EduService {

    /**
     * POST请求，返回值封装数组
     *
     * @param url
     * @param jsonArray
     * @return
     */
    @Headers({"resFrom:phone"})
    @POST
    Observable<JsonArray> post(@Url String url, @Body JsonArray jsonArray);


    /**
     * POST请求，返回值封装对象
     *
     * @param url
     * @param jsonObject
     * @return
     */
    @Headers({"resFrom:phone"})
    @POST
    Observable<JsonObject> post(@Url String url, @Body JsonObject jsonObject);

    /**
     * GET请求，获取网络数据
     *
     * @param url
     * @return
     */
    @Headers({"resFrom:phone"})
    @GET
    Observable<JsonObject> get(@Url String url);

    /**
     * 下载文件
     *
     * @param fileUrl
     * @return
     */
    @Streaming
    @Headers({"resFrom:phone"})
    @GET
    Observable<ResponseBody> downloadFile( @Url String fileUrl);


    /**
     * PUT请求，返回值封装对象
     *
     * @param url
     * @param jsonObject
     * @return
     */
    @Headers({"resFrom:phone"})
    @PUT
    Observable<JsonObject> put(@Url String url, @Body JsonObject jsonObject);


    /**
     * The RequestBody is sent unconverted, and its media type becomes the Content-Type; any
     * progress reporting comes from the client it was built with.
     */
    @Headers({"resFrom:phone"})
    @POST
    Observable<JsonObject> upload(@Url String uploadPathUrl, @Body RequestBody file);
}
