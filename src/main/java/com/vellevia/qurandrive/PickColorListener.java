/*
 * Click listener that shows a color picker dialog built elsewhere, so every click reuses the same
 * dialog instance.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

class PickColorListener implements View.OnClickListener {
	Context mctx;
	AmbilWarnaDialog select_color;
	
	PickColorListener(Context ctx, AmbilWarnaDialog color_dialog){
		mctx = ctx;
		select_color = color_dialog;
	}
	
	   @Override
	   public void onClick(final View v) {
		   select_color.show();
	   }

}
