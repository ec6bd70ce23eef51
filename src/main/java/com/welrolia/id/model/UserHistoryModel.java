/*
 * One history entry from the server, recording which comic and chapter were read. HistoryAdapter
 * builds its rows from the getters.
 */
package com.welrolia.id.model;

public class UserHistoryModel {

    /**
     * Stored by the constructor, but no getter in this class returns it.
     */
    private int id;
    private String comicUrl;
    private String chapterTitle;
    private String chapterUrl;

    public UserHistoryModel(int id, String comicUrl, String chapterTitle, String chapterUrl) {
        this.id = id;
        this.comicUrl = comicUrl;
        this.chapterTitle = chapterTitle;
        this.chapterUrl = chapterUrl;
    }

    public String getComicUrl() {
        return comicUrl;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

}
