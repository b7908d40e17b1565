/*
 * Shows a bonus screen that plays two chained animations and then closes itself. onCreate reads
 * the "score" extra, writes it as "+score" into the text view and starts the carrot shake. When
 * the shake ends, carrotAnimListener makes the score visible and starts its zoom. When the zoom
 * ends, textAnimListener posts finish() one second later, so the screen lasts about 500 + 500 +
 * 1000 ms.
 */
package com.peldenix.teacher.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class BonusActivity extends Activity {

    private ImageView imgBonusCarrot;
    private TextView txtScore;

    /**
     * Built with the activity on the main thread, so the delayed finish at the end runs there.
     */
    private Handler mHandle = new Handler();

    private int mScore = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        imgBonusCarrot = (ImageView) findViewById(R.id.imgBonusCarrot);
        txtScore = (TextView) findViewById(R.id.txtScore);

        // A missing extra gives 0, which is shown as "+0".
        mScore = this.getIntent().getIntExtra("score", 0);
        txtScore.setText("+" + mScore);

        playImageViewAnim();
    }

    // 胡萝卜抖动动画
    private void playImageViewAnim() {
        // Thirteen offsets spread evenly over 500 ms give twelve steps of about 42 ms each, moving
        // the image up to 10 px down and up; the seven scaleY values give six steps of about 83
        // ms.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationY", 0F, 5F, 0F, -5F, 0F, 5F, 10F, 5F, 0F, -5F, -10F, -5F, 0F);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 1F, 1.1F, 1.2F,1.1f, 1F, 1.2F,1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imgBonusCarrot, p1, p2);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(carrotAnimListener);
        objectAnimator.start();
    }

    /**
     * 分数动画
     */
    private void playTextViewAnim() {
        // Both axes go from twice the size to normal over 500 ms, so the score starts large and
        // settles at its normal size.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 2, 1F);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 2, 1F);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(txtScore, p1, p2);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(textAnimListener);
        objectAnimator.start();
    }

    private Animator.AnimatorListener carrotAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The score becomes visible only now, right as its zoom begins.
            txtScore.setVisibility(View.VISIBLE);
            playTextViewAnim();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener textAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Keeps the finished score on screen for one second before closing.
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BonusActivity.this.finish();
                }
            }, 1000);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
