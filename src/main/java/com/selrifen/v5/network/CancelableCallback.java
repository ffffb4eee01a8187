package com.selrifen.v5.network;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit result on to onSuccess/onFailure, unless its call was cancelled: a cancelled
 * call is only logged under the caller's tag.
 */
public abstract class CancelableCallback<T> implements Callback<T> {
    private final String tag;

    public CancelableCallback() {
        this("CancelableCallback");
    }

    public CancelableCallback(String tag) {
        this.tag = tag;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled()) {
            Log.d(tag, "cancelled: " + call.request().url());
            return;
        }
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (call.isCanceled()) {
            Log.d(tag, "cancelled: " + call.request().url());
            return;
        }
        onFailure(t);
    }
}
