/*
 * Adds no fields to ComicModel; the separate type gives the favourite lists their own element type
 * in the Retrofit calls and the view model.
 */
package com.welrolia.id.model;

/** A comic in the user's favourites, as the server keeps it. */
public class FavoriteChapterModel extends ComicModel {

    public FavoriteChapterModel(String title, String url, String cover, String latestChapter) {
        super(title, url, cover, latestChapter);
    }

}
