/*
 * Draws a vertical slider made of a track bitmap with a thumb bitmap on top, both centred
 * horizontally. It maps an integer value between min and max to a percentage, and that percentage
 * to a thumb position. Touch input moves the thumb and reports the new value through
 * OnBarChangedListener. The bitmaps are decoded once, on the first setValue, from drawable ids
 * that must already be set. So min, max and the drawables must be configured, and setValue called,
 * before the view is drawn.
 */
package com.pelterio.mp3musicdownload.musicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PlyVolumeBar extends View {

	private Bitmap thumbBitmap;
	private Bitmap backgroundBitmap;
	
	public float getMinThumbY() {
		return minThumbY;
	}

	public void setMinThumbY(float minThumbY) {
		this.minThumbY = minThumbY;
	}

	/**
	 * The thumb's top edge in pixels, used as the draw position. A touch y is treated as the
	 * thumb's centre.
	 */
	private float thumbY;
	/**
	 * The margin kept free at both ends of the track.
	 */
	private float minThumbY;
	
	private Bitmap onDownBitmap;
	
	private boolean pressed;
	
	private int thumbHeight;
	private int trackHeight;
	
	private int backgroundDrawable;
	private int thumbDrawable;
	private int onDownBackground;
	
	private boolean hideOnMouseUp;
	
	private int max;
	private int min;
	
	private Context context;
	
	private PlyVolumeBar.OnBarChangedListener barChangedListener = null;
	
	public void setOnBarChangedListener(PlyVolumeBar.OnBarChangedListener barListener)
	{
		this.barChangedListener = barListener;
	}
	
	public PlyVolumeBar(Context context) {
		this(context, null);
	}

	public PlyVolumeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlyVolumeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public int getThumbPrecent(){
		// For example, with trackHeight 200, thumbHeight 20 and minThumbY 0, range is 180. A
		// thumbY of 100 gives thumbTop 90 and (180-90)*100/180 = 50. Results outside 0 to 100 are
		// clamped.
		float thumbTop = thumbY - thumbHeight/2;
		float range = trackHeight - thumbHeight - minThumbY;
		
		float thumbPrecentToTop = range - thumbTop;
		float thumbPrecentToTopOnPct = thumbPrecentToTop*100.0f/range;
		
		if(thumbPrecentToTopOnPct>100){
			thumbPrecentToTopOnPct = 100;
		}
		
		if(thumbPrecentToTopOnPct<0){
			thumbPrecentToTopOnPct = 0;
		}
		return (int)thumbPrecentToTopOnPct;
	}
	public void setThumbPrecent(int precent){
		
		float correctedBarHeight = trackHeight - minThumbY;
		// For example, with trackHeight 200, minThumbY 0 and a percent of 50, targetThumbTop is
		// 100 and setThumbY(100) is called. Higher percents place the thumb nearer the top.
		float targetThumbTop = correctedBarHeight * precent / 100 + minThumbY;
		
		if(targetThumbTop==0){
			targetThumbTop = minThumbY;
		}
		setThumbY(trackHeight - targetThumbTop);
	}

	private void setThumbY(float y) {
		
		// Clamps y into [minThumbY, trackHeight - minThumbY], then shifts it up by half the thumb
		// height to get the top edge.
		if(y<=minThumbY){
			y = minThumbY;
		}
		if(y>=trackHeight - minThumbY){
			y = trackHeight - minThumbY;
		}
		
		thumbY = y - thumbHeight/2;
		invalidate();
	}
	
	private void loadThumbBitmaps()
	{
		// Decoding happens only once. Changing the drawable ids after the first load has no
		// effect.
		if(thumbBitmap == null){
			thumbBitmap = BitmapFactory.decodeResource(context.getResources(), getThumbDrawable());
			backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), getBackgroundDrawable());
			if(getOnDownBackground()!=0){
				onDownBitmap = BitmapFactory.decodeResource(context.getResources(), getOnDownBackground());
			}	
			
			// The on-down bitmap is optional, and id 0 means none. The thumb height and track
			// height then drive all the position math.
			thumbY = minThumbY - thumbBitmap.getHeight()/2;
			thumbHeight = thumbBitmap.getHeight();
			trackHeight = backgroundBitmap.getHeight();	
		}

	}
	
	public void setValue(int value)
	{
		// max must differ from min, or the integer division throws ArithmeticException. For
		// example, min 0, max 15 and value 6 give 6*100/15 = 40 percent.
		int spread = getMax() - getMin();
		int scaledValue = (value-getMin())*100/spread;
		loadThumbBitmaps();
		
		setThumbPrecent(scaledValue);
	}
	
	public int getValue()
	{
		int spread = getMax() - getMin();
		// Maps the percentage back to a value. For example, spread 15 at 40 percent gives
		// 15*40/100 + 0 = 6. Integer division truncates, so values can round down.
		return spread * getThumbPrecent()/100 + getMin();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Bitmap back = backgroundBitmap;
		
		// While pressed, the on-down background is drawn if one was loaded.
		if(pressed){
			if(onDownBitmap != null){
				back = onDownBitmap;
			}
		}


		
		canvas.drawBitmap(back, getWidth()/2 - back.getWidth()/2, 0, null);
		canvas.drawBitmap(thumbBitmap, getWidth()/2 - thumbBitmap.getWidth()/2, thumbY, null);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The action is masked so that pointer index bits do not hide the action type.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			setThumbY(event.getY());
			
			if (this.barChangedListener != null)
			{
				this.barChangedListener.onBarChanged(this, getValue());
			}
			pressed = true;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_UP:
			setThumbY(event.getY());
			
			if (this.barChangedListener != null)
			{
				this.barChangedListener.onBarChanged(this, getValue());
			}
			break;
		// On release the bar can hide itself, and it reports the final position once more.
		case MotionEvent.ACTION_UP:
			if(isHideOnMouseUp()){
				setVisibility(View.INVISIBLE);
				
			}			
			pressed=false;
			
			setThumbY(event.getY());	
			
			if (this.barChangedListener != null)
			{
				this.barChangedListener.onBarChanged(this, getValue());
			}
			break;
		}
		// Consuming every event keeps the MOVE and UP events of a gesture coming to this view.
		return true;
	}
	
	/* setters and getters */

	public void setMax(int max) {
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMin() {
		return min;
	}
	
	public void setThumbDrawable(int thumbDrawable) {
		this.thumbDrawable = thumbDrawable;
	}

	public int getThumbDrawable() {
		return thumbDrawable;
	}

	public void setBackgroundDrawable(int backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
	}

	public int getBackgroundDrawable() {
		return backgroundDrawable;
	}

	public void setHideOnMouseUp(boolean hideOnMouseUp) {
		this.hideOnMouseUp = hideOnMouseUp;
	}

	public boolean isHideOnMouseUp() {
		return hideOnMouseUp;
	}
	
	public void setOnDownBackground(int onDownBackground) {
		this.onDownBackground = onDownBackground;
	}

	public int getOnDownBackground() {
		return onDownBackground;
	}
	
	public interface OnBarChangedListener {
		public void onBarChanged(PlyVolumeBar bar, int newValue);
	}
}
