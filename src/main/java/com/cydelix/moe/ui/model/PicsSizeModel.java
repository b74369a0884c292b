/*
 * Pixel width and height of one picture, read-only after parsing; Serializable so it can be
 * written with the post data that holds it.
 */
package com.cydelix.moe.ui.model;

import java.io.Serializable;

/**
 * @Description: 图片宽高
 */
public class PicsSizeModel implements Serializable {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
