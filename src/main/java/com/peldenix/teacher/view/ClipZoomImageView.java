/*
 * Keeps the image's transform in one Matrix. onLayout fits it once for each new drawable, onScale
 * multiplies in pinch zoom, and onTouchEvent adds drags. After every change checkBorder shifts the
 * picture so the square stays covered, and only then is the matrix applied. The padding in effect
 * when onLayout runs decides the initial fit, because setHorizontalPadding does not redo it.
 * clip() draws the whole view and crops the square out of it.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that is moved with one finger and zoomed with two. It always covers the square clip
 * area: the view's width less the horizontal padding on each side, centred vertically.
 * clip() returns that square.
 */
public class ClipZoomImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * The zoom limit is four times the covering scale, not four times the picture's own size.
	 */
	private static final float SCALE_MAX = 4.0f;

	private final Matrix mScaleMatrix = new Matrix();
	/**
	 * Scratch buffer reused by getScale, which avoids an allocation on every gesture event.
	 */
	private final float[] mMatrixValues = new float[9];
	private ScaleGestureDetector mScaleGestureDetector;
	private int mHorizontalPadding;
	/** The scale at which the picture just covers the clip area. */
	private float mInitScale = 1.0f;
	/**
	 * Set by setImageDrawable so that the next layout with a non-zero size fits the new picture.
	 */
	private boolean mNeedInit = true;
	private float mLastX, mLastY;
	/**
	 * Compared with each event's pointer count, so that adding or lifting a finger resets the
	 * reference point instead of making the picture jump.
	 */
	private int mLastPointerCount;

	public ClipZoomImageView(Context context) {
		this(context, null);
	}

	public ClipZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes the view draw with mScaleMatrix as it is.
		setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mNeedInit = true;
		// Leads to onLayout, where the fit is computed once the view has a size.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		if (mNeedInit && d != null && getWidth() > 0 && getHeight() > 0) {
			mNeedInit = false;
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			float side = getClipSide();
			// The larger ratio makes the shorter edge fill the square. With a side of 600 and a
			// 1200×800 picture, max(0.5, 0.75) = 0.75 gives 900×600, which is exactly as tall as
			// the square and wider than it.
			mInitScale = Math.max(side / dw, side / dh);
			mScaleMatrix.reset();
			// Centring the unscaled picture first and then scaling around the view centre keeps
			// the picture centred.
			mScaleMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
			mScaleMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
			setImageMatrix(mScaleMatrix);
		}
	}

	private float getClipSide() {
		return getWidth() - 2 * mHorizontalPadding;
	}

	private float getScale() {
		mScaleMatrix.getValues(mMatrixValues);
		// X scale stands for the whole scale because only uniform scales and translations are ever
		// added to the matrix.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	private RectF getMatrixRectF() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mScaleMatrix.mapRect(rect);
		}
		return rect;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		// Clamps the result to the range from mInitScale to SCALE_MAX times mInitScale. With
		// mInitScale 0.75, a current scale of 0.8 and a pinch factor of 0.5, the product 0.4 is
		// too small, so the factor becomes 0.9375 and the scale lands on 0.75.
		if (scale * factor < mInitScale) {
			factor = mInitScale / scale;
		} else if (scale * factor > SCALE_MAX * mInitScale) {
			factor = SCALE_MAX * mInitScale / scale;
		}
		mScaleMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		// Zooming around the finger focus can uncover part of the square, so the border correction
		// follows every scale step.
		checkBorder();
		setImageMatrix(mScaleMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first. Dragging below still applies during a pinch
		// and follows the centre of the fingers.
		mScaleGestureDetector.onTouchEvent(event);
		// the moving point is the centre of all fingers
		float x = 0, y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= pointerCount;
		y /= pointerCount;
		// On ACTION_DOWN the count is 1 against the 0 stored at the last up, so every new gesture
		// starts from its own touch point.
		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = pointerCount;
		}
		// ACTION_MASK strips the pointer-index bits so that multi-finger events match. Only MOVE,
		// UP and CANCEL need handling.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				mScaleMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBorder();
				setImageMatrix(mScaleMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		// Consuming every event keeps the whole gesture, including later moves and the second
		// finger, coming to this view.
		return true;
	}

	/**
	 * Moves the picture back so that no gap shows inside the clip area.
	 */
	private void checkBorder() {
		RectF rect = getMatrixRectF();
		float left = mHorizontalPadding, right = getWidth() - mHorizontalPadding;
		float top = (getHeight() - getClipSide()) / 2f, bottom = top + getClipSide();
		float dx = 0, dy = 0;
		// Corrects only one side on each axis. Because the scale stays at or above the covering
		// scale, the picture spans the square, so closing one gap does not open the opposite one.
		// For example, with a left limit of 40 and rect.left at 60, dx is -20.
		if (rect.left > left) {
			dx = left - rect.left;
		} else if (rect.right < right) {
			dx = right - rect.right;
		}
		if (rect.top > top) {
			dy = top - rect.top;
		} else if (rect.bottom < bottom) {
			dy = bottom - rect.bottom;
		}
		mScaleMatrix.postTranslate(dx, dy);
	}

	/**
	 * @return the square inside the clip frame as it is shown
	 */
	public Bitmap clip() {
		// An ARGB_8888 bitmap of the full view takes width × height × 4 bytes, so 1080×1920 needs
		// 8294400 bytes. draw renders the picture exactly as it is shown, with its matrix.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		int side = (int) getClipSide();
		// Uses the same square as checkBorder: with a width of 1080, a padding of 40 and a height
		// of 1600, the side is 1000 and the crop starts at (40, 300).
		return Bitmap.createBitmap(bitmap, mHorizontalPadding, (getHeight() - side) / 2, side, side);
	}
}
