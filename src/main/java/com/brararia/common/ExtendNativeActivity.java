/*
 * Initializes Parse on the first onCreate in the process, then runs CommonActivity's own onCreate.
 */
package com.brararia.common;

import android.os.Bundle;

import com.brararia.sige.CommonActivity;
import com.brararia.sige.R;
import com.parse.Parse;

/**
 * The launcher activity. Parse is initialized once per process, before the engine starts, with the
 * application id and client key from the manifest and the server address from the resources.
 */
public class ExtendNativeActivity extends CommonActivity
{
	private static boolean s_parseInitialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The class lock makes the check and the set a single step, so a second instance of the
		// activity cannot initialize Parse twice.
		synchronized (ExtendNativeActivity.class)
		{
			if (!s_parseInitialized)
			{
				Parse.initialize(new Parse.Configuration.Builder(this)
						.server(getString(R.string.parse_server_url))
						.build());
				s_parseInitialized = true;
			}
		}

		super.onCreate(savedInstanceState);
	}
}
