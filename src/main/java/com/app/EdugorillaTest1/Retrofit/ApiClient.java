/*
 * Builds Retrofit instances that return response bodies as raw strings, and turns a JSON envelope
 * string into a Response model. getClient and getOtherClient each build a fresh OkHttp stack over
 * the Dispatcher made by the latest getInstance call, which allows one request at a time while
 * queued calls wait. getClient targets the BASE_URL string resource and adds device, version,
 * package and cookie headers to each request; getOtherClient targets a fixed host with only the
 * device and version headers. Cached stacks keep up to 100 MiB on disk and fall back to cached
 * copies when the network call throws.
 */
package com.app.EdugorillaTest1.Retrofit;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.BuildConfig;
import com.app.EdugorillaTest1.Modals.Response;
import com.app.EdugorillaTest1.Modals.Result;
import com.app.EdugorillaTest1.R;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import timber.log.Timber;

public class ApiClient {


    private static ApiClient apiClient;
    /**
     * Replaced on every getInstance call; clients built earlier keep the Dispatcher they captured,
     * so the one-request limit only covers clients built after the same call.
     */
    private static Dispatcher dispatcher;

    public static ApiClient getInstance() {
        dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        if (apiClient==null){
            apiClient = new ApiClient();
        }
        return apiClient;
    }


    /**
     * Any parse error, such as a missing key or a body that is not JSON, is printed and the partly
     * filled Response is returned, so fields after the failing key keep their defaults. Example:
     * {"status":true,"msg":"ok","code":200,"result":null} gives status true, msg "ok", code 200
     * and an empty Result.
     */
    public static Response getResponseModal(String response){
        Response apiResponse=new Response();
        try {
            JSONObject jsonObject=new JSONObject(response);
            apiResponse.setStatus(jsonObject.getBoolean("status"));
            apiResponse.setMsg(jsonObject.getString("msg"));
            apiResponse.setCode(jsonObject.getInt("code"));
            Result result=new Result();

            // getString returns the text form of any value, so a JSON null reads as "null" here
            // and the Result is left empty.
            if (!jsonObject.getString("result").equals("null")){
                JSONObject resultObject=jsonObject.getJSONObject("result");
                // A missing data key becomes an empty string rather than null; user stays null
                // when absent.
                if (resultObject.optString("data", null)!=null){
                    result.setData(resultObject.getString("data"));
                }else{
                    result.setData("");
                }
                result.setUser(resultObject.optString("user", null));
            }
            apiResponse.setResult(result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return  apiResponse;
    }

    /**
     * withHeader picks the caching stack when true and the no-cache stack when false; both get the
     * same header interceptor.
     */
    public Retrofit getClient(final boolean withHeader) {

        return buildClient(withHeader);
    }
    public Retrofit getOtherClient() {
        return buildOtherClient();


    }
    private Retrofit buildOtherClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The level that applies is the last one set: HEADERS in debug builds, NONE otherwise.
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder client = getOkHttpClient();
        client.addInterceptor(interceptor);
        client.dispatcher(dispatcher);

        client.addInterceptor(chain -> {

            Request newRequest  = chain.request().newBuilder()
                    .addHeader("X-Device-Accept", "android")
                    .addHeader("X-Device-App-Version", String.valueOf(BuildConfig.VERSION_CODE)).build();
            return chain.proceed(newRequest);
        });

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://directory.edugorilla.com/")

                .client(client.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();


        return retrofit;
    }

    private Retrofit buildClient(final boolean withHeader) {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder client;
        if (withHeader) {

            client = getOkHttpClient();
        }else{
            client = getOkHttpClientNoCache();
        }


        client.addInterceptor(interceptor);
        client.dispatcher(dispatcher);
        Timber.d("**Pack %s", AppController.context.getPackageName());
        // Reads the cookie from Prefs on every request, so a cookie saved after the client was
        // built is still sent, and an empty value is sent when none is stored. Added last, this
        // interceptor runs innermost: its headers also reach the offline retry, but the logging
        // interceptors added earlier see the request before they are added.
        client.addInterceptor(chain -> {

            Request newRequest = chain.request().newBuilder()
                    .addHeader("X-Device-Logged-In-Auth", Prefs.getString("cookie", ""))
                    .addHeader("X-Device-Accept", "android")
                    .addHeader("X-Device-App-Version", String.valueOf(BuildConfig.VERSION_CODE))
                    .addHeader("X-Device-App-package-name", AppController.context.getPackageName()).build();
            return chain.proceed(newRequest);
        });
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppController.context.getString(R.string.BASE_URL))

                .client(client.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();


        return retrofit;
    }

    private OkHttpClient.Builder getOkHttpClient() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);

        File httpCacheDirectory = new File(AppController.context.getCacheDir(), "httpCache");
        // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache under the app's cache directory.
        Cache cache = new Cache(httpCacheDirectory, 100 * 1024 * 1024);

        OkHttpClient.Builder client = new OkHttpClient.Builder();


        client.cache(cache)

                .addInterceptor(interceptor)
                .dispatcher(dispatcher)
                .addInterceptor(chain -> {
                    // Only an exception from the network call triggers the fallback; HTTP error
                    // responses pass through unchanged. If no cached copy is within 86,400
                    // seconds, only-if-cached makes OkHttp answer with a 504 response instead of
                    // going to the network.
                    try {
                        return chain.proceed(chain.request());
                    } catch (Exception e) {
                        // On network failure, retry serving a cached response up to a day old
                        Request offlineRequest = chain.request().newBuilder()
                                .header("Cache-Control", "public, only-if-cached," +
                                        "max-stale=" + 60 * 60 * 24)
                                .build();
                        return chain.proceed(offlineRequest);
                    }
                })
                .build();

        return client;
    }

    /**
     * Has no cache and no offline fallback; the builder is returned unbuilt so buildClient can add
     * its own interceptors.
     */
    private OkHttpClient.Builder getOkHttpClientNoCache() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder client = new OkHttpClient.Builder();


        client

                .addInterceptor(interceptor)
                .dispatcher(dispatcher)

                .build();

        return client;
    }



}
