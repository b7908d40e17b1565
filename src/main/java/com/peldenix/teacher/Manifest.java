package com.peldenix.teacher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name string scoped to this application's package id.
     */
    public static final String teacher="getui.permission.GetuiService.com.stu.teacher";
  }
}
