/*
 * Builds Retrofit clients for ApiService, and every request goes through an interceptor that
 * appends common query parameters with a fresh MD5 signature. getInstance returns one shared
 * HttpManger held in SingletonHolder, and each createApiService call assembles a new OkHttpClient
 * and Retrofit on top of it. Responses are decoded by CustomGsonConverterFactory and exposed as
 * RxJava Observables.
 */
package com.vallaria.tv.http;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vallaria.tv.Utils;
import com.vallaria.tv.http.convert.CustomGsonConverterFactory;
import com.vallaria.tv.util.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class HttpManger {


    /**
     * 超时
     */
    private static final long DEFAULT_TIMEOUT = 3;
    /**
     * 主机地址
     */
    public static final String BASE_URL = Config.isTest ? "http://staging-server.example" : "http://server.example";

    private final Gson mGsonDateFormat = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").setLenient().enableComplexMapKeySerialization().serializeNulls().setPrettyPrinting().create();

    /**
     * The JVM initialises this holder at most once, on the first getInstance call, so the instance
     * is created lazily.
     */
    private static class SingletonHolder {
        private static final HttpManger INSTANCE = new HttpManger();
    }

    private static Random random = new Random();

    public static HttpManger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取APIservice网络请求
     */
    public ApiService createApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create())//增加返回值为Gson的支持(以实体类返回)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getOkHttpClient())
                .build();
        return retrofit.create(ApiService.class);
    }


    private OkHttpClient getOkHttpClient() {


        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.retryOnConnectionFailure(false);//不开启失败重连
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);


        // Runs on every request, and getPublicParams is called each time, so sk, t and sign are
        // new for each call.
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                HashMap<String, Object> params = getPublicParams();

                Set<String> originParams = request.url().queryParameterNames();

                // Copying the request's own parameters over the public ones means a key the
                // request already carries keeps its own value.
                for (String key : originParams) {
                    params.put(key, request.url().queryParameter(key));
                }


                HttpUrl.Builder builder = request.url().newBuilder();

                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Only keys missing from the URL are appended, so getCourseInfo(5) keeps
                    // course_id=5 and gains os, sk, t, token, device_id, v, device_name, osv, sign
                    // and chn, in HashMap order.
                    if (!originParams.contains(entry.getKey())) {

                        builder.addQueryParameter(entry.getKey(), entry.getValue().toString());
                    }

                }
                Request request2 = request.newBuilder().url(builder.build()).build();
                Log.i("http", "---------------------------------");
                Log.i("http", request2.url().toString());
                Log.i("http", "---------------------------------");
                return chain.proceed(request2);

            }
        });


        return httpClientBuilder.build();

    }


    public static void LOGD(String msg) {

        // Logs only when Config.ishttplog is set.
        if (Config.ishttplog) {

            Log.i("http", "。。。" + msg);
        }
    }

    public HashMap<String, Object> getPublicParams() {
        HashMap<String, Object> param = new HashMap<String, Object>();

        // nextInt(899999) yields 0 to 899998, so sk is a six-digit number from 100000 to 999998; t
        // is the current time in whole seconds.
        int sk = 100000 + random.nextInt(899999);
        long t = System.currentTimeMillis() / 1000;
        param.put("os", "tv");
        param.put("sk", sk);
        param.put("t", t);
        param.put("token", "");
        param.put("device_id", "");
        param.put("v", "1.0");
        param.put("device_name", android.os.Build.MODEL);
        param.put("osv", android.os.Build.VERSION.RELEASE);
        // 加密后的签名=md5(os+sk+t+token+v+app_salt)
        String sign = "ostv" + "sk" + sk + "t" + t + "tokenv1.0" + "APP_SALT_PLACEHOLDER";

        param.put("sign", Utils.getMd5(sign));
        param.put("chn", "tv");
        return param;
    }
}
