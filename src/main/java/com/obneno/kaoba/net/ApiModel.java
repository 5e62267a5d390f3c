/*
 * Builds a Retrofit client against Constants.BASE_URL for every request, with Gson decoding and
 * RxJava 2 observables. getVersion runs on the io scheduler and delivers on the main thread;
 * downloadFile streams the body and delivers it on io, while a network interceptor swaps in
 * ProgressBody so that reading the body posts percentage events on EventBus. The caller must read
 * and close the downloaded body itself.
 */
package com.obneno.kaoba.net;

import android.content.Context;

import com.obneno.kaoba.Constants;
import com.obneno.kaoba.bean.BaseMessageEvent;
import com.obneno.kaoba.bean.ResponseObject;
import com.obneno.kaoba.bean.UpdateBean;
import com.obneno.kaoba.download.Download;

import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import org.greenrobot.eventbus.EventBus;

/**
 * 商城服务器接口 (Constants.BASE_URL)
 */
public class ApiModel {

    interface ApiService {
        @GET("api/app/version")
        Observable<ResponseObject<List<UpdateBean>>> getVersion(@Query("type") String type, @Query("appid") String appId);

        @Streaming
        @GET
        Observable<ResponseBody> downloadFile(@Url String url);
    }

    public ApiModel(Context context) {
    }

    /**
     * A new Retrofit is built per call, so a changed Constants.BASE_URL applies to the next
     * request.
     */
    private ApiService service(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * 获取版本信息, 在主线程回调
     */
    public void getVersion(String type, String appId, ApiObservable<ResponseObject<List<UpdateBean>>> observer) {
        service(new OkHttpClient()).getVersion(type, appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 下载文件, 在子线程回调; 读取时发送 download_progress 进度事件
     */
    public void downloadFile(String url, Observer<ResponseBody> observer) {
        // Each network response body is wrapped in ProgressBody before Retrofit sees it; events
        // fire only when the observer reads it.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new ProgressBody(response.body())).build();
                })
                .build();
        service(client).downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * 读取时报告进度的 ResponseBody
     */
    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once and reused, so totalRead and lastProgress carry across source() calls.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long totalRead = 0;
                    // Starts at -1 so the first read, even at 0%, posts an event.
                    int lastProgress = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // read returns -1 at end of stream, which must not reduce the count.
                        totalRead += read == -1 ? 0 : read;
                        long total = contentLength();
                        // Long arithmetic avoids overflow: 524288 bytes of 2097152 gives 52428800
                        // / 2097152 = 25. An unknown length (-1) gives -1 and no event.
                        int progress = total > 0 ? (int) (totalRead * 100 / total) : -1;
                        if (total > 0 && progress != lastProgress) {
                            // 只在百分比变化时通知, 不必每读一块都发
                            lastProgress = progress;
                            // Posted from whichever thread reads the body.
                            EventBus.getDefault().post(new BaseMessageEvent("download_progress", new Download(progress)));
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
