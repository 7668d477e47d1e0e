/*
 * Read-only holder for a document preview: its URL and title, both marked @Expose for
 * GsonUtil.toJson.
 */
package com.torbelor.donghang.oaz6.model;

import com.google.gson.annotations.Expose;

/**
 * 文档预览
 */
public class PreviewModel {
    @Expose
    private String url;
    @Expose
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
