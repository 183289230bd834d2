package com.pelterio.mp3musicdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * BroadcastReceiver as a device runs it: onReceive gets the component that registered the
 * receiver, where Robolectric hands it the sender's context. The test names that component.
 */
@Implements(BroadcastReceiver.class)
public class DeviceBroadcastReceiver extends ShadowBroadcastReceiver {

	public Context registeredBy;

	@Implementation
	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(registeredBy != null ? registeredBy : context, intent);
	}
}
