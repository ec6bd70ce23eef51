package com.welrolia.id.api;

import com.welrolia.id.dto.PaymentDto;
import com.welrolia.id.dto.PaymentValidateDto;
import com.welrolia.id.dto.SnapDto;

import he.a_2;
import he.o_2;
import he.t_2;
import retrofit2.Call;

public interface PaymentEndpoint {

    @o_2("/api/v1/midtrans/charge")
    Call<SnapDto> snap(
            @a_2 PaymentDto model
    );

    @o_2("/api/v1/midtrans/validate")
    Call<Void> validate(
            @a_2 PaymentValidateDto model,
            @t_2("auth") String authToken
    );

}
