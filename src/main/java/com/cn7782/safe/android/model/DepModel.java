/*
 * Describes one department by id and name, plus a checked flag that a list can toggle; checked is
 * false until setChecked(true) is called.
 */
package com.cn7782.safe.android.model;

/**
 * 部门
 * 
 */
public class DepModel {

	private String dep_id;

	private String dep_name;

	// 是否选中
	private boolean checked;

	public String getDep_id() {
		return dep_id;
	}

	public void setDep_id(String dep_id) {
		this.dep_id = dep_id;
	}

	public String getDep_name() {
		return dep_name;
	}

	public void setDep_name(String dep_name) {
		this.dep_name = dep_name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
