/*
 * Request body for one history entry. Gson sends its three fields under their own names, with no
 * id.
 */
package com.welrolia.id.dto;

public class UserHistoryDto {

    private String comicUrl;
    private String chapterTitle;
    private String chapterUrl;

    public UserHistoryDto(String comicUrl, String chapterTitle, String chapterUrl) {
        this.comicUrl = comicUrl;
        this.chapterTitle = chapterTitle;
        this.chapterUrl = chapterUrl;
    }

}
