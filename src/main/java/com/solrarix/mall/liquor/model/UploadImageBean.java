package com.solrarix.mall.liquor.model;

/**
 * Reply of app/file/upload: data is the URL of the stored file.
 */
public class UploadImageBean {
    public int code;
    public String msg;
    public String data;
}
