// Stand-in for FlycoBanner (com.flyco.banner): the base of the indicator selection animations.
package com.flyco.banner.anim;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimator {

	protected final AnimatorSet animatorSet = new AnimatorSet();
	protected long duration = 200;

	/** Puts the animators for the view into animatorSet. */
	public abstract void setAnimation(View view);

	public void playOn(View view) {
		setAnimation(view);
		animatorSet.setDuration(duration);
		animatorSet.start();
	}
}
