/*
 * Turns RxJava callbacks for Retrofit calls into two abstract results: onSuccess for each non-null
 * item, and onFailed with a status code for errors. Errors are sorted into an HTTP status, a
 * timeout (CODE_TIME_OUT, -2) or anything else (CODE_ERROR, -1). The requestCode argument is 0 on
 * every path here.
 */
package com.talnonia.android.api.base;

import com.talnonia.android.util.L;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Subscriber;

public abstract class ApiSubscriber<T> extends Subscriber<T> {
    public static final String TAG = "ApiSubscriber====> ";
    public long mTimeStamp = 0;

    public ApiSubscriber() {
        super();
    }

    public ApiSubscriber(long timeStamp) {
        super();
        this.mTimeStamp = timeStamp;
    }

    @Override
    public void onCompleted() {
        L.v(TAG , "onCompleted");
    }

    @Override
    public void onError(Throwable throwable) {
        // 503 returns early with no callback; any other HTTP status reaches onFailed with its code.
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            Response<?> response = e.response();
            int httpCode = response.code();
            response.errorBody();
            switch (httpCode){
                case HttpResponse.CODE_503:

                    return;
            }
            // Example: a 404 response reaches onFailed(404, 0, e.message()).
            onFailed(httpCode,0,e.message());
        }else if(throwable instanceof SocketTimeoutException||throwable instanceof TimeoutException){
            L.v(TAG,"onError time out>>>"+throwable.getMessage());
            onFailed(HttpResponse.CODE_TIME_OUT,0,throwable.getMessage());
        }else{
            L.v(TAG,"onError>>>"+throwable.getMessage());
            onFailed(HttpResponse.CODE_ERROR,0,throwable.getMessage());
        }
    }

    @Override
    public void onNext(T value) {
        // A null item is reported as a failure with CODE_ERROR and a null message, so onNext never
        // passes null to onSuccess.
        if(value!=null){
            L.v(TAG,"onNext >>>"+value.toString());
            onSuccess(value);
        }else{
            L.v(TAG,"onNext data is null");
            onFailed(HttpResponse.CODE_ERROR,0,null);
        }
    }

    /**
     * 成功
     */
    public abstract void onSuccess(T response);

    /**
     * 失败
     */
    public abstract void onFailed(int httpCode, int requestCode, String message);
}
