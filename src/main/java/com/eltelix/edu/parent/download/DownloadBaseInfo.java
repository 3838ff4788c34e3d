/*
 * Holds a download's name, URL and thumbnail URL, fixed at construction because there are no
 * setters. The fixed serialVersionUID keeps serialized copies readable after compatible field
 * changes.
 */
package com.eltelix.edu.parent.download;

import java.io.Serializable;

/**
 * 一个下载项：名称、地址、缩略图地址
 */
public class DownloadBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;
    private String bigThumbUrl;

    public DownloadBaseInfo(String name, String url, String bigThumbUrl) {
        this.name = name;
        this.url = url;
        this.bigThumbUrl = bigThumbUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
