/*
 * Carries a confirmation flag, a list of ConfirmPersonsBean entries and a total count as plain
 * serializable state with getters and setters.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: ConfirmDataBean
 * @Description: 是否确认的人员
 * 
 */
public class ConfirmDataBean implements Serializable {

	private static final long serialVersionUID = 2918612797659396324L;

	private int isConfirm;
	private List<ConfirmPersonsBean> persons;
	/**
	 * Set separately from persons; nothing here keeps total equal to persons.size(), so the two
	 * can disagree.
	 */
	private int total;

	public int getIsConfirm() {
		return isConfirm;
	}

	public void setIsConfirm(int isConfirm) {
		this.isConfirm = isConfirm;
	}

	public List<ConfirmPersonsBean> getPersons() {
		return persons;
	}

	public void setPersons(List<ConfirmPersonsBean> persons) {
		this.persons = persons;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
