package com.pelterio.mp3musicdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * BroadcastReceiver as a device runs it: onReceive gets the component that registered the
 * receiver (Host keeps who that is), where Robolectric hands it the sender's context.
 */
@Implements(BroadcastReceiver.class)
public class DeviceBroadcastReceiver extends ShadowBroadcastReceiver {

	@RealObject
	private BroadcastReceiver realReceiver;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		Context registrant = Host.registrants.get(realReceiver);
		super.onReceive(registrant != null ? registrant : context, intent, abort);
	}
}
