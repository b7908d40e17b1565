/*
 * A plain record of one video, with its ID, duration, file path, size and title held in public
 * fields.
 */
package com.peldenix.teacher.domain;

public class VideoEntity {
	public int ID;
	public int duration;
	public String filePath;
	public int size;
	public String title;
}
