/*
 * Holds the text fields of one push message, stored as given with no parsing or checks.
 */
package com.altemex.daemon.model;

/**
 * A push message as MyPushService reads it.
 */
public class PushObject {
	private String custom;
	private String statue;
	private String message;
	private String type;
	private String url;

	public String getCustom() {
		return custom;
	}
	public void setCustom(String custom) {
		this.custom = custom;
	}
	public void setStatue(String statue) {
		this.statue = statue;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
