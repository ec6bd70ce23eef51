/*
 * Pairs a ComicModel with its ComicDetailModel. The no-argument constructor leaves both fields
 * null, so both getters may return null.
 */
package com.welrolia.id.model;

public class ComicFullModel {

    private ComicDetailModel comicDetailModel;
    private ComicModel comicModel;

    public ComicFullModel(ComicModel comicModel, ComicDetailModel comicDetailModel) {
        this.comicModel = comicModel;
        this.comicDetailModel = comicDetailModel;
    }

    public ComicFullModel() {
    }

    public ComicDetailModel getComicDetailModel() {
        return this.comicDetailModel;
    }

    public ComicModel getComicModel() {
        return this.comicModel;
    }

}
