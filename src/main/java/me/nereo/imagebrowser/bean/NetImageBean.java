package me.nereo.imagebrowser.bean;

/**
 * Image on the network; imageUrl is its URL.
 */
public class NetImageBean extends BaseImageBean {
}
