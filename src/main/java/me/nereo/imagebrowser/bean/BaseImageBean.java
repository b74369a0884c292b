/*
 * Serializable bean carrying one image URL string, set and read through plain accessors.
 */
package me.nereo.imagebrowser.bean;

import java.io.Serializable;

public class BaseImageBean implements Serializable {
	
	/**
	 * Null until setImageUrl is called.
	 */
	private String imageUrl;

	public BaseImageBean() {
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
