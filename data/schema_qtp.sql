-- quranwords.db (app.mydb): reference tables, user tables, and the fixed rows the code relies on.
-- build_db.py runs this file, then fills the Quran data from the npm package quran-json.
-- Column names must not repeat across tables the code joins without qualifying them
-- (spec schema.md section 2), so keep new columns out of these tables.

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata (locale) VALUES ('en_US');

-- One row per surah, _id = surah number. arabic_name is "\uXXXX" groups written out.
-- sajdah is the ayah of the surah's first sajdah or 0 (SurahAdapter adds 22:77 itself).
CREATE TABLE public_quran_surah_meta (
	_id INTEGER PRIMARY KEY,
	arabic_name TEXT NOT NULL,
	english_translit TEXT NOT NULL,
	english_name TEXT NOT NULL,
	location TEXT NOT NULL,
	ayat INTEGER NOT NULL,
	sajdah INTEGER NOT NULL DEFAULT 0,
	rukus INTEGER NOT NULL
);

-- One row per ayah, _id = global verse number; ayah holds the transliteration (HTML).
CREATE TABLE public_quran_eng_translit (
	_id INTEGER PRIMARY KEY,
	surah INTEGER NOT NULL,
	ayah_num INTEGER NOT NULL,
	ayah TEXT NOT NULL
);

-- Same rows as corpus.db public_quran_meta: word_position is the 1-based row, within the
-- surah's word table, of the ayah's first word; wordcount is the words in the ayah.
CREATE TABLE public_quran_meta (
	_id INTEGER PRIMARY KEY,
	wordcount INTEGER NOT NULL,
	word_position INTEGER NOT NULL,
	surah INTEGER NOT NULL,
	ayah INTEGER NOT NULL
);

CREATE TABLE public_quran_translation_languages (
	_id INTEGER PRIMARY KEY,
	language_name TEXT NOT NULL
);

-- The catalogue. Every table_name here exists as a translation table (template below).
-- download_status 1 = rows installed; translation_file_size = bytes of <table_name>.txt.
CREATE TABLE public_quran_translations (
	_id INTEGER PRIMARY KEY,
	translation_name TEXT NOT NULL,
	table_name TEXT NOT NULL UNIQUE,
	download_status INTEGER NOT NULL DEFAULT 0,
	translation_file_size INTEGER NOT NULL DEFAULT 0,
	language_id INTEGER NOT NULL
);

-- Translation table template: build_db.py runs it once per catalogue row, with the row's
-- table_name in place of @T. _id is the global verse number (1-6236).
CREATE TABLE @T (
	_id INTEGER PRIMARY KEY,
	sura INTEGER NOT NULL,
	aya INTEGER NOT NULL,
	text TEXT NOT NULL
);

CREATE TABLE public_qari_list (
	_id INTEGER PRIMARY KEY,
	qari_name TEXT NOT NULL,
	qari_directory TEXT NOT NULL,
	bit_rate INTEGER NOT NULL,
	surah_zip INTEGER NOT NULL DEFAULT 0,
	public_quran_qari_language_id INTEGER NOT NULL DEFAULT 1
);
-- 40 is the widget default ("Muhammad Jibreel - 64 kbps", RandomAyahWidgetConfiguration) and
-- MyApplication.default_qari_directory; 65-68 are the rows CopyDBService.upgrade_db adds.
INSERT INTO public_qari_list (_id, qari_name, qari_directory, bit_rate, surah_zip, public_quran_qari_language_id) VALUES
	(40, 'Muhammad Jibreel', 'Muhammad_Jibreel_64kbps', 64, 0, 1),
	(65, 'Ali Hajjaj Alsouasi', 'Ali_Hajjaj_AlSuesy_128kbps', 128, 1, 1),
	(66, 'Sahl Yassin', 'Sahl_Yassin_128kbps', 128, 1, 1),
	(67, 'Akram Al Alaqimy', 'Akram_AlAlaqimy_128kbps', 128, 1, 1),
	(68, 'Ali Jaber', 'Ali_Jaber_64kbps', 64, 1, 1);

-- Word types: corpus word_type_idN is an _id here, and MyApplication.word_types[i] is the
-- name of _id i+1, so the ids run from 1 without gaps. A type name must not be "root".
CREATE TABLE public_quran_word_type (
	_id INTEGER PRIMARY KEY,
	category TEXT NOT NULL,
	name TEXT NOT NULL
);
INSERT INTO public_quran_word_type (_id, category, name) VALUES
	(1, 'None', 'Word (not analysed)'),
	(2, 'Nominal', 'Noun'),
	(3, 'Nominal', 'Proper noun'),
	(4, 'Nominal', 'Adjective'),
	(5, 'Nominal', 'Pronoun'),
	(6, 'Nominal', 'Relative pronoun'),
	(7, 'Verbal', 'Verb'),
	(8, 'Particle', 'Preposition'),
	(9, 'Particle', 'Particle');

-- Help topics; filename is a page in assets/helpfiles/.
CREATE TABLE public_en_helpinfo (
	_id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	"desc" TEXT NOT NULL,
	filename TEXT NOT NULL,
	ordering INTEGER NOT NULL
);
INSERT INTO public_en_helpinfo (_id, name, "desc", filename, ordering) VALUES
	(1, 'Getting Started', 'The start screen and its tiles', 'getting_started.htm', 1),
	(2, 'Surahs', 'The surah list, juz buttons and introductions', 'surahs.htm', 2),
	(3, 'Reading a Surah', 'Arabic words, transliteration and translations', 'reading.htm', 3),
	(4, 'Words and Roots', 'Word details and searching by token or root', 'words.htm', 4),
	(5, 'Ayah by Ayah', 'Studying one ayah and one word at a time', 'ayah_by_ayah.htm', 5),
	(6, 'Tafsir', 'The commentary screen', 'tafsir.htm', 6),
	(7, 'Recitation', 'Qaris, playback and audio downloads', 'recitation.htm', 7),
	(8, 'Translations', 'Choosing and downloading translations', 'translations.htm', 8),
	(9, 'Bookmarks', 'Surah, ayah and word bookmark lists', 'bookmarks.htm', 9),
	(10, 'Duas', 'Duas in the Quran and related ayat', 'duas.htm', 10),
	(11, 'Search', 'Searching the translations', 'search.htm', 11),
	(12, 'Test Yourself', 'The word meaning quiz and its results', 'test.htm', 12),
	(13, 'Recordings', 'Recording your own recitation', 'recordings.htm', 13),
	(14, 'Gems', 'Marking and viewing gems', 'gems.htm', 14),
	(15, 'Preferences', 'Fonts, sizes, colours and defaults', 'preferences.htm', 15),
	(16, 'Widget', 'The random ayah home screen widget', 'widget.htm', 16),
	(17, 'About the Data', 'Where the text comes from and what is a placeholder', 'about_data.htm', 17);

-- Settings, one row (_id 1); every write is "WHERE _id=1". Defaults match MyApplication's.
-- The translation slot 1 columns are filled by build_db.py from the catalogue row of
-- public_en_shakir (MyApplication.DEFAULT_TRANSLATION_TABLE).
CREATE TABLE user_prefs (
	_id INTEGER PRIMARY KEY,
	username TEXT,
	token TEXT,
	remember_user INTEGER DEFAULT 0,
	arabic_text_size INTEGER,
	translit_text_size INTEGER,
	trans_text_size INTEGER,
	arabic_fg_color_r INTEGER,
	arabic_fg_color_g INTEGER,
	arabic_fg_color_b INTEGER,
	translit_fg_color_r INTEGER,
	translit_fg_color_g INTEGER,
	translit_fg_color_b INTEGER,
	trans_fg_color_r INTEGER,
	trans_fg_color_g INTEGER,
	trans_fg_color_b INTEGER,
	arabic_bg_color_r INTEGER,
	arabic_bg_color_g INTEGER,
	arabic_bg_color_b INTEGER,
	translit_bg_color_r INTEGER,
	translit_bg_color_g INTEGER,
	translit_bg_color_b INTEGER,
	trans_bg_color_r INTEGER,
	trans_bg_color_g INTEGER,
	trans_bg_color_b INTEGER,
	arabic_on INTEGER DEFAULT 1,
	trans_on INTEGER DEFAULT 1,
	translit_on INTEGER DEFAULT 1,
	default_qari_id INTEGER,
	default_qari_directory TEXT,
	default_qari_name TEXT,
	default_qari_rate TEXT,
	default_qari_zip_available INTEGER,
	default_qari_id2 INTEGER DEFAULT 0,
	default_qari_directory2 TEXT,
	default_qari_name2 TEXT,
	default_qari_rate2 TEXT,
	default_qari_zip_available2 INTEGER DEFAULT 0,
	default_qari_id3 INTEGER DEFAULT 0,
	default_qari_directory3 TEXT,
	default_qari_name3 TEXT,
	default_qari_rate3 TEXT,
	default_qari_zip_available3 INTEGER DEFAULT 0,
	default_translation_id INTEGER,
	default_translation_name TEXT,
	default_translation_table TEXT,
	default_translation_id2 INTEGER DEFAULT 0,
	default_translation_name2 TEXT,
	default_translation_table2 TEXT,
	default_translation_id3 INTEGER DEFAULT 0,
	default_translation_name3 TEXT,
	default_translation_table3 TEXT,
	default_font INTEGER DEFAULT 0
);
INSERT INTO user_prefs (_id, remember_user, arabic_text_size, translit_text_size, trans_text_size,
	arabic_fg_color_r, arabic_fg_color_g, arabic_fg_color_b,
	translit_fg_color_r, translit_fg_color_g, translit_fg_color_b,
	trans_fg_color_r, trans_fg_color_g, trans_fg_color_b,
	arabic_bg_color_r, arabic_bg_color_g, arabic_bg_color_b,
	translit_bg_color_r, translit_bg_color_g, translit_bg_color_b,
	trans_bg_color_r, trans_bg_color_g, trans_bg_color_b,
	arabic_on, trans_on, translit_on,
	default_qari_id, default_qari_directory, default_qari_name, default_qari_rate, default_qari_zip_available,
	default_font)
VALUES (1, 0, 30, 16, 16,
	0, 0, 0,
	0, 0, 128,
	0, 0, 0,
	255, 255, 255,
	255, 255, 255,
	255, 255, 255,
	1, 1, 1,
	40, 'Muhammad_Jibreel_64kbps', 'Muhammad Jibreel', '64', 0,
	0);

-- Surahs downloaded per qari. Splash copies the bundled 001001-001007.mp3 into the default
-- qari's folder and english/001001-001007.mp3 into the English folder on first start, so
-- Al-Fatihah is listed as present for both.
CREATE TABLE public_quran_qari_surah_list (
	_id INTEGER PRIMARY KEY,
	id_qari_list INTEGER NOT NULL,
	id_quran_surah_meta INTEGER NOT NULL
);
INSERT INTO public_quran_qari_surah_list (id_qari_list, id_quran_surah_meta) VALUES (40, 1);

CREATE TABLE public_quran_english_qari (
	_id INTEGER PRIMARY KEY,
	surah_downloaded INTEGER NOT NULL
);
INSERT INTO public_quran_english_qari (surah_downloaded) VALUES (1);

-- User data: ships empty. collection_type 1 = surah, 2 = ayah, 3 = word.
CREATE TABLE public_quran_bookmark_collections (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	collection_name TEXT,
	collection_type INTEGER NOT NULL,
	read_only INTEGER NOT NULL DEFAULT 0,
	date_created TEXT DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE public_quran_bookmarks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	public_quran_bookmark_collections_id INTEGER NOT NULL,
	public_quran_surah_meta_id INTEGER,
	public_qari_list_id INTEGER,
	public_quran_corpus_id INTEGER
);

CREATE TABLE public_quran_ayah_bookmarks (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	public_quran_bookmark_collections_id INTEGER NOT NULL,
	surah_number INTEGER NOT NULL,
	surah_english_name TEXT,
	ayah_number INTEGER NOT NULL,
	word_number INTEGER,
	word_count INTEGER,
	translit TEXT,
	qari_id INTEGER,
	qari_name TEXT,
	translator_id INTEGER,
	translation_name TEXT,
	trans_table TEXT,
	translation TEXT,
	translator_id2 INTEGER,
	translation_name2 TEXT,
	trans_table2 TEXT,
	translation2 TEXT,
	translator_id3 INTEGER,
	translation_name3 TEXT,
	trans_table3 TEXT,
	translation3 TEXT,
	status INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE public_quran_ayah_bookmarks_corpus (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	public_quran_ayah_bookmarks INTEGER NOT NULL,
	word INTEGER NOT NULL,
	token INTEGER NOT NULL,
	token_count INTEGER NOT NULL,
	arabic TEXT NOT NULL,
	english TEXT,
	english_translit TEXT,
	root TEXT,
	word_type_id INTEGER
);

-- recording_type 1 = ayah, 2 = word.
CREATE TABLE recordings (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	user_prefs_id INTEGER NOT NULL DEFAULT 1,
	corpus_id INTEGER,
	recording_type INTEGER NOT NULL,
	surah INTEGER NOT NULL,
	ayah INTEGER NOT NULL,
	word INTEGER,
	shared INTEGER NOT NULL DEFAULT 0,
	status INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE test_session (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	start_date_time TEXT,
	surah INTEGER,
	end_date_time TEXT,
	total_words_tested INTEGER,
	total_words_correct INTEGER
);

CREATE TABLE test_session_results (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	test_session_id INTEGER NOT NULL,
	surah INTEGER NOT NULL,
	ayah INTEGER NOT NULL,
	word INTEGER NOT NULL,
	is_correct INTEGER NOT NULL
);

-- default_view 1 = Arabic, 2 = translation, 3 = transliteration; refresh_interval in hours.
-- Both columns are here already because a version 9 file never runs upgrade_v8.
CREATE TABLE widget_config (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	widget_id INTEGER NOT NULL,
	pref_qari INTEGER,
	pref_translation INTEGER,
	pref_arabic_textsize INTEGER,
	default_view INTEGER DEFAULT 0,
	refresh_interval INTEGER DEFAULT 0
);
