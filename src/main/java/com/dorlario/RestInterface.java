package com.dorlario;

import com.dorlario.POJO.Model;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The weather API's current weather, in metric units (the weather page shows °C).
 */
public interface RestInterface {

    @GET("/weather?units=metric")
    void getName(@Query("q") String cityName, Callback<Model> callback);
}
