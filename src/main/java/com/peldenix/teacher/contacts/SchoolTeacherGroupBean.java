/*
 * Holds one named group of teachers as a serializable bean: an id, a group name and the list of
 * UserInfo rows in it, with a toString that prints all three fields.
 */
package com.peldenix.teacher.contacts;

import com.peldenix.teacher.bean.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolTeacherGroupBean implements Serializable{
	private static final long serialVersionUID = 1135986533736941103L;
private String groupName;
    private String id;
    /**
     * Null until setRows is called; setRows keeps the caller's list itself.
     */
    private ArrayList<UserInfo> rows;
	public String getGroupName() {
		return groupName;
	}
	public String getId() {
		return id;
	}
	public ArrayList<UserInfo> getRows() {
		return rows;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setRows(ArrayList<UserInfo> rows) {
		this.rows = rows;
	}
	@Override
	public String toString() {
		return "SchoolTeacherGroupBean [groupName=" + groupName + ", id=" + id
				+ ", rows=" + rows + "]";
	} 

   
}
