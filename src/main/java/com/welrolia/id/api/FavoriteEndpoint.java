/*
 * Retrofit calls to list, add and remove a user's favourites. All three use one path and differ
 * only by HTTP method.
 */
package com.welrolia.id.api;

import com.welrolia.id.dto.FavoriteChapterDto;
import com.welrolia.id.model.FavoriteChapterModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FavoriteEndpoint {

    @GET("/api/v1/favorite")
    Call<List<FavoriteChapterModel>> favoritesGet(
            @Query("uid") String uid
    );

    @POST("/api/v1/favorite")
    Call<Void> saveFavorites(
            @Body FavoriteChapterDto model
    );

    /**
     * A favourite is removed by the user's uid and the comic's url, with no request body.
     */
    @DELETE("/api/v1/favorite")
    Call<Void> deleteFavorites(
            @Query("uid") String uid,
            @Query("url") String url
    );

}
