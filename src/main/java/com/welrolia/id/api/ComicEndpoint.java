/*
 * Retrofit calls for a comic's details and for a chapter's page images, each passing the page's
 * URL as the url query parameter.
 */
package com.welrolia.id.api;

import com.welrolia.id.model.ChapterDetailModel;
import com.welrolia.id.model.ComicDetailModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ComicEndpoint {

    @GET("/api/v1/comic")
    Call<ComicDetailModel> comicDetailGet(
            @Query("url") String url
    );

    @GET("/api/v1/chapter")
    Call<ChapterDetailModel> chapterDetailGet(
            @Query("url") String url
    );

}
