package com.mobile.androidapprecharge;

/** Answer of an ApiRequestTask or FormPostTask, delivered on the main thread. */
public interface ResponseCallback {
    void onSuccess(String response);

    void onError();
}
