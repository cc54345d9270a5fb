#!/usr/bin/env python3
"""Builds the app's three SQLite databases and the files that go with them.

Run from the project root after
    npm install --prefix target/npm quran-json@3.1.2 quran-meta@6.0.17

Reads
    target/npm/node_modules/quran-json   Arabic text (Uthmani), transliteration, surah names and
                                         types, and the translations (CC-BY-4.0)
    target/npm/node_modules/quran-meta   juz, hizb quarter, ruku and sajdah positions (MIT)
    data/schema_qtp.sql, schema_corpus.sql, schema_kathir.sql, morphology.tsv
Writes
    src/main/assets/qtp.dat.001-009      quranwords.db, cut into the chunks CopyDBService joins
    src/main/assets/corpus.dat.001-008   corpus.db
    src/main/assets/kathir.dat.001-018   kathir.db
    src/main/assets/intros/{maududi,malik}/N.htm   plain surah pages (the introductions
                                         themselves are not available)
    target/data/translations/<table>.txt the files the replacement server serves for
                                         TranslationDownloadService: 6236 lines "text~aya~sura~_id"
    target/data/*.db                     the whole databases, for inspection
Does nothing when every output is newer than every input.

    python3 data/build_db.py --java      also rewrites QuranMetadata.java from the same data
"""

import html
import json
import math
import os
import re
import sqlite3
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DATA = os.path.join(ROOT, "data")
NPM = os.path.join(ROOT, "target", "npm", "node_modules")
QJ = os.path.join(NPM, "quran-json")
QM = os.path.join(NPM, "quran-meta")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
WORK = os.path.join(ROOT, "target", "data")
TRANSLATIONS = os.path.join(WORK, "translations")
STAMP = os.path.join(WORK, "build.stamp")
JAVA = os.path.join(ROOT, "src", "main", "java", "com", "vellevia", "qurandrive", "QuranMetadata.java")

# file name, asset chunk prefix, number of chunks (CopyDBService.copy_qtp/copy_corpus/copy_kathir)
DATABASES = [("quranwords.db", "qtp", 9), ("corpus.db", "corpus", 8), ("kathir.db", "kathir", 18)]
DB_VERSION = 9
KATHIR_PADDING = 17800000

# The English translation goes in the table AppPrefs reads by name and MyApplication uses as
# its default (MyApplication.DEFAULT_TRANSLATION_TABLE); its catalogue row names the real
# translator. The other translations are catalogued, their tables made empty, and downloaded.
ENGLISH_TABLE = "public_en_shakir"
INSTALLED = {"en"}

UNANALYSED_TYPE = "Word (not analysed)"
NO_GLOSS = "(no gloss)"
# Marks the app draws itself: the hizb quarter sign (QuranMetadata.hizb) and the sajdah sign
# (QuranMetadata.sajdahs). The text carries them too, so they are taken out of the words.
DRAWN_MARKS = {"\u06DE", "\u06E9"}
# Transliteration words that stand for the first part of the next Arabic word, merged with it
# when that makes the transliteration's word count match the Arabic.
TRANSLIT_PREFIXES = {"ya", "wa", "fa", "awa", "waya"}

# Duas: {surah, ayah}. Each is checked below against the English text, and each has
# assets/dua_sound/SSSAAA.mp3. 2:127 is Splash's "duas installed" marker.
PRIMARY_DUAS = [(2, 127), (2, 128), (2, 201), (2, 250), (2, 286), (3, 8), (3, 16), (3, 53),
	(3, 147), (3, 191), (3, 192), (3, 193), (3, 194), (7, 23), (7, 126), (14, 40), (14, 41),
	(17, 24), (20, 114), (25, 74), (59, 10)]
RELATED_DUAS = [(2, 186), (7, 55), (7, 56), (7, 180), (17, 110), (27, 62), (40, 60)]


def read_json(*parts):
	with open(os.path.join(QJ, "dist", *parts), encoding="utf-8") as f:
		return json.load(f)


def load_quran():
	"""Surahs and verses from quran-json: a list of dicts, one per surah."""
	arabic = read_json("quran.json")
	english = read_json("quran_en.json")
	translit = read_json("quran_transliteration.json")
	surahs = []
	gid = 0
	for a, e, t in zip(arabic, english, translit):
		verses = []
		for va, vt in zip(a["verses"], t["verses"]):
			gid += 1
			words = ["".join(c for c in w if c not in DRAWN_MARKS) for w in va["text"].split(" ")]
			assert all(words), (a["id"], va["id"])
			verses.append({"id": gid, "ayah": va["id"], "words": words, "text": va["text"],
				"translit": vt["transliteration"]})
		assert len(verses) == a["total_verses"]
		surahs.append({"id": a["id"], "name": a["name"], "translit": e["transliteration"],
			"english": e["translation"], "type": a["type"], "verses": verses})
	assert len(surahs) == 114 and gid == 6236
	return surahs


def load_catalogue():
	"""The package's translations, from its README: [(code, language, translator, table)]."""
	with open(os.path.join(QJ, "README.md"), encoding="utf-8") as f:
		readme = f.read()
	codes = dict((lang, code) for code, lang in re.findall(r"^- `(\w+)` (\w+):", readme, re.M))
	catalogue = []
	for lang, author, url in re.findall(
			r"^\* The (\w+) translation is authored by (.+?), and it's sourced from \[[^\]]*\]\(([^)]+)\)",
			readme, re.M):
		code = codes[lang]
		slug = url.rstrip("/").split("/")[-1]
		if slug.startswith(code + "."):
			slug = slug[len(code) + 1:]
		table = ENGLISH_TABLE if code == "en" else "public_%s_%s" % (code, re.sub(r"\W", "_", slug))
		catalogue.append((code, lang, author, table))
	assert len(catalogue) == 10 and all(os.path.exists(os.path.join(QJ, "dist", "quran_%s.json" % c))
		for c, _, _, _ in catalogue)
	return catalogue


def load_meta_lists():
	"""Number lists from quran-meta's Hafs data, indexed by global verse number."""
	with open(os.path.join(QM, "src", "lists", "HafsLists.ts"), encoding="utf-8") as f:
		ts = f.read()
	lists = {}
	for name in ("HizbQuarterList", "JuzList", "RukuList", "SajdaList"):
		body = re.search(r"export const %s\b[^=]*=\s*\[(.*?)\]" % name, ts, re.S).group(1)
		lists[name] = [int(n) for n in re.findall(r"\d+", body)]
	return lists


def surah_facts(surahs):
	"""Per surah: juz starts, hizb quarter starts, first sajdah and ruku count."""
	lists = load_meta_lists()
	where = {}
	for s in surahs:
		for v in s["verses"]:
			where[v["id"]] = (s["id"], v["ayah"])
	facts = dict((s["id"], {"juz": [], "hizb": [], "sajdah": 0, "rukus": 0}) for s in surahs)
	juz = lists["JuzList"][1:-1]
	assert len(juz) == 30
	for n, gid in enumerate(juz, 1):
		s, a = where[gid]
		facts[s]["juz"].append((a, n))
	quarters = lists["HizbQuarterList"][1:-1]
	assert len(quarters) == 240
	# The first quarter begins the Quran at 1:1 and carries no sign.
	for gid in quarters[1:]:
		s, a = where[gid]
		facts[s]["hizb"].append(a)
	sajdahs = lists["SajdaList"]
	assert len(sajdahs) == 15
	for gid in sajdahs:
		s, a = where[gid]
		if facts[s]["sajdah"] == 0:
			facts[s]["sajdah"] = a
	rukus = lists["RukuList"][1:-1]
	assert len(rukus) == 556
	for gid in rukus:
		facts[where[gid][0]]["rukus"] += 1
	# The text carries the hizb sign at most quarter starts (not at a surah's first ayah). Where
	# it puts one next to the ayah the list names (15:49 against 15:50), the text wins.
	for s in surahs:
		hizb = facts[s["id"]]["hizb"]
		for v in s["verses"]:
			if "\u06DE" in v["text"] and v["ayah"] not in hizb:
				moved = [a for a in (v["ayah"] - 1, v["ayah"] + 1) if a in hizb]
				assert len(moved) == 1, (s["id"], v["ayah"])
				hizb[hizb.index(moved[0])] = v["ayah"]
			if "\u06E9" in v["text"]:
				assert v["ayah"] == facts[s["id"]]["sajdah"] or (s["id"], v["ayah"]) == (22, 77)
	return facts


def load_morphology():
	morph = {}
	with open(os.path.join(DATA, "morphology.tsv"), encoding="utf-8") as f:
		for line in f:
			if line.startswith("#") or not line.strip():
				continue
			s, a, w, wtype, root, gloss = line.rstrip("\n").split("\t")
			morph[(int(s), int(a), int(w))] = (wtype, root, gloss)
	return morph


def word_translits(verse):
	"""The ayah's transliteration split per word, or None where it does not line up."""
	tokens = verse["translit"].split()
	count = len(verse["words"])
	if len(tokens) != count:
		merged = []
		i = 0
		while i < len(tokens):
			if tokens[i].lower() in TRANSLIT_PREFIXES and i + 1 < len(tokens):
				merged.append(tokens[i] + " " + tokens[i + 1])
				i += 2
			else:
				merged.append(tokens[i])
				i += 1
		tokens = merged
	return tokens if len(tokens) == count else None


def to_hex(text):
	"""4 upper-case hex digits per UTF-16 unit (AyahAdapter.getUnicodeString)."""
	data = text.encode("utf-16-be")
	return "".join("%04X" % int.from_bytes(data[i:i + 2], "big") for i in range(0, len(data), 2))


def to_escapes(text):
	"""\\uXXXX per character (SurahAdapter.getUnicodeString)."""
	return "".join("\\u%04x" % ord(c) for c in text)


def run_script(db, name, **templates):
	"""Runs a schema file; a statement naming @N or @T runs once per value given for it."""
	with open(os.path.join(DATA, name), encoding="utf-8") as f:
		script = "\n".join(l for l in f.read().split("\n") if not l.lstrip().startswith("--"))
	for statement in script.split(";"):
		if not statement.strip():
			continue
		for key, values in templates.items():
			if "@" + key in statement:
				for value in values:
					db.execute(statement.replace("@" + key, value))
				break
		else:
			db.execute(statement)


def translation_lines(code, surahs):
	rows = []
	for s, ts in zip(surahs, read_json("quran_%s.json" % code)):
		for v, tv in zip(s["verses"], ts["verses"]):
			text = tv["translation"]
			assert "~" not in text and "\n" not in text and "\r" not in text
			rows.append((v["id"], s["id"], v["ayah"], text))
	assert len(rows) == 6236
	return rows


def build_qtp(path, surahs, facts, catalogue):
	db = sqlite3.connect(path)
	run_script(db, "schema_qtp.sql", T=[c[3] for c in catalogue])
	for s in surahs:
		f = facts[s["id"]]
		db.execute("INSERT INTO public_quran_surah_meta (_id, arabic_name, english_translit, english_name, location, ayat, sajdah, rukus) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
			(s["id"], to_escapes(s["name"]), s["translit"], s["english"], s["type"].capitalize(),
			len(s["verses"]), f["sajdah"], f["rukus"]))
	for s in surahs:
		for v in s["verses"]:
			db.execute("INSERT INTO public_quran_eng_translit (_id, surah, ayah_num, ayah) VALUES (?, ?, ?, ?)",
				(v["id"], s["id"], v["ayah"], html.escape(v["translit"], quote=False)))
	copy_meta(db, surahs)
	languages = sorted(set(c[1] for c in catalogue))
	for n, lang in enumerate(languages, 1):
		db.execute("INSERT INTO public_quran_translation_languages (_id, language_name) VALUES (?, ?)", (n, lang))
	os.makedirs(TRANSLATIONS, exist_ok=True)
	for n, (code, lang, author, table) in enumerate(catalogue, 1):
		rows = translation_lines(code, surahs)
		text = "".join("%s~%d~%d~%d\n" % (t, a, s, i) for i, s, a, t in rows).encode("utf-8")
		with open(os.path.join(TRANSLATIONS, table + ".txt"), "wb") as out:
			out.write(text)
		installed = code in INSTALLED
		db.execute("INSERT INTO public_quran_translations (_id, translation_name, table_name, download_status, translation_file_size, language_id) VALUES (?, ?, ?, ?, ?, ?)",
			(n, author, table, 1 if installed else 0, len(text), languages.index(lang) + 1))
		if installed:
			# table names come from the catalogue above, never from outside input
			db.executemany("INSERT INTO %s (_id, sura, aya, text) VALUES (?, ?, ?, ?)" % table, rows)
	english = db.execute("SELECT _id, translation_name FROM public_quran_translations WHERE table_name=?",
		(ENGLISH_TABLE,)).fetchone()
	db.execute("UPDATE user_prefs SET default_translation_id=?, default_translation_name=?, default_translation_table=? WHERE _id=1",
		(english[0], english[1], ENGLISH_TABLE))
	finish(db)


def copy_meta(db, surahs):
	for s in surahs:
		position = 1
		for v in s["verses"]:
			db.execute("INSERT INTO public_quran_meta (_id, wordcount, word_position, surah, ayah) VALUES (?, ?, ?, ?, ?)",
				(v["id"], len(v["words"]), position, s["id"], v["ayah"]))
			position += len(v["words"])


def build_corpus(path, surahs, types):
	morph = load_morphology()
	db = sqlite3.connect(path)
	run_script(db, "schema_corpus.sql", N=[str(s["id"]) for s in surahs])
	copy_meta(db, surahs)
	word_id = 0
	used = {}
	for s in surahs:
		rows = []
		for v in s["verses"]:
			translits = word_translits(v)
			for w, word in enumerate(v["words"], 1):
				word_id += 1
				wtype, root, gloss = morph.pop((s["id"], v["ayah"], w), (UNANALYSED_TYPE, "", NO_GLOSS))
				used.setdefault(types[wtype], set()).add(s["id"])
				rows.append((word_id, s["id"], v["ayah"], w, 1, to_hex(word), types[wtype], gloss,
					translits[w - 1] if translits else "", root))
		db.executemany('INSERT INTO "%d" (_id, surah, ayah, word, word_count, arabic1, word_type_id1, english, english_translit, root) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)' % s["id"], rows)
	assert not morph, "morphology.tsv names words that do not exist: %s" % sorted(morph)
	# TestAyahActivity draws quiz answers from every word table but "113": each type used
	# there must occur in another table too.
	for type_id, where in used.items():
		assert where - {113}, type_id
	finish(db)
	return word_id


def build_kathir(path, surahs):
	db = sqlite3.connect(path)
	run_script(db, "schema_kathir.sql")
	for s in surahs:
		for v in s["verses"]:
			# one segment per ayah, each with a placeholder in place of the commentary
			db.execute("INSERT INTO public_quran_tafsir_kathir_segment (_id, surah_num, ayah_begin, ayah_end) VALUES (?, ?, ?, ?)",
				(v["id"], s["id"], v["ayah"], v["ayah"]))
			db.execute("INSERT INTO public_quran_tafsir_kathir (_id, surah_num, ayah_num, tafsir_text) VALUES (?, ?, ?, ?)",
				(v["id"], s["id"], v["ayah"],
				"<p><i>Placeholder:</i> the Tafsir Ibn Kathir commentary on %d:%d is not included in this build.</p>" % (s["id"], v["ayah"])))
	db.execute("INSERT INTO size_padding (_id, filler) VALUES (1, zeroblob(?))", (KATHIR_PADDING,))
	finish(db)


def finish(db):
	db.commit()
	db.execute("PRAGMA user_version=%d" % DB_VERSION)
	db.execute("VACUUM")
	db.close()


def cut(path, prefix, count):
	with open(path, "rb") as f:
		data = f.read()
	size = math.ceil(len(data) / count)
	for n in range(count):
		with open(os.path.join(ASSETS, "%s.dat.%03d" % (prefix, n + 1)), "wb") as out:
			out.write(data[n * size:(n + 1) * size])


def write_intros(surahs, facts):
	authors = {"maududi": "Abul A'la Maududi", "malik": "Muhammad Farooq-i-Azam Malik"}
	for folder, author in authors.items():
		os.makedirs(os.path.join(ASSETS, "intros", folder), exist_ok=True)
		for s in surahs:
			f = facts[s["id"]]
			juz = ", ".join("juz %d begins at ayah %d" % (n, a) for a, n in f["juz"]) or "no juz begins in this surah"
			sajdah = "ayah %d" % f["sajdah"] if f["sajdah"] else "none"
			if s["id"] == 22:
				sajdah += " and ayah 77"
			page = ("<html><head><meta charset=\"utf-8\"></head><body>\n"
				"<h2>Surah %d: %s</h2>\n<p dir=\"rtl\" style=\"font-size:150%%\">%s</p>\n"
				"<p>Meaning of the name: %s<br>Revealed: %s<br>Ayat: %d<br>Words: %d<br>Rukus: %d<br>"
				"Juz: %s<br>Sajdah: %s</p>\n"
				"<p><i>The introduction to this surah by %s is not included in this build. "
				"This page shows only the surah's details from the app's own data.</i></p>\n"
				"</body></html>\n") % (
				s["id"], html.escape(s["translit"]), s["name"], html.escape(s["english"]),
				s["type"].capitalize(), len(s["verses"]), sum(len(v["words"]) for v in s["verses"]),
				f["rukus"], juz, sajdah, html.escape(author, quote=False))
			with open(os.path.join(ASSETS, "intros", folder, "%d.htm" % s["id"]), "w", encoding="utf-8") as out:
				out.write(page)


def java_ints(values):
	return "{" + ", ".join(str(v) for v in values) + "}"


def java_string(text):
	# quote and backslash get a backslash before them: javac reads a \u0022 escape as a real quote
	escaped = text.replace("\\", "\\\\").replace('"', '\\"')
	return '"' + "".join(c if 32 <= ord(c) < 127 else "\\u%04x" % ord(c) for c in escaped) + '"'


def write_java(surahs, facts):
	texts = dict(((s, a), t) for i, s, a, t in translation_lines("en", surahs))
	for d in PRIMARY_DUAS:
		assert "Our Lord" in texts[d] or "My Lord" in texts[d], d
	for d in RELATED_DUAS:
		assert re.search(r"call|invoke|invocation", texts[d], re.I), d

	def rows(items, indent="\t\t"):
		return ",\n".join(indent + i for i in items)

	lines = [
		"package com.vellevia.qurandrive;",
		"",
		"/**",
		" * Fixed facts about the 114 surahs; every array is indexed by surah number - 1. Written by",
		" * data/build_db.py --java from the npm packages quran-json 3.1.2 (names, ayah and word counts,",
		" * the same values as public_quran_surah_meta and the corpus.db word tables) and quran-meta",
		" * 6.0.17 (juz, hizb quarter and sajdah positions).",
		" */",
		"public class QuranMetadata {",
		"",
		"\t/**",
		"\t * Ayahs in each surah (6236 in all).",
		"\t */",
		"\tpublic static final int[] SURAH_AYAH_COUNT = " + java_ints(len(s["verses"]) for s in surahs) + ";",
		"",
		"\t/**",
		"\t * Words in each surah, the rows of its corpus.db word table.",
		"\t */",
		"\tpublic static final int[] SURAH_WORD_COUNT = " + java_ints(sum(len(v["words"]) for v in s["verses"]) for s in surahs) + ";",
		"",
		"\t/**",
		"\t * {transliterated name, English meaning}, as in public_quran_surah_meta.",
		"\t */",
		"\tpublic static final String[][] surah_desc = {",
		rows("{%s, %s}" % (java_string(s["translit"]), java_string(s["english"])) for s in surahs),
		"\t};",
		"",
		"\t/**",
		"\t * {ayah, juz} for each juz that begins in the surah, or {{0, 0}} when none does.",
		"\t */",
		"\tpublic static final int[][][] surah_juz = {",
		rows("{" + ", ".join(java_ints(p) for p in (facts[s["id"]]["juz"] or [(0, 0)])) + "}" for s in surahs),
		"\t};",
		"",
		"\t/**",
		"\t * Ayahs at which a hizb quarter begins, in ascending order (the first quarter, at 1:1, has",
		"\t * no sign).",
		"\t */",
		"\tpublic static final int[][] hizb = {",
		rows(java_ints(facts[s["id"]]["hizb"]) for s in surahs),
		"\t};",
		"",
		"\t/**",
		"\t * The ayah of the surah's sajdah, or 0. Surah 22 has a second one, at 77, which AyahAdapter",
		"\t * adds itself.",
		"\t */",
		"\tpublic static final int[] sajdahs = " + java_ints(facts[s["id"]]["sajdah"] for s in surahs) + ";",
		"",
		"\t/**",
		"\t * {surah, ayah} of the duas of the Quran (\"Our Lord\", \"My Lord\"). Each has",
		"\t * assets/dua_sound/SSSAAA.mp3; Splash takes 002127.mp3 as the sign that they are copied.",
		"\t */",
		"\tpublic static final int[][] primary_duas = {",
		rows(java_ints(d) for d in PRIMARY_DUAS),
		"\t};",
		"",
		"\t/**",
		"\t * {surah, ayah} of ayat about calling on Allah; each has assets/dua_sound/SSSAAA.mp3.",
		"\t */",
		"\tpublic static final int[][] related_duas = {",
		rows(java_ints(d) for d in RELATED_DUAS),
		"\t};",
		"}",
		"",
	]
	with open(JAVA, "w", encoding="utf-8") as out:
		out.write("\n".join(lines))


def outputs_current():
	if not os.path.exists(STAMP):
		return False
	outputs = [os.path.join(ASSETS, "%s.dat.%03d" % (p, n)) for _, p, c in DATABASES for n in range(1, c + 1)]
	outputs += [os.path.join(ASSETS, "intros", d, "114.htm") for d in ("maududi", "malik")]
	if not all(os.path.exists(o) for o in outputs):
		return False
	inputs = [os.path.abspath(__file__), os.path.join(QJ, "package.json"), os.path.join(QM, "package.json")]
	inputs += [os.path.join(DATA, n) for n in ("schema_qtp.sql", "schema_corpus.sql", "schema_kathir.sql", "morphology.tsv")]
	newest = max(os.path.getmtime(i) for i in inputs)
	return min(os.path.getmtime(o) for o in outputs + [STAMP]) > newest


def main():
	java = "--java" in sys.argv[1:]
	if not java and outputs_current():
		print("build_db: databases are up to date")
		return
	surahs = load_quran()
	facts = surah_facts(surahs)
	if java:
		write_java(surahs, facts)
		print("build_db: wrote " + os.path.relpath(JAVA, ROOT))
	catalogue = load_catalogue()
	os.makedirs(WORK, exist_ok=True)
	os.makedirs(ASSETS, exist_ok=True)
	paths = {}
	for name, prefix, count in DATABASES:
		paths[name] = os.path.join(WORK, name)
		if os.path.exists(paths[name]):
			os.remove(paths[name])
	build_qtp(paths["quranwords.db"], surahs, facts, catalogue)
	db = sqlite3.connect(paths["quranwords.db"])
	types = dict((name, i) for i, name in db.execute("SELECT _id, name FROM public_quran_word_type"))
	db.close()
	words = build_corpus(paths["corpus.db"], surahs, types)
	build_kathir(paths["kathir.db"], surahs)
	for name, prefix, count in DATABASES:
		cut(paths[name], prefix, count)
	write_intros(surahs, facts)
	with open(STAMP, "w") as f:
		f.write("built\n")
	print("build_db: %d ayahs, %d words; %s" % (sum(len(s["verses"]) for s in surahs), words,
		", ".join("%s %d bytes" % (n, os.path.getsize(paths[n])) for n, _, _ in DATABASES)))


if __name__ == "__main__":
	main()
