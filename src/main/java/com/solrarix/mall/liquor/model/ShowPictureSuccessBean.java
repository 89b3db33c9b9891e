package com.solrarix.mall.liquor.model;

/**
 * Reply of the album update that sets a picture as shown; only code and msg are read.
 */
public class ShowPictureSuccessBean {
    public int code;
    public String msg;
}
