package com.vellevia.qurandrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The application object every screen, service and adapter shares: the three databases, the
 * settings kept in user_prefs row 1, the one MediaPlayer and the state of every player, the
 * download bookkeeping, the gem lists, and small helpers for text, dialogs and toasts.
 * check_initialized opens the databases and loads the settings; it may block while CopyDBService
 * copies the databases, so Splash calls it off the UI thread.
 */
public class MyApplication extends Application {

	/**
	 * Asset paths of the three Arabic fonts, in the order of the AppPrefs radio buttons (ids 1 to 3):
	 * Amiri, Droid Naskh, KACST Naskh. user_prefs.default_font is the index into this array.
	 */
	public static String[] arabic_fonts = {"fonts/amiri.ttf", "fonts/droid_naskh.ttf", "fonts/kacst_naskh.ttf"};

	// The community gem lists come from the gems backend, next to qtpaddgem.php and qtpdeletegem.php.
	static final String GEMS_URL = "https://apphost.example/gems/qtpgetgems.php";
	// The translation the defaults point at; AppPrefs previews this table as well.
	static final String DEFAULT_TRANSLATION_TABLE = "public_en_shakir";

	/* Databases */
	public SQLiteDatabase mydb;
	/**
	 * check_initialized and mydb_opener open all three together. If any one is closed, all three
	 * are fetched again.
	 */
	public SQLiteDatabase corpusdb;
	public SQLiteDatabase kathirdb;
	// DataBaseHelper.createdatabase spins on this flag while CopyDBService runs on its own thread.
	public volatile boolean installed_db = false;
	// Set false by CopyDBService when there is not enough room for the core database.
	public volatile boolean db_space_free = true;

	/* Storage paths; every directory path ends in "/" */
	public File KITKAT_mExternalStorageDirectory;
	/**
	 * The folder's absolute path plus "/". Every media path is built by appending to it.
	 */
	public String KITKAT_mExternalStorageDirectory_Path;
	// The qari whose bundled 001001-001007.mp3 Splash copies on first install.
	public String default_qari_directory = "Muhammad_Jibreel_64kbps";
	/**
	 * set_paths builds these paths. It creates none of these folders.
	 */
	public String dua_path;
	public String old_dua_path;
	public String test_qari_path;
	public String english_translation_path;
	public String temp_download_translation_path;
	public String current_self_recording_path;
	// Set by is_surah_downloaded(surah, qari_id) to the folder of that qari.
	public String bookmark_full_media_path;
	public boolean mExternalStorageAvailable = false;
	public boolean mExternalStorageWriteable = false;

	/* Fonts, colours, sizes */
	public Typeface arabictype;
	public Typeface engtype = Typeface.DEFAULT;
	public int default_arabic_fg_color = Color.BLACK;
	public int default_arabic_bg_color = Color.WHITE;
	public int default_translation_fg_color = Color.BLACK;
	public int default_translation_bg_color = Color.WHITE;
	public int default_transliteration_fg_color = 0xFF000080;
	public int default_transliteration_bg_color = Color.WHITE;
	/**
	 * The values in use start at the defaults above. load_settings replaces them from user_prefs,
	 * and set_default_settings puts the defaults back.
	 */
	public int arabic_fg_color = default_arabic_fg_color;
	public int arabic_bg_color = default_arabic_bg_color;
	public int translation_fg_color = default_translation_fg_color;
	public int translation_bg_color = default_translation_bg_color;
	public int transliteration_fg_color = default_transliteration_fg_color;
	public int transliteration_bg_color = default_transliteration_bg_color;
	public int default_header_color_fg = Color.WHITE;
	public int default_header_color_bg = 0xFF006400;
	public int default_subheading_color_bg = 0xFF2E7D32;
	public int default_subheading_color_bg_light = 0xFF43A047;
	public int universal_bg_color = 0xFFFFFDF5;
	public int tray_color = 0xFF1B3A1B;
	public int tafsir_color_fg = 0xFF3E2723;
	public int selected_word_color = 0xFFFFE082;
	public int root_color = 0xFFFF5252;
	// One colour per token of a word (up to five), drawn on the black token buttons.
	public int[] token_colors = {0xFFFFEB3B, 0xFF00E5FF, 0xFF76FF03, 0xFFFF80AB, 0xFFFFAB40};
	public int default_arabic_text_size = 30;
	public int default_translit_text_size = 16;
	public int default_translation_text_size = 16;
	public int arabic_text_size = default_arabic_text_size;
	public int translit_text_size = default_translit_text_size;
	public int translation_text_size = default_translation_text_size;
	public int default_translation_header_size = 14;
	public int default_arabic_numbering_size = 14;
	public int player_text_size = 12;
	/**
	 * onCreate scales this by density.
	 */
	public int default_right_padding = 10;
	/**
	 * Display density. It stays 1 until onCreate reads it.
	 */
	public float mdensity = 1;
	public boolean arabic_on = true;
	public boolean translation_on = true;
	public boolean translit_on = true;
	/**
	 * check_initialized reloads user_prefs while this is true, then clears it.
	 */
	public boolean prefs_changed = false;
	// Parts of an ayah row: 0 = Arabic, 1 = transliteration, 2 = translation.
	public int view_count = 3;
	/**
	 * toggle_views keeps its length equal to view_count.
	 */
	public int[] view_position = {0, 1, 2};
	// Token type names from public_quran_word_type, index = id - 1.
	public String[] word_types = new String[0];
	// Root letters (Buckwalter) to the Arabic letters shown.
	public HashMap<Character, Character> simple_encoded = new HashMap<Character, Character>();

	/* Current surah / ayah and the shared player */
	public int current_surah_number = 1;
	public int current_ayah_number = 1;
	public int last_surah_number = 0;
	/**
	 * Index 0 to 2 hold the Arabic name, the English transliteration and the English name, as
	 * set_current_surah reads them.
	 */
	public String[] selected_surah = new String[3];
	public int ayah_begin = 0;
	public int ayah_end = 0;
	public boolean qari_changed = false;
	public boolean translation_changed = false;
	/**
	 * The one player all screens and players share. stop_playing resets it and clears its
	 * listeners.
	 */
	public MediaPlayer mp;
	/**
	 * Runs its work on the main thread, whatever thread posts to it. stop_playing removes
	 * everything posted here, seek updates included.
	 */
	public Handler delay_handler;
	public int delay_between_ms = 0;
	/**
	 * A slot index into selected_qaris. playing_qari_name needs it to be 0 to 2.
	 */
	public int current_playing_qari = 0;
	public int total_selected_playing_qari = 1;
	/**
	 * While this is true, check_exit leaves a paused clip alone.
	 */
	public boolean call_received = false;
	public ListIterator<Object> ayah_iterator;

	/* Surah player */
	public boolean surah_is_paused = false;
	/**
	 * Every player starts stopped and not paused. stop_playing puts all of them back in that
	 * state.
	 */
	public boolean surah_is_stopped = true;
	public boolean surah_qaridelay_on = false;
	public boolean surah_english_linked = false;
	public boolean surah_trail_on = false;
	public boolean loop_on = false;
	public ImageView surah_play_button;
	public ImageView surah_pause_button;
	public int play_single = 0;
	/**
	 * set_current_state refills this with TRUE for every saved key. Only the keys are saved.
	 */
	public TreeMap<Integer, Boolean> surahs_checked = new TreeMap<Integer, Boolean>();
	public ArrayList<Integer> list_surahs = new ArrayList<Integer>();
	public ListIterator<Integer> surah_iterator;

	/* Ayah player */
	public boolean ayah_is_paused = false;
	public boolean ayah_is_stopped = true;
	public boolean ayah_loop = false;
	public boolean ayah_qaridelay_on = false;
	public boolean ayah_english_linked = false;
	public boolean ayah_trail = false;
	public ImageView ayah_play_button;
	public ImageView ayah_pause_button;
	public ImageView repeat_button;
	public ImageView repeat_checked_button;
	public int repeat_count = 0;
	public int repeat_set = 0;
	public int repeat_whole_checked = 0;
	public int play_single_ayah = 0;
	// Keys are ayah numbers; callers store either the surah number or TRUE as the value.
	public TreeMap ayahs_checked = new TreeMap();

	/* Ayah by ayah player */
	public boolean ayahbyayah_is_paused = false;
	public boolean ayahbyayah_is_stopped = true;
	public boolean ayahbyayah_loop = false;
	public boolean ayahbyayah_qaridelay_on = false;
	public boolean ayahbyayah_english_linked = false;
	public boolean ayahbyayah_recording = false;
	public ImageView ayahbyayahayah_play_button;
	public ImageView ayahbyayahayah_pause_button;
	public ImageView ayahbyayahrepeat_button;
	public int ayahbyayahrepeat_count = 0;
	public int ayahbyayahrepeat_set = 0;

	/* Surah bookmark player */
	public boolean bookmark_surah_is_paused = false;
	public boolean bookmark_surah_is_stopped = true;
	public boolean bookmark_surah_qaridelay_on = false;
	public boolean bookmark_surah_english_linked = false;
	public boolean bookmark_loop_on = false;
	public ImageView bookmark_surah_play_button;
	public ImageView bookmark_surah_pause_button;
	/**
	 * Keyed by collection position. shift_checked_bookmarks keeps the keys in step when a bookmark
	 * or a collection is deleted.
	 */
	public TreeMap<Integer, LinkedList<BookMark>> group_bookmark_surahs_checked = new TreeMap<Integer, LinkedList<BookMark>>();
	public ArrayList<Integer> list_bookmark_groups = new ArrayList<Integer>();
	public ListIterator<Integer> bookmark_group_iterator;
	public LinkedList<BookMark> current_bookmark_surah_list = new LinkedList<BookMark>();
	public ListIterator<BookMark> surah_bookmark_iterator;

	/* Ayah bookmark player */
	public boolean bookmark_ayah_is_paused = false;
	public boolean bookmark_ayah_is_stopped = true;
	public boolean bookmark_ayah_loop = false;
	public boolean bookmark_ayah_qaridelay_on = false;
	public boolean bookmark_ayah_english_linked = false;
	public boolean bookmark_ayah_trail = false;
	public ImageView bookmark_ayah_play_button;
	public ImageView bookmark_ayah_pause_button;
	public ImageView bookmark_ayah_repeat_button;
	public ImageView bookmark_ayah_repeat_checked_button;
	public int ayah_bookmark_repeat_count = 0;
	public int ayah_bookmark_repeat_set = 0;
	public int ayah_bookmark_repeat_whole_checked = 0;
	public int current_ayah_bookmark_group = 0;
	public int current_ayah_bookmark_child = 0;
	public TreeMap<Integer, LinkedList<BookMark>> group_bookmark_ayahs_checked = new TreeMap<Integer, LinkedList<BookMark>>();
	public ArrayList<Integer> list_ayah_bookmark_groups = new ArrayList<Integer>();
	public ListIterator<Integer> bookmark_ayah_group_iterator;
	public LinkedList<BookMark> current_bookmark_ayah_list = new LinkedList<BookMark>();
	public ListIterator<BookMark> ayah_bookmark_iterator;

	/* Word bookmark player */
	public boolean bookmark_word_is_paused = false;
	public boolean bookmark_word_is_stopped = true;
	public boolean bookmark_word_loop = false;
	public boolean bookmark_word_qaridelay_on = false;
	public boolean bookmark_word_english_linked = false;
	public boolean bookmark_word_trail = false;
	public ImageView bookmark_word_play_button;
	public ImageView bookmark_word_pause_button;
	public int current_word_bookmark_group = 0;
	public int current_word_bookmark_child = 0;
	public TreeMap<Integer, LinkedList<BookMark>> group_bookmark_words_checked = new TreeMap<Integer, LinkedList<BookMark>>();
	public ArrayList<Integer> list_word_bookmark_groups = new ArrayList<Integer>();
	public ListIterator<Integer> bookmark_word_group_iterator;
	public LinkedList<BookMark> current_bookmark_word_list = new LinkedList<BookMark>();
	public ListIterator<BookMark> word_bookmark_iterator;

	/* Dua player */
	public boolean dua_ayah_is_paused = false;
	public boolean dua_ayah_is_stopped = true;
	public boolean dua_ayah_loop = false;
	public boolean dua_ayah_qaridelay_on = false;
	public boolean dua_ayah_english_linked = false;
	public ImageView dua_ayah_play_button;
	public ImageView dua_ayah_pause_button;
	public ImageView dua_repeat_button;
	public ImageView dua_repeat_checked_button;
	public int dua_repeat_count = 0;
	public int dua_repeat_set = 0;
	public int dua_repeat_whole_checked = 0;
	public TreeMap<Integer, Integer[]> duas_checked = new TreeMap<Integer, Integer[]>();
	// The reciter of the bundled dua_sound files.
	public int dua_qari_id = 40;
	public String dua_qari_name = "Muhammad Jibreel";

	/* Related dua player */
	public boolean related_dua_ayah_is_paused = false;
	public boolean related_dua_ayah_is_stopped = true;
	public boolean related_dua_ayah_loop = false;
	public boolean related_dua_ayah_qaridelay_on = false;
	public ImageView related_dua_ayah_play_button;
	public ImageView related_dua_ayah_pause_button;
	public ImageView related_dua_repeat_button;
	public ImageView related_dua_repeat_checked_button;
	public int related_dua_repeat_count = 0;
	public int related_dua_repeat_set = 0;
	public int related_dua_repeat_whole_checked = 0;
	public TreeMap<Integer, Integer[]> related_duas_checked = new TreeMap<Integer, Integer[]>();

	/* Community gem player */
	public boolean gem_ayah_is_paused = false;
	public boolean gem_ayah_is_stopped = true;
	public boolean gem_ayah_loop = false;
	public boolean gem_ayah_qaridelay_on = false;
	public boolean gem_ayah_english_linked = false;
	public ImageView gem_ayah_play_button;
	public ImageView gem_ayah_pause_button;
	public ImageView gem_repeat_button;
	public ImageView gem_repeat_checked_button;
	public int gem_repeat_count = 0;
	public int gem_repeat_set = 0;
	public int gem_repeat_whole_checked = 0;
	public TreeMap<Integer, Integer[]> gems_checked = new TreeMap<Integer, Integer[]>();

	/* Personal gem player */
	public boolean personal_gem_ayah_is_paused = false;
	public boolean personal_gem_ayah_is_stopped = true;
	public boolean personal_gem_ayah_loop = false;
	public boolean personal_gem_ayah_qaridelay_on = false;
	public boolean personal_gem_ayah_english_linked = false;
	public ImageView personal_gem_ayah_play_button;
	public ImageView personal_gem_ayah_pause_button;
	public ImageView personal_gem_repeat_button;
	public ImageView personal_gem_repeat_checked_button;
	public int personal_gem_repeat_count = 0;
	public int personal_gem_repeat_set = 0;
	public int personal_gem_repeat_whole_checked = 0;
	public TreeMap<Integer, Integer[]> personal_gems_checked = new TreeMap<Integer, Integer[]>();

	/* Search results player */
	public boolean searchresults_ayah_is_paused = false;
	public boolean searchresults_ayah_is_stopped = true;
	public boolean searchresults_ayah_loop = false;
	public boolean searchresults_ayah_qaridelay_on = false;
	public boolean searchresults_ayah_english_linked = false;
	public ImageView searchresults_ayah_play_button;
	public ImageView searchresults_ayah_pause_button;
	public ImageView searchresults_repeat_button;
	public ImageView searchresults_repeat_checked_button;
	public int searchresults_repeat_count = 0;
	public int searchresults_repeat_set = 0;
	public int searchresults_repeat_whole_checked = 0;
	// position in the results list -> {surah, ayah}
	public TreeMap<Integer, int[]> searchresults_checked = new TreeMap<Integer, int[]>();
	// translation table -> translator name
	public TreeMap<String, String> search_checked = new TreeMap<String, String>();
	public TextView searchresults_ayah_player_info;

	/* Word search, tests */
	public TreeMap<Integer, int[]> wordsearchresults_checked = new TreeMap<Integer, int[]>();
	public TreeMap<Integer, int[]> testresults_checked = new TreeMap<Integer, int[]>();
	public ListIterator<Integer> ayah_testing_list;
	public int current_test_ayah = 0;
	public int current_test_surah = 0;
	public TreeMap<Integer, Integer> current_words_tested = new TreeMap<Integer, Integer>();
	public int total_words_tested = 0;
	public int total_words_correct = 0;
	public long test_session_id = -1;

	/* Recording, sharing */
	public MediaRecorder mRecorder;
	public SoundMeter mSensor;
	public boolean recording = false;
	public boolean listened_word = false;
	public boolean sharing = false;

	/* Downloads */
	// slot i holds the surahs downloaded for selected_qaris[i] (surah -> qari id)
	@SuppressWarnings("unchecked")
	public TreeMap<Integer, Integer>[] surahs_downloaded = new TreeMap[] {new TreeMap<Integer, Integer>(), new TreeMap<Integer, Integer>(), new TreeMap<Integer, Integer>()};
	/**
	 * set_surah_downloading adds surah -> qari id. Nothing here removes entries.
	 */
	public TreeMap<Integer, Integer> surahs_downloading = new TreeMap<Integer, Integer>();
	/**
	 * Surah -> the same surah: a set kept as a map. It is filled once from
	 * public_quran_english_qari and added to by set_english_downloaded. Nothing here removes
	 * entries.
	 */
	public TreeMap<Integer, Integer> english_downloaded = new TreeMap<Integer, Integer>();
	public TreeMap<Integer, Integer> english_downloading = new TreeMap<Integer, Integer>();
	/**
	 * Translation id -> the same id.
	 */
	public HashMap<Integer, Integer> translations_downloaded = new HashMap<Integer, Integer>();
	/**
	 * volatile, so a value written on one thread is seen by readers on another without locking.
	 */
	public volatile boolean is_downloading = false;
	public volatile boolean is_translation_downloading = false;
	public volatile boolean stop_surah_download_req = false;
	public volatile boolean stop_trans_download_req = false;
	public String translation_downloading = "";

	/* Qari and translation selection */
	public Qari[] selected_qaris = {new Qari(), new Qari(), new Qari()};
	public Translation[] selected_translations = {new Translation(), new Translation(), new Translation()};
	/**
	 * Qari id -> Qari, filled by QariAdapter while the picker is open. Its keys ascend, so Select
	 * fills the slots in id order.
	 */
	public TreeMap<Integer, Qari> qaris_checked = new TreeMap<Integer, Qari>();
	public TreeMap<Integer, Translation> translations_checked = new TreeMap<Integer, Translation>();
	public String selected_english_name = "Ibrahim Walk";

	/* Sign in, gems, community login */
	// Google OAuth web client id asked for in the sign-in options.
	public String productionkey = "000000000000-qurandrive.apps.googleusercontent.com";
	/**
	 * Null while nobody is signed in. load_glogin sets these three from the "glogin" preferences.
	 */
	public String gloginid;
	public String gname;
	public String gemail;
	// surah -> (ayah -> community count)
	public TreeMap<Integer, TreeMap<Integer, Integer>> app_gems = new TreeMap<Integer, TreeMap<Integer, Integer>>();
	// {surah, ayah, count}, count descending
	public LinkedList<Integer[]> app_gem_array = new LinkedList<Integer[]>();
	// surah -> ayahs the signed-in user marked
	public TreeMap<Integer, LinkedList<Integer>> personal_gems = new TreeMap<Integer, LinkedList<Integer>>();
	// {surah, ayah, null}
	public LinkedList<Integer[]> personal_gem_array = new LinkedList<Integer[]>();
	/**
	 * Stays "" unless the first settings load finds a token.
	 */
	public String token = "";
	public String username;
	/**
	 * GetHttpJsonAyah and GetHttpJsonWord send this as the PHPSESSID field.
	 */
	public String login_sid;
	public int approved_recs = 0;
	public int denied_recs = 0;

	/* Private state */
	private boolean initialized = false;
	// A state bundle applied before the first settings load keeps its qari and translation slots.
	private boolean selection_restored = false;
	/**
	 * Set by is_surah_downloaded(surah, qari_id). It is "" until then.
	 */
	private String bookmark_qari_name = "";
	// Which list player set its numbers last, so the shared ayah info names the right ayah.
	private static final int AYAH_PLAYER = 0;
	private static final int DUA_PLAYER = 1;
	private static final int RELATED_DUA_PLAYER = 2;
	private static final int GEM_PLAYER = 3;
	private static final int PERSONAL_GEM_PLAYER = 4;
	private static final int SEARCH_PLAYER = 5;
	/**
	 * Only the ayah, dua, related dua, gem, personal gem and search result setters change this.
	 */
	private int active_ayah_player = AYAH_PLAYER;
	/**
	 * At most one updater runs. Starting a new one removes the pending tick of the last.
	 */
	private Runnable seek_updater;

	/**
	 * Each player starts at surah 1, ayah 1. save_current_state writes these as player_numbers in
	 * this order.
	 */
	private int surahplayer_surah_number = 1;
	private int surahplayer_ayah_number = 1;
	private int ayahplayer_surah_number = 1;
	private int ayahplayer_ayah_number = 1;
	private int ayahbyayahplayer_surah_number = 1;
	private int ayahbyayahplayer_ayah_number = 1;
	private int bookmark_surahplayer_surah_number = 1;
	private int bookmark_surahplayer_ayah_number = 1;
	private int bookmark_ayahplayer_surah_number = 1;
	private int bookmark_ayahplayer_ayah_number = 1;
	private int bookmark_wordplayer_surah_number = 1;
	private int bookmark_wordplayer_ayah_number = 1;
	private int searchresults_ayahplayer_surah_number = 1;
	private int searchresults_ayahplayer_ayah_number = 1;
	private int dua_ayahplayer_surah_number = 1;
	private int dua_ayahplayer_ayah_number = 1;
	private int relateddua_ayahplayer_surah_number = 1;
	private int relateddua_ayahplayer_ayah_number = 1;
	private int gem_ayahplayer_surah_number = 1;
	private int gem_ayahplayer_ayah_number = 1;
	private int personalgem_ayahplayer_surah_number = 1;
	private int personalgem_ayahplayer_ayah_number = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		// The paths come first, because the settings and downloads build on
		// KITKAT_mExternalStorageDirectory_Path.
		set_paths();
		mdensity = getResources().getDisplayMetrics().density;
		// Padding in pixels for this screen: 10 * 1.5 gives 15 at density 1.5.
		default_right_padding = (int) (10 * mdensity);
		// Created once here. play_url and stop_playing reuse it rather than making new ones.
		mp = new MediaPlayer();
		delay_handler = new Handler(Looper.getMainLooper());
		set_simple_encoded();
		// Only the sign-in is loaded here. The databases wait for check_initialized, which may
		// block.
		load_glogin();
	}

	/**
	 * Works out the storage folders. The app keeps its media under its own external files folder
	 * (KitKat and later need no permission for it), falling back to the shared storage root.
	 */
	private void set_paths() {
		// getExternalFilesDir returns null when shared storage is not available, hence the
		// fallback to the shared storage root.
		KITKAT_mExternalStorageDirectory = getExternalFilesDir(null);
		if (KITKAT_mExternalStorageDirectory == null) {
			KITKAT_mExternalStorageDirectory = Environment.getExternalStorageDirectory();
		}
		// The storage state, or else the folder itself: the app's own folder needs no permission.
		String state = Environment.getExternalStorageState();
		mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)
				|| KITKAT_mExternalStorageDirectory.isDirectory();
		mExternalStorageWriteable = Environment.MEDIA_MOUNTED.equals(state) || KITKAT_mExternalStorageDirectory.canWrite();
		KITKAT_mExternalStorageDirectory_Path = KITKAT_mExternalStorageDirectory.getAbsolutePath() + "/";
		dua_path = KITKAT_mExternalStorageDirectory_Path + "duas/";
		// Always under the shared storage root, not the app folder, whichever folder the fallback
		// above chose.
		old_dua_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuranTafsirPro/duas/";
		test_qari_path = KITKAT_mExternalStorageDirectory_Path + "samples/";
		english_translation_path = KITKAT_mExternalStorageDirectory_Path + "english/";
		current_self_recording_path = KITKAT_mExternalStorageDirectory_Path + "recordings/";
		// The cache folder always exists, and TranslationDownloadService writes into it directly.
		temp_download_translation_path = getCacheDir().getAbsolutePath() + "/";
	}

	/**
	 * Buckwalter letters, as used in the corpus root column, to Arabic letters.
	 */
	private void set_simple_encoded() {
		// The two strings pair up by index and must stay the same length, 38 characters each. A
		// longer buckwalter string would make charAt throw on the arabic one.
		String buckwalter = "'|>&<}AbptvjHxd*rzs$SDTZEg_fqklmnhwYy{";
		String arabic = "\u0621\u0622\u0623\u0624\u0625\u0626\u0627\u0628\u0629\u062A\u062B\u062C\u062D\u062E\u062F\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063A\u0640\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u0648\u0649\u064A\u0671";
		for (int x = 0; x < buckwalter.length(); x++) {
			simple_encoded.put(buckwalter.charAt(x), arabic.charAt(x));
		}
	}

	/**
	 * Copies the stored Google sign-in, the same way Splash does, so screens restored without
	 * Splash still know who is signed in.
	 */
	private void load_glogin() {
		SharedPreferences login_info = getSharedPreferences("glogin", Context.MODE_PRIVATE);
		// "none" means nobody is signed in, and the fields then stay null.
		String stored_id = login_info.getString("glogin", "none");
		if (!stored_id.equals("none")) {
			// \s already covers line breaks, so the id and email lose every blank. The name keeps
			// its inner spaces and loses only line breaks.
			gloginid = stored_id.replaceAll("[\n\r\\s]", "");
			gname = login_info.getString("gname", "none").replaceAll("[\n\r]", "");
			gemail = login_info.getString("gemail", "none").replaceAll("[\n\r\\s]", "");
		}
	}

	/**
	 * Opens the databases (copying them first through DataBaseHelper and CopyDBService when they
	 * are missing; that blocks) and loads the settings from user_prefs row 1. Returns at once when
	 * this was done before, unless AppPrefs saved new settings meanwhile.
	 */
	public synchronized void check_initialized() {
		// synchronized, so two threads cannot open the databases or load the settings at once. The
		// fast path still checks that the databases are open, so a closed one is reopened.
		if (initialized && !prefs_changed && dbs_open()) {
			return;
		}
		if (KITKAT_mExternalStorageDirectory_Path == null) {
			// onCreate normally sets the paths. This covers a call that finds them unset.
			set_paths();
		}
		if (!dbs_open()) {
			DataBaseHelper dbhelper = new DataBaseHelper(this, this);
			// CopyDBService found too little room; Splash shows the message, nothing can be loaded.
			if (!db_space_free) {
				// initialized stays false, so the next call tries again.
				return;
			}
			mydb = dbhelper.get_qtp_db();
			corpusdb = dbhelper.get_corpus_db();
			kathirdb = dbhelper.get_kathir_db();
		}
		// true only on the first call. The slots (unless a restored bundle set them) and the login
		// are then read too.
		load_settings(!initialized);
		prefs_changed = false;
		// The slots may have changed, so the download maps are rebuilt on every load.
		current_qari_arabic_downloaded();
		if (!initialized) {
			// Loaded once. english_downloaded is only added to afterwards.
			load_word_types();
			load_english_downloaded();
		}
		initialized = true;
	}

	private boolean dbs_open() {
		return mydb != null && mydb.isOpen() && corpusdb != null && corpusdb.isOpen() && kathirdb != null && kathirdb.isOpen();
	}

	/**
	 * Reopens any of the three databases that is not open. Does nothing when all are open.
	 */
	public synchronized void mydb_opener() {
		// When any one is closed, all three references are replaced from a new helper, not only
		// the closed one.
		if (!dbs_open()) {
			DataBaseHelper dbhelper = new DataBaseHelper(this, this);
			mydb = dbhelper.get_qtp_db();
			corpusdb = dbhelper.get_corpus_db();
			kathirdb = dbhelper.get_kathir_db();
		}
	}

	/**
	 * Reads user_prefs row 1: sizes, colours, shown parts, font, the three qari and translation
	 * slots and, on the first load, the community login.
	 */
	private void load_settings(boolean first_load) {
		// Only row 1 is read. With no row, every setting keeps its current value.
		Cursor prefs = mydb.rawQuery("SELECT * FROM user_prefs WHERE _id=?", new String[] {"1"});
		if (prefs.moveToFirst()) {
			arabic_text_size = prefs.getInt(prefs.getColumnIndex("arabic_text_size"));
			translit_text_size = prefs.getInt(prefs.getColumnIndex("translit_text_size"));
			translation_text_size = prefs.getInt(prefs.getColumnIndex("trans_text_size"));
			// Each colour is three columns: name_r, name_g and name_b.
			arabic_fg_color = pref_color(prefs, "arabic_fg_color");
			arabic_bg_color = pref_color(prefs, "arabic_bg_color");
			transliteration_fg_color = pref_color(prefs, "translit_fg_color");
			transliteration_bg_color = pref_color(prefs, "translit_bg_color");
			translation_fg_color = pref_color(prefs, "trans_fg_color");
			translation_bg_color = pref_color(prefs, "trans_bg_color");
			arabic_on = prefs.getInt(prefs.getColumnIndex("arabic_on")) == 1;
			// toggle_views also sets translit_on and translation_on and rebuilds view_position.
			toggle_views(prefs.getInt(prefs.getColumnIndex("translit_on")) == 1, prefs.getInt(prefs.getColumnIndex("trans_on")) == 1);
			// A default_font outside 0 to 2 throws ArrayIndexOutOfBoundsException.
			arabictype = Typeface.createFromAsset(getAssets(), arabic_fonts[prefs.getInt(prefs.getColumnIndex("default_font"))]);
			// Later reloads follow a Save in AppPrefs, which wrote these slots from memory, so they
			// are read on the first load only.
			if (first_load && !selection_restored) {
				// Slot 0 columns have no suffix. Slot 1 reads default_qari_id2 and the like, and
				// slot 2 reads the names ending in 3.
				String[] suffix = {"", "2", "3"};
				for (int x = 0; x < 3; x++) {
					Qari qari = new Qari();
					int qari_id_col = prefs.getColumnIndex("default_qari_id" + suffix[x]);
					// A null or 0 id still replaces the slot, with an empty Qari, so the slot is
					// cleared.
					if (!prefs.isNull(qari_id_col) && prefs.getInt(qari_id_col) != 0) {
						qari.setSelected_qari_id(prefs.getInt(qari_id_col));
						qari.setSelected_qari_directory(prefs.getString(prefs.getColumnIndex("default_qari_directory" + suffix[x])));
						qari.setSelected_qari_name(prefs.getString(prefs.getColumnIndex("default_qari_name" + suffix[x])));
						qari.setSelected_qari_rate(prefs.getString(prefs.getColumnIndex("default_qari_rate" + suffix[x])));
						qari.setSelected_zip_available(prefs.getInt(prefs.getColumnIndex("default_qari_zip_available" + suffix[x])));
						// The storage path already ends in "/". The result has no trailing "/".
						qari.setFull_media_path(KITKAT_mExternalStorageDirectory_Path + qari.getSelected_qari_directory());
					}
					selected_qaris[x] = qari;
					Translation translation = new Translation();
					int translation_id_col = prefs.getColumnIndex("default_translation_id" + suffix[x]);
					// Same rule as for the qari: a null or 0 id leaves an empty Translation in the
					// slot.
					if (!prefs.isNull(translation_id_col) && prefs.getInt(translation_id_col) != 0) {
						translation.setSelected_translations_id(prefs.getInt(translation_id_col));
						translation.setSelected_translation_name(prefs.getString(prefs.getColumnIndex("default_translation_name" + suffix[x])));
						translation.setSelected_translation_table(prefs.getString(prefs.getColumnIndex("default_translation_table" + suffix[x])));
					}
					selected_translations[x] = translation;
				}
			}
			// ValidateLogin stores the username and token after every successful login.
			if (first_load) {
				int user_col = prefs.getColumnIndex("username");
				int token_col = prefs.getColumnIndex("token");
				// A null column keeps the value already held.
				if (!prefs.isNull(user_col)) username = prefs.getString(user_col);
				if (!prefs.isNull(token_col)) token = prefs.getString(token_col);
			}
		}
		prefs.close();
		// Cleared after every load, so a restored selection protects one load only.
		selection_restored = false;
	}

	private int pref_color(Cursor prefs, String name) {
		// Color.rgb gives an opaque colour: r 0, g 0, b 128 gives 0xFF000080.
		return Color.rgb(prefs.getInt(prefs.getColumnIndex(name + "_r")), prefs.getInt(prefs.getColumnIndex(name + "_g")), prefs.getInt(prefs.getColumnIndex(name + "_b")));
	}

	private void load_word_types() {
		Cursor types = mydb.rawQuery("SELECT name FROM public_quran_word_type ORDER BY _id", null);
		// Entry x holds the x-th row by _id. That matches id - 1 only while the ids run 1, 2, 3
		// without gaps. An empty table gives an empty array.
		String[] names = new String[types.getCount()];
		for (int x = 0; x < names.length; x++) {
			types.moveToPosition(x);
			names[x] = types.getString(0);
		}
		types.close();
		word_types = names;
	}

	private void load_english_downloaded() {
		Cursor english = mydb.rawQuery("SELECT surah_downloaded FROM public_quran_english_qari", null);
		while (english.moveToNext()) {
			english_downloaded.put(english.getInt(0), english.getInt(0));
		}
		english.close();
	}

	/**
	 * Puts the settings held here back to the defaults. Nothing is stored until AppPrefs saves.
	 */
	public void set_default_settings() {
		// Needs mydb open, because the default qari and translation are looked up there.
		arabic_text_size = default_arabic_text_size;
		translit_text_size = default_translit_text_size;
		translation_text_size = default_translation_text_size;
		arabic_fg_color = default_arabic_fg_color;
		arabic_bg_color = default_arabic_bg_color;
		translation_fg_color = default_translation_fg_color;
		translation_bg_color = default_translation_bg_color;
		transliteration_fg_color = default_transliteration_fg_color;
		transliteration_bg_color = default_transliteration_bg_color;
		arabictype = Typeface.createFromAsset(getAssets(), arabic_fonts[0]);
		arabic_on = true;
		toggle_views(true, true);

		// The default qari is found by its folder name. With no such row the three qari slots stay
		// as they are.
		Cursor qari = mydb.rawQuery("SELECT _id, qari_directory, qari_name, bit_rate, surah_zip FROM public_qari_list WHERE qari_directory=?", new String[] {default_qari_directory});
		if (qari.moveToFirst()) {
			Qari default_qari = new Qari();
			default_qari.setSelected_qari_id(qari.getInt(0));
			default_qari.setSelected_qari_directory(qari.getString(1));
			default_qari.setSelected_qari_name(qari.getString(2));
			default_qari.setSelected_qari_rate(qari.getString(3));
			default_qari.setSelected_zip_available(qari.getInt(4));
			default_qari.setFull_media_path(KITKAT_mExternalStorageDirectory_Path + default_qari.getSelected_qari_directory());
			selected_qaris[0] = default_qari;
			// Slots 1 and 2 are emptied, so only the default qari remains.
			selected_qaris[1] = new Qari();
			selected_qaris[2] = new Qari();
			current_qari_arabic_downloaded();
			// Flags the change for the screens that catch up on their next resume.
			qari_changed = true;
		}
		qari.close();

		// The translation works the same way: it is found by table name and otherwise left
		// unchanged.
		Cursor translation = mydb.rawQuery("SELECT _id, translation_name, table_name FROM public_quran_translations WHERE table_name=?", new String[] {DEFAULT_TRANSLATION_TABLE});
		if (translation.moveToFirst()) {
			Translation default_translation = new Translation();
			default_translation.setSelected_translations_id(translation.getInt(0));
			default_translation.setSelected_translation_name(translation.getString(1));
			default_translation.setSelected_translation_table(translation.getString(2));
			selected_translations[0] = default_translation;
			selected_translations[1] = new Translation();
			selected_translations[2] = new Translation();
		}
		translation.close();
	}

	/**
	 * Sets which parts an ayah row shows. The Arabic part is always first, then transliteration,
	 * then translation, each only when on.
	 */
	public void toggle_views(boolean translit_on, boolean translation_on) {
		this.translit_on = translit_on;
		this.translation_on = translation_on;
		int[] positions = new int[3];
		int count = 0;
		// Translit off and translation on gives {0, 2} and a count of 2. Both off gives {0} and 1.
		positions[count++] = 0;
		if (translit_on) positions[count++] = 1;
		if (translation_on) positions[count++] = 2;
		int[] parts = new int[count];
		System.arraycopy(positions, 0, parts, 0, count);
		view_position = parts;
		view_count = count;
	}

	/* Saved state. The keys are shared with the widget, which sends a bundle made the same way. */

	/**
	 * The state a screen saves with outState.putBundle("current_state", ...). Keys used:
	 * current_surah_number, current_ayah_number (int), selected_surah (String[]),
	 * qari_id_N, qari_name_N, qari_directory_N, qari_rate_N, qari_zip_N (N = slot 0..2),
	 * translation_id_N, translation_name_N, translation_table_N, and the player and list state.
	 */
	public Bundle save_current_state() {
		Bundle state = new Bundle();
		state.putInt("current_surah_number", current_surah_number);
		state.putInt("current_ayah_number", current_ayah_number);
		state.putInt("last_surah_number", last_surah_number);
		// A clone, so later changes to selected_surah do not alter the saved names.
		state.putStringArray("selected_surah", selected_surah.clone());
		for (int x = 0; x < 3; x++) {
			if (selected_qaris[x].isSet()) {
				state.putInt("qari_id_" + x, selected_qaris[x].getSelected_qari_id());
				state.putString("qari_name_" + x, selected_qaris[x].getSelected_qari_name());
				state.putString("qari_directory_" + x, selected_qaris[x].getSelected_qari_directory());
				state.putString("qari_rate_" + x, selected_qaris[x].getSelected_qari_rate());
				state.putInt("qari_zip_" + x, selected_qaris[x].getSelected_zip_available());
			} else {
				// An unset slot is written as id 0, which set_current_state reads back as an empty
				// slot.
				state.putInt("qari_id_" + x, 0);
			}
			// Translation slots are written even when unset.
			state.putInt("translation_id_" + x, selected_translations[x].getSelected_translations_id());
			state.putString("translation_name_" + x, selected_translations[x].getSelected_translation_name());
			state.putString("translation_table_" + x, selected_translations[x].getSelected_translation_table());
		}
		state.putInt("ayah_begin", ayah_begin);
		state.putInt("ayah_end", ayah_end);
		// Only the ayah numbers are kept. set_current_state stores the current surah as each
		// value.
		state.putIntArray("ayahs_checked", int_keys(ayahs_checked));
		state.putIntArray("surahs_checked", int_keys(surahs_checked));
		// Shallow copies: the map is new, but the Integer[] and int[] values are the same arrays.
		state.putSerializable("duas_checked", new TreeMap<Integer, Integer[]>(duas_checked));
		state.putSerializable("related_duas_checked", new TreeMap<Integer, Integer[]>(related_duas_checked));
		state.putSerializable("gems_checked", new TreeMap<Integer, Integer[]>(gems_checked));
		state.putSerializable("personal_gems_checked", new TreeMap<Integer, Integer[]>(personal_gems_checked));
		state.putSerializable("searchresults_checked", new TreeMap<Integer, int[]>(searchresults_checked));
		state.putSerializable("wordsearchresults_checked", new TreeMap<Integer, int[]>(wordsearchresults_checked));
		state.putSerializable("testresults_checked", new TreeMap<Integer, int[]>(testresults_checked));
		state.putSerializable("search_checked", new TreeMap<String, String>(search_checked));
		state.putInt("current_test_surah", current_test_surah);
		state.putInt("current_test_ayah", current_test_ayah);
		state.putLong("test_session_id", test_session_id);
		state.putInt("current_playing_qari", current_playing_qari);
		state.putInt("total_selected_playing_qari", total_selected_playing_qari);
		// 22 ints, a surah and an ayah per player. set_current_state reads n[0] to n[21] in this
		// order, so both lists must change together.
		state.putIntArray("player_numbers", new int[] {surahplayer_surah_number, surahplayer_ayah_number, ayahplayer_surah_number, ayahplayer_ayah_number,
				ayahbyayahplayer_surah_number, ayahbyayahplayer_ayah_number, bookmark_surahplayer_surah_number, bookmark_surahplayer_ayah_number,
				bookmark_ayahplayer_surah_number, bookmark_ayahplayer_ayah_number, bookmark_wordplayer_surah_number, bookmark_wordplayer_ayah_number,
				searchresults_ayahplayer_surah_number, searchresults_ayahplayer_ayah_number, dua_ayahplayer_surah_number, dua_ayahplayer_ayah_number,
				relateddua_ayahplayer_surah_number, relateddua_ayahplayer_ayah_number, gem_ayahplayer_surah_number, gem_ayahplayer_ayah_number,
				personalgem_ayahplayer_surah_number, personalgem_ayahplayer_ayah_number});
		// 23 ints, read back as r[0] to r[22] in this order.
		state.putIntArray("player_repeats", new int[] {repeat_count, repeat_set, repeat_whole_checked, ayahbyayahrepeat_count, ayahbyayahrepeat_set,
				ayah_bookmark_repeat_count, ayah_bookmark_repeat_set, ayah_bookmark_repeat_whole_checked, dua_repeat_count, dua_repeat_set,
				dua_repeat_whole_checked, related_dua_repeat_count, related_dua_repeat_set, related_dua_repeat_whole_checked, gem_repeat_count,
				gem_repeat_set, gem_repeat_whole_checked, personal_gem_repeat_count, personal_gem_repeat_set, personal_gem_repeat_whole_checked,
				searchresults_repeat_count, searchresults_repeat_set, searchresults_repeat_whole_checked});
		// 27 flags, read back as o[0] to o[26] in this order.
		state.putBooleanArray("player_options", new boolean[] {surah_qaridelay_on, surah_english_linked, surah_trail_on, loop_on, ayah_loop,
				ayah_qaridelay_on, ayah_english_linked, ayah_trail, ayahbyayah_loop, ayahbyayah_english_linked, bookmark_surah_qaridelay_on,
				bookmark_surah_english_linked, bookmark_loop_on, bookmark_ayah_loop, bookmark_ayah_qaridelay_on, bookmark_ayah_english_linked,
				bookmark_word_loop, bookmark_word_qaridelay_on, bookmark_word_english_linked, dua_ayah_loop, dua_ayah_qaridelay_on,
				related_dua_ayah_loop, related_dua_ayah_qaridelay_on, gem_ayah_loop, gem_ayah_qaridelay_on, personal_gem_ayah_loop,
				personal_gem_ayah_qaridelay_on});
		return state;
	}

	private int[] int_keys(Map map) {
		int[] keys = new int[map.size()];
		int x = 0;
		for (Object key : map.keySet()) {
			// Every key must be an Integer, or the cast throws ClassCastException. The map is raw
			// because ayahs_checked is.
			keys[x++] = (Integer) key;
		}
		return keys;
	}

	/**
	 * Applies a bundle from save_current_state, or a partial one (the widget sends at least the
	 * surah and ayah). Only the keys present are applied. It does not touch the databases unless
	 * they are already open, so it can run before check_initialized. Playback flags are left as
	 * they are.
	 */
	@SuppressWarnings("unchecked")
	public void set_current_state(Bundle state) {
		if (state == null) return;
		// set_current_surah also looks up the surah names when the database is open; saved names win.
		if (state.containsKey("current_surah_number")) set_current_surah(state.getInt("current_surah_number"));
		if (state.containsKey("current_ayah_number")) current_ayah_number = state.getInt("current_ayah_number");
		if (state.containsKey("last_surah_number")) last_surah_number = state.getInt("last_surah_number");
		if (state.containsKey("selected_surah")) {
			String[] names = state.getStringArray("selected_surah");
			// A shorter array leaves the remaining names as they were. Extra entries are ignored.
			for (int x = 0; x < 3 && x < names.length; x++) selected_surah[x] = names[x];
		}
		boolean qaris_set = false;
		boolean translations_set = false;
		for (int x = 0; x < 3; x++) {
			if (state.containsKey("qari_id_" + x)) {
				Qari qari = new Qari();
				int qari_id = state.getInt("qari_id_" + x);
				// Id 0 marks an empty slot. The slot is still replaced with a new Qari.
				if (qari_id != 0) {
					qari.setSelected_qari_id(qari_id);
					qari.setSelected_qari_name(state.getString("qari_name_" + x));
					qari.setSelected_qari_directory(state.getString("qari_directory_" + x));
					qari.setSelected_qari_rate(state.getString("qari_rate_" + x));
					qari.setSelected_zip_available(state.getInt("qari_zip_" + x));
					qari.setFull_media_path(KITKAT_mExternalStorageDirectory_Path + qari.getSelected_qari_directory());
				}
				selected_qaris[x] = qari;
				qaris_set = true;
			}
			if (state.containsKey("translation_id_" + x)) {
				Translation translation = new Translation();
				translation.setSelected_translations_id(state.getInt("translation_id_" + x));
				translation.setSelected_translation_name(state.getString("translation_name_" + x));
				translation.setSelected_translation_table(state.getString("translation_table_" + x));
				selected_translations[x] = translation;
				translations_set = true;
			}
		}
		// Only before the first load. This tells load_settings to keep these slots instead of
		// reading user_prefs.
		if ((qaris_set || translations_set) && !initialized) {
			selection_restored = true;
		}
		// With the database closed, check_initialized rebuilds the download maps later.
		if (qaris_set && mydb != null && mydb.isOpen()) {
			current_qari_arabic_downloaded();
		}
		if (state.containsKey("ayah_begin")) ayah_begin = state.getInt("ayah_begin");
		if (state.containsKey("ayah_end")) ayah_end = state.getInt("ayah_end");
		if (state.containsKey("ayahs_checked")) {
			// Each ayah is stored against current_surah_number, which the same bundle set above,
			// so the surah key must be applied first.
			ayahs_checked = new TreeMap();
			for (int ayah : state.getIntArray("ayahs_checked")) {
				ayahs_checked.put(ayah, current_surah_number);
			}
		}
		if (state.containsKey("surahs_checked")) {
			surahs_checked = new TreeMap<Integer, Boolean>();
			for (int surah : state.getIntArray("surahs_checked")) {
				surahs_checked.put(surah, true);
			}
		}
		// Copied, so later changes here do not reach the bundle.
		if (state.containsKey("duas_checked")) duas_checked = new TreeMap<Integer, Integer[]>((Map<Integer, Integer[]>) state.getSerializable("duas_checked"));
		if (state.containsKey("related_duas_checked")) related_duas_checked = new TreeMap<Integer, Integer[]>((Map<Integer, Integer[]>) state.getSerializable("related_duas_checked"));
		if (state.containsKey("gems_checked")) gems_checked = new TreeMap<Integer, Integer[]>((Map<Integer, Integer[]>) state.getSerializable("gems_checked"));
		if (state.containsKey("personal_gems_checked")) personal_gems_checked = new TreeMap<Integer, Integer[]>((Map<Integer, Integer[]>) state.getSerializable("personal_gems_checked"));
		if (state.containsKey("searchresults_checked")) searchresults_checked = new TreeMap<Integer, int[]>((Map<Integer, int[]>) state.getSerializable("searchresults_checked"));
		if (state.containsKey("wordsearchresults_checked")) wordsearchresults_checked = new TreeMap<Integer, int[]>((Map<Integer, int[]>) state.getSerializable("wordsearchresults_checked"));
		if (state.containsKey("testresults_checked")) testresults_checked = new TreeMap<Integer, int[]>((Map<Integer, int[]>) state.getSerializable("testresults_checked"));
		if (state.containsKey("search_checked")) search_checked = new TreeMap<String, String>((Map<String, String>) state.getSerializable("search_checked"));
		if (state.containsKey("current_test_surah")) current_test_surah = state.getInt("current_test_surah");
		if (state.containsKey("current_test_ayah")) current_test_ayah = state.getInt("current_test_ayah");
		if (state.containsKey("test_session_id")) test_session_id = state.getLong("test_session_id");
		if (state.containsKey("current_playing_qari")) current_playing_qari = state.getInt("current_playing_qari");
		if (state.containsKey("total_selected_playing_qari")) total_selected_playing_qari = state.getInt("total_selected_playing_qari");
		// These arrays must hold the full count written by save_current_state. A shorter one
		// throws ArrayIndexOutOfBoundsException.
		if (state.containsKey("player_numbers")) {
			int[] n = state.getIntArray("player_numbers");
			surahplayer_surah_number = n[0]; surahplayer_ayah_number = n[1];
			ayahplayer_surah_number = n[2]; ayahplayer_ayah_number = n[3];
			ayahbyayahplayer_surah_number = n[4]; ayahbyayahplayer_ayah_number = n[5];
			bookmark_surahplayer_surah_number = n[6]; bookmark_surahplayer_ayah_number = n[7];
			bookmark_ayahplayer_surah_number = n[8]; bookmark_ayahplayer_ayah_number = n[9];
			bookmark_wordplayer_surah_number = n[10]; bookmark_wordplayer_ayah_number = n[11];
			searchresults_ayahplayer_surah_number = n[12]; searchresults_ayahplayer_ayah_number = n[13];
			dua_ayahplayer_surah_number = n[14]; dua_ayahplayer_ayah_number = n[15];
			relateddua_ayahplayer_surah_number = n[16]; relateddua_ayahplayer_ayah_number = n[17];
			gem_ayahplayer_surah_number = n[18]; gem_ayahplayer_ayah_number = n[19];
			personalgem_ayahplayer_surah_number = n[20]; personalgem_ayahplayer_ayah_number = n[21];
		}
		if (state.containsKey("player_repeats")) {
			int[] r = state.getIntArray("player_repeats");
			repeat_count = r[0]; repeat_set = r[1]; repeat_whole_checked = r[2];
			ayahbyayahrepeat_count = r[3]; ayahbyayahrepeat_set = r[4];
			ayah_bookmark_repeat_count = r[5]; ayah_bookmark_repeat_set = r[6]; ayah_bookmark_repeat_whole_checked = r[7];
			dua_repeat_count = r[8]; dua_repeat_set = r[9]; dua_repeat_whole_checked = r[10];
			related_dua_repeat_count = r[11]; related_dua_repeat_set = r[12]; related_dua_repeat_whole_checked = r[13];
			gem_repeat_count = r[14]; gem_repeat_set = r[15]; gem_repeat_whole_checked = r[16];
			personal_gem_repeat_count = r[17]; personal_gem_repeat_set = r[18]; personal_gem_repeat_whole_checked = r[19];
			searchresults_repeat_count = r[20]; searchresults_repeat_set = r[21]; searchresults_repeat_whole_checked = r[22];
		}
		if (state.containsKey("player_options")) {
			boolean[] o = state.getBooleanArray("player_options");
			surah_qaridelay_on = o[0]; surah_english_linked = o[1]; surah_trail_on = o[2]; loop_on = o[3];
			ayah_loop = o[4]; ayah_qaridelay_on = o[5]; ayah_english_linked = o[6]; ayah_trail = o[7];
			ayahbyayah_loop = o[8]; ayahbyayah_english_linked = o[9];
			bookmark_surah_qaridelay_on = o[10]; bookmark_surah_english_linked = o[11]; bookmark_loop_on = o[12];
			bookmark_ayah_loop = o[13]; bookmark_ayah_qaridelay_on = o[14]; bookmark_ayah_english_linked = o[15];
			bookmark_word_loop = o[16]; bookmark_word_qaridelay_on = o[17]; bookmark_word_english_linked = o[18];
			dua_ayah_loop = o[19]; dua_ayah_qaridelay_on = o[20];
			related_dua_ayah_loop = o[21]; related_dua_ayah_qaridelay_on = o[22];
			gem_ayah_loop = o[23]; gem_ayah_qaridelay_on = o[24];
			personal_gem_ayah_loop = o[25]; personal_gem_ayah_qaridelay_on = o[26];
		}
	}

	/* Current surah and ayah */

	public int get_current_surah() {
		return current_surah_number;
	}

	/**
	 * Also refreshes the names in selected_surah when the database is open, because the surah
	 * trail moves on to the next surah without going through the surah list.
	 */
	public void set_current_surah(int surah) {
		current_surah_number = surah;
		// With the database closed only the number changes, and the names stay.
		if (mydb != null && mydb.isOpen()) {
			Cursor names = mydb.rawQuery("SELECT arabic_name, english_translit, english_name FROM public_quran_surah_meta WHERE _id=?", new String[] {Integer.toString(surah)});
			// An unknown surah also leaves the names unchanged.
			if (names.moveToFirst()) {
				selected_surah[0] = names.getString(0);
				selected_surah[1] = names.getString(1);
				selected_surah[2] = names.getString(2);
			}
			names.close();
		}
	}

	public int get_current_ayah() {
		return current_ayah_number;
	}

	public void set_current_ayah(int ayah) {
		current_ayah_number = ayah;
	}

	/**
	 * Called with the length of the clip just prepared; the qari delay waits this long.
	 */
	public void set_current_delay(int duration_ms) {
		delay_between_ms = duration_ms;
	}

	/* Per-player positions */

	public int getSurahplayer_surah_number() { return surahplayer_surah_number; }
	/**
	 * The surah, ayah by ayah and bookmark setters leave active_ayah_player as it is.
	 */
	public void setSurahplayer_surah_number(int surah) { surahplayer_surah_number = surah; }
	public int getSurahplayer_ayah_number() { return surahplayer_ayah_number; }
	public void setSurahplayer_ayah_number(int ayah) { surahplayer_ayah_number = ayah; }

	public int getAyahplayer_surah_number() { return ayahplayer_surah_number; }
	public void setAyahplayer_surah_number(int surah) { ayahplayer_surah_number = surah; active_ayah_player = AYAH_PLAYER; }
	public int getAyahplayer_ayah_number() { return ayahplayer_ayah_number; }
	public void setAyahplayer_ayah_number(int ayah) { ayahplayer_ayah_number = ayah; active_ayah_player = AYAH_PLAYER; }

	public int getAyahbyAyahplayer_surah_number() { return ayahbyayahplayer_surah_number; }
	public void setAyahbyAyahplayer_surah_number(int surah) { ayahbyayahplayer_surah_number = surah; }
	public int getAyahbyAyahplayer_ayah_number() { return ayahbyayahplayer_ayah_number; }
	public void setAyahbyAyahplayer_ayah_number(int ayah) { ayahbyayahplayer_ayah_number = ayah; }

	public int getBookmark_surahplayer_surah_number() { return bookmark_surahplayer_surah_number; }
	public void setBookmark_surahplayer_surah_number(int surah) { bookmark_surahplayer_surah_number = surah; }
	public int getBookmark_surahplayer_ayah_number() { return bookmark_surahplayer_ayah_number; }
	public void setBookmark_surahplayer_ayah_number(int ayah) { bookmark_surahplayer_ayah_number = ayah; }

	public int getBookmark_ayahplayer_surah_number() { return bookmark_ayahplayer_surah_number; }
	public void setBookmark_ayahplayer_surah_number(int surah) { bookmark_ayahplayer_surah_number = surah; }
	public int getBookmark_ayahplayer_ayah_number() { return bookmark_ayahplayer_ayah_number; }
	public void setBookmark_ayahplayer_ayah_number(int ayah) { bookmark_ayahplayer_ayah_number = ayah; }

	public int getBookmark_wordplayer_surah_number() { return bookmark_wordplayer_surah_number; }
	public void setBookmark_wordplayer_surah_number(int surah) { bookmark_wordplayer_surah_number = surah; }
	public int getBookmark_wordplayer_ayah_number() { return bookmark_wordplayer_ayah_number; }
	public void setBookmark_wordplayer_ayah_number(int ayah) { bookmark_wordplayer_ayah_number = ayah; }

	public int getSearchresults_ayahplayer_surah_number() { return searchresults_ayahplayer_surah_number; }
	public void setSearchresults_ayahplayer_surah_number(int surah) { searchresults_ayahplayer_surah_number = surah; active_ayah_player = SEARCH_PLAYER; }
	public int getSearchresults_ayahplayer_ayah_number() { return searchresults_ayahplayer_ayah_number; }
	public void setSearchresults_ayahplayer_ayah_number(int ayah) { searchresults_ayahplayer_ayah_number = ayah; active_ayah_player = SEARCH_PLAYER; }

	public int getdua_ayahplayer_surah_number() { return dua_ayahplayer_surah_number; }
	public void setdua_ayahplayer_surah_number(int surah) { dua_ayahplayer_surah_number = surah; active_ayah_player = DUA_PLAYER; }
	public int getdua_ayahplayer_ayah_number() { return dua_ayahplayer_ayah_number; }
	public void setdua_ayahplayer_ayah_number(int ayah) { dua_ayahplayer_ayah_number = ayah; active_ayah_player = DUA_PLAYER; }

	public int getrelateddua_ayahplayer_surah_number() { return relateddua_ayahplayer_surah_number; }
	public void setrelateddua_ayahplayer_surah_number(int surah) { relateddua_ayahplayer_surah_number = surah; active_ayah_player = RELATED_DUA_PLAYER; }
	public int getrelateddua_ayahplayer_ayah_number() { return relateddua_ayahplayer_ayah_number; }
	public void setrelateddua_ayahplayer_ayah_number(int ayah) { relateddua_ayahplayer_ayah_number = ayah; active_ayah_player = RELATED_DUA_PLAYER; }

	public int getgem_ayahplayer_surah_number() { return gem_ayahplayer_surah_number; }
	public void setgem_ayahplayer_surah_number(int surah) { gem_ayahplayer_surah_number = surah; active_ayah_player = GEM_PLAYER; }
	public int getgem_ayahplayer_ayah_number() { return gem_ayahplayer_ayah_number; }
	public void setgem_ayahplayer_ayah_number(int ayah) { gem_ayahplayer_ayah_number = ayah; active_ayah_player = GEM_PLAYER; }

	public int getpersonalgem_ayahplayer_surah_number() { return personalgem_ayahplayer_surah_number; }
	public void setpersonalgem_ayahplayer_surah_number(int surah) { personalgem_ayahplayer_surah_number = surah; active_ayah_player = PERSONAL_GEM_PLAYER; }
	public int getpersonalgem_ayahplayer_ayah_number() { return personalgem_ayahplayer_ayah_number; }
	public void setpersonalgem_ayahplayer_ayah_number(int ayah) { personalgem_ayahplayer_ayah_number = ayah; active_ayah_player = PERSONAL_GEM_PLAYER; }

	/* Status text */

	/**
	 * Names the selected reciter(s); screens append their own hint after it.
	 */
	public String not_playing_info() {
		// With no qari set this is "Qari(s): " with nothing after it.
		return "Qari(s): " + selected_qari_names();
	}

	private String playback_info(String qari_name, int surah, int ayah) {
		String surah_name = "";
		// Surah 2, ayah 5 shows "Surah: 2 (" + surah_desc[1][0] + ") Ayah: 5". A surah outside 1
		// to surah_desc.length shows the number alone.
		if (surah >= 1 && surah <= QuranMetadata.surah_desc.length) {
			surah_name = " (" + QuranMetadata.surah_desc[surah - 1][0] + ")";
		}
		return "Qari: " + qari_name + " - Surah: " + surah + surah_name + " Ayah: " + ayah;
	}

	private String playing_qari_name() {
		return selected_qaris[current_playing_qari].getSelected_qari_name();
	}

	/**
	 * Also after the player stops at the end of the checked surahs, so the banner keeps the last
	 * surah and ayah played; the screens show not_playing_info() themselves while stopped.
	 */
	public String current_surah_playback_info() {
		return playback_info(playing_qari_name(), surahplayer_surah_number, surahplayer_ayah_number);
	}

	/**
	 * The ayah, dua, gem and search players all show this line; it follows the player that set its
	 * numbers last.
	 */
	public String current_ayah_playback_info() {
		// The other players check their own stopped flag in their own methods. ayah_is_stopped
		// applies to the ayah player only.
		switch (active_ayah_player) {
		case DUA_PLAYER:
			return current_dua_ayah_playback_info();
		case RELATED_DUA_PLAYER:
			return current_related_dua_ayah_playback_info();
		case GEM_PLAYER:
		case PERSONAL_GEM_PLAYER:
			return current_gem_ayah_playback_info();
		case SEARCH_PLAYER:
			return current_searchresults_ayah_playback_info();
		}
		if (ayah_is_stopped) return not_playing_info();
		return playback_info(playing_qari_name(), ayahplayer_surah_number, ayahplayer_ayah_number);
	}

	public String current_ayahbyayah_playback_info() {
		if (ayahbyayah_is_stopped) return not_playing_info();
		return playback_info(playing_qari_name(), ayahbyayahplayer_surah_number, ayahbyayahplayer_ayah_number);
	}

	public String current_bookmark_surah_playback_info() {
		if (bookmark_surah_is_stopped) return not_playing_info();
		return playback_info(bookmark_qari_name, bookmark_surahplayer_surah_number, bookmark_surahplayer_ayah_number);
	}

	public String current_bookmark_ayah_playback_info() {
		if (bookmark_ayah_is_stopped) return not_playing_info();
		return playback_info(playing_qari_name(), bookmark_ayahplayer_surah_number, bookmark_ayahplayer_ayah_number);
	}

	public String current_bookmark_word_playback_info() {
		if (bookmark_word_is_stopped) return not_playing_info();
		return playback_info(playing_qari_name(), bookmark_wordplayer_surah_number, bookmark_wordplayer_ayah_number);
	}

	public String current_dua_ayah_playback_info() {
		// The dua player always uses its own reciter, so when stopped it names only that reciter,
		// not the selected qaris.
		if (dua_ayah_is_stopped) return "Qari: " + dua_qari_name;
		return playback_info(dua_qari_name, dua_ayahplayer_surah_number, dua_ayahplayer_ayah_number);
	}

	public String current_related_dua_ayah_playback_info() {
		if (related_dua_ayah_is_stopped) return "Qari: " + dua_qari_name;
		return playback_info(dua_qari_name, relateddua_ayahplayer_surah_number, relateddua_ayahplayer_ayah_number);
	}

	/**
	 * Shared by the community and personal gem players: the personal numbers while that player is
	 * the one running, else the community ones.
	 */
	public String current_gem_ayah_playback_info() {
		if (active_ayah_player == PERSONAL_GEM_PLAYER) {
			if (personal_gem_ayah_is_stopped) return not_playing_info();
			return playback_info(playing_qari_name(), personalgem_ayahplayer_surah_number, personalgem_ayahplayer_ayah_number);
		}
		if (gem_ayah_is_stopped) return not_playing_info();
		return playback_info(playing_qari_name(), gem_ayahplayer_surah_number, gem_ayahplayer_ayah_number);
	}

	public String current_searchresults_ayah_playback_info() {
		if (searchresults_ayah_is_stopped) return not_playing_info();
		return playback_info(playing_qari_name(), searchresults_ayahplayer_surah_number, searchresults_ayahplayer_ayah_number);
	}

	/**
	 * The qari last looked up by is_surah_downloaded(surah, qari_id).
	 */
	public String get_bookmark_qari_name() {
		return bookmark_qari_name;
	}

	public String selected_qari_names() {
		String names = "";
		// Set slots in slot order, joined by ", " as in "A, B". The result is "" when no slot is
		// set.
		for (int x = 0; x < 3; x++) {
			if (selected_qaris[x].isSet()) {
				if (names.length() > 0) names += ", ";
				names += selected_qaris[x].getSelected_qari_name();
			}
		}
		return names;
	}

	public String get_selected_translation_names() {
		String names = "";
		for (int x = 0; x < 3; x++) {
			if (selected_translations[x].isSet()) {
				if (names.length() > 0) names += ", ";
				names += selected_translations[x].getSelected_translation_name();
			}
		}
		return names;
	}

	/* Downloads, storage, network */

	/**
	 * Rebuilds surahs_downloaded from public_quran_qari_surah_list for the three selected qaris.
	 */
	public void current_qari_arabic_downloaded() {
		for (int x = 0; x < 3; x++) {
			// A new map per slot replaces the old one, so an emptied slot ends with an empty map.
			// Needs mydb open when a slot is set.
			TreeMap<Integer, Integer> downloaded = new TreeMap<Integer, Integer>();
			if (selected_qaris[x].isSet()) {
				int qari_id = selected_qaris[x].getSelected_qari_id();
				Cursor surahs = mydb.rawQuery("SELECT id_quran_surah_meta FROM public_quran_qari_surah_list WHERE id_qari_list=?", new String[] {Integer.toString(qari_id)});
				while (surahs.moveToNext()) {
					downloaded.put(surahs.getInt(0), qari_id);
				}
				surahs.close();
			}
			surahs_downloaded[x] = downloaded;
		}
	}

	/**
	 * True when the current surah is downloaded for the first qari and for each other set qari.
	 */
	public boolean is_surah_downloaded() {
		boolean downloaded = false;
		// Slot 0 must have the surah, so without a first qari the answer is false once
		// current_qari_arabic_downloaded has run.
		if (surahs_downloaded[0].containsKey(get_current_surah())) {
			downloaded = true;
		}
		// Slots 1 and 2 count only when set.
		if ((selected_qaris[1].isSet()) && (!surahs_downloaded[1].containsKey(get_current_surah()))) {
			downloaded = false;
		}
		if ((selected_qaris[2].isSet()) && (!surahs_downloaded[2].containsKey(get_current_surah()))) {
			downloaded = false;
		}
		return downloaded;
	}

	/**
	 * Used by the bookmark players: points bookmark_full_media_path and the bookmark qari name at
	 * this qari, and says whether the surah is downloaded for it.
	 */
	public boolean is_surah_downloaded(int surah, int qari_id) {
		String[] qari_arg = {Integer.toString(qari_id)};
		Cursor qari = mydb.rawQuery("SELECT qari_directory, qari_name FROM public_qari_list WHERE _id=?", qari_arg);
		// An unknown qari id leaves the previous path and name in place.
		if (qari.moveToFirst()) {
			bookmark_full_media_path = KITKAT_mExternalStorageDirectory_Path + qari.getString(0);
			bookmark_qari_name = qari.getString(1);
		}
		qari.close();
		Cursor surahs = mydb.rawQuery("SELECT _id FROM public_quran_qari_surah_list WHERE id_qari_list=? AND id_quran_surah_meta=?", new String[] {Integer.toString(qari_id), Integer.toString(surah)});
		// Any matching row counts, so duplicates make no difference.
		boolean downloaded = surahs.getCount() > 0;
		surahs.close();
		return downloaded;
	}

	public boolean check_english_downloaded_surah(int surah) {
		return english_downloaded.containsKey(surah);
	}

	/**
	 * Records a surah the service finished for the qari in slot qari_index; the service has already
	 * inserted the row.
	 */
	public void set_surah_downloaded(int qari_index, int surah, int qari_id) {
		// qari_index must be 0 to 2. The entry goes into the map that
		// current_qari_arabic_downloaded last built, and its next run replaces that map.
		surahs_downloaded[qari_index].put(surah, qari_id);
	}

	public void set_surah_downloading(int surah, int qari_id) {
		surahs_downloading.put(surah, qari_id);
	}

	public void set_english_downloading(int surah) {
		english_downloading.put(surah, surah);
	}

	public void set_english_downloaded(int surah) {
		english_downloaded.put(surah, surah);
	}

	public void set_translations_downloaded(int translation_id) {
		translations_downloaded.put(translation_id, translation_id);
	}

	/**
	 * At least 10 MB free on the media storage.
	 */
	public boolean isSpaceAvailable() {
		// 0.01 GB here is 0.01 * 1024^3 bytes, about 10.7 million.
		return free_gb(KITKAT_mExternalStorageDirectory_Path) >= 0.01;
	}

	/**
	 * Free space on the media storage in GB, to two decimals.
	 */
	public double getSpaceInGB() {
		return getSpaceInGB(KITKAT_mExternalStorageDirectory_Path);
	}

	public double getSpaceInGB(String path) {
		// Rounds to hundredths: 3.14159 becomes 314.159, then 314, then 3.14.
		return Math.round(free_gb(path) * 100) / 100.0;
	}

	private double free_gb(String path) {
		// StatFs throws IllegalArgumentException for a path it cannot read, such as one that does
		// not exist.
		StatFs stat = new StatFs(path);
		// Counts only the bytes free for applications.
		return stat.getAvailableBytes() / (1024.0 * 1024.0 * 1024.0);
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		// No active network counts as not connected.
		return active != null && active.isConnected();
	}

	/**
	 * True when the data connection in use is Wi-Fi.
	 */
	public boolean isWifiOn(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		// Only TYPE_WIFI counts. Mobile data and other types give false.
		return active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isEmailValid(String email) {
		// email must not be null. The platform's address pattern decides the rest.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/* Qari selection */

	/**
	 * Builds the qari picker (up to three, as QariAdapter allows) and returns it unshown. Select
	 * copies the checked qaris into selected_qaris in id order, writes the names into info and
	 * refreshes the targets given; Cancel changes nothing.
	 */
	public AlertDialog qari_select(final Context ctx, final ListView list, final TextView info, final AyahPlayerControls apc,
			final SurahPlayerControls spc, final AyahBookMarkPlayerControls abpc, final ExpandableListView bm_list,
			final WordBookMarkPlayerControls wbpc, final SurahBookmarkPlayerControls sbpc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		LinearLayout qari_dialog = new LinearLayout(ctx);
		qari_dialog.setOrientation(LinearLayout.VERTICAL);
		qari_dialog.setBackgroundColor(universal_bg_color);

		SeekBar qari_test = new SeekBar(ctx);
		ListView qari_list = new ListView(ctx);
		// Weight 1 lets the list take the spare height, so the seek bar and buttons below stay on
		// screen.
		qari_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		// The adapter seeds qaris_checked from the current selection, so start from an empty map.
		qaris_checked.clear();
		// qari_test goes to the adapter and sits under the list.
		qari_list.setAdapter(new QariAdapter(this, ctx, mydb, qari_test));
		qari_dialog.addView(qari_list);
		qari_dialog.addView(qari_test);

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setGravity(Gravity.CENTER);
		Button choose_qari = new Button(ctx);
		choose_qari.setText("Select Qari");
		Button cancel_dialog = new Button(ctx);
		cancel_dialog.setText("Cancel");
		buttons.addView(choose_qari);
		buttons.addView(cancel_dialog);
		qari_dialog.addView(buttons);

		builder.setTitle("Select Up To 3 Qaris");
		builder.setView(qari_dialog);
		// Created before the listeners so they can dismiss it. The caller shows it.
		final AlertDialog alert = builder.create();

		choose_qari.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At least one qari must be ticked, or the dialog stays open.
				if (qaris_checked.size() > 0) {
					// Keys ascend, so ids 7 and 3 fill slot 0 with 3 and slot 1 with 7, and leave
					// slot 2 empty. With more than three ticked, only the lowest three ids are
					// used.
					Iterator<Integer> qari_ids = qaris_checked.keySet().iterator();
					for (int x = 0; x < 3; x++) {
						if (qari_ids.hasNext()) {
							selected_qaris[x] = qaris_checked.get(qari_ids.next());
						} else {
							selected_qaris[x] = new Qari();
						}
					}
					// Runs before the refreshes below, so adapters and controls see the new
					// download maps.
					current_qari_arabic_downloaded();
					// The other screens catch up on their next resume. The surah list is refreshed
					// here (spc); flagged, its resume would stop the playback started after this.
					if (spc == null) qari_changed = true;
					// info must not be null. Every other target may be.
					info.setText(not_playing_info());
					if (list != null && list.getAdapter() != null) {
						ListAdapter adapter = list.getAdapter();
						if (adapter instanceof BaseAdapter) ((BaseAdapter) adapter).notifyDataSetChanged();
					}
					if (bm_list != null && bm_list.getExpandableListAdapter() instanceof BaseExpandableListAdapter) {
						((BaseExpandableListAdapter) bm_list.getExpandableListAdapter()).notifyDataSetChanged();
					}
					if (apc != null) apc.toggle_play_download_progress_button();
					if (spc != null) spc.reset_player();
					if (abpc != null) abpc.reset_player();
					if (wbpc != null) wbpc.reset_player();
					if (sbpc != null) sbpc.reset_player();
					alert.dismiss();
					Toast.makeText(ctx, "Qari(s) set to " + selected_qari_names(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ctx, "You must select at least one qari", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancel_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// qaris_checked keeps the ticks, but the slots are untouched, and the next open
				// clears it.
				alert.dismiss();
				Toast.makeText(ctx, "Qari not changed.", Toast.LENGTH_SHORT).show();
			}
		});
		return alert;
	}

	/* Text helpers */

	/**
	 * Surah and ayah padded to three digits each: (36, 1) gives "036001.mp3".
	 */
	public String position_to_file(int surah, int ayah) {
		// %03d pads but never cuts, so a number over 999 makes the name longer.
		return String.format(Locale.US, "%03d%03d.mp3", surah, ayah);
	}

	/**
	 * The number written with Arabic-Indic digits.
	 */
	public String get_arabic_number(int number) {
		String digits = Integer.toString(number);
		StringBuilder arabic = new StringBuilder();
		for (int x = 0; x < digits.length(); x++) {
			// Expects a number of 0 or more. Each digit d becomes U+0660 + d, so 12 gives U+0661
			// U+0662.
			arabic.append((char) ('\u0660' + (digits.charAt(x) - '0')));
		}
		return arabic.toString();
	}

	/**
	 * Four hex digits per char, as AyahAdapter decodes the corpus tokens: "06270644" gives two
	 * chars. Digits past the last full group of four are dropped.
	 */
	public char[] getUnicodeString(String dbstring) {
		int str_len = dbstring.length() / 4;
		char[] reformatted_str = new char[str_len];
		for (int x = 0; x < str_len; x++) {
			// A group that is not hex throws NumberFormatException.
			reformatted_str[x] = (char) Integer.parseInt(dbstring.substring((x * 4), ((x * 4) + 4)), 16);
		}
		return reformatted_str;
	}

	/* Playback helpers */

	/**
	 * Plays one clip (a local file or a URL) outside the players: stops them, hides the button and
	 * shows the progress until the clip is ready, then tracks it on the seek bar. The button comes
	 * back when the clip ends or fails.
	 */
	public void play_url(String url, final SeekBar seek, final View play_button, final ProgressBar progress) {
		// Resets the shared player to idle first, which setDataSource requires, and drops the
		// other players' listeners.
		stop_playing();
		play_button.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				// The players after this one prepare the same MediaPlayer themselves.
				player.setOnPreparedListener(null);
				progress.setVisibility(View.GONE);
				int length = player.getDuration();
				seek.setMax(length);
				player.start();
				primarySeekBarProgressUpdater(seek, length, player);
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				// Cleared so a later clip on the shared player does not run these.
				player.setOnCompletionListener(null);
				player.setOnErrorListener(null);
				play_button.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer player, int what, int extra) {
				player.setOnCompletionListener(null);
				player.setOnErrorListener(null);
				play_button.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				Toast.makeText(MyApplication.this, "Could not play this recording, try again later.", Toast.LENGTH_SHORT).show();
				// Back to idle so the next setDataSource works. Returning true stops MediaPlayer
				// from also calling the completion listener.
				player.reset();
				return true;
			}
		});
		try {
			mp.setDataSource(url);
			// prepareAsync returns at once, so a slow URL does not hold the calling thread.
			// onPrepared starts the playback.
			mp.prepareAsync();
		} catch (Exception e) {
			Log.w("QuranTafsirPro", "play_url failed for " + url, e);
			play_button.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			Toast.makeText(this, "Could not play this recording, try again later.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Moves the seek bar with the player, once a second, while it plays.
	 */
	public void primarySeekBarProgressUpdater(final SeekBar seek, final int length_ms, final MediaPlayer player) {
		// Only one updater runs at a time.
		if (seek_updater != null) delay_handler.removeCallbacks(seek_updater);
		seek_updater = new Runnable() {
			public void run() {
				try {
					seek.setProgress(player.getCurrentPosition());
					if (player.isPlaying()) {
						// Nothing is reposted once the player stops playing, so after a pause the
						// bar stays put until the updater is started again.
						delay_handler.postDelayed(this, 1000);
					}
				} catch (IllegalStateException e) {
					// the player was reset meanwhile
				}
			}
		};
		// The first tick runs now, then one each second through delay_handler.
		seek_updater.run();
	}

	/**
	 * Pulses the info line for as long as the clip lasts.
	 */
	public void player_highlight(TextView info, int length_ms) {
		AlphaAnimation pulse = new AlphaAnimation(1.0f, 0.4f);
		pulse.setDuration(500);
		pulse.setRepeatMode(Animation.REVERSE);
		// A 3000 ms clip gives 6 repeats, seven half-second runs in all. Anything under 1000 ms
		// still gets one repeat.
		pulse.setRepeatCount(Math.max(1, length_ms / 500));
		info.startAnimation(pulse);
	}

	/**
	 * Stops whatever the shared player is doing and marks every player stopped.
	 */
	public void stop_playing() {
		// The listeners go first, so the next clip prepared on the shared player does not run a
		// stopped player's callbacks.
		mp.setOnCompletionListener(null);
		mp.setOnPreparedListener(null);
		mp.setOnErrorListener(null);
		mp.reset();
		// The null token removes every callback and message on delay_handler, the seek updater
		// included.
		delay_handler.removeCallbacksAndMessages(null);
		// Every player is marked stopped, whichever one was playing.
		surah_is_stopped = true;
		surah_is_paused = false;
		ayah_is_stopped = true;
		ayah_is_paused = false;
		ayahbyayah_is_stopped = true;
		ayahbyayah_is_paused = false;
		ayahbyayah_recording = false;
		bookmark_surah_is_stopped = true;
		bookmark_surah_is_paused = false;
		bookmark_ayah_is_stopped = true;
		bookmark_ayah_is_paused = false;
		bookmark_word_is_stopped = true;
		bookmark_word_is_paused = false;
		dua_ayah_is_stopped = true;
		dua_ayah_is_paused = false;
		related_dua_ayah_is_stopped = true;
		related_dua_ayah_is_paused = false;
		gem_ayah_is_stopped = true;
		gem_ayah_is_paused = false;
		personal_gem_ayah_is_stopped = true;
		personal_gem_ayah_is_paused = false;
		searchresults_ayah_is_stopped = true;
		searchresults_ayah_is_paused = false;
	}

	/**
	 * Called when a player screen pauses, with its play and pause buttons. Playback that is running
	 * (pause button showing) goes on in the background. A paused clip is stopped, so no later screen
	 * resumes it, except when a phone call paused it: the screen resumes that one itself.
	 */
	public void check_exit(ImageView play, ImageView pause) {
		if (play == null || pause == null || call_received) return;
		// All three must hold: the pause button is hidden, nothing is playing, and some player is
		// paused.
		if (pause.getVisibility() != View.VISIBLE && !mp.isPlaying() && any_paused()) {
			stop_playing();
		}
	}

	private boolean any_paused() {
		return surah_is_paused || ayah_is_paused || ayahbyayah_is_paused || bookmark_surah_is_paused || bookmark_ayah_is_paused
				|| bookmark_word_is_paused || dua_ayah_is_paused || related_dua_ayah_is_paused || gem_ayah_is_paused
				|| personal_gem_ayah_is_paused || searchresults_ayah_is_paused;
	}

	/* UI helpers */

	/**
	 * Adds a ticked bookmark before the first one with a later position in its collection, so the
	 * list stays in collection order whatever order the boxes are ticked in.
	 */
	public void add_checked_bookmark(LinkedList<BookMark> checked, BookMark bookmark) {
		int insert_at = 0;
		// Positions 1 and 4 with 3 added give 1, 3, 4. An equal position goes before the existing
		// one.
		while (insert_at < checked.size() && checked.get(insert_at).getPos_in_group() < bookmark.getPos_in_group()) {
			insert_at++;
		}
		checked.add(insert_at, bookmark);
	}

	/**
	 * Keeps a map of ticked bookmarks, keyed by collection position, in step with the delete of
	 * one bookmark: its entry goes, later ones in the collection move up one, and when the
	 * collection went with it, later collections move up one. Lists are replaced, not changed,
	 * so a player iterating one is not disturbed.
	 */
	public void shift_checked_bookmarks(TreeMap<Integer, LinkedList<BookMark>> checked, int group, int child, boolean group_deleted, int group_count) {
		LinkedList<BookMark> old_checked = checked.remove(group);
		if (old_checked != null) {
			LinkedList<BookMark> kept = new LinkedList<BookMark>();
			for (BookMark bm : old_checked) {
				// Deleting child 1 with 0, 1 and 3 ticked keeps 0 and turns 3 into 2. The BookMark
				// objects themselves are changed in place.
				if (bm.getPos_in_group() == child) continue;
				if (bm.getPos_in_group() > child) bm.setPos_in_group(bm.getPos_in_group() - 1);
				kept.add(bm);
			}
			// An emptied list leaves no entry for the collection.
			if (kept.size() > 0) checked.put(group, kept);
		}
		if (group_deleted) {
			// group_count is the collection count before the delete. With group 2 deleted and 5
			// collections, keys 3 and 4 become 2 and 3.
			for (int g = group + 1; g < group_count; g++) {
				LinkedList<BookMark> moved = checked.remove(g);
				if (moved != null) checked.put(g - 1, moved);
			}
		}
	}

	/**
	 * A toast shown just under the view that was touched.
	 */
	public void displayToast(Context ctx, View anchor, String msg, int duration) {
		Toast toast = Toast.makeText(ctx, msg, duration);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// y is the anchor's bottom edge on screen, and x is its left edge.
		toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0], location[1] + anchor.getHeight());
		toast.show();
	}

	/**
	 * An unshown dialog with a title, an (HTML) message and an OK button.
	 */
	public AlertDialog simple_dialog(Context ctx, String title, String msg) {
		TextView message = new TextView(ctx);
		// msg is read as HTML, so a literal "<" or "&" must be escaped.
		message.setText(Html.fromHtml(msg));
		// Uses the default colours, not the user's, so dialogs look the same whatever the
		// settings.
		message.setTextColor(default_arabic_fg_color);
		message.setTextSize(default_translation_text_size);
		// Raw pixels, not scaled by density.
		message.setPadding(20, 20, 20, 20);
		LinearLayout content = new LinearLayout(ctx);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(universal_bg_color);
		content.addView(message);
		return simple_dialog(ctx, title, content);
	}

	public AlertDialog simple_dialog(Context ctx, String title, LinearLayout content) {
		ScrollView scroll = new ScrollView(ctx);
		// content becomes the ScrollView's only child and must not already have a parent.
		scroll.addView(content);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setView(scroll);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * The surah screen's menu: its one item opens the login that leads to voting on community
	 * recordings.
	 */
	public boolean menu_choices(int item_id, Context ctx) {
		if (item_id == R.id.vote_recordings) {
			// ctx must be an Activity. Its decor view is passed as the clicked view.
			new VoteRecordingsListener(ctx, this).onClick(((Activity) ctx).getWindow().getDecorView());
			return true;
		}
		return false;
	}

	public void handleAnimation(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.selected));
	}

	/**
	 * Blinks the text until another animation replaces this one.
	 */
	public void blinkText(TextView text, int period_ms) {
		AlphaAnimation blink = new AlphaAnimation(0.0f, 1.0f);
		blink.setDuration(period_ms);
		blink.setRepeatMode(Animation.REVERSE);
		// Runs until another animation replaces it. Each period fades from invisible to fully
		// visible, then back.
		blink.setRepeatCount(Animation.INFINITE);
		text.startAnimation(blink);
	}

	/**
	 * Saves the picture as a PNG and offers it to the apps that can send images.
	 */
	public void share_image(Bitmap image, Context ctx) {
		// Falls back to the internal cache when external storage is not available.
		File share_dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "shared");
		share_dir.mkdirs();
		// The same name every time, so each share overwrites the last image.
		File image_file = new File(share_dir, "quran_share.png");
		try {
			FileOutputStream out = new FileOutputStream(image_file);
			// PNG is lossless, so the quality argument is ignored for it.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.w("QuranTafsirPro", "could not write the shared image", e);
			Toast.makeText(ctx, "Could not prepare the image to share.", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image_file));
		share.putExtra(Intent.EXTRA_TEXT, "Shared through the Quran and Tafsir Drive Android app.");
		ctx.startActivity(Intent.createChooser(share, "Share Ayahs"));
	}

	/**
	 * The checked ayahs of the ayah list (keys are ayah numbers) drawn one under the other, under a
	 * header naming the surah and translations and over the app's footer.
	 */
	public Bitmap getViewBitmap(ListView list, Map<Integer, ?> checked, Context ctx, int surah, String translation_names) {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (Integer ayah : checked.keySet()) {
			// Ayah n is row n - 1 of the adapter's own items, and rows_bitmap adds the header
			// count. Rows come in the map's key order, which is ascending for a TreeMap.
			positions.add(ayah - 1);
		}
		String surah_name = "";
		if (surah >= 1 && surah <= QuranMetadata.surah_desc.length) {
			surah_name = ": " + QuranMetadata.surah_desc[surah - 1][0] + " - " + QuranMetadata.surah_desc[surah - 1][1];
		}
		return rows_bitmap(list, positions, ctx, "Surah " + surah + surah_name + "\nTranslation(s): " + translation_names);
	}

	/**
	 * The checked rows of a result list (keys are list positions) drawn one under the other over the
	 * app's footer.
	 */
	public Bitmap getSearchViewBitmap(ListView list, Map<Integer, ?> checked, Context ctx) {
		return rows_bitmap(list, new ArrayList<Integer>(checked.keySet()), ctx, null);
	}

	private Bitmap rows_bitmap(ListView list, List<Integer> positions, Context ctx, String header_text) {
		int width = list.getWidth();
		// Before layout the list width is 0, so the screen width is used.
		if (width == 0) width = getResources().getDisplayMetrics().widthPixels;
		ListAdapter adapter = list.getAdapter();
		int header_count = list.getHeaderViewsCount();

		ArrayList<View> parts = new ArrayList<View>();
		if (header_text != null) {
			parts.add(banner(ctx, header_text));
		}
		for (Integer position : positions) {
			// Positions count the adapter's own items, so header views push them down by
			// header_count.
			int list_position = position + header_count;
			// Positions outside the adapter are skipped, not drawn blank.
			if (list_position >= 0 && list_position < adapter.getCount()) {
				// A null convertView asks the adapter for a new view rather than reusing one on
				// screen.
				parts.add(adapter.getView(list_position, null, list));
			}
		}
		parts.add(banner(ctx, "Shared through the Quran and Tafsir Drive Android app.\nDownload it for free today!: http://download.example/app"));

		int height = 0;
		for (View part : parts) {
			// Exact width and unlimited height, so each part measures at its full wrapped height.
			part.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += part.getMeasuredHeight();
		}
		// At least 1 pixel high, since createBitmap rejects 0. Memory is width * height * 4 bytes,
		// so 1080 by 5000 takes about 21.6 MB.
		Bitmap image = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// The background is drawn first, so transparent rows show it.
		canvas.drawColor(universal_bg_color);
		for (View part : parts) {
			part.layout(0, 0, width, part.getMeasuredHeight());
			part.draw(canvas);
			// Moves the origin down, stacking each part under the one before.
			canvas.translate(0, part.getMeasuredHeight());
		}
		return image;
	}

	private TextView banner(Context ctx, String text) {
		TextView banner = new TextView(ctx);
		banner.setBackgroundColor(default_header_color_bg);
		banner.setTextColor(default_header_color_fg);
		banner.setText(text);
		banner.setTextSize(18);
		banner.setGravity(Gravity.CENTER);
		banner.setTypeface(Typeface.DEFAULT_BOLD);
		return banner;
	}

	/* Gems */

	/**
	 * Reloads the community gem counts, and the signed-in user's own gems (cleared when nobody is
	 * signed in), from the gems backend. The request runs on the calling thread when that is a
	 * worker thread, otherwise on a new one; the lists are updated in place on the main thread.
	 */
	public void app_gems() {
		// Read once, so a sign-out during the request changes neither what is sent nor how a
		// failed reply is handled.
		final String login = gloginid;
		Runnable fetch = new Runnable() {
			public void run() {
				fetch_gems(login);
			}
		};
		// Network access is not allowed on the main thread, so there the request gets its own
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(fetch).start();
		} else {
			fetch.run();
		}
	}

	/**
	 * POST token=<login id or "none"> to GEMS_URL; the reply is
	 * {"community":[[surah,ayah,count],...],"personal":[[surah,ayah],...]}.
	 */
	private void fetch_gems(final String login) {
		String reply = null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(GEMS_URL).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Same whitespace rule as load_glogin. With no login, "none" is sent.
			String token_sent = login == null ? "none" : login.replaceAll("[\n\r\\s]", "");
			OutputStream os = c.getOutputStream();
			os.write(("token=" + URLEncoder.encode(token_sent, "UTF-8")).getBytes("UTF-8"));
			os.close();
			// getInputStream throws IOException on an HTTP error status, which leaves reply null.
			InputStream is = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				body.write(buffer, 0, length);
			}
			is.close();
			reply = body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("QuranTafsirPro", "Could not load the gem lists", e);
		}

		final TreeMap<Integer, TreeMap<Integer, Integer>> new_gems = new TreeMap<Integer, TreeMap<Integer, Integer>>();
		final LinkedList<Integer[]> new_gem_array = new LinkedList<Integer[]>();
		final TreeMap<Integer, LinkedList<Integer>> new_personal = new TreeMap<Integer, LinkedList<Integer>>();
		final LinkedList<Integer[]> new_personal_array = new LinkedList<Integer[]>();
		// Any failure, network or JSON, leaves all four lists untouched, except that personal gems
		// are cleared when nobody is signed in.
		boolean parsed = false;
		if (reply != null) {
			try {
				JSONObject gems = new JSONObject(reply);
				JSONArray community = gems.getJSONArray("community");
				for (int x = 0; x < community.length(); x++) {
					JSONArray gem = community.getJSONArray(x);
					// A row with fewer than three numbers throws JSONException, and the whole
					// reply is dropped.
					Integer[] row = {gem.getInt(0), gem.getInt(1), gem.getInt(2)};
					if (!new_gems.containsKey(row[0])) new_gems.put(row[0], new TreeMap<Integer, Integer>());
					// If the same surah and ayah come twice, the map keeps the last count and the
					// array keeps both rows.
					new_gems.get(row[0]).put(row[1], row[2]);
					new_gem_array.add(row);
				}
				// Highest count first. Collections.sort is stable, so equal counts keep the
				// server's order.
				Collections.sort(new_gem_array, new Comparator<Integer[]>() {
					public int compare(Integer[] a, Integer[] b) {
						return b[2].compareTo(a[2]);
					}
				});
				JSONArray personal = gems.optJSONArray("personal");
				// Personal rows are ignored while nobody is signed in, and a missing "personal"
				// array leaves them empty.
				if (login != null && personal != null) {
					for (int x = 0; x < personal.length(); x++) {
						JSONArray gem = personal.getJSONArray(x);
						Integer[] row = {gem.getInt(0), gem.getInt(1), null};
						if (!new_personal.containsKey(row[0])) new_personal.put(row[0], new LinkedList<Integer>());
						new_personal.get(row[0]).add(row[1]);
						new_personal_array.add(row);
					}
				}
				parsed = true;
			} catch (JSONException e) {
				Log.e("QuranTafsirPro", "Unreadable gem lists: " + reply, e);
			}
		}

		final boolean update = parsed;
		// Swapped in place on the main thread, so adapters holding these same lists see the new
		// content.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (update) {
					app_gems.clear();
					app_gems.putAll(new_gems);
					app_gem_array.clear();
					app_gem_array.addAll(new_gem_array);
					personal_gems.clear();
					personal_gems.putAll(new_personal);
					personal_gem_array.clear();
					personal_gem_array.addAll(new_personal_array);
				} else if (login == null) {
					clear_personal();
				}
			}
		});
	}

	/**
	 * Drops the personal gems after sign-out; the community counts stay.
	 */
	public void clear_personal() {
		personal_gems.clear();
		personal_gem_array.clear();
		// The ticked personal gems go too. The community ticks in gems_checked stay.
		personal_gems_checked.clear();
	}
}
