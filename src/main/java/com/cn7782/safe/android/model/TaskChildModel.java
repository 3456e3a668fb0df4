/*
 * Holds one assignee's share of a task: the task's name, description, type and date range, plus
 * that assignee's name, id and progress, and the text, date and picture of their submission. Every
 * field is a String, so progress and dates must be parsed before they are compared or used in
 * calculations.
 */
package com.cn7782.safe.android.model;

/**
 * 子任务(每个执行人的进度)
 * 
 */
public class TaskChildModel {

	private String task_id;

	private String task_name;

	private String task_desc;

	private String task_type;

	private String task_startdate;

	private String task_enddate;

	/**
	 * Progress is text, and no range such as 0 to 100 is enforced here.
	 */
	private String task_progress;

	/**
	 * task_accpter and task_accpter_id keep this spelling, and any mapping by field name must
	 * match it exactly.
	 */
	private String task_accpter;

	private String task_accpter_id;

	/**
	 * The commit date, description and picture describe the assignee's submission and stay null
	 * until they are set.
	 */
	private String task_commit_date;

	private String task_commit_desc;

	private String task_commit_pic;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTask_name() {
		return task_name;
	}

	public void setTask_name(String task_name) {
		this.task_name = task_name;
	}

	public String getTask_desc() {
		return task_desc;
	}

	public void setTask_desc(String task_desc) {
		this.task_desc = task_desc;
	}

	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}

	public String getTask_startdate() {
		return task_startdate;
	}

	public void setTask_startdate(String task_startdate) {
		this.task_startdate = task_startdate;
	}

	public String getTask_enddate() {
		return task_enddate;
	}

	public void setTask_enddate(String task_enddate) {
		this.task_enddate = task_enddate;
	}

	public String getTask_progress() {
		return task_progress;
	}

	public void setTask_progress(String task_progress) {
		this.task_progress = task_progress;
	}

	public String getTask_accpter() {
		return task_accpter;
	}

	public void setTask_accpter(String task_accpter) {
		this.task_accpter = task_accpter;
	}

	public String getTask_accpter_id() {
		return task_accpter_id;
	}

	public void setTask_accpter_id(String task_accpter_id) {
		this.task_accpter_id = task_accpter_id;
	}

	public String getTask_commit_date() {
		return task_commit_date;
	}

	public void setTask_commit_date(String task_commit_date) {
		this.task_commit_date = task_commit_date;
	}

	public String getTask_commit_desc() {
		return task_commit_desc;
	}

	public void setTask_commit_desc(String task_commit_desc) {
		this.task_commit_desc = task_commit_desc;
	}

	public void setTask_commit_pic(String task_commit_pic) {
		this.task_commit_pic = task_commit_pic;
	}

}
