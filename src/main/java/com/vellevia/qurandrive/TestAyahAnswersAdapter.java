/*
 * Builds a multiple-choice set for a test. It runs the given SQL on the corpus database and picks
 * a random slot for the correct answer. Every other slot is filled with the first column of a
 * randomly chosen result row. Slot rows are drawn in the constructor and may be re-drawn in
 * getView when a drawn row matches the answer.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.Random;

public class TestAyahAnswersAdapter extends BaseAdapter  {
    int                     itemBackground;
    Cursor answer_list;
    Context mctx;
    MyApplication mapp;
    int answer_choice_count = 5;
	String answer;
	int index_for_answer;
	int[] index_for_random_answers;
	int answers_found_count;
    
    TestAyahAnswersAdapter(Context ctx, MyApplication app, String query, String manswer) {
    	mctx = ctx;
    	mapp = app;
    	
    	String[] selectionArgs = null;
    	answer_list = mapp.corpusdb.rawQuery(query, selectionArgs);
    	answers_found_count = answer_list.getCount();
    	
    	// Choices are capped at five and at the number of rows returned, e.g. 3 rows gives 3
    	// choices with the answer in slot 0, 1 or 2. The query must return at least one row, since
    	// nextInt needs a positive bound.
    	if (answers_found_count < answer_choice_count) {
    		answer_choice_count = answers_found_count;
    	}
		index_for_answer = new Random().nextInt(answer_choice_count);
		
		TypedArray a = mctx.obtainStyledAttributes(R.styleable.alpha_gallery);
        itemBackground = a.getResourceId(0, 0);
        a.recycle();
		answer = manswer;
		index_for_random_answers = new int[answer_choice_count];
		// The answer's own slot keeps 0 and is never used as a row index, because getView shows
		// the answer text there instead.
		for (int x = 0; x < answer_choice_count;x++) {
			if (index_for_answer != x) {
				index_for_random_answers[x] = new Random().nextInt(answers_found_count);
			}
		}
    }
    
    public int get_answer_index() {
    	return index_for_answer;
    }
    
    public int getCount() {
        return answer_choice_count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView answer_option = new TextView(mctx);
        answer_option.setGravity(Gravity.CENTER);
        answer_option.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        answer_option.setTextSize(mapp.translation_text_size + 2);
        answer_option.setTextColor(Color.WHITE);
        answer_option.setBackgroundResource(itemBackground);
        
        String option_text;
        
        int index_for_random_answer = index_for_random_answers[position];
        
        if (position == index_for_answer) {
        	answer_option.setText(answer);
        } else {
        	answer_list.moveToPosition(index_for_random_answer);
        	option_text = answer_list.getString(0);
        	// Up to five re-draws are made while the row text equals the answer ignoring case; if
        	// the fifth still matches, that text is shown anyway.
        	int threshhold = 5;
        	// re-pick a few times if the random option happens to equal the correct answer
        	while (option_text.toLowerCase().equals(answer.toLowerCase()) && threshhold > 0 ) {
        		// The new row index is stored back, so later calls for this slot start from it.
        		index_for_random_answers[position] = new Random().nextInt(answers_found_count);
        		answer_list.moveToPosition(index_for_random_answers[position]);
            	option_text = answer_list.getString(0);
            	threshhold--;
        	}
        	answer_option.setText(option_text);
        }
        return answer_option;
    }
}
