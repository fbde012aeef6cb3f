/*
 * Supplies the app-specific values that PushBroadcastReceiver asks for through overrides: a title
 * from the app_name string, a fixed action string, ExtendNativeActivity as the activity class, and
 * the launcher icon.
 */
package com.brararia.common;

import android.content.Context;

import com.brararia.sige.PushBroadcastReceiver;
import com.brararia.sige.R;

public class BroadcastReceiver extends PushBroadcastReceiver
{
	@Override
	protected String getApplicationTitle(Context context)
	{
		return context.getString(R.string.app_name);
	}

	@Override
	protected String getAction()
	{
		return "com.brararia.alienshooter.lostcity.event";
	}

	@Override
	protected Class<?> getActivityClass()
	{
		return ExtendNativeActivity.class;
	}

	@Override
	protected int getNotificationIcon()
	{
		// The icon comes from the game package's R class, not from the com.brararia.sige.R used
		// for the title.
		return com.brararia.alienshooter.lostcity.R.drawable.ic_launcher;
	}

}
