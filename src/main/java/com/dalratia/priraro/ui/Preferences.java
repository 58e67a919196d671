/*
 * Declares the keys and defaults of a shared-preferences store: three strings that default to
 * empty and two ints that default to 0. Preferences_ implements these declarations.
 */
package com.dalratia.priraro.ui;

import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultInt;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultString;
import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface Preferences {
	
	@DefaultString("")
	String userName();
	
	@DefaultString("")
	String password();

	@DefaultString("")
	String channelId();
	
	@DefaultInt(0)
	int updateStatus();
	
	@DefaultInt(0)
	int progress();

}
