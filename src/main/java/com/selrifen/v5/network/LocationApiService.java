/*
 * Declares one parameterless GET to /checkip that returns the raw response body.
 */
package com.selrifen.v5.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LocationApiService {
    @GET("/checkip")
    Call<ResponseBody> getInfo();
}
