/*
 * Holds one member's profile: identity and login fields, contact details, a location entry,
 * education and work dates, department, and two boolean flags. Fields carrying the project's
 * Column annotations are tied to columns of the member table, with _id marked as the Id; the later
 * fields carry no Column annotation. The class is Serializable, and its static CONTENT_URI and
 * AUTHOR constants name the contacts content provider authority.
 */
package com.cn7782.safe.android.model;

import android.net.Uri;

import com.cn7782.safe.android.db.anotation.Column;
import com.cn7782.safe.android.db.anotation.Id;
import com.cn7782.safe.android.db.anotation.Table;

import java.io.Serializable;

/**
 * 成员信息控制类
 * 
 * @ClassName: Member
 * 
 */
@Table(name = "member")
public class Member implements Serializable
{
	/**
	 * 数据库Id
	 */
	@Id
	@Column(name = "_id", type = "Integer")
	private int _id;

	/**
	 * 用户id
	 */
	@Column(name = "user_id")
	private String user_id;

	/**
	 * email
	 */
	@Column(name = "user_email")
	private String user_email;

	/**
	 * 用户名
	 */
	@Column(name = "user_name")
	private String user_name;
	/**
	 * 用户密码
	 */
	@Column(name = "user_pwd")
	private String user_pwd;
	/**
	 * 用户性别
	 */
	@Column(name = "user_gender")
	private String user_gender;
	/**
	 * 用户生日
	 */
	@Column(name = "user_birth")
	private String user_birth;
	/**
	 * 注册日期
	 */
	@Column(name = "user_reg_date")
	private String user_reg_date;
	/**
	 * 头像（缩略图）
	 */
	@Column(name = "user_picture")
	private String user_picture;

	/**
	 * 用户注册电话
	 */
	@Column(name = "user_mobile")
	private String user_mobile;
	/**
	 * 用戶管理员身份判别
	 */
	@Column(name = "isAdmin")
	private String isAdmin;

	/**
	 * The four info_ fields hold a location and a text entry with its date, all as strings, and
	 * each is mapped to a column of the same name.
	 */
	@Column(name = "info_lat")
	private String info_lat;

	@Column(name = "info_lng")
	private String info_lng;
	@Column(name = "info_content")
	private String info_content;
	@Column(name = "info_date")
	private String info_date;

	/**
	 * From pinyin on, fields carry no Column annotation, unlike the fields above; here they are
	 * only set and read through their accessors.
	 */
	private String pinyin;

	private String user_qq;
	private String user_weixin;
	private String user_emergent_contact_name;
	private String user_emergent_contact_phone;
	private String user_weibo;

	private String user_eduschool;
	private String user_education;
	private String user_edudate;
	private String user_workdate;
	
	/**
	 * dep_id and dep_name are declared apart, with dep_name's field placed after its accessors;
	 * Java allows this, and both stay null until set.
	 */
	private String dep_id;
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

	private String dep_name;
    
	

	/**
	 * isTempMember defaults to false; its accessors are named isTempMember and setTempMember, so
	 * the setter drops the is prefix.
	 */
	private boolean isTempMember;
	

	/**
	 * _id is a primitive int, so a member that was never stored reads as 0 rather than null, while
	 * the annotation declares the column type as Integer.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public void setUser_pwd(String user_pwd) {
		this.user_pwd = user_pwd;
	}

	public String getUser_gender() {
		return user_gender;
	}

	public void setUser_gender(String user_gender) {
		this.user_gender = user_gender;
	}

	public String getUser_birth() {
		return user_birth;
	}

	public void setUser_birth(String user_birth) {
		this.user_birth = user_birth;
	}

	public String getUser_reg_date() {
		return user_reg_date;
	}

	public void setUser_reg_date(String user_reg_date) {
		this.user_reg_date = user_reg_date;
	}

	public String getUser_picture() {
		return user_picture;
	}

	public void setUser_picture(String user_picture) {
		this.user_picture = user_picture;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	/**
	 * isAdmin is a String rather than a boolean, so callers check its text value, and it is null
	 * when it was never set.
	 */
	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Latitude and longitude are text; a caller needing numbers must parse them and handle null.
	 */
	public String getInfo_lat() {
		return info_lat;
	}

	public void setInfo_lat(String info_lat) {
		this.info_lat = info_lat;
	}

	public String getInfo_lng() {
		return info_lng;
	}

	public void setInfo_lng(String info_lng) {
		this.info_lng = info_lng;
	}

	public String getInfo_content() {
		return info_content;
	}

	public void setInfo_content(String info_content) {
		this.info_content = info_content;
	}

	public String getInfo_date() {
		return info_date;
	}

	public void setInfo_date(String info_date) {
		this.info_date = info_date;
	}

	/**
	 * pinyin has no column mapping and is only filled when some caller sets it; it is null
	 * otherwise.
	 */
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getUser_qq() {
		return user_qq;
	}

	public void setUser_qq(String user_qq) {
		this.user_qq = user_qq;
	}

	public String getUser_weixin() {
		return user_weixin;
	}

	public void setUser_weixin(String user_weixin) {
		this.user_weixin = user_weixin;
	}

	/**
	 * The emergency contact name and phone are two independent strings; setting one leaves the
	 * other unchanged.
	 */
	public String getUser_emergent_contact_name() {
		return user_emergent_contact_name;
	}

	public void setUser_emergent_contact_name(String user_emergent_contact_name) {
		this.user_emergent_contact_name = user_emergent_contact_name;
	}

	public String getUser_emergent_contact_phone() {
		return user_emergent_contact_phone;
	}

	public void setUser_emergent_contact_phone(String user_emergent_contact_phone) {
		this.user_emergent_contact_phone = user_emergent_contact_phone;
	}

	public String getUser_weibo() {
		return user_weibo;
	}

	public void setUser_weibo(String user_weibo) {
		this.user_weibo = user_weibo;
	}

	public String getUser_eduschool() {
		return user_eduschool;
	}

	public void setUser_eduschool(String user_eduschool) {
		this.user_eduschool = user_eduschool;
	}

	public String getUser_education() {
		return user_education;
	}

	public void setUser_education(String user_education) {
		this.user_education = user_education;
	}

	public String getUser_edudate() {
		return user_edudate;
	}

	public void setUser_edudate(String user_edudate) {
		this.user_edudate = user_edudate;
	}

	public String getUser_workdate() {
		return user_workdate;
	}

	public void setUser_workdate(String user_workdate) {
		this.user_workdate = user_workdate;
	}

	/**
	 * Builds a bracketed list of name=value pairs from _id through user_workdate in declaration
	 * order; dep_id, dep_name, isTempMember and isKehu are not included, and null fields print as
	 * the word null.
	 */
	@Override
	public String toString() {
		return "Member [_id=" + _id + ", user_id=" + user_id + ", user_email="
				+ user_email + ", user_name=" + user_name + ", user_pwd="
				+ user_pwd + ", user_gender=" + user_gender + ", user_birth="
				+ user_birth + ", user_reg_date=" + user_reg_date
				+ ", user_picture=" + user_picture + ", user_mobile="
				+ user_mobile + ", isAdmin=" + isAdmin + ", info_lat="
				+ info_lat + ", info_lng=" + info_lng + ", info_content="
				+ info_content + ", info_date=" + info_date + ", pinyin="
				+ pinyin + ", user_qq=" + user_qq + ", user_weixin="
				+ user_weixin + ", user_emergent_contact_name="
				+ user_emergent_contact_name
				+ ", user_emergent_contact_phone="
				+ user_emergent_contact_phone + ", user_weibo=" + user_weibo
				+ ", user_eduschool=" + user_eduschool + ", user_education="
				+ user_education + ", user_edudate=" + user_edudate
				+ ", user_workdate=" + user_workdate + "]";
	}

	public boolean isTempMember() {
		return isTempMember;
	}

	public void setTempMember(boolean isTempMember) {
		this.isTempMember = isTempMember;
	}
	

	/**
	 * isKehu is declared near the end of the class and defaults to false, like isTempMember.
	 */
	private boolean isKehu;
    
    public boolean isKehu() {
        return isKehu;
    }

    public void setKehu(boolean isKehu) {
        this.isKehu = isKehu;
    }

	/**
	 * 联系人内容提供者
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.cn7782.safe.android.ContactsProvider");
	/**
	 * AUTHOR repeats the authority part of CONTENT_URI, which is parsed once when the class loads;
	 * changing one without the other makes them disagree.
	 */
	public static final String AUTHOR = "com.cn7782.safe.android.ContactsProvider";

}
