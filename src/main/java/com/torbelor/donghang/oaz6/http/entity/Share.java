/*
 * Read-only holder for shared content: a link, a title, a text body and a logo.
 */
package com.torbelor.donghang.oaz6.http.entity;

import com.google.gson.annotations.Expose;

/**
 * 分享内容
 */
public class Share {
    @Expose
    private String url;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String logo;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLogo() {
        return logo;
    }
}
