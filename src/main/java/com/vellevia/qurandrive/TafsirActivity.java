/*
 * Shows commentary for the current range of ayahs as a scrolling list, with a header row that
 * holds a back button and an information dialog. onCreate first restores saved application state
 * and stops any ayah playback, then starts ShowTafsir. The task's onPreExecute shows a progress
 * screen and creates the ListView. Its doInBackground does no work, and onPostExecute builds the
 * real layout on the UI thread and swaps it in. The list's scroll position is written in
 * onSaveInstanceState, read back in onRestoreInstanceState, and applied once the adapter exists.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class TafsirActivity extends Activity{

	private MyApplication app;
	Context mctx;
	TafsirAdapter current_tafsir_adapter;
	/**
	 * Adapter index of the first visible row when state was saved. Zero here together with zero in
	 * mItemPosition means no saved position.
	 */
	private int mListPosition;
    /**
     * Pixel offset of that first row's top from the list's top; it is negative when the row is
     * partly scrolled off.
     */
    private int mItemPosition; 
	/**
	 * Filled with the window's visible frame in onPreExecute and handed to TafsirAdapter when the
	 * adapter is built.
	 */
	Rect displayRectangle = new Rect();
	private ListView tafsir_view;
	LinearLayout TafsirLayout;
	/**
	 * Shown underlined, bold and italic in the information dialog, where tapping it opens a link.
	 */
	public final static String tafsir_clickthrough="Please click here and purchase the full 10 volume set from Dar-us-Salam as your primary reference and source.\nMay Allah bless those who have worked hard to put this together.";
	/**
	 * Together with the next constant this is passed through Html.fromHtml, so its tags become
	 * paragraph and line breaks.
	 */
	public final static String tafsir_summary1="The tafsir provided in this app is from "
		+" \"Tafsir Ibn Kathir (Abridged) 10 Volume Set - Translated and abridged by a group of scholars under the supervision of Sheikh Safiur-Rahman Al-Mubarakpuri. Written and complied by Hafiz Ibn Kathir. <p><BR>We have tried our best to verify and confirm " +
		"the digital version in this app against the print version, however, errors may exist, if you find one please report it to us.  <BR><BR>";
	public final static String tafsir_summary2="<p>From the Publisher:  Tafsir Al-Qur'an Al-Azim, which is famous by the title Tafsir Ibn Kathir, by Al-Hafiz. Abu Al-Fida' 'Imad Ad-Din Isma'il bin 'Umar bin Kathir Al-Qurashi Al-Busrawi (d. 774 H.), is " +
		"the most popular interpretation of the Qur'an in the Arabic language, and the majority of the Muslims consider it to be the best source based on Qur'an and Sunnah. This Arabic work spans three thousand and two hundred pages in four volumes. " +
		"To cover all of the references, Ibn Kathir has also collected some weak Ahadith and Israelitish stories. Some repetitions also occur in it, as and when the topics required these. <BR><BR>As Darussalam has made a policy to publish only such works " +
		"which are based on Qur'an and authentic Ahadith we appointed a board of Islamic scholars to summarize Tafsir Ibn Kathir in the original Arabic language. Shaykh Abu Al-Ashbal Ahmad Shagif of Rabitah Al-'Alam Al-Islami, Makkah, and Shaykh " +
		"Safi-ur-Rahman Al-Mubarakpuri, Head of the Research Committee of Darussalam worked with a team of other scholars for about two years on this project. We published this summarized version in the Arabic language titled as Al-Misbah Al-Murur" +
		" fe Tahdhib Tafsir Ibn Kathir. <BR><BR>This summarized version was prepared for the sole purpose of translation into all the major languages of the world. First of all, it is being presented in the English language as it is the most widely" +
		" written and spoken in the world. <BR><BR>To translate a book in another language is a task requiring great skill, and when it comes to the translation of Tafsir and Hadith, then it becomes a greater responsibility, requiring the skills of both " +
		"languages and the knowledge of religion and religious terms. The help, advice, guidance and cooperation of many persons was sought for the various steps of the project. The translation was done by Mr. Jalal Abualrub (USA), Mr. Nasir Khitab, his" +
		" wife Mrs. Huda Khitab (Canada), Mr. Aqeel Walker (USA), Dr. Muhammad Al-Jibali (USA) and Mr. Sami Ayoub (USA). The translation was edited by Mr. Abu Khaliyl (USA), Mr. Muhammad Farooq (Pakistan), Mr. Abdul Ahad (India) Mrs. Jalal Abualrub (USA), Mr. Abdul-Mun'im (Egypt), Mr. Sidheeque M.A. Veliankode (India). Qari Muhammad Iqbal (Pakistan), Mr. Shakil Ahmad As-Salafi (India) and Hafiz Abdul-Matin (Pakistan). Layout planning and computer programming in an advanced publishing software was voluntarily carried out by Mr. Muhammad Munawar (Pakistan).<BR><BR>The typesetting and correction of manuscript was done by Mr. Abdus-Samad (India), Syed Ali Haider (India) and Mr. Hassan Ajami (Egypt). Some valuable suggestions were made by Mr. AlArabi bin Razduq (UK) and Mr. Omar Johnson (USA).<BR>We have tried our best not to include any weak Hadith in this presentation. All the authentic sayings of the Prophet (S) have also been presented in the Arabic language along with diacritics. The only sections of the Arabic that were not translated are some discussions pertaining to Arabic words which were not pertinent to the English readers, such omissions are very few to mention. Topic headings were added throughout the Tafsir to help the readers better understand the discussion of the Verses of the Qur'an. The language and style adopted for the translation is very plain and simple. The translation of the meanings of the Verses is from the translation of Dr. Muhammad Taqi-ud-Din Al-Hilali and Dr. Muhammad Muhsin Khan published by Darussalam. The editors have made some changes in it at some places where it was necessary to comply with the Tafsir.<BR><BR>I am thankful to all the workers, helpers and advisers who cooperated with us in the completion of this great project. And I am especially thankful to Shaykh Safi-ur-Rahman Al-Mubarakpuri, who is a great scholar of the time and from whom all of us at Darussalam benefit seeking his advice and valuable suggestions regarding our research projects and problems. We have tried our best to make it a faultless work, but human weakness may render any error in it. We ask the readers to forgive us for such errors and to inform us of that in order to remove it from the following editions.<BR>In the whole project, the errors are from our side and from Satan while all the good is from the blessings of Allah. If the people benefit from this translation in the understanding of the Qur'an, we will consider it a great blessing and we pray to Allah for the best reward in the Hereafter.<BR><BR>Abdul-Malik Mujahid<BR>General Manager, Darussalam Publications<BR>Riyadh, March 2000<BR>";
	
	/**
	 * Runs the screen in two UI-thread steps: a progress view first, then the full list. The
	 * background step returns a fixed result.
	 */
	public class ShowTafsir extends AsyncTask<Context, Integer, String> {

		/**
		 * This runs synchronously inside execute(), so everything it sets, including tafsir_view,
		 * exists before onCreate returns.
		 */
		protected void onPreExecute(){
			super.onPreExecute();
		setTitle("Loading Tafsir for Ayah "+app.current_ayah_number);
		// The fade transition is applied only when the SDK level is above 4.
		if(Build.VERSION.SDK_INT>4)
        {
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
			LinearLayout progress_bar = new LinearLayout(mctx);
			progress_bar.setGravity(Gravity.CENTER);
			progress_bar.setBackgroundColor(app.universal_bg_color);
			ProgressBar startingactivity=new ProgressBar(mctx,null,android.R.attr.progressBarStyleInverse);
			progress_bar.addView(startingactivity);
			TextView progress_info= new TextView(mctx);
			progress_info.setTextColor(android.graphics.Color.BLACK);
			progress_info.setTypeface(Typeface.DEFAULT_BOLD);
			progress_info.setPadding(15, 0, 0, 0);
			// surah_desc is indexed by surah number minus one because surah numbers start at 1.
			// For example, surah 2 reads row 1, column 0.
			progress_info.setText("Loading Tafsir for ("+(app.current_surah_number)+":"+(app.current_ayah_number)+") - " + QuranMetadata.surah_desc[app.current_surah_number-1][0]);
			progress_bar.addView(progress_info);
			setContentView(progress_bar);
		Window window = getWindow();
		// The visible frame must be captured here because buildTafsirLayout passes
		// displayRectangle to the adapter.
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		// The list is created before the task finishes so that onResume and onSaveInstanceState
		// always find a non-null view.
		tafsir_view = new ListView(mctx);
		}
		
	
		@Override
		protected String doInBackground(Context... ctx) {
			return "success";
		}

		// Builds views and attaches the adapter; called from onPostExecute on the UI thread.
		private void buildTafsirLayout() {
			current_tafsir_adapter = new TafsirAdapter(mctx, app, displayRectangle);
			tafsir_view.setAdapter(current_tafsir_adapter);
			tafsir_view.setCacheColorHint(app.universal_bg_color);
			// The selected row is relative to the start of the range. With ayah_begin 5 and
			// current ayah 8, row 3 is selected.
			tafsir_view.setSelection(app.get_current_ayah()-app.ayah_begin);
			TafsirLayout = new LinearLayout(mctx);
			TafsirLayout.setGravity(Gravity.CENTER);
			TafsirLayout.setPadding(15, 0, 15, 0);
			TafsirLayout.setOrientation(LinearLayout.VERTICAL);
			ImageView back_button = new ImageView(mctx);
			back_button.setImageResource(R.drawable.back_button);
			back_button.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v){
    				   	    
    				// Simulate a back keypress
    				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    				// The up event completes the press; back is acted on when the key is released,
    				// so the down event alone would not leave the screen.
    				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    				
    	    	
    	}});
			LinearLayout tafsir_header= new LinearLayout(mctx);
			tafsir_header.setBackgroundColor(app.default_subheading_color_bg_light);
			tafsir_header.setGravity(Gravity.CENTER_VERTICAL);
			TextView tafsir_info = new TextView(mctx);
			tafsir_info.setGravity(Gravity.CENTER);
			tafsir_info.setTextSize(18);
			tafsir_info .setTextColor(app.arabic_fg_color);
			// The header shows the surah name from selected_surah[1] and the ayah range, and it
			// also opens the information dialog.
			tafsir_info .setText("  Tafsir Ibn Kathir: "+app.selected_surah[1]+": "+app.ayah_begin+"-"+app.ayah_end+".  Touch for more info.");
			tafsir_info.setTypeface(Typeface.DEFAULT_BOLD);	
			tafsir_info.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v){
    				// A new dialog and a new set of views are built on every tap, so no dialog
    				// state carries over between taps.
    				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
    			    builder.setTitle("Information on Tafsir Ibn Kathir");
    			    LinearLayout info_dialog = new LinearLayout(mctx);
    			    info_dialog.setOrientation(LinearLayout.VERTICAL);
    			    info_dialog.setBackgroundColor(app.universal_bg_color);
    			    info_dialog.setGravity(Gravity.CENTER);
    			    TextView dialogmsg2=new TextView(mctx);
    			    
    			    dialogmsg2.setTextColor(android.graphics.Color.BLUE);
    			    dialogmsg2.setTextSize(12);
    			    // The three spans all cover the whole string, so their styles stack on every
    			    // character.
    			    SpannableString spanString = new SpannableString(tafsir_clickthrough);
    			    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
    			    spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
    			    spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
    			    
    			    
    			    dialogmsg2.setText(spanString);
    			    dialogmsg2.setOnClickListener(new OpenLinkListener("http://store.dar-us-salam.com/product/Q09.html",mctx));
    			    info_dialog.addView(dialogmsg2);
    			    TextView dialogmsg = new TextView(mctx);
    			    dialogmsg.setTextSize(12);
    			    dialogmsg.setTextColor(app.default_translation_fg_color);
    			    dialogmsg.setTextSize(app.default_translation_text_size);
    			    dialogmsg.setText(Html.fromHtml(tafsir_summary1+tafsir_summary2));
    			    info_dialog.addView(dialogmsg);
    			    Button cancel_dialog = new Button(mctx);
    			    cancel_dialog.setText("OK");
    			    cancel_dialog.setGravity(Gravity.CENTER);
    			    ScrollView scroll_msg = new ScrollView(mctx);
    			    scroll_msg.addView(info_dialog);
    			    // Weight 1 lets the scroll view take the space left over, which keeps the OK
    			    // button below it visible.
    			    scroll_msg.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    			    
    		    
    			   
    			    LinearLayout tafsir_container = new LinearLayout(mctx);
    			    tafsir_container.setOrientation(LinearLayout.VERTICAL);
    			    
    			   
				    tafsir_container.addView(scroll_msg);
    			    
    			    tafsir_container.addView(cancel_dialog);
    			    
    			    builder.setView(tafsir_container);
    			    // The dialog is created before the OK listener is attached because that
    			    // listener needs the final reference to dismiss it.
    			    final AlertDialog alert = builder.create();
    			    cancel_dialog.setOnClickListener(new View.OnClickListener() {
    		    		
    					public void onClick(View v1) {
    					alert.dismiss();
    				}
    		    	});
    			    alert.show();
				   	    
    				
    	    	
    	}});
			tafsir_header.addView(back_button);
			tafsir_header.addView(tafsir_info);
			TafsirLayout.addView(tafsir_header);
			TafsirLayout.addView(tafsir_view);		
			TafsirLayout.setBackgroundColor(app.universal_bg_color);
	
		}

		protected void onPostExecute(String result){
			
			 super.onPostExecute(result);
			 // The title set during loading is replaced with the surah name and ayah range.
			 setTitle("Tafsir Ibn Kathir: "+app.selected_surah[1]+": "+app.ayah_begin+"-"+app.ayah_end);
			buildTafsirLayout();
			// A restored position replaces the current-ayah selection made in buildTafsirLayout.
			if (mListPosition != 0 || mItemPosition != 0)
				tafsir_view.setSelectionFromTop(mListPosition, mItemPosition);
			// The progress layout from onPreExecute is replaced, and its views are no longer used.
			setContentView(TafsirLayout);
			 
    }
		}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		mctx=this;
		// The application object is initialised before any of its fields are read below.
		app.check_initialized();
		if(savedInstanceState!=null && savedInstanceState.containsKey("current_state"))
		{
			// Saved application state is restored before the playback flags are checked, so the
			// check sees the restored values.
			app.set_current_state(savedInstanceState.getBundle("current_state"));
		}
		// If any playback mode is active, the shared player is reset and every flag is set to
		// stopped. Each pause button that exists is then hidden and its play button shown; the
		// null checks skip buttons that were never set.
		if(!(app.ayahbyayah_is_stopped)||!(app.ayah_is_stopped)||((app.surah_trail_on)))
		{
			app.mp.reset();
		app.ayahbyayah_is_stopped=true;
		app.ayahbyayah_is_paused=false;
		app.ayah_is_stopped=true;
		app.ayah_is_paused=false;
		app.surah_trail_on=false;
		if(app.ayah_pause_button!=null)
		{
			app.ayah_pause_button.setVisibility(View.GONE);
		}
		if(app.ayah_play_button!=null)
		{
			app.ayah_play_button.setVisibility(View.VISIBLE);
		}
		if(app.ayahbyayahayah_pause_button!=null)
		{
			app.ayahbyayahayah_pause_button.setVisibility(View.GONE);
		}
		if(app.ayahbyayahayah_play_button!=null)
		{
			app.ayahbyayahayah_play_button.setVisibility(View.VISIBLE);
		}
		}
		ShowTafsir st = new ShowTafsir();
		// An empty argument array is passed because doInBackground ignores its arguments.
		st.execute(new Context[0]);
		

	}
	@Override
	protected void onResume (){
		super.onResume();
		// Until the task has set its adapter this does nothing; onPostExecute then applies a
		// restored position.
		tafsir_view.setSelectionFromTop(mListPosition, mItemPosition);
		
	}
	@Override
	protected void onRestoreInstanceState(Bundle bun)
	{
		super.onRestoreInstanceState(bun);
		// These values are applied in onPostExecute once the list is built, and on later resumes.
		mListPosition = bun.getInt("list_pos");
		mItemPosition = bun.getInt("item_pos");
		
	}
	@Override
	protected void onSaveInstanceState(Bundle bun)
	{
		super.onSaveInstanceState(bun);
		// The first visible row and its top offset are saved as a pair. For example, row 3
		// scrolled 40 pixels up saves list_pos 3 and item_pos -40.
		mListPosition = tafsir_view.getFirstVisiblePosition();
	    bun.putInt("list_pos", mListPosition);
        View itemView = tafsir_view.getChildAt(0);
        // An empty list has no child at index 0, so the offset falls back to 0.
        mItemPosition = itemView == null ? 0 : itemView.getTop();
        bun.putInt("item_pos", mItemPosition);
        // The application state is saved under the key that onCreate checks before restoring it.
        bun.putBundle("current_state",app.save_current_state());
	}
	
}
