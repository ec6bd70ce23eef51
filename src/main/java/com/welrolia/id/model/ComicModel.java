/*
 * A comic as it appears in a list: title, page URL, cover image and latest chapter label.
 * RelatedAdapter shows the title and cover.
 */
package com.welrolia.id.model;

public class ComicModel {

    private String title;
    private String url;
    private String cover;
    private String latestChapter;

    public ComicModel(String title, String url, String cover, String latestChapter) {
        this.title = title;
        this.url = url;
        this.cover = cover;
        this.latestChapter = latestChapter;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    /**
     * The cover is the only field that can change after construction.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLatestChapter() {
        return latestChapter;
    }

}
