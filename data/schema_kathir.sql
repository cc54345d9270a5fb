-- kathir.db (app.kathirdb): the commentary screen's segments and text.

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata (locale) VALUES ('en_US');

-- Every ayah lies in exactly one segment; the commentary screen shows a whole segment.
CREATE TABLE public_quran_tafsir_kathir_segment (
	_id INTEGER PRIMARY KEY,
	surah_num INTEGER NOT NULL,
	ayah_begin INTEGER NOT NULL,
	ayah_end INTEGER NOT NULL
);

-- Exactly one row per ayah, in ayah order. tafsir_text is split on "breakme"; a part starting
-- with "~" is hex Arabic, any other part is HTML; '' is allowed.
CREATE TABLE public_quran_tafsir_kathir (
	_id INTEGER PRIMARY KEY,
	surah_num INTEGER NOT NULL,
	ayah_num INTEGER NOT NULL,
	tafsir_text TEXT NOT NULL DEFAULT ''
);

-- DataBaseHelper.checkdatabase counts kathir.db as installed only when the file is larger than
-- 17,733,000 bytes; build_db.py puts one zero-filled blob of 17,800,000 bytes here.
CREATE TABLE size_padding (
	_id INTEGER PRIMARY KEY,
	filler BLOB
);
