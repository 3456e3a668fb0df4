/*
 * Holds one reply in a matter discussion: its text and time and the replying user's avatar and
 * name, all as strings, with no field linking it to a discussion id.
 */
package com.cn7782.safe.android.model;

/**
 * 事项讨论回复
 * 
 */
public class DiscussReplayModel {

	private String replay_content;

	/**
	 * The reply time is stored as text, so ordering replies by time needs parsing by the caller.
	 */
	private String replay_time;

	private String replay_user_image;

	private String replay_user_name;

	public String getReplay_content() {
		return replay_content;
	}

	public void setReplay_content(String replay_content) {
		this.replay_content = replay_content;
	}

	public String getReplay_time() {
		return replay_time;
	}

	public void setReplay_time(String replay_time) {
		this.replay_time = replay_time;
	}

	public String getReplay_user_image() {
		return replay_user_image;
	}

	public void setReplay_user_image(String replay_user_image) {
		this.replay_user_image = replay_user_image;
	}

	public String getReplay_user_name() {
		return replay_user_name;
	}

	public void setReplay_user_name(String replay_user_name) {
		this.replay_user_name = replay_user_name;
	}

}
