/*
 * Page image URLs of one chapter, filled by Gson; the reader and the download sheet both use them
 * in list order.
 */
package com.welrolia.id.model;

import java.util.List;

public class ChapterDetailModel {

    private List<String> imgList;

    public List<String> getImgList() {
        return imgList;
    }

}
