/*
 * Runs a word-by-word quiz on one ayah. It reads the ayah's words from that surah's table in the
 * corpus database and builds one panel per word in a ViewFlipper. The user slides a gallery of
 * candidate English glosses and commits a choice. The TestAyahs task builds the whole screen in
 * three steps: onPreExecute shows a progress view and opens the word cursor, doInBackground builds
 * the views, and onPostExecute swaps them in. The click listeners then move between panels, score
 * answers and refresh the counters. Per-word results live in app.current_words_tested, keyed by
 * 1-based word number. Once every word is answered, the next-ayah button stores one result row per
 * word and either restarts this activity for the next ayah or opens the results screen.
 */
package com.vellevia.qurandrive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TestAyahActivity extends Activity {
	
        /**
         * Holds the activity itself, so the inner listener and task classes have a Context for
         * building views, loading animations and starting intents.
         */
        Context mctx;
		private static final int DIALOG1_KEY = 0;
		ProgressDialog mDialog1;
        
        TextView  current_trans_info, remaining_label, correct_label, incorrect_label;
		/**
		 * Copied from app.current_test_ayah and app.current_test_surah in onPreExecute, then
		 * spliced into every query that doInBackground runs.
		 */
		int ayah_number, surah_number;
		
		  /**
		   * Shared application object that carries state between the recreated instances of this
		   * activity: the ayah iterator, the per-word results, the running totals and display
		   * settings.
		   */
		  MyApplication app;
        
          /**
           * test_ayah is the root column placed inside scroll_test; translations groups the three
           * translation label/text pairs so one checkbox can show or hide them together.
           */
          LinearLayout test_ayah, translations, results_tracking;
          Button next_ayah, choose_answer;
          /**
           * Holds one TextView per word in ayah order, so child index f here matches child index f
           * of the ViewFlipper and the same index finds both views.
           */
          FlowLayout ArabicAyah;
		
          /**
           * Of these cursors, only arabic_content is used; it stays positioned on the current word
           * row while doInBackground walks the ayah.
           */
          Cursor english, translit, arabic, arabic_content, mSurahWordCount, mSurahTokenCount;
          /**
           * selected_idx and previously_selected_idx are 0-based flipper indices of the panel
           * shown now and the one shown before the last navigation; the highlight logic adds 1 to
           * them to look up results.
           */
          int word_count, current_word_idx, previously_selected_idx, selected_idx, last_word_idx;
          
          /**
           * One gallery per word, indexed by word number minus one; allocated in onPreExecute
           * before get_answer_choices attaches adapters to them.
           */
          WordAnswerGallery[] answer_choices;
          
          /**
           * remaining starts equal to total_words and drops by one per committed answer, so
           * correct + incorrect + remaining always equals total_words.
           */
          int total_words, incorrect, correct, remaining, ayah_test_size;
          
          /**
           * The ArabicAyah TextViews for the current word and the previous one; the navigation
           * listeners recolor both on each move.
           */
          TextView previously_selected = null, selected_word = null, ayah_english, ayah_english_label;
          
          TextView ayah_english2, ayah_english_label2, ayah_english3, ayah_english_label3, ayah_translit;
          
          TestAyahPlayer2 test_controls;
          
          /**
           * The final content view; it is built off-screen in doInBackground and set only in
           * onPostExecute, replacing the progress layout.
           */
          ScrollView scroll_test;

          private ViewFlipper vf;

          private float lastX;
		
          @Override
          protected void onRestoreInstanceState(Bundle savedInstanceState)  { 
              super.onRestoreInstanceState(savedInstanceState);

          }
		
          /**
           * Saves the shared state bundle and the running totals but not app.current_words_tested,
           * so an answer given before the save has no entry after recreation.
           */
          @Override
          protected void onSaveInstanceState(Bundle outState) { 
              super.onSaveInstanceState(outState);
              outState.putBundle("current_state",  app.save_current_state());
              outState.putInt("total_words_tested", app.total_words_tested);
              outState.putInt("total_words_correct", app.total_words_correct);
          }

          @Override
          public void onCreate(android.os.Bundle savedInstanceState)
          {
              super.onCreate(savedInstanceState);
              
              mctx = this;
              
              app = ((MyApplication) getApplication());
              
              // Must run before any app field is read below, because the restore branch and the
              // task both depend on the shared state being loaded.
              app.check_initialized();
              
              // The saved state is restored, then the ayah iterator is rebuilt from the keys of
              // ayahs_checked, positioned after the current ayah. The per-ayah word results start
              // again from zero and the running totals are restored.
              if ((savedInstanceState != null) && (savedInstanceState.containsKey("current_state"))) {
            	  
                  app.set_current_state(savedInstanceState.getBundle("current_state"));
                  
                  // The test order is the iteration order of ayahs_checked's key set. For example,
                  // keys [5, 6, 7] with current ayah 6 give indexOf 1, so the iterator starts at 2
                  // and next() returns 7. If the current ayah is missing, indexOf is -1 and the
                  // iterator starts at the beginning.
                  List<Integer> myarraylist = new ArrayList<Integer>( app.ayahs_checked.keySet() );
                  
                  app.ayah_testing_list = myarraylist.listIterator(myarraylist.indexOf(app.current_test_ayah) + 1);
                  
                  app.current_words_tested.clear();
                  
                  app.total_words_tested = savedInstanceState.getInt("total_words_tested");
                  app.total_words_correct = savedInstanceState.getInt("total_words_correct");
              }
              
              // execute() runs onPreExecute synchronously on this thread first, so vf, the word
              // cursor and the galleries exist before doInBackground starts.
              new TestAyahs().execute(new Context[0]);
              
          }
	
	  
    /**
     * Builds one SQL query that collects the distinct English glosses of every word whose token
     * count and token type ids, position by position, match this word. It binds the results to the
     * gallery for the 1-based word_index and returns that same gallery. The array must be
     * non-empty, because element 0 is always read.
     */
    WordAnswerGallery  get_answer_choices(int word_index, int[] token_type_ids, String answer) {
		  
		  int total_tokens = token_type_ids.length;
		  
		  // candidate answers come from every surah table with the same token structure
		  String select_begin_query = "SELECT DISTINCT english from (";
		  
		  // Each table from 1 through 112 is appended followed by "union all". The last table is
		  // added separately, so the string closes the subquery with its alias instead of ending
		  // on a dangling union.
		  for(int p=1; p<113; p++) {
			  select_begin_query += "SELECT english, word_type_id1, word_type_id2, word_type_id3, word_type_id4, word_type_id5, word_count from \""+p+"\" union all ";
		  }
		  
		  
		  select_begin_query += "SELECT english, word_type_id1, word_type_id2, word_type_id3, word_type_id4, word_type_id5, word_count from \"114\") a ";
		  
		  // Example: token_type_ids {2, 7} gives "WHERE word_count=2 AND word_type_id1=2 AND
		  // word_type_id2=7". This matches only words with exactly two tokens of those types, in
		  // that order.
		  String where_end_query = "WHERE word_count="+total_tokens+" AND word_type_id1="+token_type_ids[0];
		  
		  for (int x=1; x<total_tokens; x++) {
			  
			  where_end_query += " AND word_type_id"+(x+1)+"="+token_type_ids[x];
		  }
		  
		  String full_query = select_begin_query+where_end_query;
          

		  // The correct gloss is passed in so the adapter can report its position later through
		  // get_answer_index, which AnswerClicked compares with the gallery selection.
		  TestAyahAnswersAdapter current_word_answers = new TestAyahAnswersAdapter(mctx, app, full_query, answer);
 
		  answer_choices[word_index-1].setAdapter(current_word_answers);
		  
		  return answer_choices[word_index-1];

	  }


	/**
	 * Scores the word on the panel currently shown: it compares the gallery's selected position
	 * with the correct answer's position, records the result, colors the gallery and the Arabic
	 * word, and updates the counters.
	 */
	class AnswerClicked implements OnClickListener {
        ViewFlipper mvf;

		AnswerClicked(ViewFlipper vf) { mvf = vf; }

		@Override
        public void onClick(View v) {

        	LinearLayout current_word_set = (LinearLayout) mvf.getCurrentView();
        	// The 0-based displayed child doubles as the index into ArabicAyah; results are stored
        	// under this index plus one.
        	int mword_idx = mvf.getDisplayedChild();
        	
        	// child 7 of a word panel is the answer gallery, child 5 the correct answer text
        	WordAnswerGallery current_test_word = (WordAnswerGallery) current_word_set.getChildAt(7);
                    
			TestAyahAnswersAdapter current_test_adapter = (TestAyahAnswersAdapter) current_test_word.getAdapter();
			
			int index_for_answer = current_test_adapter.get_answer_index();
			
            int current_selected_answer = current_test_word.getSelectedItemPosition();
            
            // Hides the Choose Answer button so a word cannot be scored twice. The navigation
            // listeners only show it again on panels with no stored result, which keeps remaining
            // from dropping below zero.
            v.setVisibility(View.GONE);
            
            current_test_word.set_answer_selected();

            TextView selected_word = (TextView) ArabicAyah.getChildAt(mword_idx);

            // Example: a three-word ayah reaches remaining 0 on the third answer, and only then
            // does the next-ayah button appear.
            remaining--;
            
            if (remaining > 0) {
            	
            	next_ayah.setVisibility(View.GONE);
            	
            } else {
            	
            	next_ayah.setVisibility(View.VISIBLE);
            }
            

            	if (current_selected_answer == index_for_answer) {

            		
       				correct_label.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
       				remaining_label.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
       				
       				// A value of 1 marks a correct answer and 0 a wrong one; the navigation
       				// runnables read these values to restore green or red when the user leaves the
       				// word.
       				app.current_words_tested.put(mword_idx+1, 1);
       				
       				current_test_word.setBackgroundColor(Color.GREEN);

       				selected_word.setBackgroundColor(Color.GREEN);
       				
       				correct++;

       				
       			} else {
       				
            		       				
           			incorrect_label.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
       				remaining_label.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));

       				app.current_words_tested.put(mword_idx+1, 0);
       				
       				current_test_word.setBackgroundColor(Color.RED);
       				
       				// The correct-answer text is revealed only after a wrong answer.
       				current_word_set.getChildAt(5).setVisibility(View.VISIBLE);
       				
       				selected_word.setBackgroundColor(Color.RED);

       				incorrect++;
                          
       			}

       			update_results();
       	}
    }

	
        /**
         * Writes the three counter fields into the summary row, padded with spaces; this is called
         * after each answer and once when the screen first appears.
         */
        void update_results() {
        	
            correct_label.setText("  " + correct + "  ");
            incorrect_label.setText("  " + incorrect + "  ");
            remaining_label.setText("  " + remaining + "  ");
        }

      /**
       * Applies the checkbox to every word panel. Checked hides child 1 (the whole Arabic word)
       * and shows children 2 and 3 (the colored Arabic tokens and their type buttons); unchecked
       * reverses this.
       */
      class toggle_token_display implements CompoundButton.OnCheckedChangeListener {
       	
  		@Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  			
  			int total_words = vf.getChildCount();
  			
      			if (isChecked) {
      				
      				for (int x = 0; x < total_words; x++) {
      					
      					LinearLayout word_container = (LinearLayout) vf.getChildAt(x);
      					
      					TextView word_info = (TextView) word_container.getChildAt(1);
      					FlowLayout arabic_tokens = (FlowLayout) word_container.getChildAt(2);
      					FlowLayout english_tokens = (FlowLayout) word_container.getChildAt(3);
      					
      					word_info.setVisibility(View.GONE);
      					arabic_tokens.setVisibility(View.VISIBLE);
      					english_tokens.setVisibility(View.VISIBLE);	
      					
      				}
      				
      			} else {
      				
      				for (int x = 0; x < total_words; x++) {
      					
      					LinearLayout word_container = (LinearLayout) vf.getChildAt(x);
   					
      					TextView word_info = (TextView) word_container.getChildAt(1);
      					FlowLayout arabic_tokens = (FlowLayout) word_container.getChildAt(2);
      					FlowLayout english_tokens = (FlowLayout) word_container.getChildAt(3);
      					
      					word_info.setVisibility(View.VISIBLE);
      					arabic_tokens.setVisibility(View.GONE);
      					english_tokens.setVisibility(View.GONE);	

      				}
      				
      			}

           }
    };
    /**
     * Shows or hides the whole group of translation labels and texts together.
     */
    class toggle_translation implements CompoundButton.OnCheckedChangeListener {
        @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                
                
            	translations.setVisibility(View.VISIBLE);
            	
                
            }
            else {
            	
            	translations.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * Shows or hides the ayah transliteration, which starts hidden.
     */
    class toggle_translit implements CompoundButton.OnCheckedChangeListener {
        @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                
                
            	ayah_translit.setVisibility(View.VISIBLE);
            	
                
            }
            else {
            	
            	ayah_translit.setVisibility(View.GONE);
            }
        }
    };

    
      /**
       * Moves to the next word panel, which wraps from the last panel to the first, since
       * ViewFlipper indices wrap. For example, with four words, index 3 goes to 0. It then
       * refreshes the Choose Answer button and the Arabic highlight for the new index.
       */
      class next_word implements OnClickListener {

      	public void onClick(View v) {

          	vf.setInAnimation(mctx,  R.anim.in_from_right);
        	vf.setOutAnimation(mctx, R.anim.out_to_left);
          	vf.showNext();
          	
      		int word_index = vf.getDisplayedChild();
      		previously_selected_idx = selected_idx;
      		selected_idx = word_index;
      		
      		// The Choose Answer button appears only on words that have no recorded result yet.
      		if (app.current_words_tested.containsKey(word_index+1)) {
      			
      			choose_answer.setVisibility(View.GONE);
      			
      		} else {
      			
      			choose_answer.setVisibility(View.VISIBLE);
      			
      		}
      		
      		previously_selected = selected_word;
      		selected_word = (TextView) ArabicAyah.getChildAt(word_index);
      		
      		// The runnable reads the fields when it runs, not when it is posted. The word being
      		// left is set to green or red if it was scored, or back to the plain Arabic background
      		// otherwise, and the new word turns yellow.
      		selected_word.post(new Runnable() {
      			  @Override
      			    public void run()
      			    {
      				      if (app.current_words_tested.containsKey(previously_selected_idx+1)) {
      				    	  
      				    	  if (app.current_words_tested.get(previously_selected_idx+1) == 1) {
      				    		  
      				    		previously_selected.setBackgroundColor(Color.GREEN);
      				    		
      				    	  } else {
      				    		  
      				    		previously_selected.setBackgroundColor(Color.RED);
      				    	  }
		      				  
		      			  } else {
		      				    	  
		  		    		previously_selected.setBackgroundColor(app.arabic_bg_color);

		      			  }
      				      
		      			selected_word.setBackgroundColor(Color.YELLOW);
		      			 
      			    }
      		});
      		
      	}

      }

      /**
       * Mirrors next_word: it steps back one panel, wrapping from the first panel to the last, and
       * applies the same button and highlight updates.
       */
      class previous_word implements OnClickListener {

      	public void onClick(View v) {

          	vf.setInAnimation(mctx, R.anim.in_from_left);
          	vf.setOutAnimation(mctx, R.anim.out_to_right);
          	vf.showPrevious();
          	
      		int word_index = vf.getDisplayedChild();
      		previously_selected_idx = selected_idx;
      		selected_idx = word_index;
      		
      		if (app.current_words_tested.containsKey(word_index+1)) {
      			
      			choose_answer.setVisibility(View.GONE);
      			
      		} else {
      			
      			choose_answer.setVisibility(View.VISIBLE);
      			
      		}
      		
      		previously_selected = selected_word;
      		selected_word = (TextView) ArabicAyah.getChildAt(word_index);
      		
      		selected_word.post(new Runnable() {
      			  @Override
      			    public void run()
      			    {
      				      if (app.current_words_tested.containsKey(previously_selected_idx+1)) {
  				    	  
					    	  if (app.current_words_tested.get(previously_selected_idx+1) == 1) {
					    		  
					    		previously_selected.setBackgroundColor(Color.GREEN);
					    		
					    	  } else {
					    		  
					    		previously_selected.setBackgroundColor(Color.RED);
					    	  }
					    	  
					    	  
					      	  } else {
					      				    	  
					  		    		previously_selected.setBackgroundColor(app.arabic_bg_color);

					      			  }
		      			  
		      		    selected_word.setBackgroundColor(Color.YELLOW);

      			    }
      		});
      		
      	}

      }
      
      /**
       * Builds the test screen. onPreExecute opens the word cursor and shows a progress layout;
       * doInBackground creates every view and listener and stores them in fields; onPostExecute
       * sets the title, fills the counters and swaps in scroll_test.
       */
      public class TestAyahs extends AsyncTask<Context, Integer, String> {

    	protected void onPreExecute() {
          	
          	super.onPreExecute();
          	
          	TestAyahActivity.this.setTitle("Loading Test for Selected Ayahs");
          	
          	// overridePendingTransition is called only on SDK versions above 4.
          	if (Build.VERSION.SDK_INT > 4) {

              	overridePendingTransition(R.anim.fadein,
              			R.anim.fadeout);
          	}
          	
          	LinearLayout progress_bar = new LinearLayout(mctx);
          	progress_bar.setGravity(Gravity.CENTER);
        	progress_bar.setBackgroundColor(app.universal_bg_color);
          	
          	ProgressBar startingactivity = new ProgressBar(mctx);
          	progress_bar.addView(startingactivity);
          	
          	vf = new ViewFlipper(mctx);
            
      		ayah_number = app.current_test_ayah;
      		surah_number = app.current_test_surah;
      		
      		TextView progress_info = new TextView(mctx);
      		progress_info.setTextColor(Color.BLACK);
      		progress_info.setTypeface(Typeface.DEFAULT_BOLD);
      		progress_info.setPadding(15, 0, 0, 0);
      		// surah_desc is indexed by surah number minus one, and element 0 is the name shown in
      		// the progress text.
      		progress_info.setText("Loading Test for " + QuranMetadata.surah_desc[surah_number-1][0] + " ("+surah_number+":" + ayah_number + ")");

          	progress_bar.addView(progress_info);
          	
          	String selectionargs[] = null;
          	
          	// Returns one row per word in word order. Column 0 is the token count, columns 1 to 5
          	// the Arabic tokens, 6 to 10 the token type ids, 11 the English gloss, 12 the
          	// transliteration and 13 the root. doInBackground relies on these offsets.
          	arabic_content = app.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, word_type_id1, word_type_id2, word_type_id3, word_type_id4, word_type_id5, english, english_translit, root FROM \""+surah_number+"\" WHERE ayah="+ayah_number+" ORDER BY ayah, word ASC", selectionargs);

      		arabic_content.moveToFirst();
      		// remaining starts at the word count. With zero rows, remaining is 0 and the next-ayah
      		// button is visible from the start.
      		total_words = arabic_content.getCount();
      		
      		remaining = total_words;
            
          	// The galleries must exist before doInBackground, because get_answer_choices attaches
          	// adapters to these instances.
          	answer_choices = new WordAnswerGallery[total_words];
          	
              for (int x = 0; x < total_words; x++) {
              	
              	answer_choices[x] = new WordAnswerGallery(mctx);
              }
          	
          	setContentView(progress_bar);

          }
    	
      	protected void onPostExecute(String result) {
      		super.onPostExecute(result);

      		// Title parts come from surah_desc elements 0 and 1 for the current surah.
      		TestAyahActivity.this.setTitle(
      				"Testing " + QuranMetadata.surah_desc[app.current_test_surah-1][0]
      		          + " - " + QuranMetadata.surah_desc[app.current_test_surah-1][1]
      		          + ", Ayah " + app.current_test_ayah);
            
            update_results();
    		setContentView(scroll_test);
    		
      	}

		@Override
		protected String doInBackground(Context... arg0) {
		    
          // The root column stacks, in order: the counters row, the word flipper, the
          // previous/choose/next buttons, the next-ayah button, the helper panel and the player
          // controls.
          test_ayah = new LinearLayout(mctx);
          test_ayah.setOrientation(LinearLayout.VERTICAL);
          test_ayah.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	              LayoutParams.WRAP_CONTENT));
          
          // A local counters row of alternating caption and value labels; the value labels are
          // kept in fields so update_results can rewrite them.
          LinearLayout results_tracking = new LinearLayout(mctx);
          results_tracking.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	              LayoutParams.WRAP_CONTENT));
          results_tracking.setGravity(Gravity.CENTER);
          results_tracking.setBackgroundColor(Color.DKGRAY);

          TextView correct_label0 = new TextView(mctx);
          correct_label0.setTextSize(16);
          correct_label0.setGravity(Gravity.CENTER);
          correct_label0.setText("Correct: ");
          correct_label0.setTextColor(Color.WHITE);
          correct_label0.setTypeface(Typeface.DEFAULT_BOLD);

          TextView incorrect_label0 = new TextView(mctx);
          incorrect_label0.setTextSize(16);
          incorrect_label0.setGravity(Gravity.CENTER);
          incorrect_label0.setText("  Incorrect: ");
          incorrect_label0.setTextColor(Color.WHITE);
          incorrect_label0.setTypeface(Typeface.DEFAULT_BOLD);

          TextView remaining_label0 = new TextView(mctx);
          remaining_label0.setTextSize(16);
          remaining_label0.setGravity(Gravity.CENTER);
          remaining_label0.setText("  Remaining: ");
          remaining_label0.setTextColor(Color.WHITE);
          remaining_label0.setTypeface(Typeface.DEFAULT_BOLD);

          correct_label = new TextView(mctx);
          correct_label.setTypeface(Typeface.DEFAULT_BOLD);
          correct_label.setTextColor(Color.GREEN);
          correct_label.setTextSize(16);
          correct_label.setBackgroundColor(Color.DKGRAY);
          correct_label.setGravity(Gravity.CENTER);
          
          incorrect_label = new TextView(mctx);
          incorrect_label.setTextSize(16);
          incorrect_label.setTypeface(Typeface.DEFAULT_BOLD);
          incorrect_label.setTextColor(Color.RED);
          incorrect_label.setBackgroundColor(Color.DKGRAY);
          incorrect_label.setGravity(Gravity.CENTER);
          
          remaining_label = new TextView(mctx);
          remaining_label.setTextSize(16);
          remaining_label.setTypeface(Typeface.DEFAULT_BOLD);
          remaining_label.setTextColor(Color.WHITE);
          remaining_label.setBackgroundColor(Color.DKGRAY);
          remaining_label.setGravity(Gravity.CENTER);

          results_tracking.addView(  correct_label0);
          results_tracking.addView(  correct_label);
          results_tracking.addView(  incorrect_label0);
          results_tracking.addView(  incorrect_label);
          results_tracking.addView(  remaining_label0);
          results_tracking.addView(  remaining_label);
          
          test_ayah.addView(  results_tracking);
          
          String selectionargs[] = null;
          
      	  // Reads the first matching row's text; this expects at least one row, since getString on
      	  // a cursor with no row throws.
      	  Cursor translit_cursor = app.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah="+surah_number+" AND ayah_num="+ayah_number+" ORDER BY ayah_num ASC", selectionargs);
          translit_cursor.moveToFirst();
      	  String translit = translit_cursor.getString(0);
      	  
            // The first translation slot is always queried; its table name comes from the user's
            // translation selection.
            Cursor translation = app.mydb.rawQuery("SELECT text FROM "+app.selected_translations[0].getSelected_translation_table()+" WHERE sura="+surah_number+" AND aya="+ayah_number+" ORDER BY aya ASC", selectionargs);
            translation.moveToFirst();
         	String translation_text = translation.getString(0);
            
            ayah_english_label = new TextView(mctx);
            ayah_english_label.setTextColor(app.default_header_color_fg);
            ayah_english_label.setBackgroundColor(app.default_subheading_color_bg);
            ayah_english_label.setTextSize(app.default_translation_header_size);
            ayah_english_label.setGravity(Gravity.LEFT);
            ayah_english_label.setTypeface(app.engtype);
            ayah_english_label.setText(app.selected_translations[0].getSelected_translation_name());
            
            ayah_english_label2 = new TextView(mctx);
            ayah_english_label2.setTextColor(app.default_header_color_fg);
            ayah_english_label2.setBackgroundColor(app.default_subheading_color_bg);
            ayah_english_label2.setTextSize(app.default_translation_header_size);
            ayah_english_label2.setGravity(Gravity.LEFT);
            ayah_english_label2.setTypeface(app.engtype);

            ayah_english_label3 = new TextView(mctx);
            ayah_english_label3.setTextColor(app.default_header_color_fg);
            ayah_english_label3.setBackgroundColor(app.default_subheading_color_bg);
            ayah_english_label3.setTextSize(app.default_translation_header_size);
            ayah_english_label3.setGravity(Gravity.LEFT);
            ayah_english_label3.setTypeface(app.engtype);

            
            ayah_english = new TextView(mctx);
            ayah_english.setTextColor(app.translation_fg_color);
            ayah_english.setBackgroundColor(app.translation_bg_color);
            ayah_english.setTextSize(app.translation_text_size);
            ayah_english.setGravity(Gravity.LEFT);
            ayah_english.setText(translation_text);
            ayah_english.setTypeface(app.engtype);
 
            ayah_english2 = new TextView(mctx);
            ayah_english2.setTextColor(app.translation_fg_color);
            ayah_english2.setBackgroundColor(app.translation_bg_color);
            ayah_english2.setTextSize(app.translation_text_size);
            ayah_english2.setGravity(Gravity.LEFT);
            ayah_english2.setTypeface(app.engtype);
            
            // The second and third slots are queried only when set; otherwise their label and text
            // are hidden so they take no space.
            if (app.selected_translations[1].isSet()) {
            	
                Cursor translation2 = app.mydb.rawQuery("SELECT text FROM "+app.selected_translations[1].getSelected_translation_table()+" WHERE sura="+surah_number+" AND aya="+ayah_number+" ORDER BY aya ASC", selectionargs);
                translation2.moveToFirst();
                ayah_english2.setText(translation2.getString(0));
                ayah_english_label2.setText(app.selected_translations[1].getSelected_translation_name());
                
            } else {
            	
            	ayah_english2.setVisibility(View.GONE);
            	ayah_english_label2.setVisibility(View.GONE);
            }
            
            ayah_english3 = new TextView(mctx);
            ayah_english3.setTextColor(app.translation_fg_color);
            ayah_english3.setBackgroundColor(app.translation_bg_color);
            ayah_english3.setTextSize(app.translation_text_size);
            ayah_english3.setGravity(Gravity.LEFT);
            ayah_english3.setTypeface(app.engtype);

            if (app.selected_translations[2].isSet()) {
            	
                Cursor translation3 = app.mydb.rawQuery("SELECT text FROM "+app.selected_translations[2].getSelected_translation_table()+" WHERE sura="+surah_number+" AND aya="+ayah_number+" ORDER BY aya ASC", selectionargs);
                translation3.moveToFirst();
                ayah_english3.setText(translation3.getString(0));
                ayah_english_label3.setText(app.selected_translations[2].getSelected_translation_name());
                
            } else {
            	
            	ayah_english3.setVisibility(View.GONE);
            	ayah_english_label3.setVisibility(View.GONE);
            }

              ayah_translit = new TextView(mctx);
              ayah_translit.setTextColor(app.transliteration_fg_color);
              ayah_translit.setBackgroundColor(app.transliteration_bg_color);
              ayah_translit.setTextSize(app.translit_text_size);
              ayah_translit.setGravity(Gravity.LEFT);
              // The transliteration is stored as HTML and rendered through Html.fromHtml; it stays
              // hidden until its checkbox is ticked.
              ayah_translit.setText(Html.fromHtml(translit));
              ayah_translit.setVisibility(View.GONE);
              ayah_translit.setTypeface(app.engtype);

              ArabicAyah = new FlowLayout(mctx);
            
          int word_count = arabic_content.getCount();
	
	        // Builds one flipper panel and one ArabicAyah word per cursor row; the cursor is
	        // advanced at the end of each pass by moveToNext.
	        for (int f = 0; f < word_count; f++) {
	                              	
            	int[] token_type_ids;
            	String translation_string = null;
	          
	          LinearLayout word_tester = new LinearLayout(mctx);
	          word_tester.setOrientation(LinearLayout.VERTICAL);
	          word_tester.setGravity(Gravity.CENTER);
              word_tester.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
    	              LayoutParams.WRAP_CONTENT));
              word_tester.setBackgroundColor(Color.rgb(255,248,220));
              word_tester.setBackgroundResource(R.drawable.appwidget_bg);

              FlowLayout english_tokens = new FlowLayout(mctx);
              english_tokens.setVisibility(View.GONE);
      		  FlowLayout arabic_tokens = new FlowLayout(mctx);
      		  arabic_tokens.setVisibility(View.GONE);

      		  TextView word_translation = new TextView(mctx);
              word_translation.setTextSize(app.translation_text_size);
              word_translation.setGravity(Gravity.CENTER);
              word_translation.setTypeface(Typeface.DEFAULT_BOLD);
              word_translation.setTextColor(Color.GREEN);
              word_translation.setVisibility(View.GONE);

              TextView word_translit = new TextView(mctx);
              TextView word_root = new TextView(mctx);
              word_translation.setTextSize(app.translation_text_size);
              word_translation.setGravity(Gravity.CENTER);
              word_translation.setTextColor(Color.BLACK);

              TextView arabic_word = new TextView(mctx);
              arabic_word.setTypeface(app.arabictype);
              arabic_word.setTextColor(app.arabic_fg_color);
              arabic_word.setTextSize(app.arabic_text_size);
              arabic_word.setGravity(Gravity.RIGHT);

              TextView current_word = new TextView(mctx);
              current_word.setTypeface(app.arabictype);
              current_word.setTextColor(app.arabic_fg_color);
              current_word.setTextSize(app.arabic_text_size);
              current_word.setGravity(Gravity.RIGHT);
              
              TextView ayah_title = new TextView(mctx);
              ayah_title.setText("Testing Word " + (f+1));
              ayah_title.setGravity(Gravity.CENTER);
              ayah_title.setTextColor(app.arabic_fg_color);
              ayah_title.setTextSize(app.translation_text_size);
              
            StringBuffer sb = new StringBuffer();
            
            // Column 0 tells how many of the five token column pairs this word uses, so only that
            // many are read.
            int token_count = arabic_content.getInt(0);

            token_type_ids = new int[token_count];

            for (int g = 0; g < token_count; g++) {
  
            	// Token g's type id is at column g+6 and its Arabic text at column g+1.
            	token_type_ids[g] = arabic_content.getInt(g+6);
                
	            String to_convert = arabic_content.getString(g+1);
	            
	            char[] converted_str = app.getUnicodeString(to_convert);
	                
	            // Each token is inserted at the front, so the whole word string holds the tokens
	            // last to first. For example, tokens T1 and T2 give T2T1.
	            sb.insert(0, converted_str);
            	
            	// The gloss and transliteration belong to the row rather than to a token, so they
            	// are read once, on the first token.
            	if (g==0) {
            		
            		translation_string = arabic_content.getString(11);
            		word_translation.setText("Correct Answer: " + translation_string);
            		word_translit.setText(arabic_content.getString(12));
            	}
              
              StringBuffer sb2 = new StringBuffer();
              sb2.append(converted_str); 

              TextView arabic_token = new TextView(mctx);
              arabic_token.setTypeface(app.arabictype);
              arabic_token.setTextSize(30);
              arabic_token.setGravity(Gravity.RIGHT);
              arabic_token.setText(sb2.toString());	
              // The Arabic token and its type button share token_colors[g], so each token visually
              // pairs with its type.
              arabic_token.setTextColor(app.token_colors[g]);
              
              arabic_tokens.addView(arabic_token);

              Button current_english_token = new Button(mctx);
              // Type ids are 1-based, so id 1 maps to word_types[0].
              String token_type = app.word_types[token_type_ids[g] - 1];
              current_english_token.setText(token_type + " ");
              current_english_token.setTextColor(app.token_colors[g]);
              current_english_token.setBackgroundResource(R.drawable.black_button);
              current_english_token.setTextSize(14);
              current_english_token.setGravity(Gravity.LEFT);
              
              english_tokens.addView(current_english_token); 

              // The root belongs to the row, so each token pass rebuilds the same text. Its
              // characters are mapped through simple_encoded and inserted at the front, which
              // reverses their order. A null root leaves word_root empty.
              String root_word = arabic_content.getString(13);

              if (root_word != null) {
            	              	
	               StringBuffer root_to_print = new StringBuffer();
	                
	            	for (int h = 0; h < root_word.length(); h++) {
	            	      	
	            		root_to_print.insert(0, app.simple_encoded.get(root_word.charAt(h)) + " ");
	            	}
	                
	            	word_root.setText(root_to_print.toString() + " ");
                }
	          }

              // get_answer_choices takes a 1-based word number, hence f+1; translation_string is
              // this word's correct gloss.
              WordAnswerGallery answer_choices = get_answer_choices(f+1, token_type_ids, translation_string);
              
              TextView slide_label = new TextView(mctx);
              slide_label.setText("Slide To Choose An Answer");
              slide_label.setGravity(Gravity.CENTER);
              slide_label.setTextColor(app.arabic_fg_color);
              slide_label.setTextSize(app.translation_text_size);
              slide_label.setTypeface(Typeface.DEFAULT_BOLD);

              
              arabic_word.setText(sb.toString());

	          // Child order is fixed: 0 title, 1 whole word, 2 Arabic tokens, 3 type buttons, 4
	          // root, 5 correct answer, 6 slide hint, 7 gallery. toggle_token_display and
	          // AnswerClicked look views up by these indices.
	          word_tester.addView(ayah_title);
              word_tester.addView(arabic_word);
              word_tester.addView(arabic_tokens);
              word_tester.addView(english_tokens);
              word_tester.addView(word_root);
              word_tester.addView(word_translation);
              word_tester.addView(slide_label);
              word_tester.addView(answer_choices);
              word_tester.setTag(token_type_ids);
	      		    	              
              vf.addView(word_tester);
              
              current_word.setText(sb.toString());
              
              // The first word starts highlighted, matching the selected_idx default of 0, so the
              // first navigation recolors it properly.
              if (f == 0) {
              	
            	  selected_word = current_word;
            	  
            	  selected_word.setBackgroundColor(app.selected_word_color);
              }
              
              arabic_content.moveToNext();
              
              // Added in the same order as the flipper panels, so index f means word f+1 in both
              // containers.
              ArabicAyah.addView(current_word);
	          }
	          
              test_ayah.setBackgroundColor(app.universal_bg_color);

              LinearLayout options_panel = new LinearLayout(mctx);
              options_panel.setOrientation(LinearLayout.VERTICAL);

              LinearLayout toggle_wordtype_display = new LinearLayout(mctx);
              toggle_wordtype_display.setBackgroundColor(app.default_subheading_color_bg_light);
              
              final CheckBox toggle_wordtype_display_option = new CheckBox(mctx);
              toggle_wordtype_display_option.setOnCheckedChangeListener(new toggle_token_display());
              
              TextView toggle_wordtype_display_text = new TextView(mctx);
              toggle_wordtype_display_text.setText("Show Token Types in Word");
              toggle_wordtype_display_text.setTextColor(Color.BLACK);
              
              toggle_wordtype_display.addView(toggle_wordtype_display_option);
              toggle_wordtype_display.addView(toggle_wordtype_display_text);
              
              options_panel.addView(toggle_wordtype_display);
              
              LinearLayout toggle_translit1 = new LinearLayout(mctx);
              toggle_translit1.setBackgroundColor(app.default_subheading_color_bg_light);
              
              CheckBox toggle_translit_option = new CheckBox(mctx);
              toggle_translit_option.setOnCheckedChangeListener(new toggle_translit());
              
              TextView toggle_translit_text = new TextView(mctx);
              toggle_translit_text.setText("Toggle Transliteration");
              toggle_translit_text.setTextColor(Color.BLACK);

              toggle_translit1.addView(toggle_translit_option);
              toggle_translit1.addView(toggle_translit_text);
              
              options_panel.addView(toggle_translit1);
              
              LinearLayout toggle_trans = new LinearLayout(mctx);
              toggle_trans.setBackgroundColor(app.default_subheading_color_bg_light);
              
              CheckBox toggle_trans_option = new CheckBox(mctx);
              toggle_trans_option.setOnCheckedChangeListener(new toggle_translation());
              
              TextView toggle_trans_text = new TextView(mctx);
              toggle_trans_text.setText("Toggle Translation");
              toggle_trans_text.setTextColor(Color.BLACK);

              toggle_trans.addView(toggle_trans_option);
              toggle_trans.addView(toggle_trans_text);
              
              options_panel.addView(toggle_trans);
              
      		  test_ayah.addView(vf);

      		  LinearLayout previous_next = new LinearLayout(mctx);
      		  Button previous = new Button(mctx);
      		  previous.setText("Previous Word");
      		  previous.setOnClickListener(new previous_word());
      		  
      		  choose_answer = new Button(mctx);
      		  choose_answer.setText("Choose Answer");
      		  // The listener receives vf so it can find the current panel and its index when
      		  // clicked.
      		  choose_answer.setOnClickListener(new AnswerClicked(vf));

      		  Button next = new Button(mctx);
      		  next.setText("Next Word");
      		  next.setOnClickListener(new next_word());
      		  
      		  previous_next.addView(previous);
      		  previous_next.addView(choose_answer);
      		  previous_next.addView(next);
      		  previous_next.setGravity(Gravity.CENTER);
              
              test_ayah.addView(previous_next);

                current_trans_info = new TextView(mctx);
              
                current_trans_info.setTextSize(app.player_text_size);
                current_trans_info.setGravity(Gravity.CENTER);
                current_trans_info.setBackgroundColor(Color.BLACK);
                current_trans_info.setTypeface(Typeface.DEFAULT_BOLD);
                current_trans_info.setTextColor(Color.WHITE);
                current_trans_info.setText(app.get_selected_translation_names());
                current_trans_info.setVisibility(View.GONE);
                
            translations = new LinearLayout(mctx);
            translations.setOrientation(LinearLayout.VERTICAL);
                
              translations.addView(  ayah_english_label);
              translations.addView(  ayah_english);
              translations.addView(  ayah_english_label2);
              translations.addView(  ayah_english2);
              translations.addView(  ayah_english_label3);
              translations.addView(  ayah_english3);
              
              translations.setVisibility(View.GONE);
              
      		  LinearLayout helper_panel = new LinearLayout(mctx);
      		  helper_panel.setOrientation(LinearLayout.VERTICAL);
      		  helper_panel.addView(ArabicAyah);
      		  helper_panel.addView(ayah_translit);
      		  helper_panel.addView(translations);
      		  helper_panel.addView(current_trans_info);
      		  helper_panel.addView(options_panel);
      		  helper_panel.setPadding(0,0,app.default_right_padding, 0);

      		  next_ayah = new Button(mctx);
      		  // The label depends on whether the ayah iterator has another ayah; the click handler
      		  // checks the iterator again.
      		  if (app.ayah_testing_list.hasNext()) {
      			  
      		      next_ayah.setText("Next Ayah");
      		      
      		  } else {
      			  
      			  next_ayah.setText("Test Results");
      		  }

      		  next_ayah.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	
                        	// The whole ayah's word count is added to the totals. The button
                        	// appears only once remaining is 0, and by then each word has a stored
                        	// result.
                        	app.total_words_tested += total_words;
                        	app.total_words_correct += correct;
                        	
                    		ContentValues word_data_to_insert = new ContentValues();
                    		word_data_to_insert.put("test_session_id", app.test_session_id);
                    		word_data_to_insert.put("surah", app.current_test_surah);
                    		word_data_to_insert.put("ayah", app.current_test_ayah);
                        	
                        	// A single ContentValues is reused, and each pass overwrites word and
                        	// is_correct before inserting. get(x) is unboxed, so it relies on
                        	// every 1-based word number having an entry.
                        	for (int x = 1; x <= total_words; x++) {
                        		int word_result = app.current_words_tested.get(x);
                        		
                        		word_data_to_insert.put("word", x);
                        		word_data_to_insert.put("is_correct", word_result);

                        		app.mydb.insert("test_session_results", null, word_data_to_insert);

                        	}
                        	
                    		if (app.ayah_testing_list.hasNext()) {
                    			
                                // Advances the shared iterator and clears the per-word results,
                                // then starts a fresh instance of this activity; the new instance
                                // reads app.current_test_ayah in onPreExecute.
                                app.current_test_ayah = app.ayah_testing_list.next();
                    			
                                Intent newIntent = new Intent(mctx, TestAyahActivity.class);
                                app.current_words_tested.clear();

	        	                mctx.startActivity(newIntent);
	        	                
	        	                finish();
	        	                
                    		} else {
                          		  
                        		  // When no ayahs remain, the summary screen opens instead and
                        		  // this activity finishes.
                        		  Intent newIntent = new Intent(mctx, TestAyahResults.class);
	          	                  mctx.startActivity(newIntent);
	          	                
	          	                finish();
	          	                
                    		}
                        }
    		      });

                // This sets only the initial visibility, which is shown only when the ayah has
                // zero words; AnswerClicked changes it as answers are given.
                if (remaining > 0) {
                	
                	next_ayah.setVisibility(View.GONE);
                	
                } else {
                	
                	next_ayah.setVisibility(View.VISIBLE);
                }
                

      		  test_ayah.addView(next_ayah);
              test_ayah.addView(helper_panel);
              
              test_controls = new TestAyahPlayer2(mctx, app);
              test_ayah.addView(test_controls);

              // Wraps the whole column so tall ayahs with several translations can scroll;
              // onPostExecute sets this as the content view.
              scroll_test = new ScrollView(mctx);
              scroll_test.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                      LayoutParams.MATCH_PARENT));
              
            scroll_test.setBackgroundColor(app.universal_bg_color);
              scroll_test.addView(test_ayah);
    		
		// onPostExecute does not use this return value beyond passing it to super.
		return "success";
		
      }
}
      

}
