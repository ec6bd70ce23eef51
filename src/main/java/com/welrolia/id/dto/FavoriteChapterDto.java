/*
 * Request body for saving a favourite. Gson writes the private fields as uid and favorite, so no
 * getters are needed.
 */
package com.welrolia.id.dto;

import com.welrolia.id.model.FavoriteChapterModel;

public class FavoriteChapterDto {

    private String uid;
    private FavoriteChapterModel favorite;

    public FavoriteChapterDto(String uid, FavoriteChapterModel favorite) {
        this.uid = uid;
        this.favorite = favorite;
    }

}
