/*
 * One listener per size button. mwhat picks Arabic (0), transliteration (1) or translation (2),
 * and mup picks plus or minus one point. The new size is kept on mapp and applied to the child
 * TextViews. The first constructor sets only the bismillah layout used by case 0; the second sets
 * the layouts for cases 1 and 2.
 */
package com.vellevia.qurandrive;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class OnSizeUpListener implements View.OnClickListener
{
	private int mwhat;
	boolean mup;
	FlowLayout mbismillah;
	RegFlowLayout mtranslit_words;
	FlowLayout marabic_layout;
	LinearLayout meng_trans;
	MyApplication mapp;
	
	OnSizeUpListener(int what_to_change, FlowLayout bismillah, boolean up_or_not, MyApplication app)
	{
		mwhat = what_to_change;
		mup = up_or_not;
		mbismillah = bismillah;
		mapp = app;
	}
	OnSizeUpListener(int what_to_change, RegFlowLayout translit_words, boolean up_or_not,
						MyApplication app, LinearLayout english_trans)
	{
		mwhat = what_to_change;
		mup = up_or_not;
		mtranslit_words = translit_words;
		mapp = app;
		meng_trans = english_trans;
	}
	
	@Override
	public void onClick(View arg0)
	{
		switch (mwhat)
		{
		case 0://Arabic
			if (mup)
			{
				mapp.arabic_text_size += 1;
			}
			else
			{
				mapp.arabic_text_size -= 1;
			}
			// Resizes exactly the first four children of the bismillah layout, each of which must
			// be a TextView. For example, a size of 20 with up becomes 21.
			for (int x=0; x<4; x++)
			{
				((TextView) mbismillah.getChildAt(x)).setTextSize(mapp.arabic_text_size);				
			}
			break;
		case 1: //Transliteration
			if (mup)
			{
				mapp.translit_text_size += 1;
			}
			else
			{
				mapp.translit_text_size -= 1;
			}
			// Every child must be a TextView, since each is cast.
			int translit_wordcount = mtranslit_words.getChildCount();
			for (int x=0; x<translit_wordcount; x++)
			{
				((TextView) mtranslit_words.getChildAt(x)).setTextSize(mapp.translit_text_size);
			}			
			break;
		case 2: //Translation
			if (mup)
			{
				mapp.translation_text_size ++;
			}
			else
			{
				mapp.translation_text_size --;
			}
			int eng_wordcount = meng_trans.getChildCount();
			for (int x=0; x<eng_wordcount; x++)
			{
				((TextView) meng_trans.getChildAt(x)).setTextSize(mapp.translation_text_size);
			}
			break;
		}
	}    

}
