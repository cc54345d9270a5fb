/*
 * Builds a preferences screen entirely in code and shows a live preview of ayah 1 of surah 1: its
 * first four Arabic words, the transliteration, and up to three chosen translations. Every control
 * writes straight into the shared MyApplication object and repaints the preview at once. Save
 * copies those values into the user_prefs row with _id 1, and Reset puts the defaults back into
 * app without writing anything. A Google Sign-In section sends the account's ID token to a backend
 * on a background thread and keeps the reply in the "glogin" SharedPreferences. preview_views must
 * run before any control that captures or touches the preview views.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Three listener roles meet here. Colour pickers call back into onOk and onCancel, the sign-in and
 * sign-out buttons in the inflated layout call onClick, and Google API connection failures reach
 * onConnectionFailed.
 */
public class AppPrefs extends FragmentActivity implements AmbilWarnaDialog.OnAmbilWarnaListener, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener{
	/**
	 * Shared application object that holds every live setting this screen reads and changes;
	 * values set here are in effect for the app before Save writes them to the database.
	 */
	private MyApplication app;
	Context mctx;
	/**
	 * Each colour button paints itself with its section's pair, text in the foreground colour and
	 * background in the background colour, so it works as a swatch; colorChanged, onOk and Reset
	 * repaint both buttons of a pair together.
	 */
	Button arabic_fg_color, arabic_bg_color, transliteration_fg_color, translation_fg_color, transliteration_bg_color, translation_bg_color;
	Button copy_arabic_bg_color_translit;
	Button copy_arabic_bg_color_trans;
	/**
	 * One picker per colour. The key string given at construction ("arabic_fg", "arabic_bg",
	 * "trs_fg", "trs_bg", "trsl_fg", "trsl_bg") is handed back to onOk and decides which colour
	 * changes.
	 */
	AmbilWarnaDialog fg_select, bg_select, trs_bg_select, trsl_bg_select, trs_fg_select, trsl_fg_select;
	String arabic_bismillah = "E050E472E484E050E433E04EE051E43EE46FE071E050E476E070E04EE474E052E433E04EE051E43EE46FE071E050E47AE04EE051E470E46FE071E050E472E052E444E050E421";
	Cursor mSurahCursor[];
	LinearLayout ll;
	/**
	 * Filled by preview_views with exactly four word TextViews; the font buttons, Reset,
	 * colorChanged and onOk all index children 0 to 3 directly.
	 */
	FlowLayout ArabicAyah; 
	LayoutInflater mInflater;
	/**
	 * EnglishTrans holds six children in fixed order: label, text, label2, text2, label3, text3.
	 */
	LinearLayout EnglishTrans,OneAyah, ArabicAyahHolder,AyahDisplayOptions;
	RegFlowLayout EnglishTranslit;
	CheckBox TranslationOn, TransliterationOn;
	TextView ayah_english, ayah_english2, ayah_english3, ayah_translit;
	RadioGroup font_choice;
	TestAyahPlayer2 bottom_controls;
	TextView ayah_english_label, ayah_english_label2, ayah_english_label3;
	GoogleApiClient.OnConnectionFailedListener failedauthconn;
	int word_count = 4;
    private ProgressDialog mProgressDialog;
    TextView GoogleInfo;
    TextView qari_info, translation_info;
    GoogleApiClient mGoogleApiClient;
    GoogleSignInOptions gso;
    /**
     * Login id read from the "glogin" preferences, or "none" when nothing is stored; replaced by
     * the id from the server after a successful sign-in.
     */
    String mtoken;
    
	protected void onResume() {
		super.onResume();
	}
	
    /**
     * Builds the whole view tree in one pass and ends with setContentView on the scroll view.
     * Sections are built in a fixed order, because the size buttons and checkboxes take or use the
     * preview views that preview_views creates.
     */
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        app = ((MyApplication)this.getApplication());
        mctx = this;
        app.check_initialized();
        mInflater = (LayoutInflater) mctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    // Inflated layout holding the sign-in and sign-out buttons; both send clicks to this
	    // activity's onClick, which switches on their ids.
	    ll = (LinearLayout) mInflater.inflate( R.layout.gemmark_old, null, false );
	    ll.findViewById(R.id.sign_in_button).setOnClickListener(this);
	    ll.findViewById(R.id.sign_out_button).setOnClickListener(this);
	    ll.setBackgroundColor(Color.WHITE);
	    // When the activity is recreated, the saved "current_state" bundle goes back into app
	    // before any view below reads app's values.
	    if (savedInstanceState != null && savedInstanceState.containsKey("current_state")) app.set_current_state(savedInstanceState.getBundle("current_state"));
	    Rect displayRectangle = new Rect();
	    Window window = getWindow();       
	    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	    int i = (int)((float)(displayRectangle.width() * .80f));
	    // Opens the app database; it is called before every app.mydb query on this screen.
	    app.mydb_opener();
        ScrollView scroll_prefs = new ScrollView(this);
        
        // Asks for the email and an ID token issued for app.productionkey; that token is what
        // RetrieveUsersTask later posts to the backend.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
	            .requestEmail()
	            .requestIdToken(app.productionkey)
	            .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle,
        // so signIn and signOut can use it without connecting by hand.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, failedauthconn)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
        Dialog prefsDialog = new Dialog(mctx);
        SharedPreferences prefs = mctx.getSharedPreferences("glogin",0);
        // The stored id decides how the sign-in section first appears. After signOut removes the
        // key, the default "none" is returned and updateUI(false) shows the sign-in button.
        mtoken = prefs.getString("glogin", "none");
        LinearLayout PrefsContainer = new LinearLayout(this);
        PrefsContainer.setGravity(Gravity.RIGHT);
        PrefsContainer.setOrientation(LinearLayout.VERTICAL);
        PrefsContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        scroll_prefs.addView(PrefsContainer);
        LinearLayout GoogleContainer = new LinearLayout(this);
        GoogleContainer.setGravity(Gravity.RIGHT);
        GoogleContainer.setOrientation(LinearLayout.VERTICAL);
        GoogleContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        PrefsContainer.addView(GoogleContainer);
        TextView GoogleTitle = new TextView(this);
        GoogleTitle.setText("Change Google Sign In");
    	GoogleTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	GoogleTitle.setTypeface(app.engtype);
    	GoogleTitle.setTextColor(app.default_header_color_fg);
    	GoogleTitle.setTextSize(app.default_translation_text_size);
    	GoogleTitle.setBackgroundColor(app.default_header_color_bg);
    	GoogleTitle.setGravity(Gravity.CENTER);
    	GoogleContainer.addView(GoogleTitle);
        GoogleInfo = new TextView(this);
        GoogleInfo.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        GoogleInfo.setTypeface(app.engtype);
        GoogleInfo.setTextColor(Color.BLACK);
        GoogleInfo.setTextSize(app.default_translation_text_size);
        GoogleInfo.setBackgroundColor(Color.WHITE);
        GoogleInfo.setGravity(Gravity.CENTER);
        GoogleInfo.setPadding(50, 0, 0, 0);
        GoogleContainer.addView(GoogleInfo);
        GoogleContainer.addView(ll);
        if(mtoken.equals("none")){
        	updateUI(false);
        }
        else{
        	updateUI(true);
        }
        // Preview column that preview_views fills top to bottom with the Arabic words, the
        // transliteration and the translations.
        OneAyah = new LinearLayout(mctx);
        OneAyah.setOrientation(LinearLayout.VERTICAL);
        OneAyah.setGravity(Gravity.RIGHT);
		OneAyah.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		OneAyah.setPadding(0, 0, app.default_right_padding, 0);       
        TextView PreviewTitle = new TextView(this);
        PreviewTitle.setText("Preview of Changes");
    	PreviewTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	PreviewTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
    	PreviewTitle.setTextColor(app.default_header_color_fg);
    	PreviewTitle.setTextSize(24);
    	PreviewTitle.setBackgroundColor(app.default_header_color_bg);
    	PreviewTitle.setGravity(Gravity.CENTER);
    	PrefsContainer.addView(PreviewTitle);
		
		// mSurahCursor is indexed 0 for the Arabic words, 1 for one translation and 2 for the
		// transliteration, whichever parts are shown.
		mSurahCursor = new Cursor[3];
		String[] selectionargs = null;
		// Each row is one word of ayah 1 in word order. preview_views reads four rows from the
		// first, and for each row takes word_count and then that many of the arabic1 to arabic5
		// columns.
		mSurahCursor[0] = app.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \"1\" WHERE ayah=1 ORDER BY ayah, word ASC", selectionargs);
		mSurahCursor[0].moveToFirst();
		mSurahCursor[1] = app.mydb.rawQuery("SELECT aya, text FROM public_en_shakir WHERE sura=1 and aya=1 ORDER BY aya ASC", selectionargs);
		mSurahCursor[1].moveToFirst();
		mSurahCursor[2] = app.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah=1 and ayah_num=1 ORDER BY ayah_num ASC", selectionargs);
		mSurahCursor[2].moveToFirst();
		// This call must stay before the font, size and checkbox code below. OnSizeUpListener
		// receives ArabicAyah, EnglishTranslit and EnglishTrans when it is constructed, so
		// building it earlier would hand it null, and the checkbox restore calls touch the same
		// views.
		preview_views(mSurahCursor);
		
		// Four 2-pixel gradient strips that separate the option groups inside AyahDisplayOptions.
		LinearLayout horiz_line = new LinearLayout(this);
		horiz_line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
		horiz_line.setBackgroundResource(R.drawable.mygradient);
		LinearLayout horiz_line0 = new LinearLayout(this);
		horiz_line0.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
		horiz_line0.setBackgroundResource(R.drawable.mygradient);
		LinearLayout horiz_line2 = new LinearLayout(this);
		horiz_line2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
		horiz_line2.setBackgroundResource(R.drawable.mygradient);
		LinearLayout horiz_line3 = new LinearLayout(this);
		horiz_line3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
		horiz_line3.setBackgroundResource(R.drawable.mygradient);
        
        
		AyahDisplayOptions = new LinearLayout(this);
		AyahDisplayOptions.setOrientation(LinearLayout.VERTICAL);
		AyahDisplayOptions.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        AyahDisplayOptions.addView(horiz_line0);
        LinearLayout ArabicDisplaySection = new LinearLayout(this);
        ArabicDisplaySection.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout ArabicFontContainer = new LinearLayout(this);
        ArabicFontContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ArabicFontContainer.setOrientation(LinearLayout.VERTICAL);
        TextView ArabicFontTitle = new TextView(this);
        ArabicFontTitle.setText("Change Arabic Font");
        ArabicFontTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ArabicFontTitle.setTypeface(Typeface.DEFAULT_BOLD);
        ArabicFontTitle.setTextColor(app.default_header_color_fg);
        ArabicFontTitle.setTextSize(20);
        ArabicFontTitle.setBackgroundColor(app.default_header_color_bg);
        ArabicFontTitle.setGravity(Gravity.CENTER);
        ArabicFontContainer.addView(ArabicFontTitle);
        // Radio ids 1 to 3 are chosen so that id minus one indexes MyApplication.arabic_fonts, a
        // mapping Save depends on. A click here only restyles the preview; app.arabictype changes
        // only when Save is pressed.
        final RadioButton arabic_font_one = new RadioButton(mctx);
        arabic_font_one.setId(1);
        arabic_font_one.setText("Amiri");
        arabic_font_one.setTextSize(20);
        arabic_font_one.setTextColor(Color.BLACK);
        arabic_font_one.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View arg0){
        		Typeface one = Typeface.createFromAsset(getApplicationContext().getAssets(), MyApplication.arabic_fonts[0]);
   				// Four matches the number of word views preview_views adds to ArabicAyah.
   				for(int f=0;f<4;f++){
   					
   					((TextView)ArabicAyah.getChildAt(f)).setTypeface(one);
   				}
        	}
        });
        final RadioButton arabic_font_two = new RadioButton(mctx);
        arabic_font_two.setId(2);
        arabic_font_two.setText("Droid Naskh");
        arabic_font_two.setTextSize(20);
        arabic_font_two.setTextColor(Color.BLACK);
        arabic_font_two.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View arg0){
        		Typeface two = Typeface.createFromAsset(getApplicationContext().getAssets(), MyApplication.arabic_fonts[1]);
   				for(int f=0;f<4;f++){
   					
   					((TextView)ArabicAyah.getChildAt(f)).setTypeface(two);
   				}
        	}
        });
        final RadioButton arabic_font_three = new RadioButton(mctx);
        arabic_font_three.setId(3);
        arabic_font_three.setText("KACST Naskh");
        arabic_font_three.setTextSize(20);
        arabic_font_three.setTextColor(Color.BLACK);
        arabic_font_three.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View arg0){
        		Typeface two = Typeface.createFromAsset(getApplicationContext().getAssets(), MyApplication.arabic_fonts[2]);
   				for(int f=0;f<4;f++){
   					
   					((TextView)ArabicAyah.getChildAt(f)).setTypeface(two);
   				}
        	}
        });
        // No button is checked when the screen opens, so getCheckedRadioButtonId returns -1 until
        // the user picks a font or Reset checks id 1; in that state Save leaves default_font as
        // stored.
        font_choice = new RadioGroup(mctx);
        font_choice.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        font_choice.addView(arabic_font_one);
        font_choice.addView(arabic_font_two);
        font_choice.addView(arabic_font_three);
        ArabicFontContainer.addView(font_choice);
        
        
	    
	    
        LinearLayout ArabicDisplayContainer = new LinearLayout(this);
        ArabicDisplayContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ArabicDisplayContainer.setOrientation(LinearLayout.VERTICAL);
        TextView ArabicTitle = new TextView(this);
        ArabicTitle.setText("Change Arabic Text Settings");
        ArabicTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ArabicTitle.setTypeface(Typeface.DEFAULT_BOLD);
        ArabicTitle.setTextColor(app.default_header_color_fg);
        ArabicTitle.setTextSize(20);
        ArabicTitle.setBackgroundColor(app.default_header_color_bg);
        ArabicTitle.setGravity(Gravity.CENTER);
        ArabicDisplayContainer.addView(ArabicTitle);
        LinearLayout ArabicTextSize = new LinearLayout(this);
        ArabicTextSize.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ArabicTextSize.setGravity(Gravity.CENTER);
        Button plus_arabic = new Button(this);
        plus_arabic.setText("Increase");
        plus_arabic.setTextSize(20);
        // The size listeners get 0 with ArabicAyah for Arabic, 1 with EnglishTranslit for
        // transliteration, and 2 with null plus EnglishTrans as a fifth argument for translation;
        // true marks Increase and false marks Decrease.
        plus_arabic.setOnClickListener(new OnSizeUpListener(0,ArabicAyah, true,app));
        Button minus_arabic = new Button(this);
        minus_arabic.setText("Decrease");
        minus_arabic.setTextSize(20);
        minus_arabic.setOnClickListener(new OnSizeUpListener(0,ArabicAyah, false,app));
        TextView ArabicSpacer = new TextView(this);
        ArabicSpacer.setText("    ");
        TextView ArabicChangeTextSizeLabel = new TextView(this);
        ArabicChangeTextSizeLabel.setText("Change Arabic Text Size");
        ArabicChangeTextSizeLabel.setGravity(Gravity.CENTER);
        ArabicChangeTextSizeLabel.setTextSize(20);
        ArabicChangeTextSizeLabel.setTypeface(Typeface.DEFAULT_BOLD);
        ArabicChangeTextSizeLabel.setTextColor(app.default_header_color_fg);
        ArabicChangeTextSizeLabel.setBackgroundColor(app.default_subheading_color_bg);
        ArabicTextSize.addView(plus_arabic);
        ArabicTextSize.addView(ArabicSpacer);
        ArabicTextSize.addView(minus_arabic);
        ArabicDisplayContainer.addView(ArabicChangeTextSizeLabel);
        ArabicDisplayContainer.addView(ArabicTextSize);
        ArabicDisplayContainer.setGravity(Gravity.CENTER);
        
        
        LinearLayout ArabicBgContainer = new LinearLayout(this);
        TextView ArabicColorLabel = new TextView(this);
        ArabicColorLabel.setText("Change Arabic Colors");
        ArabicColorLabel.setTypeface(Typeface.DEFAULT_BOLD);
    	ArabicColorLabel.setBackgroundColor(app.default_subheading_color_bg);
        ArabicColorLabel.setTextSize(20);
        ArabicColorLabel.setTextColor(app.default_header_color_fg);
        ArabicColorLabel.setGravity(Gravity.CENTER);
        arabic_fg_color = new Button(this);
        arabic_fg_color.setTypeface(Typeface.DEFAULT_BOLD);
        arabic_fg_color.setTextColor(app.arabic_fg_color);
        arabic_fg_color.setBackgroundColor(app.arabic_bg_color);
        // The picker opens at the colour current when it is built, and reports back to this
        // activity's onOk with the key "arabic_fg".
        fg_select = new AmbilWarnaDialog(mctx, "arabic_fg",app.arabic_fg_color, this);
        arabic_fg_color.setOnClickListener(new PickColorListener(mctx,fg_select));
        arabic_fg_color.setText("Change Arabic Foreground");
        
        arabic_bg_color = new Button(this);
        arabic_bg_color.setTypeface(Typeface.DEFAULT_BOLD);
        arabic_bg_color.setText("Change Arabic Background");
        arabic_bg_color.setBackgroundColor(app.arabic_bg_color);
        arabic_bg_color.setTextColor(app.arabic_fg_color);
        bg_select = new AmbilWarnaDialog(mctx, "arabic_bg",app.arabic_bg_color, this);
        arabic_bg_color.setOnClickListener(new PickColorListener(mctx,bg_select));
        
        TextView ColorSpacer = new TextView(this);
        ColorSpacer.setText("    ");
        
        ArabicDisplayContainer.addView(ArabicColorLabel);
        ArabicDisplayContainer.addView(arabic_fg_color);
        ArabicDisplayContainer.addView(arabic_bg_color);
        
        ArabicDisplaySection.addView(ArabicDisplayContainer);
        AyahDisplayOptions.addView(ArabicFontContainer);
        AyahDisplayOptions.addView(ArabicDisplaySection);
        AyahDisplayOptions.addView(horiz_line);
        
        
        LinearLayout TransliterationDisplaySection = new LinearLayout(this);
        TransliterationDisplaySection.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout TransliterationDisplayContainer = new LinearLayout(this);
        TransliterationDisplayContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        TransliterationDisplayContainer.setOrientation(LinearLayout.VERTICAL);
        TextView TransliterationTitle = new TextView(this);
        TransliterationTitle.setText("Change Transliteration Text Settings");
        TransliterationTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        TransliterationTitle.setTypeface(Typeface.DEFAULT_BOLD);
        TransliterationTitle.setTextColor(app.default_header_color_fg);
        TransliterationTitle.setBackgroundColor(app.default_header_color_bg);
        TransliterationTitle.setTextSize(20);
        TransliterationTitle.setGravity(Gravity.CENTER);
        TransliterationDisplayContainer.addView(TransliterationTitle);
        LinearLayout TransliterationDisplay = new LinearLayout(this);
        TransliterationDisplay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        TransliterationOn = new CheckBox(this);
        // Passes the new transliteration state together with app's current translation state to
        // app.toggle_views, then shows or hides the preview row to match.
        TransliterationOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				app.toggle_views(isChecked, app.translation_on);
				if(isChecked) EnglishTranslit.setVisibility(View.VISIBLE);
				else EnglishTranslit.setVisibility(View.GONE);
			}	
        });
        // The listener is attached before this call, so restoring a saved "on" state runs it too;
        // app.toggle_views is called and the row stays visible. When the saved state is off, no
        // call is made and preview_views has already hidden the row.
        if(app.translit_on) TransliterationOn.setChecked(true);
        TextView TransliterationLabel = new TextView(this);
        TransliterationLabel.setText(" Show Transliteration");
        TransliterationLabel.setTextSize(20);
        TransliterationLabel.setTextColor(Color.BLACK);
        TransliterationDisplay.addView(TransliterationOn);
        TransliterationDisplay.addView(TransliterationLabel);
        TransliterationDisplayContainer.addView(TransliterationDisplay);
        
        LinearLayout TransliterationTextSize = new LinearLayout(this);
        TransliterationTextSize.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        Button plus_translit = new Button(this);
        plus_translit.setText("Increase");
        plus_translit.setTextSize(20);
        plus_translit.setOnClickListener(new OnSizeUpListener(1,EnglishTranslit, true,app,null));
        Button minus_translit = new Button(this);
        minus_translit.setText("Decrease");
        minus_translit.setTextSize(20);
        minus_translit.setOnClickListener(new OnSizeUpListener(1,EnglishTranslit, false,app,null));
        TextView TransliterationSpacer = new TextView(this);
        TransliterationSpacer.setText("    ");
        TextView TransliterationChangeTextSizeLabel = new TextView(this);
        TransliterationChangeTextSizeLabel.setText("Change Transliteration Text Size");
        TransliterationChangeTextSizeLabel.setTypeface(Typeface.DEFAULT_BOLD);
        TransliterationChangeTextSizeLabel.setTextColor(app.default_header_color_fg);
        TransliterationChangeTextSizeLabel.setBackgroundColor(app.default_subheading_color_bg);
        TransliterationChangeTextSizeLabel.setTextSize(20);
        TransliterationChangeTextSizeLabel.setGravity(Gravity.CENTER);
        TransliterationTextSize.addView(plus_translit);
        TransliterationTextSize.addView(TransliterationSpacer);
        TransliterationTextSize.addView(minus_translit);
        TransliterationTextSize.setGravity(Gravity.CENTER);
        TransliterationDisplayContainer.addView(TransliterationChangeTextSizeLabel);
        TransliterationDisplayContainer.addView(TransliterationTextSize);
        TransliterationDisplayContainer.setGravity(Gravity.CENTER);
        
        TextView TranslitColorLabel = new TextView(this);
        TranslitColorLabel.setText("Change Transliteration Colors");
        TranslitColorLabel.setTypeface(Typeface.DEFAULT_BOLD);
        TranslitColorLabel.setTextColor(app.default_header_color_fg);
        TranslitColorLabel.setBackgroundColor(app.default_subheading_color_bg);
        TranslitColorLabel.setGravity(Gravity.CENTER);
        TranslitColorLabel.setTextSize(20);
        transliteration_fg_color = new Button(this);
        transliteration_fg_color.setTextColor(app.transliteration_fg_color);
        transliteration_fg_color.setBackgroundColor(app.transliteration_bg_color);
        transliteration_fg_color.setTypeface(Typeface.DEFAULT_BOLD);
        transliteration_fg_color.setText("Change Transliteration Foreground");
        transliteration_bg_color = new Button(this);
        transliteration_bg_color.setText("Change Transliteration Background");
        transliteration_bg_color.setTypeface(Typeface.DEFAULT_BOLD);
        transliteration_bg_color.setBackgroundColor(app.transliteration_bg_color);
        transliteration_bg_color.setTextColor(app.transliteration_fg_color);
        copy_arabic_bg_color_translit = new Button(this);
        copy_arabic_bg_color_translit.setText("Copy Background Color For Arabic");
        copy_arabic_bg_color_translit.setTypeface(Typeface.DEFAULT_BOLD);
        // Copies the Arabic background onto the transliteration through the same path as a picker
        // choice, updating app, the preview row and both transliteration buttons; no picker opens.
        copy_arabic_bg_color_translit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				colorChanged("trsl_bg", app.arabic_bg_color);
			}
        });
        TextView TranslitColorSpacer = new TextView(this);
        TranslitColorSpacer.setText("    ");
        
        TransliterationDisplayContainer.addView(TranslitColorLabel);
        TransliterationDisplayContainer.addView(transliteration_fg_color);
        TransliterationDisplayContainer.addView(transliteration_bg_color);
        TransliterationDisplayContainer.addView(copy_arabic_bg_color_translit);
        
        // Each picker is built with app's colour at this moment, and the matching button's click
        // opens it through PickColorListener.
        trsl_fg_select = new AmbilWarnaDialog(mctx, "trsl_fg",app.transliteration_fg_color, this);
        transliteration_fg_color.setOnClickListener(new PickColorListener(mctx,trsl_fg_select));
        trsl_bg_select = new AmbilWarnaDialog(mctx, "trsl_bg",app.transliteration_bg_color, this);
        transliteration_bg_color.setOnClickListener(new PickColorListener(mctx,trsl_bg_select));
        
        TransliterationDisplaySection.addView(TransliterationDisplayContainer);
        AyahDisplayOptions.addView(TransliterationDisplaySection);
        AyahDisplayOptions.addView(horiz_line2);
        
        LinearLayout TranslationDisplaySection = new LinearLayout(this);
        TranslationDisplaySection.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout TranslationDisplayContainer = new LinearLayout(this);
        TranslationDisplayContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        TranslationDisplayContainer.setOrientation(LinearLayout.VERTICAL);
        TextView TranslationTitle = new TextView(this);
        TranslationTitle.setText("Change Translation Text Settings");
        TranslationTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        TranslationTitle.setTypeface(Typeface.DEFAULT_BOLD);
        TranslationTitle.setTextColor(app.default_header_color_fg);
        TranslationTitle.setBackgroundColor(app.default_header_color_bg);
        TranslationTitle.setTextSize(20);
        TranslationTitle.setGravity(Gravity.CENTER);
        TranslationDisplayContainer.addView(TranslationTitle);
        LinearLayout TranslationDisplay = new LinearLayout(this);
        TranslationDisplay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        TranslationOn = new CheckBox(this);
        // The translation twin of the transliteration listener: app's transliteration state is
        // passed unchanged, the new translation state goes second, and EnglishTrans is shown or
        // hidden.
        TranslationOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				app.toggle_views(app.translit_on, isChecked);
				if(isChecked) EnglishTrans.setVisibility(View.VISIBLE);
				else EnglishTrans.setVisibility(View.GONE);
			}	
        });
        // As with transliteration, restoring the checked state runs the listener above.
        if(app.translation_on) TranslationOn.setChecked(true);
        TextView TranslationLabel = new TextView(this);
        TranslationLabel.setText("Show Translation");
        TranslationLabel.setTextSize(20);
        TranslationLabel.setTextColor(Color.BLACK);
        TranslationDisplay.addView(TranslationOn);
        TranslationDisplay.addView(TranslationLabel);
        TranslationDisplayContainer.addView(TranslationDisplay);
        
        
        LinearLayout TranslationTextSize = new LinearLayout(this);
        TranslationTextSize.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        Button plus_trans = new Button(this);
        plus_trans.setText("Increase");
        plus_trans.setTextSize(20);
        // Translation size listeners get null as the view and EnglishTrans as the fifth argument,
        // so they can reach all three translation text views.
        plus_trans.setOnClickListener(new OnSizeUpListener(2,null, true,app,EnglishTrans));
        Button minus_trans = new Button(this);
        minus_trans.setText("Decrease");
        minus_trans.setTextSize(20);
        minus_trans.setOnClickListener(new OnSizeUpListener(2,null, false,app,EnglishTrans));
        TextView TranslationSpacer = new TextView(this);
        TranslationSpacer.setText("    ");
        TextView TranslationChangeTextSizeLabel = new TextView(this);
        TranslationChangeTextSizeLabel.setText("Change Translation Text Size");
        TranslationChangeTextSizeLabel.setTypeface(Typeface.DEFAULT_BOLD);
        TranslationChangeTextSizeLabel.setTextColor(app.default_header_color_fg);
        TranslationChangeTextSizeLabel.setBackgroundColor(app.default_subheading_color_bg);
        TranslationChangeTextSizeLabel.setGravity(Gravity.CENTER);
        TranslationChangeTextSizeLabel.setTextSize(20);
        TranslationTextSize.addView(plus_trans);
        TranslationTextSize.addView(TranslationSpacer);
        TranslationTextSize.addView(minus_trans);
        TranslationTextSize.setGravity(Gravity.CENTER);
        TranslationDisplayContainer.addView(TranslationChangeTextSizeLabel);
        TranslationDisplayContainer.addView(TranslationTextSize);
        TranslationDisplayContainer.setGravity(Gravity.CENTER);
        
        
        TextView TransColorLabel = new TextView(this);
        TransColorLabel.setText("Change Translation Colors");
        TransColorLabel.setTypeface(Typeface.DEFAULT_BOLD);
        TransColorLabel.setTextColor(app.default_header_color_fg);
        TransColorLabel.setBackgroundColor(app.default_subheading_color_bg);
        TransColorLabel.setGravity(Gravity.CENTER);
        TransColorLabel.setTextSize(20);
        translation_fg_color = new Button(this);
        translation_fg_color.setTextColor(app.translation_fg_color);
        translation_fg_color.setBackgroundColor(app.translation_bg_color);
        translation_fg_color.setTypeface(Typeface.DEFAULT_BOLD);
        translation_fg_color.setText("Change Translation Foreground");
        translation_bg_color = new Button(this);
        translation_bg_color.setTypeface(Typeface.DEFAULT_BOLD);
        translation_bg_color.setText("Change Translation Background");
        translation_bg_color.setBackgroundColor(app.translation_bg_color);
        translation_bg_color.setTextColor(app.translation_fg_color);
        copy_arabic_bg_color_trans = new Button(this);
        copy_arabic_bg_color_trans.setText("Copy Background Color For Arabic");
        copy_arabic_bg_color_trans.setTypeface(Typeface.DEFAULT_BOLD);
        // Copies the Arabic background onto every translation text view and both translation
        // buttons through colorChanged.
        copy_arabic_bg_color_trans.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				colorChanged("trs_bg", app.arabic_bg_color);
			}
        });
        trs_fg_select = new AmbilWarnaDialog(mctx, "trs_fg",app.translation_fg_color, this);
        translation_fg_color.setOnClickListener(new PickColorListener(mctx,trs_fg_select));
        trs_bg_select = new AmbilWarnaDialog(mctx, "trs_bg",app.translation_bg_color, this);
        translation_bg_color.setOnClickListener(new PickColorListener(mctx,trs_bg_select));
        TextView TransColorSpacer = new TextView(this);
        TransColorSpacer.setText("    ");
        
        TranslationDisplayContainer.addView(TransColorLabel);
        TranslationDisplayContainer.addView(translation_fg_color);
        TranslationDisplayContainer.addView(translation_bg_color);
        TranslationDisplayContainer.addView(copy_arabic_bg_color_trans);
        
        TranslationDisplaySection.addView(TranslationDisplayContainer);
        AyahDisplayOptions.addView(TranslationDisplaySection);
        AyahDisplayOptions.addView(horiz_line3);

	        //save all settings to the user_prefs table
	        Button SaveButton = new Button(this);
	        SaveButton.setText("Save Settings");
	        SaveButton.setTypeface(Typeface.DEFAULT_BOLD);
	        SaveButton.setGravity(Gravity.CENTER);
	        SaveButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// One ContentValues carries every setting; it is applied as a single update of
					// the user_prefs row.
					ContentValues dataToInsert = new ContentValues();
					dataToInsert.put("arabic_text_size", app.arabic_text_size);
		    		dataToInsert.put("translit_text_size", app.translit_text_size);
		    		dataToInsert.put("trans_text_size", app.translation_text_size);
		    		// Each colour is stored as three separate 0 to 255 channels and its alpha is
		    		// dropped. For example 0xFF336699 is stored as r=51, g=102, b=153.
		    		dataToInsert.put("arabic_fg_color_r", Color.red(app.arabic_fg_color));
		    		dataToInsert.put("arabic_fg_color_g", Color.green(app.arabic_fg_color));
		    		dataToInsert.put("arabic_fg_color_b", Color.blue(app.arabic_fg_color));
		    		dataToInsert.put("translit_fg_color_r", Color.red(app.transliteration_fg_color));
		    		dataToInsert.put("translit_fg_color_g", Color.green(app.transliteration_fg_color));
		    		dataToInsert.put("translit_fg_color_b", Color.blue(app.transliteration_fg_color));
		    		dataToInsert.put("trans_fg_color_r", Color.red(app.translation_fg_color));
		    		dataToInsert.put("trans_fg_color_g", Color.green(app.translation_fg_color));
		    		dataToInsert.put("trans_fg_color_b", Color.blue(app.translation_fg_color));
		    		dataToInsert.put("arabic_bg_color_r", Color.red(app.arabic_bg_color));
		    		dataToInsert.put("arabic_bg_color_g", Color.green(app.arabic_bg_color));
		    		dataToInsert.put("arabic_bg_color_b", Color.blue(app.arabic_bg_color));
		    		dataToInsert.put("translit_bg_color_r", Color.red(app.transliteration_bg_color));
		    		dataToInsert.put("translit_bg_color_g", Color.green(app.transliteration_bg_color));
		    		dataToInsert.put("translit_bg_color_b", Color.blue(app.transliteration_bg_color));
		    		dataToInsert.put("trans_bg_color_r", Color.red(app.translation_bg_color));
		    		dataToInsert.put("trans_bg_color_g", Color.green(app.translation_bg_color));
		    		dataToInsert.put("trans_bg_color_b", Color.blue(app.translation_bg_color));
		    		// The booleans are stored as 1 or 0 integers.
		    		if(app.arabic_on) dataToInsert.put("arabic_on", 1);
		    		else dataToInsert.put("arabic_on", 0);
		    		if(app.translation_on) dataToInsert.put("trans_on", 1);
		    		else dataToInsert.put("trans_on", 0);
		    		if(app.translit_on) dataToInsert.put("translit_on", 1);
		    		else dataToInsert.put("translit_on", 0);
		    		// All three qari slots are written, so an unset slot (id 0) is stored as unset.
		    		dataToInsert.put("default_qari_id", app.selected_qaris[0].getSelected_qari_id());
		    		dataToInsert.put("default_qari_directory", app.selected_qaris[0].getSelected_qari_directory());
		    		dataToInsert.put("default_qari_name", app.selected_qaris[0].getSelected_qari_name());
					dataToInsert.put("default_qari_rate", app.selected_qaris[0].getSelected_qari_rate());
		    		dataToInsert.put("default_qari_zip_available", app.selected_qaris[0].getSelected_zip_available());
		    			dataToInsert.put("default_qari_id2", app.selected_qaris[1].getSelected_qari_id());
		    			dataToInsert.put("default_qari_directory2", app.selected_qaris[1].getSelected_qari_directory());
			    		dataToInsert.put("default_qari_name2", app.selected_qaris[1].getSelected_qari_name());
						dataToInsert.put("default_qari_rate2", app.selected_qaris[1].getSelected_qari_rate());
			    		dataToInsert.put("default_qari_zip_available2", app.selected_qaris[1].getSelected_zip_available());
		    			dataToInsert.put("default_qari_id3", app.selected_qaris[2].getSelected_qari_id());
		    			dataToInsert.put("default_qari_directory3", app.selected_qaris[2].getSelected_qari_directory());
			    		dataToInsert.put("default_qari_name3", app.selected_qaris[2].getSelected_qari_name());
						dataToInsert.put("default_qari_rate3", app.selected_qaris[2].getSelected_qari_rate());
			    		dataToInsert.put("default_qari_zip_available3", app.selected_qaris[2].getSelected_zip_available());
		    		// Translation slots follow the same rule.
		    		dataToInsert.put("default_translation_id", app.selected_translations[0].getSelected_translations_id());
		    		dataToInsert.put("default_translation_name", app.selected_translations[0].getSelected_translation_name());
		    		dataToInsert.put("default_translation_table", app.selected_translations[0].selected_translation_table);
		    			dataToInsert.put("default_translation_id2", app.selected_translations[1].getSelected_translations_id());
			    		dataToInsert.put("default_translation_name2", app.selected_translations[1].getSelected_translation_name());
			    		dataToInsert.put("default_translation_table2", app.selected_translations[1].selected_translation_table);
		    			dataToInsert.put("default_translation_id3", app.selected_translations[2].getSelected_translations_id());
			    		dataToInsert.put("default_translation_name3", app.selected_translations[2].getSelected_translation_name());
			    		dataToInsert.put("default_translation_table3", app.selected_translations[2].selected_translation_table);
		    		// -2 means no font radio button is checked
		    		int font_id = font_choice.getCheckedRadioButtonId() - 1;
		    		if(font_id == -2){ }
		    		else{
		    			dataToInsert.put("default_font", font_id);
		    			// app.arabictype is replaced too, so code that reads it from app after
		    			// Save picks up the new typeface.
		    			app.arabictype = Typeface.createFromAsset(getApplicationContext().getAssets(), MyApplication.arabic_fonts[font_id]);
		    		}
		    		String where = "_id=1";
		    		// This is an update, not an insert, so the settings persist only if a
		    		// user_prefs row with _id 1 already exists; otherwise no row changes and the
		    		// toast below still appears.
		    		app.mydb.update("user_prefs", dataToInsert, where, null);
		    		
					Toast.makeText(mctx,"Your settings have been saved.", Toast.LENGTH_LONG).show();
					app.prefs_changed = true;
					// A Back key down and then up are sent to the root view, so the screen closes
					// the way a Back press would; the activity acts on Back when the key goes up,
					// so both events are needed.
					v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				    v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
	        });
	        
	        Button BackToDefaults = new Button(this);
	        BackToDefaults.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// set_default_settings resets the values held by app. The lines below only
					// bring the preview, the font choice and the colour buttons in line with those
					// values. Nothing is written to the database until Save is pressed.
					app.set_default_settings();
					// check() does not fire the radio buttons' click listeners, so the preview's
					// typeface is set from app.arabictype in the loop below and not by this call.
					font_choice.check(1);
					EnglishTranslit.setBackgroundColor(app.default_transliteration_bg_color);
					ayah_translit.setTextColor(app.default_transliteration_fg_color);
					ayah_translit.setTextSize(app.default_translit_text_size);
					transliteration_fg_color.setBackgroundColor(app.default_transliteration_bg_color);
					transliteration_fg_color.setTextColor(app.default_transliteration_fg_color);
					transliteration_bg_color.setBackgroundColor(app.default_transliteration_bg_color);
					transliteration_bg_color.setTextColor(app.default_transliteration_fg_color);
					// Resets all four preview words, including their own backgrounds, which onOk
					// may have painted.
					for(int f=0;f<4;f++){
						((TextView)ArabicAyah.getChildAt(f)).setTextColor(app.default_arabic_fg_color);
						((TextView)ArabicAyah.getChildAt(f)).setBackgroundColor(app.default_arabic_bg_color);
						((TextView)ArabicAyah.getChildAt(f)).setTextSize(app.default_arabic_text_size);
						((TextView)ArabicAyah.getChildAt(f)).setTypeface(app.arabictype);
					}
					ArabicAyah.setBackgroundColor(app.default_arabic_bg_color);
					arabic_fg_color.setBackgroundColor(app.default_arabic_bg_color);
					arabic_fg_color.setTextColor(app.default_arabic_fg_color);
					arabic_bg_color.setBackgroundColor(app.default_arabic_bg_color);
					arabic_bg_color.setTextColor(app.default_arabic_fg_color);
					// Only the first translation pair is resized and recoloured here; update_trans
					// below refreshes the text and visibility of all three slots.
					ayah_english_label.setTextSize(app.default_translation_text_size);
					ayah_english.setBackgroundColor(app.default_translation_bg_color);
					ayah_english.setTextColor(app.default_translation_fg_color);
					ayah_english.setTextSize(app.default_translation_text_size);
					translation_fg_color.setBackgroundColor(app.default_translation_bg_color);
					translation_fg_color.setTextColor(app.default_translation_fg_color);
					translation_bg_color.setBackgroundColor(app.default_translation_bg_color);
					translation_bg_color.setTextColor(app.default_translation_fg_color);
					
					// setChecked runs the checkbox listeners, so app.toggle_views and the
					// preview's visibility follow the reset values.
					TranslationOn.setChecked(app.translation_on);
					TransliterationOn.setChecked(app.translit_on);
					qari_info.setText(app.selected_qaris[0].getSelected_qari_name());
					// Queried again because set_default_settings may have changed the selected
					// translations; update_trans rebuilds the labels and texts and hides unset
					// slots.
					update_trans();
					translation_info.setText("Translation(s): " + app.selected_translations[0].getSelected_translation_name());
				}   
	        });
	        BackToDefaults.setText("Reset to Defaults");
	        BackToDefaults.setTypeface(Typeface.DEFAULT_BOLD);
	        BackToDefaults.setGravity(Gravity.CENTER);
            LinearLayout QariTranslationContainer = new LinearLayout(this);
            QariTranslationContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            QariTranslationContainer.setOrientation(LinearLayout.VERTICAL);
            TextView QariTranslationTitle = new TextView(this);
            QariTranslationTitle.setText("Change Default Qari and Translation");
            QariTranslationTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            QariTranslationTitle.setTypeface(Typeface.DEFAULT_BOLD);
            QariTranslationTitle.setTextColor(app.default_header_color_fg);
            QariTranslationTitle.setBackgroundColor(app.default_header_color_bg);
            QariTranslationTitle.setTextSize(20);
            QariTranslationTitle.setGravity(Gravity.CENTER);
            QariTranslationContainer.addView(QariTranslationTitle);
	        TextView TransLabel = new TextView(this);
	        TransLabel.setText("Change Translation");
	        TransLabel.setTypeface(Typeface.DEFAULT_BOLD);
	        TransLabel.setTextColor(app.default_header_color_fg);
	        TransLabel.setBackgroundColor(app.default_subheading_color_bg);
	        TransLabel.setGravity(Gravity.CENTER);
	        TransLabel.setTextSize(20);
	        QariTranslationContainer.addView(TransLabel);
        	Button select_trans_btn = new Button(mctx);
        	select_trans_btn.setText("Set Default Translation");
	        translation_info = new TextView(mctx);
            
	        translation_info.setTypeface(Typeface.DEFAULT_BOLD);
	        translation_info.setTextColor(Color.BLACK);
            translation_info.setText("Current Default Translation(s):  " + app.get_selected_translation_names());
            translation_info.setGravity(Gravity.CENTER);
            QariTranslationContainer.addView(translation_info);
            QariTranslationContainer.addView(select_trans_btn);
	        TextView QariLabel = new TextView(this);
	        QariLabel.setText("Change Qari");
	        QariLabel.setTypeface(Typeface.DEFAULT_BOLD);
	        QariLabel.setTextColor(app.default_header_color_fg);
	        QariLabel.setBackgroundColor(app.default_subheading_color_bg);
	        QariLabel.setGravity(Gravity.CENTER);
	        QariLabel.setTextSize(20);
	        QariTranslationContainer.addView(QariLabel);
            Button select_qari_btn = new Button(mctx);
            select_qari_btn.setText("Set Default Qari");
            qari_info = new TextView(mctx);
            
            qari_info.setTypeface(Typeface.DEFAULT_BOLD);
            qari_info.setText("Current Default Qari(s):  " + app.selected_qari_names());
            qari_info.setTextColor(Color.BLACK);
            qari_info.setGravity(Gravity.CENTER);
            QariTranslationContainer.addView(qari_info);
            QariTranslationContainer.addView(select_qari_btn);
        select_qari_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				app.displayToast(mctx, v, "Choose A Default Qari For Playback", 0);
				// Shows a hint toast, then opens app's qari selection dialog and passes qari_info
				// along with null for the other arguments.
				AlertDialog alert = app.qari_select(mctx, null, qari_info, null, null, null,null,null,null);
				alert.show();					
			}
        });
        // TranslationsListener receives translation_info and this activity, together with null for
        // its other arguments.
        select_trans_btn.setOnClickListener(new TranslationsListener(mctx,app,null,translation_info,null,null,null,null,AppPrefs.this));
        
        // Top-to-bottom order of the screen: preview, reset, display options, qari and
        // translation, save, then the player controls.
        PrefsContainer.addView(OneAyah);
        PrefsContainer.addView(BackToDefaults);
        PrefsContainer.addView(AyahDisplayOptions);
        PrefsContainer.addView(QariTranslationContainer);
        PrefsContainer.addView(SaveButton);
        
        
        // Player controls built from the same context and app are placed last on the screen.
        bottom_controls = new TestAyahPlayer2(mctx, app);
        
        PrefsContainer.addView(bottom_controls);
        
        scroll_prefs.setBackgroundResource(R.drawable.appwidget_bg);
        setContentView(scroll_prefs);
        }
    /**
     * Builds the preview from the cursors that onCreate has already moved to their first rows.
     * Each of the four word views concatenates that row's converted tokens in reverse column
     * order. For example, a row with word_count 2 gives the converted arabic2 text followed by the
     * converted arabic1 text, and a row with word_count 0 gives an empty word.
     */
    public void preview_views(Cursor[] mSurahCursor){
    	ArabicAyahHolder = new LinearLayout(mctx);
    	ArabicAyah = new FlowLayout(mctx);
    	ArabicAyahHolder.addView(ArabicAyah);
		ArabicAyahHolder.setBackgroundColor(app.arabic_bg_color);
		ArabicAyahHolder.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		for(int f=0;f<4;f++){
			TextView current_word = new TextView(mctx);
			current_word.setTypeface(app.arabictype);
			current_word.setTextColor(app.arabic_fg_color);
			current_word.setTextSize(app.arabic_text_size);
			current_word.setGravity(Gravity.RIGHT);
			StringBuffer sb = new StringBuffer();									
			// Columns 1 to word_count are read, so word_count must lie between 0 and 5 for the
			// reads to stay within arabic1 to arabic5. The cursor must hold at least four rows.
			int token_count = mSurahCursor[0].getInt(0);
			for(int g=0;g<token_count;g++){
				char[] converted_str = app.getUnicodeString(mSurahCursor[0].getString(g+1));
				// Inserting at index 0 puts each later token in front of the earlier ones, which
				// gives the reversed order.
				sb.insert(0,converted_str);
				}
			current_word.setText(sb.toString());
			// Moves to the next word row; after the fourth pass the cursor sits past the words
			// used here.
			mSurahCursor[0].moveToNext();
			ArabicAyah.addView(current_word);
		}
				
    	OneAyah.addView(ArabicAyahHolder);
    	 EnglishTranslit = new RegFlowLayout(mctx);
         EnglishTranslit.setBackgroundColor(app.transliteration_bg_color);
         ayah_translit = new TextView(mctx);
         ayah_translit.setTextColor(app.transliteration_fg_color);
         ayah_translit.setTextSize(app.translit_text_size);
         ayah_translit.setGravity(Gravity.LEFT);
         // Html.fromHtml renders any markup stored in the transliteration column instead of
         // showing the tags.
         ayah_translit.setText(Html.fromHtml(mSurahCursor[2].getString(0)));
         
         // The initial visibility comes from app.translit_on; after this only the transliteration
         // checkbox changes it.
         if(app.translit_on) EnglishTranslit.setVisibility(View.VISIBLE);
 		else EnglishTranslit.setVisibility(View.GONE);
         EnglishTranslit.addView(ayah_translit);
         OneAyah.addView(EnglishTranslit);

        EnglishTrans = new LinearLayout(mctx);
        EnglishTrans.setOrientation(LinearLayout.VERTICAL);
        ayah_english_label = new TextView(mctx);
        ayah_english_label.setTextColor(app.default_header_color_fg);
        ayah_english_label.setBackgroundColor(app.default_subheading_color_bg);
        ayah_english_label.setTextSize(app.default_translation_header_size);
        ayah_english_label.setGravity(Gravity.LEFT);
        ayah_english_label.setTypeface(app.engtype);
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
        ayah_english.setTypeface(app.engtype);
        ayah_english2 = new TextView(mctx);
        ayah_english2.setTextColor(app.translation_fg_color);
        ayah_english2.setBackgroundColor(app.translation_bg_color);
        ayah_english2.setTextSize(app.translation_text_size);
        ayah_english2.setGravity(Gravity.LEFT);
        ayah_english2.setTypeface(app.engtype);
        ayah_english3 = new TextView(mctx);
        ayah_english3.setTextColor(app.translation_fg_color);
        ayah_english3.setBackgroundColor(app.translation_bg_color);
        ayah_english3.setTextSize(app.translation_text_size);
        ayah_english3.setGravity(Gravity.LEFT);
        ayah_english3.setTypeface(app.engtype);
        // update_trans needs all six translation views to exist before it runs, because it fills
        // them and may hide slots 2 and 3.
        update_trans();
        if(app.translation_on) EnglishTrans.setVisibility(View.VISIBLE);
        else EnglishTrans.setVisibility(View.GONE);
        EnglishTrans.addView(ayah_english_label);
        EnglishTrans.addView(ayah_english);
        EnglishTrans.addView(ayah_english_label2);
        EnglishTrans.addView(ayah_english2);
        EnglishTrans.addView(ayah_english_label3);
        EnglishTrans.addView(ayah_english3);
        OneAyah.addView(EnglishTrans);
   }
   /**
    * Slot 0 is always queried by its table name, so that table needs a row with sura=1 and aya=1;
    * on an empty result moveToFirst returns false and getString throws. Slots 1 and 2 are queried
    * only when isSet() reports them set.
    */
   public void update_trans(){
	   String[] selectionargs = null;
	   Cursor translation = app.mydb.rawQuery("SELECT text FROM " + app.selected_translations[0].getSelected_translation_table() + " WHERE sura=1 AND aya=1 ORDER BY aya ASC", selectionargs);
		translation.moveToFirst();
		String translation_text = translation.getString(0);
		ayah_english_label.setText(app.selected_translations[0].getSelected_translation_name());
	   	ayah_english.setText(translation_text);
	   	// Unset slots hide both the label and the text, so a translation that was removed leaves
	   	// no stale preview behind.
	   	if(app.selected_translations[1].isSet()){
				Cursor translation2 = app.mydb.rawQuery("SELECT text FROM " + app.selected_translations[1].getSelected_translation_table() + " WHERE sura=1 AND aya=1 ORDER BY aya ASC", selectionargs);
				translation2.moveToFirst();
				ayah_english2.setText(translation2.getString(0));
				ayah_english_label2.setText(app.selected_translations[1].getSelected_translation_name());
				ayah_english2.setVisibility(View.VISIBLE);
				ayah_english_label2.setVisibility(View.VISIBLE);
			}
		else{
				ayah_english2.setVisibility(View.GONE);
				ayah_english_label2.setVisibility(View.GONE);			
			}
			if(app.selected_translations[2].isSet()){
				Cursor translation3 = app.mydb.rawQuery("SELECT text FROM " + app.selected_translations[2].getSelected_translation_table() + " WHERE sura=1 AND aya=1 ORDER BY aya ASC", selectionargs);
				translation3.moveToFirst();
				ayah_english3.setText(translation3.getString(0));
				ayah_english_label3.setText(app.selected_translations[2].getSelected_translation_name());
				ayah_english3.setVisibility(View.VISIBLE);
				ayah_english_label3.setVisibility(View.VISIBLE);
			}
			else{
					ayah_english3.setVisibility(View.GONE);
					ayah_english_label3.setVisibility(View.GONE);	
			}
   }
   /**
    * Applies a colour by key string without a picker; the copy buttons use it. The colour is
    * stored in app, the preview is repainted and both buttons of the pair are updated. A key that
    * matches no branch changes nothing.
    */
   public void colorChanged(String which_asset, int color){
		if(which_asset.equals("arabic_fg")){
			app.arabic_fg_color = color;
			for(int f=0;f<4;f++){
				((TextView)ArabicAyah.getChildAt(f)).setTextColor(color);
			}
			arabic_fg_color.setTextColor(color);
			arabic_bg_color.setTextColor(color);
		}
		else if(which_asset.equals("arabic_bg")){
			app.arabic_bg_color = color;
			ArabicAyah.setBackgroundColor(color);
			arabic_bg_color.setBackgroundColor(color);
			arabic_fg_color.setBackgroundColor(color);
		}
		else if(which_asset.equals("trs_fg")){
			app.translation_fg_color = color;
			//translation text views sit at odd indexes, each after its label
			for(int x=1;x<EnglishTrans.getChildCount();x+=2){
				((TextView)EnglishTrans.getChildAt(x)).setTextColor(color);
			}
			
			translation_fg_color.setTextColor(color);
			translation_bg_color.setTextColor(color);
		}
		else if(which_asset.equals("trs_bg")){
			app.translation_bg_color = color;
			for(int x=1;x<EnglishTrans.getChildCount();x+=2){
				((TextView)EnglishTrans.getChildAt(x)).setBackgroundColor(color);
			}
			translation_fg_color.setBackgroundColor(color);
			translation_bg_color.setBackgroundColor(color);
		}
		else if(which_asset.equals("trsl_fg")){
			app.transliteration_fg_color = color;
			// Covers every child of the transliteration row, which preview_views fills with the
			// single ayah_translit view.
			for(int x=0;x<EnglishTranslit.getChildCount();x++){
				((TextView)EnglishTranslit.getChildAt(x)).setTextColor(color);
			}
			transliteration_fg_color.setTextColor(color);
			transliteration_bg_color.setTextColor(color);
		}
		else if(which_asset.equals("trsl_bg")){
			app.transliteration_bg_color = color;
			EnglishTranslit.setBackgroundColor(color);
			transliteration_fg_color.setBackgroundColor(color);
			transliteration_bg_color.setBackgroundColor(color);
		}
	}
	/**
	 * Cancelling leaves app and the preview unchanged.
	 */
	@Override
	public void onCancel(AmbilWarnaDialog dialog) {
		
	}
	/**
	 * Picker callback carrying the key the dialog was built with. It works like colorChanged, but
	 * an Arabic foreground choice also rebuilds its picker, and an Arabic background choice also
	 * paints each of the four word views.
	 */
	@Override
	public void onOk(String which_asset, AmbilWarnaDialog dialog, int color) {
		if(which_asset.equals("arabic_fg")){
			app.arabic_fg_color = color;
			for(int f=0;f<4;f++){
				((TextView)ArabicAyah.getChildAt(f)).setTextColor(color);
			}
			arabic_fg_color.setTextColor(color);
			arabic_bg_color.setTextColor(color);
			// A new picker built from the chosen colour opens at that colour next time, and its
			// listener replaces the old one on the button.
			fg_select = new AmbilWarnaDialog(mctx, "arabic_fg",app.arabic_fg_color, this);
			arabic_fg_color.setOnClickListener(new PickColorListener(mctx,fg_select));
		}
	        else if(which_asset.equals("arabic_bg")){
	    		app.arabic_bg_color = color;
	    		ArabicAyah.setBackgroundColor(color);
	    		// The word views are painted too, so a background that Reset gave them does not
	    		// show through the new container colour.
	    		for(int f=0;f<4;f++){
				((TextView)ArabicAyah.getChildAt(f)).setBackgroundColor(color);
			}
	        	arabic_bg_color.setBackgroundColor(color);
	        	arabic_fg_color.setBackgroundColor(color);
	        }
	        else if(which_asset.equals("trs_fg")){
	    		app.translation_fg_color = color;
	    		for(int x=1;x<EnglishTrans.getChildCount();x+=2){
	    			((TextView)EnglishTrans.getChildAt(x)).setTextColor(color);
	    		}
	        	translation_fg_color.setTextColor(color);
	    		translation_bg_color.setTextColor(color);
	    	}
	        else if(which_asset.equals("trs_bg")){
	    		app.translation_bg_color = color;
	    		for(int x=1;x<EnglishTrans.getChildCount();x+=2){
	    			((TextView)EnglishTrans.getChildAt(x)).setBackgroundColor(color);
	    		}
	    		translation_fg_color.setBackgroundColor(color);
	    		translation_bg_color.setBackgroundColor(color);
	    	}
	        else if(which_asset.equals("trsl_fg")){
				app.transliteration_fg_color = color;
				for(int x=0;x<EnglishTranslit.getChildCount();x++){
					((TextView)EnglishTranslit.getChildAt(x)).setTextColor(color);
				}
				transliteration_fg_color.setTextColor(color);
				transliteration_bg_color.setTextColor(color);
			}
			else if(which_asset.equals("trsl_bg")){
				app.transliteration_bg_color = color;
				EnglishTranslit.setBackgroundColor(color);
				transliteration_fg_color.setBackgroundColor(color);
				transliteration_bg_color.setBackgroundColor(color);
			}
	}
    /**
     * Connection failures are only logged; the sign-in section is left as it is.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("QuranTafsirPro", "onConnectionFailed:" + connectionResult);
    }
    /**
     * 9001 is the request code signIn uses; results for other codes are passed to the superclass
     * only.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A local success does not yet show the signed-in state. That waits until RetrieveUsersTask
     * gets a valid server reply, while a failure shows the signed-out state at once.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("QuranTafsirPro", "handleSignInResult:" + result.isSuccess());
        Log.d("QuranTafsirPro", "handleSignInResult - Status:" + result.getStatus().getStatusCode());
        
        if (result.isSuccess()) {
            // Signed in successfully, register the ID token with the backend.
            GoogleSignInAccount acct = result.getSignInAccount();
            String idToken = acct.getIdToken();
            new RetrieveUsersTask().execute(new String[]{idToken});
            Log.d("QuranTafsirPro", "ID Token received");
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false);
        }
    }
    
    /**
     * doInBackground runs on a worker thread and performs the network call and the storage writes;
     * onPostExecute runs on the main thread with its return value and updates the views.
     */
    class RetrieveUsersTask extends AsyncTask<String, String, String> {
        private Exception exception;

        protected String doInBackground(String... idToken) {
           HttpClient httpClient = new DefaultHttpClient();
           HttpPost httpPost = new HttpPost("https://appbackend.example/gems/qtpregisteruser.php");
           String signinresponse = null;
           try {
              // Add your data
              List nameValuePairs = new ArrayList(1);
              // Line breaks and whitespace are stripped from the token before it is form-encoded
              // as the single field idToken.
              nameValuePairs.add(new BasicNameValuePair("idToken", idToken[0].replaceAll("[\n\r\\s]","")));
              httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

              // Execute HTTP Post Request
              HttpResponse response = httpClient.execute(httpPost);
              // Only a success status with at least three fields in the reply is parsed as a sign-in.
              int statusCode = response.getStatusLine().getStatusCode();
              signinresponse = EntityUtils.toString(response.getEntity());
              Log.i("QuranTafsirPro", "Signed in as: " + signinresponse);
              // Worked cases: status 200 with body "a,b,c" is kept, status 404 becomes null, and
              // status 200 with body "a,b" becomes null because it has only two fields.
              if(statusCode / 100 != 2 || signinresponse == null || signinresponse.split(",").length < 3) signinresponse = null;
              if(signinresponse != null){
            	  // The reply must have at least three fields. Other replies are treated as a
            	  // failed sign-in.
            	  String[] signedin = signinresponse.split(",");
            	  // The first three fields become the "glogin", "gname" and "gemail" entries.
            	  // commit writes synchronously, which this worker thread allows.
            	  SharedPreferences prefs = mctx.getSharedPreferences("glogin",0);
            	  SharedPreferences.Editor editor = prefs.edit();
              	  editor.putString("glogin", signedin[0]);
          		  editor.putString("gname", signedin[1]);
          		  // Only the stored email has its whitespace and line breaks removed, so a
          		  // trailing newline in the reply does not end up in preferences.
          		  editor.putString("gemail", signedin[2].replaceAll("[\n\r\\s]",""));
              	  editor.commit();
              	  // The same fields go into app and mtoken, so the signed-in UI can show them
              	  // without reading preferences again.
              	  app.gloginid = signedin[0];
              	  mtoken = app.gloginid;
              	  app.gname = signedin[1];
              	  app.gemail = signedin[2];
              	  Log.i("QuranTafsirPro","Saved sharedpref glogin: " + signedin[0] + ", " + signedin[1] + ", " + signedin[2]);
              	  // app.app_gems is called only after a valid reply has been stored.
              	  app.app_gems();
              }
           }
           catch(ClientProtocolException e) {
             Log.e("QuranTafsirPro", "Error sending ID token to backend.", e);
           }
           catch(IOException e) {
               Log.e("QuranTafsirPro", "Error sending ID token to backend.", e);
           }
           // Null is returned whenever sign-in fails: a non-2xx status, fewer than three fields,
           // or a network or protocol exception before the reply was read.
           return signinresponse;
        }
        
        /**
         * Runs on the main thread, so it may change the views; a null result shows the signed-out
         * state.
         */
        protected void onPostExecute(String result) {
        	if(result != null) updateUI(true);
        	else updateUI(false);
        }
     }



    /**
     * The sign-in activity result comes back to onActivityResult under request code 9001.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    	startActivityForResult(signInIntent, 9001);
    }

    /**
     * Whatever status the sign-out returns, the callback removes the three stored keys, clears the
     * login and personal data held by app, and shows the signed-out state.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    	SharedPreferences prefs = mctx.getSharedPreferences("glogin",0);
                    	SharedPreferences.Editor editor = prefs.edit();
                    	editor.remove("glogin");
                    	editor.remove("gemail");
                    	editor.remove("gname");
                    	editor.commit();
                    	Log.i("QuranTafsirPro","Removed sharedpref glogin");
                    	app.gloginid = null;
                    	app.clear_personal();
                        updateUI(false);
                    }
                });
    }

    /**
     * The dialog is created once and reused on later calls; hideProgressDialog hides it only while
     * it is showing.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    /**
     * Switches between the sign-in button and the sign-out group. The signed-in text reads
     * app.gname and app.gemail, so those must be set before this is called with true.
     */
    private void updateUI(boolean signedIn) {
        if (signedIn) {
            ll.findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            ll.findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
            GoogleInfo.setText("Signed in as: " + app.gname + "\n" + app.gemail);
            Log.v("QuranTafsirPro", "Signed in as: "  + app.gname + ", " + app.gemail);
        } else {
        	ll.findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        	ll.findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
        	GoogleInfo.setText("Not signed in");
        	
        }
        
    }

    /**
     * Only the two buttons from the inflated layout are registered with this activity, so any
     * other id falls through and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.sign_out_button:
                signOut();
                break;
        }
    }
}
