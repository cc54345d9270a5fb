-- corpus.db (app.corpusdb): the words of the Quran, one table per surah, and the ayah index.

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata (locale) VALUES ('en_US');

-- One row per ayah, in (surah, ayah) order, _id = global verse number. word_position is the
-- 1-based row, within the surah's word table in (ayah, word) order, of the ayah's first word;
-- wordcount is the number of words in the ayah. CopyDBService.upgrade_v8 inserts without _id.
CREATE TABLE public_quran_meta (
	_id INTEGER PRIMARY KEY,
	wordcount INTEGER NOT NULL,
	word_position INTEGER NOT NULL,
	surah INTEGER NOT NULL,
	ayah INTEGER NOT NULL
);

-- Word table template: build_db.py runs it once for each surah 1-114, with the surah number in
-- place of @N (the code always quotes these names). One row per word in (ayah, word) order;
-- _id is a running word number over the whole Quran. word is 1-based within the ayah.
-- word_count is the number of tokens (segments) in the word, 1-5: arabicN holds token N as
-- 4 upper-case hex digits per UTF-16 unit, word_type_idN its public_quran_word_type _id.
-- root is Buckwalter letters ('' = none). pause_unicode is 4 hex digits or NULL, never ''.
CREATE TABLE "@N" (
	_id INTEGER PRIMARY KEY,
	surah INTEGER NOT NULL,
	ayah INTEGER NOT NULL,
	word INTEGER NOT NULL,
	word_count INTEGER NOT NULL,
	arabic1 TEXT,
	arabic2 TEXT,
	arabic3 TEXT,
	arabic4 TEXT,
	arabic5 TEXT,
	word_type_id1 INTEGER,
	word_type_id2 INTEGER,
	word_type_id3 INTEGER,
	word_type_id4 INTEGER,
	word_type_id5 INTEGER,
	english TEXT NOT NULL,
	english_translit TEXT NOT NULL,
	root TEXT NOT NULL DEFAULT '',
	pause_unicode TEXT
);
