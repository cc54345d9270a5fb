/*
 * Keeps mapp.surahs_checked in step with one row's checkbox, keyed by surah number, which is row
 * position plus one (row 0 is surah 1); unchecking a surah that is not in the map does nothing.
 */
package com.vellevia.qurandrive;

import android.util.Log;
import android.widget.CompoundButton;

class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	private int mPosition;
	MyApplication mapp;

	MyOnCheckedChangeListener(int position, MyApplication app)
	{
		mapp = app;
		mPosition = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked){
			mapp.surahs_checked.put(mPosition+1, true);
			Log.v("DEBUG:", "Checked On at " + mPosition);
		}
		else if (mapp.surahs_checked.containsKey(mPosition+1))
		{
			mapp.surahs_checked.remove(Integer.valueOf(mPosition+1));
			Log.v("DEBUG:", "Checked Off at " + mPosition);
		}
	}
}
