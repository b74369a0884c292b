package me.nereo.imagebrowser.bean;

/**
 * Image on the device; imageUrl is a file path without "file://".
 */
public class LocalImageBean extends BaseImageBean {
}
