/*
 * Retrofit declaration of a GET to rest/search whose query string is built from a map.
 */
package com.jaldenex.http;

import java.util.HashMap;

import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface RetrofitApi {
	@GET("rest/search")
    void getStreamServer(@QueryMap HashMap<String, String> options);
}
