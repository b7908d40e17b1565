/*
 * Builds vertical slide animations for hiding and showing top and bottom bars; each public method
 * passes slide a Y start and end in multiples of the view's own height, so 1.0 is one height down.
 */
package com.peldenix.teacher.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for showing and hiding bars, each moving the view by its own height.
 */
public class AnimationUtil {

	private static final long DURATION = 500;

	/**
	 * 从当前位置移到自身下方（隐藏底部栏）
	 */
	public static Animation moveToViewBottom() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * 从当前位置移到自身上方（隐藏顶部栏）
	 */
	public static Animation moveToViewTop() {
		return slide(0.0f, -1.0f);
	}

	/**
	 * 从自身下方移回原位置（显示底部栏）
	 */
	public static Animation moveToViewLocation() {
		return slide(1.0f, 0.0f);
	}

	/**
	 * 从自身上方移回原位置（显示顶部栏）
	 */
	public static Animation topMoveToViewLocation() {
		return slide(-1.0f, 0.0f);
	}

	private static Animation slide(float fromY, float toY) {
		// X stays at 0; no fill-after is set, so the view is drawn at its layout place again once
		// the slide ends.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
