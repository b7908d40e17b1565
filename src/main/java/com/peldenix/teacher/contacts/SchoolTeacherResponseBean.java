/*
 * Carries one reply about a school's teachers: a message and a code string, the school name, and
 * the list of SchoolTeacherGroupBean groups, each with its own teacher rows. Setters store values
 * and getters return them unchanged; toString nests each group's own toString output through the
 * list.
 */
package com.peldenix.teacher.contacts;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolTeacherResponseBean implements Serializable{


	private static final long serialVersionUID = -3640025021001261225L;
	private String msg;
    private String code;
    private String schoolName;
    private ArrayList<SchoolTeacherGroupBean> data;
	public String getMsg() {
		return msg;
	}
	public String getCode() {
		return code;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public ArrayList<SchoolTeacherGroupBean> getData() {
		return data;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public void setData(ArrayList<SchoolTeacherGroupBean> data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "SchoolTeacherResponseBean [msg=" + msg + ", code=" + code
				+ ", schoolName=" + schoolName + ", data=" + data + "]";
	} 
    
}
