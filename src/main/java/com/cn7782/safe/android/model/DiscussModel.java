/*
 * Holds one discussion entry on a matter: its id, text and time, and the posting user's id, avatar
 * and name, all as strings.
 */
package com.cn7782.safe.android.model;

/**
 * 事项讨论
 * 
 */
public class DiscussModel {

	private String discuss_id;

	/**
	 * The content and time fields and their accessors use the disscuss_ prefix, unlike discuss_id;
	 * code that maps fields by name must use these exact spellings.
	 */
	private String disscuss_content;

	/**
	 * The time is kept as text, and no format is fixed here.
	 */
	private String disscuss_time;

	private String user_id;

	private String user_image;

	private String user_name;

	public String getDiscuss_id() {
		return discuss_id;
	}

	public void setDiscuss_id(String discuss_id) {
		this.discuss_id = discuss_id;
	}

	public String getDisscuss_content() {
		return disscuss_content;
	}

	public void setDisscuss_content(String disscuss_content) {
		this.disscuss_content = disscuss_content;
	}

	public String getDisscuss_time() {
		return disscuss_time;
	}

	public void setDisscuss_time(String disscuss_time) {
		this.disscuss_time = disscuss_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

}
