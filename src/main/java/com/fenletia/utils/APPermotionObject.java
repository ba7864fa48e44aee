/*
 * Holds one promotion record: an id, an enabled flag, a store link, an icon, a title, a list of
 * image links and a list of text points. Each value is read and written through a getter and
 * setter pair, and no value is checked, so null strings or lists are stored as given.
 */
package com.fenletia.utils;

import java.util.ArrayList;

public class APPermotionObject {

	/**
	 * Stores both lists by reference, so later changes to the caller's lists show through the
	 * getters, and changes made to a getter's result show in this object.
	 */
	public APPermotionObject(String permotion_id, boolean promotion_enabled,
			String appstoreurl, String promotion_icon, String promotion_title,
			ArrayList<String> promotion_image, ArrayList<String> promotion_points) {
		
		this.permotion_id = permotion_id;
		this.promotion_enabled = promotion_enabled;
		this.appstoreurl = appstoreurl;
		this.promotion_icon = promotion_icon;
		this.promotion_title = promotion_title;
		this.promotion_image = promotion_image;
		this.promotion_points = promotion_points;
	}

	public String getAppstoreurl() {
		return appstoreurl;
	}

	public String getPermotion_id() {
		return permotion_id;
	}

	public String getPromotion_icon() {
		return promotion_icon;
	}

	public ArrayList<String> getPromotion_image() {
		return promotion_image;
	}

	public String getPromotion_title() {
		return promotion_title;
	}

	public boolean isPromotion_enabled() {
		return promotion_enabled;
	}

	/**
	 * These fields are package-private, so code in the same package can read or write them
	 * directly without going through the accessors.
	 */
	String permotion_id;
	boolean promotion_enabled;
	String appstoreurl;
	String promotion_icon;
	String promotion_title;
	ArrayList<String> promotion_image;
	ArrayList<String> promotion_points;

	public void setAppstoreurl(String appstoreurl) {
		this.appstoreurl = appstoreurl;
	}

	public void setPermotion_id(String permotion_id) {
		this.permotion_id = permotion_id;
	}

	public void setPromotion_enabled(boolean promotion_enabled) {
		this.promotion_enabled = promotion_enabled;
	}

	public void setPromotion_icon(String promotion_icon) {
		this.promotion_icon = promotion_icon;
	}

	public void setPromotion_image(ArrayList<String> promotion_image) {
		this.promotion_image = promotion_image;
	}

	public ArrayList<String> getPromotion_points() {
		return promotion_points;
	}

	public void setPromotion_points(ArrayList<String> promotion_points) {
		this.promotion_points = promotion_points;
	}

	public void setPromotion_title(String promotion_title) {
		this.promotion_title = promotion_title;
	}

}
