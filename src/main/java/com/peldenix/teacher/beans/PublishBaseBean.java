/*
 * Serializable holder of a title, text, image paths and video paths, declared only as private
 * fields with no methods.
 */
package com.peldenix.teacher.beans;

import java.io.Serializable;
import java.util.List;

public class PublishBaseBean implements Serializable {

    private String title;
    private String context;
    private List<String> imageFilePath;
    private String videoFilePath;
    private String videoImagePath;
}
