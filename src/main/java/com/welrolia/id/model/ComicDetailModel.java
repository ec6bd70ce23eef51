/*
 * A comic's page as the server returns it: title, cover, info entries, chapters and related
 * comics, all filled by Gson. Only the chapter list can be replaced after parsing, through
 * setChapterList.
 */
package com.welrolia.id.model;

import java.util.List;

public class ComicDetailModel {

    private String title;
    private String cover;
    private List<Detail> detailList;
    /**
     * Positions in this list are what the chapter adapters report and what the reader is opened
     * with.
     */
    private List<ChapterModel> chapterList;
    private List<ComicModel> related;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public List<Detail> getDetailList() {
        return detailList;
    }

    public List<ChapterModel> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterModel> chapterList) {
        this.chapterList = chapterList;
    }

    public List<ComicModel> getRelated() {
        return related;
    }

    /** One entry of the comic's info, such as "Rating" and its value. */
    public static class Detail {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

    }

}
