/*
 * Declares a Retrofit GET on pages/APP_UpDate.aspx that sends guid as a query parameter and emits
 * the parsed UpdateSuccessResponse through an RxJava Observable.
 */
package com.obrador.dahome.api;

import com.obrador.dahome.model.UpdateSuccessResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IXUpdateService {
    @GET("pages/APP_UpDate.aspx")
    Observable<UpdateSuccessResponse> getObradorUpdate(
            @Query("guid")String guid
    );
}
