/*
 * Process-wide registry of open activities kept as a stack, with the most recently added on top.
 * Activities are pushed with addActivity and later finished and dropped either in bulk or one at a
 * time. The single instance is created lazily under the class lock.
 */
package com.peldenix.teacher.utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityManagement {

	private static ActivityManagement activityManagement;

	private Stack<Activity> activityStack;

	private ActivityManagement() {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
	}

	public static synchronized ActivityManagement getInstance() {
		if (activityManagement == null) {
			activityManagement = new ActivityManagement();
		}
		return activityManagement;
	}

	/**
	 * Finishes activities from the top down until the stack is empty; the null check ends the loop
	 * if a null entry reaches the top.
	 */
	public void clearActivity() {
		if (activityStack != null && activityStack.size() > 0) {
			while (activityStack.size() > 0) {
				Activity activity = getTopActivity();
				if (activity == null) {
					break;
				}
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public void clearOtherActivity(Activity leave) {
		if (activityStack != null && activityStack.size() > 0) {
			// Walks from the top down, so removing index i leaves the indices still to visit
			// unchanged; each non-null entry other than leave (compared by reference) is removed
			// and finished.
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity != null && activity != leave) {
					activityStack.remove(i);
					activity.finish();
				}
			}
		}
	}

	public void clearOtherActivity() {
		// 保留栈顶的Activity，结束其余的
		if (activityStack != null && activityStack.size() > 0) {
			// Starts one below the top so the top activity stays; with a single entry the loop
			// does not run.
			for (int i = activityStack.size() - 2; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity != null) {
					activityStack.remove(i);
					activity.finish();
				}
			}
		}
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public Activity getTopActivity() {
		// Throws NoSuchElementException when the stack is empty.
		return activityStack.lastElement();
	}

	public void removeActivity(Activity activity) {
		if (activity != null) {
			// The activity is finished before it is removed; a null argument is ignored.
			activity.finish();
			activityStack.remove(activity);
		}
	}
}
