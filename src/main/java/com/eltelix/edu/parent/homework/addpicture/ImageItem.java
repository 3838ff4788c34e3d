/*
 * Plain holder for a picture's path and id. It is Serializable, so any field added must be
 * serializable too.
 */
package com.eltelix.edu.parent.homework.addpicture;

import java.io.Serializable;

/**
 * 图片信息：本地路径或网络地址，以及上传后服务器返回的 id（未上传时为空）
 */
public class ImageItem implements Serializable {

    private String id;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
