/*
 * Declares a serializable type that has only its serialVersionUID and no data.
 */
package com.peldenix.teacher.bean;

import java.io.Serializable;

/**
 * @ClassName: InterestBean
 * @Description: 兴趣bean
 * 
 */
public class InterestBean implements Serializable {

	private static final long serialVersionUID = 4110945819431261521L;

}
