/*
 * Native accessors that report whether config is loaded and look up strings with a fallback
 * default.
 */
package com.brararia.sige;

public class Config
{
	public native static boolean isLoaded();
	public native static String getString(String category, String name, String defaultName);
}
