package com.zalralor.devpackage.locations;

/**
 * What a location marker's snippet carries, as JSON: {"title": ..., "imgUrl": ...}.
 */
public class MarkerSnippet {

    private String title;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
