/*
 * Base for popup windows. The constructor creates the window and makes a touch outside it dismiss
 * it; subclasses set a content view, may override onPreShow, and call show to configure size,
 * focus and background. show only sets the window up; putting it on screen is left to subclasses.
 */
package com.pelterio.mp3musicdownload.tools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {
	/**
	 * Fields are protected so subclasses can build on the window and its content.
	 */
	protected PopupWindow popupWindow;
	protected WindowManager windowManager;
	protected View contentView;
	protected Context context; 
	protected Drawable background = null;
	
	/**
	 * Constructor.
	 * 
	 * @param context Context
	 */	
	public PopupHelper(Context context) {
		this.context 	= context;
		popupWindow 	= new PopupWindow(context);
		// The interceptor dismisses the popup on any touch outside its bounds and consumes that
		// event; other touches pass through.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				
				return false;
			}
		});
		
		windowManager   = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);	
	}
	
	/**
	 * Called before the popup window is configured
	 */
	protected void onPreShow() {
		
	}
	
	/**
	 * Configure the popup window for display
	 */
	protected void show() {
		// Precondition: setContentView must have been called with a non-null view.
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		// The hook runs before the background and size are applied, so subclasses can set the
		// background or content here.
		onPreShow();
		
		// Without a custom background, an empty BitmapDrawable is used, because a null background
		// keeps PopupWindow from reacting to outside touches and the back key.
		if(background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		} else {
			popupWindow.setBackgroundDrawable(background); 
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
						
		// Set again in case onPreShow replaced contentView.
		popupWindow.setContentView(contentView);		
	}

	/**
	 * Set content view.
	 * 
	 * @param root Top level layout
	 */
	public void setContentView(View root) {
		this.contentView = root;
		
		popupWindow.setContentView(contentView);
	}

	/**
	 * Dismiss the popup window.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
}
