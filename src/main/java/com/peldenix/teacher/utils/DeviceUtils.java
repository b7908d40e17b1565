package com.peldenix.teacher.utils;

/**
 * 设备信息
 */
public class DeviceUtils {
	
}
