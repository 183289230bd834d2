package com.pelterio.mp3musicdownload.tools;

import android.graphics.drawable.Drawable;

/**
 * Plain holder pairing a menu label with its drawable icon; MenuBuilder fills one per song action
 * and passes it to the menu.
 */
public class ActionItem {
	private Drawable icon;
	private String label;

	//Setters
	public void setLabel(String label) {	this.label = label;	}
	public void setIcon(Drawable icon) {	this.icon = icon;		}
	
	//Getters
	public String getLabel() {			return this.label;		}
	public Drawable getIcon() {			return this.icon;		}
}
