/*
 * Opens the translation picker dialog: an ExpandableListView backed by a new TranslationsAdapter,
 * with Select, Refresh and Cancel buttons below it. Ticking rows in the adapter edits
 * mapp.translations_checked. Select copies those entries into the three mapp.selected_translations
 * slots and blanks any unused slots. It then refreshes one screen object passed to the
 * constructor, updates the label and closes the dialog. Cancel closes the dialog without writing
 * the slots.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

class TranslationsListener implements View.OnClickListener {
	
	Context mctx;
	MyApplication mapp;
	AyahAdapter mAyahAdapter;
	TextView translation_info;
	RecordedAyahsChoiceAdapter mrecorded_translation;
	AyahbyAyahActivity ayahview_activity;
	BaseAdapter mdua_adapter;
	RelatedDuaAdapter mrelated_dua_adapter;
	AppPrefs mset_prefs;
	
	/**
	 * Most of the screen references may be null, and onClick refreshes only the first non-null
	 * one. translation_info is used unconditionally and must be set.
	 */
	TranslationsListener(Context ctx, MyApplication app, AyahAdapter ayah_display, TextView translator, RecordedAyahsChoiceAdapter recorded_translation, AyahbyAyahActivity ayah_activity, 
			BaseAdapter dua_adapter, RelatedDuaAdapter related_dua_adapter, AppPrefs set_prefs){
		
		mctx = ctx;
		mapp = app;
		mAyahAdapter = ayah_display;
		translation_info = translator;
		mrecorded_translation = recorded_translation;
		ayahview_activity = ayah_activity;
		mdua_adapter = dua_adapter;
		mrelated_dua_adapter = related_dua_adapter;
		mset_prefs = set_prefs;

	}
	
	public void onClick(View v){

    	AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
    	
    	LinearLayout translations_dialog = new LinearLayout(mctx);
    	translations_dialog.setOrientation(LinearLayout.VERTICAL);
    	
    	ExpandableListView translations_list = new ExpandableListView(mctx);
    	translations_list.setCacheColorHint(Color.BLACK);
    	translations_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));

		// A new adapter is built on each click, so its database queries run again and
		// translations_checked is reseeded from the current selection every time the dialog opens.
		final TranslationsAdapter translations = new TranslationsAdapter(mctx, mapp, translations_list);		
		
    	translations_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));

		translations_list.setAdapter(translations);     	
    	translations_dialog.addView(translations_list);
    	
    	LinearLayout buttons = new LinearLayout(mctx);
    	buttons.setGravity(Gravity.CENTER);
    	
    	Button choose_translation = new Button(mctx);
    	choose_translation.setText("Select Translation");
    	    	
    	Button refresh_trans_list = new Button(mctx);
    	refresh_trans_list.setText("Refresh");

    	Button cancel_dialog =  new Button(mctx);
    	cancel_dialog.setText("Cancel");
    	
    	buttons.addView(choose_translation);
    	buttons.addView(refresh_trans_list);
    	buttons.addView(cancel_dialog);
    	
    	
    	translations_dialog.addView(buttons);
    	builder.setTitle("Select Up To 3 Translations");
    	builder.setView(translations_dialog);
    	final AlertDialog alert = builder.create();
		alert.show();

		
		refresh_trans_list.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				
				// Redrawing the group rows makes getGroupView reopen each child cursor, which
				// picks up download status changes. The group count is not re-read.
				translations.notifyDataSetChanged();
				
				
			} // onClick method
			
		});
		    	
		/* Listener for the select button of the translations alert dialog */
		choose_translation.setOnClickListener(new View.OnClickListener(){
    	
    		public void onClick(View v){
    			
    			int first_trans, trans;

    			// At least one tick is required. With none, only a toast is shown and the dialog
    			// stays open.
    			if(mapp.translations_checked.size() > 0){
    						
    				String translations_text;
    				
    			    // Slot order follows the map's key set iteration. For example, two ticked ids
    			    // fill slots 0 and 1, slot 2 gets a blank Translation, and the label reads
    			    // "Translation(s): first, second". The keys are the translation ids boxed as
    			    // Integer when the adapter put them.
    			    ArrayList list_translations = new ArrayList(mapp.translations_checked.keySet());
    			    Iterator translations_iterator = list_translations.listIterator(); 
    			    
    			    first_trans = (Integer) translations_iterator.next();
    				mapp.selected_translations[0] = mapp.translations_checked.get(first_trans);
					translations_text = "Translation(s): " + mapp.selected_translations[0].getSelected_translation_name();		

					/* Collect and concatenate translations selected by user */
		    		if(translations_iterator.hasNext()){
			    		
			    		trans = (Integer)translations_iterator.next();

		    			mapp.selected_translations[1] = mapp.translations_checked.get(trans);
		    			
		    			translations_text += ", " + mapp.selected_translations[1].getSelected_translation_name();

						
		    		} else { // set second translation position to unset if none is specified
		    			
		    			// A fresh Translation marks a slot as empty.
		    			mapp.selected_translations[1] = new Translation();
		    		}
		    		if(translations_iterator.hasNext()){
		    					    		
		    			trans = (Integer)translations_iterator.next();

		    			mapp.selected_translations[2] = mapp.translations_checked.get(trans);
		    			
		    			translations_text += ", " + mapp.selected_translations[2].getSelected_translation_name();

			    		
			    		
		    			} else {// set third translation position to unset if none is specified
	    			
		    			mapp.selected_translations[2] = new Translation();
		    		}

    				// This is an else-if chain, so only the first non-null target is refreshed. If
    				// every target is null, only mapp.translation_changed is set.
    				if(mAyahAdapter != null){
						mAyahAdapter.reQueryTranslation();
						mAyahAdapter.notifyDataSetChanged();
					
					} else if(mdua_adapter != null){
						mdua_adapter.notifyDataSetChanged();
						
					} else if (mrelated_dua_adapter != null){
						mrelated_dua_adapter.notifyDataSetChanged();
						
					} else if(mrecorded_translation != null){
						mrecorded_translation.reQueryTranslation();
						mrecorded_translation.notifyDataSetChanged();
						
					} else if(ayahview_activity != null){
						ayahview_activity.update_trans();
						
					} else if (mset_prefs != null){
						mset_prefs.update_trans();
						
					} else {
						mapp.translation_changed = true;
					}
					
					translation_info.setText(translations_text);

					alert.dismiss();
	    			Toast.makeText(mctx,"Translation(s) set to "+translations_text,Toast.LENGTH_SHORT) .show(); 	    			

    			} else {
					Toast.makeText(mctx,"You must select at least one translation",Toast.LENGTH_SHORT) .show();
    			}
    			

    		}

    	});
			

    	/* Listener for the cancel button of the translations alert dialog */
    	cancel_dialog.setOnClickListener(new View.OnClickListener(){
    	
    		public void onClick(View v){
    			
	    			// Closes the dialog without touching mapp.selected_translations.
	    			alert.dismiss();
	    			Toast.makeText(mctx,"Translation not changed.",Toast.LENGTH_SHORT) .show();

    			}

    		});
    			
	}
	
}// TranslationsListener class
