package com.welrolia.id.api;

import com.welrolia.id.dto.PaymentDto;
import com.welrolia.id.dto.PaymentValidateDto;
import com.welrolia.id.dto.SnapDto;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

/**
 * Declares the Retrofit calls for the payment flow. One posts order details and returns a SnapDto
 * carrying a token. The other posts validation data, passes an auth query parameter and expects an
 * empty body.
 */
public interface PaymentEndpoint {

    @POST("/api/v1/midtrans/charge")
    Call<SnapDto> snap(
            @Body PaymentDto model
    );

    @POST("/api/v1/midtrans/validate")
    Call<Void> validate(
            @Body PaymentValidateDto model,
            @Query("auth") String authToken
    );

}
