/*
 * One chapter: its title, its URL, and a read flag that ChapterAdapter uses to choose the row
 * colour.
 */
package com.welrolia.id.model;

public class ChapterModel {

    private String title;
    private String url;
    /**
     * The constructor does not set this flag, so chapters built in code start as unread.
     */
    private boolean read;

    public ChapterModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

}
