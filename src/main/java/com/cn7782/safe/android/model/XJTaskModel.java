/*
 * Serializable bean for one task and its execution: the planned time span and target location, who
 * created it and when, and what was reported on completion (time, place, text, image, state,
 * performer), plus repeat and finished/unfinished user fields. Every field is a String, including
 * coordinates and timestamps, so this class does no parsing, validation or conversion. Callers
 * must turn coordinates into numbers and dates into times themselves. Because every field is a
 * String, which is itself serializable, a whole instance can be written with standard Java
 * serialization.
 */
package com.cn7782.safe.android.model;

import java.io.Serializable;

/**
 * No constructor is declared, so a new instance has every field null until its setter runs.
 */
public class XJTaskModel implements Serializable {
	private String task_id;// 任务ID
	private String task_state;// 任务状态
	private String task_dec;// 任务描述
	private String task_start_date;// 任务开始时间
	private String task_end_date;// 任务结束时间
	/**
	 * Unlike the double coordinates of MyAddress, these are strings. Converting one with
	 * Double.parseDouble throws a NullPointerException on null and a NumberFormatException on
	 * non-numeric text.
	 */
	private String task_loc_lat;// 任务指定地点纬度
	private String task_loc_lng;// 任务指定地点经度
	private String task_loc_str;// 任务指定地点描述
	private String task_create_name;// 任务创建人名称
	private String task_create_userid;// 任务创建人ID
	private String task_create_time;// 任务创建时间
	private String task_commit_date;// 任务执行时间
	private String task_commit_loc_str;// 任务执行地点描述
	/**
	 * The execution location is kept apart from the assigned location in the task_loc fields, so
	 * the two can be compared without either one overwriting the other.
	 */
	private String task_commit_loc_lat;// 任务执行地点纬度
	private String task_commit_loc_lng;// 任务执行地点经度
	private String task_commit_dec;// 任务执行描述
	/**
	 * Holds the image only as a String; the class does not read or check what it refers to.
	 */
	private String task_commit_image;// 任务执行图片
	private String task_commit_state;// 任务执行状态
	private String task_commit_name;// 任务执行人姓名
	private String task_repeate_day;//任务重复时间
	/**
	 * Both user lists are single Strings, so any separator or encoding between users is left to
	 * whatever code produces and reads this object.
	 */
	private String task_finish_user;//完成人员列表
	private String task_unfinish_user;//未完成人员列表
	/**
	 * These are separate fields from task_start_date and task_end_date; setting one pair does not
	 * change the other.
	 */
	private String task_begin_datetime;
	private String task_end_datetime;
	
	

	/**
	 * The getters and setters below pass the reference through and nothing more, so a value set to
	 * null or empty comes back unchanged.
	 */
	public String getTask_begin_datetime() {
		return task_begin_datetime;
	}

	public void setTask_begin_datetime(String task_begin_datetime) {
		this.task_begin_datetime = task_begin_datetime;
	}

	public String getTask_end_datetime() {
		return task_end_datetime;
	}

	public void setTask_end_datetime(String task_end_datetime) {
		this.task_end_datetime = task_end_datetime;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTask_state() {
		return task_state;
	}

	public void setTask_state(String task_state) {
		this.task_state = task_state;
	}

	public String getTask_dec() {
		return task_dec;
	}

	public void setTask_dec(String task_dec) {
		this.task_dec = task_dec;
	}

	public String getTask_start_date() {
		return task_start_date;
	}

	public void setTask_start_date(String task_start_date) {
		this.task_start_date = task_start_date;
	}

	public String getTask_end_date() {
		return task_end_date;
	}

	public void setTask_end_date(String task_end_date) {
		this.task_end_date = task_end_date;
	}

	public String getTask_loc_lat() {
		return task_loc_lat;
	}

	public void setTask_loc_lat(String task_loc_lat) {
		this.task_loc_lat = task_loc_lat;
	}

	public String getTask_loc_lng() {
		return task_loc_lng;
	}

	public void setTask_loc_lng(String task_loc_lng) {
		this.task_loc_lng = task_loc_lng;
	}

	public String getTask_loc_str() {
		return task_loc_str;
	}

	public void setTask_loc_str(String task_loc_str) {
		this.task_loc_str = task_loc_str;
	}

	public String getTask_create_name() {
		return task_create_name;
	}

	public void setTask_create_name(String task_create_name) {
		this.task_create_name = task_create_name;
	}

	public String getTask_create_userid() {
		return task_create_userid;
	}

	public void setTask_create_userid(String task_create_userid) {
		this.task_create_userid = task_create_userid;
	}

	public String getTask_create_time() {
		return task_create_time;
	}

	public void setTask_create_time(String task_create_time) {
		this.task_create_time = task_create_time;
	}

	public String getTask_commit_date() {
		return task_commit_date;
	}

	public void setTask_commit_date(String task_commit_date) {
		this.task_commit_date = task_commit_date;
	}

	public String getTask_commit_loc_str() {
		return task_commit_loc_str;
	}

	public void setTask_commit_loc_str(String task_commit_loc_str) {
		this.task_commit_loc_str = task_commit_loc_str;
	}

	public String getTask_commit_loc_lat() {
		return task_commit_loc_lat;
	}

	public void setTask_commit_loc_lat(String task_commit_loc_lat) {
		this.task_commit_loc_lat = task_commit_loc_lat;
	}

	public String getTask_commit_loc_lng() {
		return task_commit_loc_lng;
	}

	public void setTask_commit_loc_lng(String task_commit_loc_lng) {
		this.task_commit_loc_lng = task_commit_loc_lng;
	}

	public String getTask_commit_dec() {
		return task_commit_dec;
	}

	public void setTask_commit_dec(String task_commit_dec) {
		this.task_commit_dec = task_commit_dec;
	}

	public String getTask_commit_image() {
		return task_commit_image;
	}

	public void setTask_commit_image(String task_commit_image) {
		this.task_commit_image = task_commit_image;
	}

	public String getTask_commit_state() {
		return task_commit_state;
	}

	public void setTask_commit_state(String task_commit_state) {
		this.task_commit_state = task_commit_state;
	}

	public String getTask_commit_name() {
		return task_commit_name;
	}

	public void setTask_commit_name(String task_commit_name) {
		this.task_commit_name = task_commit_name;
	}

	public String getTask_repeate_day() {
		return task_repeate_day;
	}

	public void setTask_repeate_day(String task_repeate_day) {
		this.task_repeate_day = task_repeate_day;
	}

	public String getTask_finish_user() {
		return task_finish_user;
	}

	public void setTask_finish_user(String task_finish_user) {
		this.task_finish_user = task_finish_user;
	}

	public String getTask_unfinish_user() {
		return task_unfinish_user;
	}

	public void setTask_unfinish_user(String task_unfinish_user) {
		this.task_unfinish_user = task_unfinish_user;
	}

}
