/*
 * Plays a level-up sequence and then closes itself. onCreate sets the level text from the "level"
 * extra and starts four carrot rotations at the same moment. The −36° rotation on imgLvCarrotFive
 * is the only one with an end listener, and it chains to the level text's scale-in. That
 * animation's end chains to the congratulation image's scale-in, and finish runs 1.5 s after that.
 * The total runs about 500 + 300 + 500 + 1500 = 2800 ms.
 */
package com.peldenix.teacher.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class LeveledActivity extends Activity {

    private TextView txtLevel;

    private ImageView imgLvCarrotOne;
    private ImageView imgLvCarrotTwo;
    private ImageView imgLvCarrotThree;
    private ImageView imgLvCarrotFour;
    private ImageView imgLvCarrotFive;
    private ImageView imgCongratulated;

    /**
     * Main-thread handler, used only to delay finish after the last animation.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leveled);

        imgLvCarrotOne = (ImageView) findViewById(R.id.imgLvCarrotOne);
        imgLvCarrotTwo = (ImageView) findViewById(R.id.imgLvCarrotTwo);
        imgLvCarrotThree = (ImageView) findViewById(R.id.imgLvCarrotThree);
        imgLvCarrotFour = (ImageView) findViewById(R.id.imgLvCarrotFour);
        imgLvCarrotFive = (ImageView) findViewById(R.id.imgLvCarrotFive);
        imgCongratulated = (ImageView) findViewById(R.id.imgCongratulated);
        txtLevel = (TextView) findViewById(R.id.txtLevel);
        txtLevel.setText(getIntent().getStringExtra("level"));

        // All four rotations start together and last 500 ms, so they end together. The chain hangs
        // only off playLeftTwo's listener.
        playRightOne();
        playRightTwo();
        playLeftOne();
        playLeftTwo();
    }

    /**
     * The right-hand carrots turn clockwise by positive angles, 18° and 36°, and
     * playLeftOne/playLeftTwo mirror them with −18° and −36°.
     */
    private void playRightOne() {
        imgLvCarrotTwo.setVisibility(View.VISIBLE);
        RotateAnimation rotate = getCarrotAnimation(0, 18);
        imgLvCarrotTwo.startAnimation(rotate);
    }

    private void playRightTwo() {
        imgLvCarrotFour.setVisibility(View.VISIBLE);
        RotateAnimation rotate = getCarrotAnimation(0, 36);
        imgLvCarrotFour.startAnimation(rotate);
    }

    private void playLeftOne() {
        imgLvCarrotThree.setVisibility(View.VISIBLE);
        RotateAnimation rotate = getCarrotAnimation(0, -18);
        imgLvCarrotThree.startAnimation(rotate);
    }

    private void playLeftTwo() {
        imgLvCarrotFive.setVisibility(View.VISIBLE);
        RotateAnimation rotate = getCarrotAnimation(0, -36);
        // This listener is the only link from the carrot rotations to the rest of the sequence.
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playLevelAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgLvCarrotFive.startAnimation(rotate);
    }

    /**
     * The pivot sits at half the view's width and 1.5 times its height, below the view's bottom
     * edge. For a 100 px tall carrot it lies 150 px down, so the carrots swing like a fan around a
     * point under them. setFillAfter keeps each carrot at its end angle after the 500 ms run.
     */
    private RotateAnimation getCarrotAnimation(float from, float to) {
        RotateAnimation rotate = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.5f);
        rotate.setDuration(500);
        rotate.setFillAfter(true);
        return rotate;
    }

    private void playLevelAnim() {
        txtLevel.setVisibility(View.VISIBLE);
        // The text becomes visible and shrinks from twice its size to normal over 300 ms.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 2.0f, 1.0f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 2.0f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                txtLevel, p1, p2);
        objectAnimator.setDuration(300);
        // When this animation ends, levelAnimatorListener starts playCongratulatedAnim.
        objectAnimator.addListener(levelAnimatorListener);
        objectAnimator.start();
    }

    private void playCongratulatedAnim() {
        imgCongratulated.setVisibility(View.VISIBLE);
        // The same double-to-normal scale as the level text, but over 500 ms. Its end triggers the
        // delayed finish.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 2.0f, 1.0f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 2.0f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imgCongratulated, p1, p2);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(congratulatedAnimListener);
        objectAnimator.start();
    }

    private Animator.AnimatorListener congratulatedAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The screen stays up 1500 ms after the congratulation image settles, then closes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private Animator.AnimatorListener levelAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // This is the second link in the chain: the level text finishing starts the
            // congratulation image.
            playCongratulatedAnim();
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };
}
