/*
 * Retrofit calls that fetch the user record, including its premium flag, fetch the reading
 * history, and add one history entry.
 */
package com.welrolia.id.api;

import com.welrolia.id.dto.UserHistoryDto;
import com.welrolia.id.model.UserHistoryModel;
import com.welrolia.id.model.UserModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserEndpoint {

    @GET("/api/v1/user")
    Call<UserModel> userGet(
            @Query("uid") String uid,
            @Query("email") String email
    );

    @GET("/api/v1/history")
    Call<List<UserHistoryModel>> historyGet(
            @Query("uid") String uid
    );

    /**
     * The entry goes as a JSON body. UserHistoryDto has no uid field, so the user is named only by
     * the query parameter.
     */
    @POST("/api/v1/history")
    Call<Void> saveHistory(
            @Body UserHistoryDto model,
            @Query("uid") String uid
    );

}
