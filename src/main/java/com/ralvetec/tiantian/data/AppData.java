/*
 * Wraps one SQLiteOpenHelper and runs every query on the writable database it returns, so any
 * method may open the file on first use, and create it from the raw SQL script if needed.
 * Questions live in two tables with the same columns, read through readQuestion and written
 * through questionValues. Poems, sentences, teachers and HSK and BCT words are only read.
 * Bookmarks hold search records, words and user sentences, and the search records' audio files sit
 * in a child table keyed by bookmark_id. The class also turns numbered pinyin into tone marks
 * without touching the database.
 */
package com.ralvetec.tiantian.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.conts.ImageConsts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's local SQLite store. A new database gets its tables and rows from the raw resource
 * chineselearning, SQL statements each ending with ";" at the end of a line.
 * Tables: lt_questions, lt_questions_featured, lt_poems, lt_sentences, lt_hsk, lt_bct,
 * lt_bookmarks, lt_bookmarks_audio, lt_teachers.
 */
public class AppData {
	private static final String DB_NAME = "chineselearning.db";
	/**
	 * onUpgrade is empty, so raising this version would leave existing tables and rows exactly as
	 * they are.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * These constants are joined straight into SQL text, which is why only they should reach the
	 * table parameters below.
	 */
	private static final String TB_QUESTIONS = "lt_questions";
	private static final String TB_QUESTIONS_FEATURED = "lt_questions_featured";

	private DBHelper dbHelper;

	public AppData(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Opens the database, creating and filling it first when it does not exist yet.
	 */
	public void initDatabase() {
		dbHelper.getWritableDatabase();
	}

	/**
	 * Closes this store's connection; the next call opens it again.
	 */
	public void cancel() {
		dbHelper.close();
	}

	/**
	 * After the first call getWritableDatabase returns the already open connection, so calling it
	 * per query is cheap; after cancel it opens the file again.
	 */
	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	private static class DBHelper extends SQLiteOpenHelper {
		private Context context;

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls this only when the database file does not exist yet, so later
			// edits to the script do not reach existing installs.
			InputStream is = context.getResources().openRawResource(R.raw.chineselearning);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder sql = new StringBuilder();
				String line;
				// Lines collect until one ends in ";", and then the whole buffer runs as one
				// statement. "CREATE TABLE t (" followed by "id INTEGER);" runs once as a two-line
				// statement. Blank lines and "--" lines are dropped, and trailing text with no ";"
				// never runs.
				while ((line = reader.readLine()) != null) {
					String trimmed = line.trim();
					if (trimmed.length() == 0 || trimmed.startsWith("--")) {
						continue;
					}
					// The untrimmed line is kept, so spacing inside a multi-line literal survives.
					sql.append(line).append('\n');
					if (trimmed.endsWith(";")) {
						db.execSQL(sql.toString());
						sql.setLength(0);
					}
				}
				reader.close();
			} catch (IOException e) {
				// Throwing makes SQLiteOpenHelper abandon the creation transaction, so the next
				// open runs the script again instead of seeing a half-filled database.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Newest answer_time in the given question table, or "0" when it holds none.
	 */
	public String getQuestionMaxAnswerTime(String table) {
		// MAX over an empty table still returns one row holding NULL, which the caller receives as
		// "0".
		Cursor c = db().rawQuery("SELECT MAX(answer_time) FROM " + table, null);
		String time = null;
		if (c.moveToFirst()) {
			time = c.getString(0);
		}
		c.close();
		return time == null ? "0" : time;
	}

	/**
	 * Adds to questions every stored question whose gid it does not hold yet, newest answer first,
	 * and returns the same list.
	 */
	public List<Question> getAllQuestion(List<Question> questions) {
		return loadQuestions(TB_QUESTIONS, questions);
	}

	/**
	 * As getAllQuestion, for the featured table. These questions keep question_id 0: their local
	 * ids belong to lt_questions_featured, and updateQuestionFlag writes lt_questions.
	 */
	public List<Question> getAllQuestionFeatured(List<Question> questions) {
		return loadQuestions(TB_QUESTIONS_FEATURED, questions);
	}

	/**
	 * Stored questions (lt_questions) with flag STATUS_UPLOADED or STATUS_ANSWERING.
	 */
	public List<Question> getAnsweringQuestion() {
		List<Question> questions = new ArrayList<Question>();
		// Ordered by local id, which is insertion order.
		Cursor c = db().rawQuery("SELECT * FROM " + TB_QUESTIONS
				+ " WHERE question_process_flag = ? OR question_process_flag = ? ORDER BY id",
				new String[] { String.valueOf(Question.STATUS_UPLOADED), String.valueOf(Question.STATUS_ANSWERING) });
		while (c.moveToNext()) {
			questions.add(readQuestion(c, false));
		}
		c.close();
		return questions;
	}

	public boolean isQuestionExist(int question_gid) {
		return countByGid(TB_QUESTIONS, question_gid) > 0;
	}

	public boolean isQuestionFeaturedExist(int question_gid) {
		return countByGid(TB_QUESTIONS_FEATURED, question_gid) > 0;
	}

	/**
	 * Inserts a row for the question and sets its question_id to the new local id. A question that
	 * already has its local row (a draft) is written into that row.
	 */
	public void insertQuestion(Question question) {
		// A nonzero question_id means the row already exists, so its fields are overwritten in
		// place.
		if (question.getQuestion_id() != 0) {
			db().update(TB_QUESTIONS, questionValues(question), "id = ?",
					new String[] { String.valueOf(question.getQuestion_id()) });
			return;
		}
		// insert returns the new rowid, or -1 on failure, and that value becomes question_id.
		long id = db().insert(TB_QUESTIONS, null, questionValues(question));
		question.setQuestion_id(id);
	}

	public void insertQuestionFeatured(Question question) {
		// No id is read back: featured rows are found only by gid.
		db().insert(TB_QUESTIONS_FEATURED, null, questionValues(question));
	}

	/**
	 * Writes every field of the question to the row with its server gid.
	 */
	public void updateQuestion(Question question) {
		// Every row with this gid is rewritten, including question_process_flag and is_shared.
		db().update(TB_QUESTIONS, questionValues(question), "question_gid = ?",
				new String[] { String.valueOf(question.getQuestion_gid()) });
	}

	public void updateQuestionFeatured(Question question) {
		db().update(TB_QUESTIONS_FEATURED, questionValues(question), "question_gid = ?",
				new String[] { String.valueOf(question.getQuestion_gid()) });
	}

	/**
	 * Sets the flag of the lt_questions row with this local id; id 0 matches no row.
	 */
	public void updateQuestionFlag(long question_id, int process_flag) {
		ContentValues values = new ContentValues();
		// Only the flag column changes; the rest of the row stays as stored.
		values.put("question_process_flag", process_flag);
		db().update(TB_QUESTIONS, values, "id = ?", new String[] { String.valueOf(question_id) });
	}

	private long countByGid(String table, int question_gid) {
		return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM " + table + " WHERE question_gid = ?",
				new String[] { String.valueOf(question_gid) });
	}

	private List<Question> loadQuestions(String table, List<Question> questions) {
		// Seeding the set with the gids already in the list makes gids.add return false for them.
		// A list holding gid 7, with table rows for gids 7 and 9, gains only 9, appended after the
		// existing entries. A gid repeated inside the table is taken once, from its first row in
		// the order below.
		Set<Integer> gids = new HashSet<Integer>();
		for (Question q : questions) {
			gids.add(q.getQuestion_gid());
		}
		boolean featured = TB_QUESTIONS_FEATURED.equals(table);
		// Equal answer_time values fall to the higher local id, so among duplicates the newest row
		// wins.
		Cursor c = db().rawQuery("SELECT * FROM " + table + " ORDER BY answer_time DESC, id DESC", null);
		while (c.moveToNext()) {
			Question q = readQuestion(c, featured);
			if (gids.add(q.getQuestion_gid())) {
				questions.add(q);
			}
		}
		c.close();
		return questions;
	}

	/**
	 * Question.setQuestion_process_flag also writes lt_questions by question_id (through
	 * CSFactory.appData), so the flag is set while question_id is still 0 and matches no row.
	 */
	private Question readQuestion(Cursor c, boolean featured) {
		Question q = new Question(featured);
		q.setQuestion_process_flag(c.getInt(c.getColumnIndex("question_process_flag")));
		if (!featured) {
			// Featured rows skip the id, because their local ids belong to the other table.
			q.setQuestion_id(c.getLong(c.getColumnIndex("id")));
		}
		q.setQuestion_gid(c.getInt(c.getColumnIndex("question_gid")));
		q.setUid(c.getInt(c.getColumnIndex("uid")));
		q.type = c.getString(c.getColumnIndex("type"));
		q.resource_id = c.getString(c.getColumnIndex("resource_id"));
		q.user_name = c.getString(c.getColumnIndex("user_name"));
		q.setTeacherName(c.getString(c.getColumnIndex("teacher_name")));
		q.setCn(c.getString(c.getColumnIndex("cn")));
		q.setEn(c.getString(c.getColumnIndex("en")));
		q.setPinyin(c.getString(c.getColumnIndex("pinyin")));
		q.setPinyin_w_tonemark(c.getString(c.getColumnIndex("pinyin_w_tonemark")));
		q.setRecord_id(c.getInt(c.getColumnIndex("record_id")));
		q.setSource(c.getString(c.getColumnIndex("source")));
		q.setQuestion_text_filename(c.getString(c.getColumnIndex("question_text_filename")));
		q.setQuestion_picture1_file(c.getString(c.getColumnIndex("question_picture1_file")));
		q.setQuestion_picture1_description(c.getString(c.getColumnIndex("question_picture1_description")));
		q.setQuestion_picture2_file(c.getString(c.getColumnIndex("question_picture2_file")));
		q.setQuestion_picture2_description(c.getString(c.getColumnIndex("question_picture2_description")));
		q.setQuestion_audio_file(c.getString(c.getColumnIndex("question_audio_file")));
		q.setAnswer_audio_file(c.getString(c.getColumnIndex("answer_audio_file")));
		q.setAnswer_actions_file(c.getString(c.getColumnIndex("answer_actions_file")));
		q.setUser_sentence_file(c.getString(c.getColumnIndex("user_sentence_file")));
		q.setUser_audio_file(c.getString(c.getColumnIndex("user_audio_file")));
		q.setAsk_time(c.getString(c.getColumnIndex("ask_time")));
		q.setAnswer_time(c.getString(c.getColumnIndex("answer_time")));
		// A NULL is_shared leaves the Question's own default; otherwise any nonzero value reads as
		// true.
		int shared = c.getColumnIndex("is_shared");
		if (!c.isNull(shared)) {
			q.setIsShared(c.getInt(shared) != 0);
		}
		return q;
	}

	/**
	 * The local id is never written: it is the row key, set by insert and used only in WHERE
	 * clauses.
	 */
	private ContentValues questionValues(Question q) {
		ContentValues v = new ContentValues();
		v.put("question_gid", q.getQuestion_gid());
		v.put("uid", q.getUid());
		v.put("type", q.type);
		v.put("resource_id", q.resource_id);
		v.put("user_name", q.user_name);
		v.put("teacher_name", q.getTeacherName());
		v.put("cn", q.getCn());
		v.put("en", q.getEn());
		v.put("pinyin", q.getPinyin());
		v.put("pinyin_w_tonemark", q.getPinyin_w_tonemark());
		v.put("record_id", q.getRecord_id());
		v.put("source", q.getSource());
		v.put("question_text_filename", q.getQuestion_text_filename());
		v.put("question_picture1_file", q.getQuestion_picture1_file());
		v.put("question_picture1_description", q.getQuestion_picture1_description());
		v.put("question_picture2_file", q.getQuestion_picture2_file());
		v.put("question_picture2_description", q.getQuestion_picture2_description());
		v.put("question_audio_file", q.getQuestion_audio_file());
		v.put("answer_audio_file", q.getAnswer_audio_file());
		v.put("answer_actions_file", q.getAnswer_actions_file());
		v.put("user_sentence_file", q.getUser_sentence_file());
		v.put("user_audio_file", q.getUser_audio_file());
		v.put("ask_time", q.getAsk_time());
		v.put("answer_time", q.getAnswer_time());
		v.put("question_process_flag", q.getQuestion_process_flag());
		// is_shared has three states: null writes NULL, true writes 1 and false writes 0, matching
		// what readQuestion reads back.
		if (q.getIsShared() == null) {
			v.putNull("is_shared");
		} else {
			v.put("is_shared", q.getIsShared() ? 1 : 0);
		}
		return v;
	}

	public List<Poem> getAllPoem() {
		List<Poem> poems = new ArrayList<Poem>();
		// Ordered by id, so list index i is always the i-th poem by id, the index that other
		// screens pass as a position.
		Cursor c = db().rawQuery("SELECT id, title, author, content FROM lt_poems ORDER BY id", null);
		while (c.moveToNext()) {
			Poem poem = new Poem();
			poem.setId(c.getInt(0));
			poem.setTitle(c.getString(1));
			poem.setAuthor(c.getString(2));
			poem.setContent(c.getString(3));
			poems.add(poem);
		}
		c.close();
		return poems;
	}

	public List<Sentence> getAllSentence() {
		List<Sentence> sentences = new ArrayList<Sentence>();
		// Ordered by id like the poems, so positions stay stable between calls.
		Cursor c = db().rawQuery("SELECT id, content FROM lt_sentences ORDER BY id", null);
		while (c.moveToNext()) {
			Sentence sentence = new Sentence();
			sentence.setId(c.getInt(0));
			sentence.setContent(c.getString(1));
			sentences.add(sentence);
		}
		c.close();
		return sentences;
	}

	/**
	 * Teachers with the highest points first.
	 */
	public List<Teacher> getAllTeacherByPoints() {
		// points and price come back as text, so the CAST makes the order numeric: as text "10"
		// sorts before "9", as REAL 9 comes first.
		return getTeachers("CAST(points AS REAL) DESC");
	}

	/**
	 * Teachers with the lowest price first.
	 */
	public List<Teacher> getAllTeacherByPrice() {
		return getTeachers("CAST(price AS REAL) ASC");
	}

	private List<Teacher> getTeachers(String order) {
		List<Teacher> teachers = new ArrayList<Teacher>();
		// id as the last key keeps teachers with equal values in a fixed order.
		Cursor c = db().rawQuery("SELECT id, name, profile, photo, points, price FROM lt_teachers ORDER BY "
				+ order + ", id", null);
		while (c.moveToNext()) {
			Teacher t = new Teacher();
			t.setTeacher_id(c.getInt(0));
			t.setTeacher_name(c.getString(1));
			t.setTeacher_profile(c.getString(2));
			t.setTeacher_photo(c.getString(3));
			t.setTeacher_points(c.getString(4));
			t.setTeacher_price(c.getString(5));
			teachers.add(t);
		}
		c.close();
		return teachers;
	}

	/**
	 * Words of one HSK category (jia, yi, bing, ding) in id order.
	 */
	public ArrayList<HSKBean> getHSKByCategory(String category) {
		ArrayList<HSKBean> list = new ArrayList<HSKBean>();
		// Columns with no suffix describe the word, and the _s1 and _s2 columns describe its two
		// example sentences, each with its own audio id.
		Cursor c = db().rawQuery("SELECT * FROM lt_hsk WHERE category = ? ORDER BY id", new String[] { category });
		while (c.moveToNext()) {
			HSKBean bean = new HSKBean();
			bean.setCategory(c.getString(c.getColumnIndex("category")));
			bean.setCn(c.getString(c.getColumnIndex("cn")));
			bean.setEn(c.getString(c.getColumnIndex("en")));
			bean.setPinyin(c.getString(c.getColumnIndex("pinyin")));
			bean.setPinyin_m(c.getString(c.getColumnIndex("pinyin_m")));
			bean.setAudio_id(c.getInt(c.getColumnIndex("audio_id")));
			bean.setCn_s1(c.getString(c.getColumnIndex("cn_s1")));
			bean.setEn_s1(c.getString(c.getColumnIndex("en_s1")));
			bean.setPinyin_s1(c.getString(c.getColumnIndex("pinyin_s1")));
			bean.setPinyin_m_s1(c.getString(c.getColumnIndex("pinyin_m_s1")));
			bean.setAudio_id_s1(c.getInt(c.getColumnIndex("audio_id_s1")));
			bean.setCn_s2(c.getString(c.getColumnIndex("cn_s2")));
			bean.setEn_s2(c.getString(c.getColumnIndex("en_s2")));
			bean.setPinyin_s2(c.getString(c.getColumnIndex("pinyin_s2")));
			bean.setPinyin_m_s2(c.getString(c.getColumnIndex("pinyin_m_s2")));
			bean.setAudio_id_s2(c.getInt(c.getColumnIndex("audio_id_s2")));
			list.add(bean);
		}
		c.close();
		return list;
	}

	/**
	 * Words of one BCT category (BCT_I, BCT_II) in id order.
	 */
	public ArrayList<BCTBean> getBCTByCategory(String category) {
		ArrayList<BCTBean> list = new ArrayList<BCTBean>();
		// Unlike the HSK reader, this one does not copy category into the bean.
		Cursor c = db().rawQuery("SELECT * FROM lt_bct WHERE category = ? ORDER BY id", new String[] { category });
		while (c.moveToNext()) {
			BCTBean bean = new BCTBean();
			bean.setCn(c.getString(c.getColumnIndex("cn")));
			bean.setEn(c.getString(c.getColumnIndex("en")));
			bean.setPinyin(c.getString(c.getColumnIndex("pinyin")));
			bean.setPinyin_m(c.getString(c.getColumnIndex("pinyin_m")));
			bean.setAudio_id(c.getInt(c.getColumnIndex("audio_id")));
			bean.setCn_s1(c.getString(c.getColumnIndex("cn_s1")));
			bean.setEn_s1(c.getString(c.getColumnIndex("en_s1")));
			bean.setPinyin_s1(c.getString(c.getColumnIndex("pinyin_s1")));
			bean.setPinyin_m_s1(c.getString(c.getColumnIndex("pinyin_m_s1")));
			bean.setAudio_id_s1(c.getInt(c.getColumnIndex("audio_id_s1")));
			bean.setCn_s2(c.getString(c.getColumnIndex("cn_s2")));
			bean.setEn_s2(c.getString(c.getColumnIndex("en_s2")));
			bean.setPinyin_s2(c.getString(c.getColumnIndex("pinyin_s2")));
			bean.setPinyin_m_s2(c.getString(c.getColumnIndex("pinyin_m_s2")));
			bean.setAudio_id_s2(c.getInt(c.getColumnIndex("audio_id_s2")));
			list.add(bean);
		}
		c.close();
		return list;
	}

	/**
	 * How many words of block index (ImageConsts.range words each, in id order) of an HSK or BCT
	 * category the user has learned, that is, has a bookmark or a made sentence for.
	 */
	public int getLearningCount(String category, int index) {
		// The inner query joins the category's rows from both tables, orders them by id and keeps
		// ImageConsts.range rows starting at index times range. The outer count keeps those whose
		// cn appears in any bookmark row, whatever its flag. With a range of R, index 2 covers the
		// rows ranked 2R to 3R - 1.
		SQLiteStatement st = db().compileStatement("SELECT COUNT(*) FROM ("
				+ "SELECT id, cn FROM lt_hsk WHERE category = ? UNION ALL "
				+ "SELECT id, cn FROM lt_bct WHERE category = ? ORDER BY id LIMIT ? OFFSET ?) "
				+ "WHERE cn IN (SELECT cn FROM lt_bookmarks)");
		st.bindString(1, category);
		st.bindString(2, category);
		st.bindLong(3, ImageConsts.range);
		// The bindings follow the order of the placeholders: the category twice, then LIMIT, then
		// OFFSET. Casting to long before multiplying keeps a large index from overflowing int.
		st.bindLong(4, (long) index * ImageConsts.range);
		int count = (int) st.simpleQueryForLong();
		st.close();
		return count;
	}

	/**
	 * The HSK word whose text is cn, or null.
	 */
	public HSKRecord getHSKRecord(String cn) {
		return findHSKRecord("cn", cn, "");
	}

	/**
	 * Example sentence index (0 or 1) whose audio id is audio_id, as a record of its own; its
	 * sentence fields still name the word's two sentences. Null when no word has it.
	 */
	public HSKRecord getHSKSentenceRecord(String audio_id, int index) {
		// Any index other than 0 selects the second sentence.
		String suffix = index == 0 ? "_s1" : "_s2";
		return findHSKRecord("audio_id" + suffix, audio_id, suffix);
	}

	/**
	 * The first HSK row whose column holds value, read as a word (suffix "") or as one sentence.
	 */
	private HSKRecord findHSKRecord(String column, String value, String suffix) {
		// column is joined into the SQL, so only fixed column names are passed in. ORDER BY id
		// with moveToFirst picks the lowest id when several rows match.
		Cursor c = db().rawQuery("SELECT * FROM lt_hsk WHERE " + column + " = ? ORDER BY id",
				new String[] { value });
		HSKRecord record = null;
		if (c.moveToFirst()) {
			record = new HSKRecord();
			readWord(record, c, suffix);
			readSentences(record, c);
			// With a suffix these come from that sentence's own columns: index 1 reads
			// audio_file_s2 and audio_id_s2.
			record.setAudio_file(c.getString(c.getColumnIndex("audio_file" + suffix)));
			record.setAudio_id(c.getString(c.getColumnIndex("audio_id" + suffix)));
		}
		c.close();
		return record;
	}

	/**
	 * The BCT word whose text is cn, or null.
	 */
	public BCTRecord getBCTRecord(String cn) {
		return findBCTRecord("cn", cn, "");
	}

	/**
	 * As getHSKSentenceRecord, for BCT words.
	 */
	public BCTRecord getBCTSentenceRecord(String audio_id, int index) {
		String suffix = index == 0 ? "_s1" : "_s2";
		return findBCTRecord("audio_id" + suffix, audio_id, suffix);
	}

	/**
	 * As findHSKRecord, for BCT words.
	 */
	private BCTRecord findBCTRecord(String column, String value, String suffix) {
		Cursor c = db().rawQuery("SELECT * FROM lt_bct WHERE " + column + " = ? ORDER BY id",
				new String[] { value });
		BCTRecord record = null;
		if (c.moveToFirst()) {
			record = new BCTRecord();
			readWord(record, c, suffix);
			readSentences(record, c);
			record.setAudio_file(c.getString(c.getColumnIndex("audio_file" + suffix)));
			record.setAudio_id(c.getString(c.getColumnIndex("audio_id" + suffix)));
		}
		c.close();
		return record;
	}

	/**
	 * Fills the shared record fields from the word columns (suffix "") or from one sentence's
	 * columns (suffix "_s1" or "_s2"). A sentence takes its audio id as record id and the word's
	 * source plus "_s".
	 */
	private void readWord(SearchRecord record, Cursor c, String suffix) {
		// An empty suffix means the word itself, which keeps its table id and its source
		// unchanged.
		if (suffix.length() == 0) {
			record.setId(c.getInt(c.getColumnIndex("id")));
			record.setSource(c.getString(c.getColumnIndex("source")));
		} else {
			record.setId(c.getInt(c.getColumnIndex("audio_id" + suffix)));
			record.setSource(c.getString(c.getColumnIndex("source")) + "_s");
		}
		record.setChinese(c.getString(c.getColumnIndex("cn" + suffix)));
		record.setPinyin_w_number(c.getString(c.getColumnIndex("pinyin" + suffix)));
		record.setPinyin_w_tonemark(c.getString(c.getColumnIndex("pinyin_m" + suffix)));
		record.setEnglish(c.getString(c.getColumnIndex("en" + suffix)));
	}

	private void readSentences(HSKRecord record, Cursor c) {
		record.setCn_s1(c.getString(c.getColumnIndex("cn_s1")));
		record.setCn_s2(c.getString(c.getColumnIndex("cn_s2")));
		record.setAudio_id_s1(c.getString(c.getColumnIndex("audio_id_s1")));
		record.setAudio_id_s2(c.getString(c.getColumnIndex("audio_id_s2")));
	}

	/**
	 * Same body as the HSK overload, written twice because HSKRecord and BCTRecord are separate
	 * types.
	 */
	private void readSentences(BCTRecord record, Cursor c) {
		record.setCn_s1(c.getString(c.getColumnIndex("cn_s1")));
		record.setCn_s2(c.getString(c.getColumnIndex("cn_s2")));
		record.setAudio_id_s1(c.getString(c.getColumnIndex("audio_id_s1")));
		record.setAudio_id_s2(c.getString(c.getColumnIndex("audio_id_s2")));
	}

	/**
	 * Index tone - 1 picks the mark, so tones 1 to 4 must stay in this order.
	 */
	private static final String[] TONE_A = { "ā", "á", "ǎ", "à" };
	private static final String[] TONE_E = { "ē", "é", "ě", "è" };
	private static final String[] TONE_I = { "ī", "í", "ǐ", "ì" };
	private static final String[] TONE_O = { "ō", "ó", "ǒ", "ò" };
	private static final String[] TONE_U = { "ū", "ú", "ǔ", "ù" };
	private static final String[] TONE_V = { "ǖ", "ǘ", "ǚ", "ǜ" };

	/**
	 * Turns each numbered syllable into its tone-marked form, for example "hao3" into "hǎo" and
	 * "lv4" into "lǜ". Tone 5 or 0 drops the digit. A syllable without a final digit is kept.
	 */
	public String[] pinyin2pinyinmark(String[] pinyins) {
		// A null array gives null, and a null or one-character entry comes back unchanged.
		if (pinyins == null) {
			return null;
		}
		String[] result = new String[pinyins.length];
		for (int i = 0; i < pinyins.length; i++) {
			result[i] = toToneMark(pinyins[i]);
		}
		return result;
	}

	private String toToneMark(String syllable) {
		if (syllable == null || syllable.length() < 2) {
			return syllable;
		}
		char last = syllable.charAt(syllable.length() - 1);
		// Only 0 to 5 count as tone digits; any other final character, tones 6 to 9 included,
		// leaves the syllable as it is.
		if (last < '0' || last > '5') {
			return syllable;
		}
		int tone = last - '0';
		// Both "u:" and "v" become ü, so the vowel search and TONE_V see a single character.
		String base = syllable.substring(0, syllable.length() - 1).replace("u:", "ü").replace("v", "ü");
		if (tone == 0 || tone == 5) {
			return base;
		}
		// a and e always take the mark, o takes it in "ou", otherwise the last vowel does.
		int pos = base.indexOf('a');
		if (pos < 0) {
			pos = base.indexOf('e');
		}
		if (pos < 0) {
			pos = base.indexOf("ou");
		}
		if (pos < 0) {
			for (int j = base.length() - 1; j >= 0; j--) {
				if ("iouü".indexOf(base.charAt(j)) >= 0) {
					pos = j;
					break;
				}
			}
		}
		if (pos < 0) {
			// With no vowel at all the digit is still dropped, so "m2" becomes "m".
			return base;
		}
		String[] marks;
		switch (base.charAt(pos)) {
		case 'a':
			marks = TONE_A;
			break;
		case 'e':
			marks = TONE_E;
			break;
		case 'i':
			marks = TONE_I;
			break;
		case 'o':
			marks = TONE_O;
			break;
		case 'u':
			marks = TONE_U;
			break;
		// Only ü reaches the default: pos always points at a, e, the o of "ou", or one of "iouü".
		default:
			marks = TONE_V;
			break;
		}
		return base.substring(0, pos) + marks[tone - 1] + base.substring(pos + 1);
	}

	/**
	 * flag 0 is a search record, 1 a word, 2 a made sentence.
	 */
	public boolean isBookmarksExist(String cn, int flag) {
		return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM lt_bookmarks WHERE cn = ? AND flag = ?",
				new String[] { cn, String.valueOf(flag) }) > 0;
	}

	public void deleteBookmarks(String cn, int flag) {
		String[] args = new String[] { cn, String.valueOf(flag) };
		// Audio rows go first, because their subquery finds bookmark ids through rows still
		// present in lt_bookmarks.
		db().delete("lt_bookmarks_audio", "bookmark_id IN (SELECT id FROM lt_bookmarks WHERE cn = ? AND flag = ?)", args);
		// Every bookmark with this cn and flag is removed, not just one.
		db().delete("lt_bookmarks", "cn = ? AND flag = ?", args);
	}

	public void deleteBookmarks(BookmarksBean bean) {
		deleteBookmarks(bean.getCn(), bean.getFlag());
	}

	/**
	 * Bookmarks a search record (flag 0) under its trimmed Chinese text, with its audio file names
	 * so getSearchRecordFromBookmarks can rebuild it.
	 */
	public void saveBookmarks(SearchRecord record, String time) {
		ContentValues v = new ContentValues();
		v.put("flag", 0);
		// cn is stored trimmed, so a lookup by cn must also pass trimmed text to match.
		v.put("cn", record.getChinese().trim());
		v.put("en", record.getEnglish());
		v.put("pinyin", record.getPinyin_w_number());
		v.put("pinyin_w_tonemark", record.getPinyin_w_tonemark());
		v.put("record_id", record.getId());
		v.put("source", record.getSource());
		v.put("time", time);
		long id = db().insert("lt_bookmarks", null, v);
		// Each audio row points back at the new bookmark through bookmark_id; a null audio list
		// stores none.
		if (record.getAudios() != null) {
			for (Audio audio : record.getAudios()) {
				ContentValues a = new ContentValues();
				a.put("bookmark_id", id);
				a.put("audio_file", audio.getFile());
				db().insert("lt_bookmarks_audio", null, a);
			}
		}
	}

	/**
	 * All bookmarks in the order they were saved.
	 */
	public ArrayList<BookmarksBean> getAllBookmarks() {
		ArrayList<BookmarksBean> list = new ArrayList<BookmarksBean>();
		// In insertion order. Columns that a flag kind never writes come back null, such as en for
		// a flag 2 sentence.
		Cursor c = db().rawQuery("SELECT flag, cn, en, pinyin, user_sentence, time FROM lt_bookmarks ORDER BY id", null);
		while (c.moveToNext()) {
			BookmarksBean bean = new BookmarksBean();
			bean.setFlag(c.getInt(0));
			bean.setCn(c.getString(1));
			bean.setEn(c.getString(2));
			bean.setPinyin(c.getString(3));
			bean.setUser_sentence(c.getString(4));
			bean.setTime(c.getString(5));
			list.add(bean);
		}
		c.close();
		return list;
	}

	/**
	 * The search record bookmarked (flag 0) under cn, or null when there is none.
	 */
	public SearchRecord getSearchRecordFromBookmarks(String cn) {
		Cursor c = db().rawQuery("SELECT id, record_id, source, cn, pinyin, pinyin_w_tonemark, en FROM lt_bookmarks"
				+ " WHERE cn = ? AND flag = 0 ORDER BY id", new String[] { cn });
		SearchRecord record = null;
		long bookmarkId = 0;
		// When several bookmarks share cn, only the first by id is used.
		if (c.moveToFirst()) {
			bookmarkId = c.getLong(0);
			record = new SearchRecord();
			record.setId(c.getInt(1));
			record.setSource(c.getString(2));
			record.setChinese(c.getString(3));
			record.setPinyin_w_number(c.getString(4));
			record.setPinyin_w_tonemark(c.getString(5));
			record.setEnglish(c.getString(6));
		}
		c.close();
		if (record != null) {
			// The audio list is attached only when a record was found; it may then be empty, but
			// it is never null.
			List<Audio> audios = new ArrayList<Audio>();
			c = db().rawQuery("SELECT audio_file FROM lt_bookmarks_audio WHERE bookmark_id = ? ORDER BY id",
					new String[] { String.valueOf(bookmarkId) });
			while (c.moveToNext()) {
				Audio audio = new Audio();
				audio.setFile(c.getString(0));
				audios.add(audio);
			}
			c.close();
			record.setAudios(audios);
		}
		return record;
	}

	/**
	 * Stores the user's sentence for word as a flag 2 bookmark. Returns false when the insert
	 * fails.
	 */
	public boolean saveSentence(String word, String sentence, String pinyin, String time) {
		ContentValues v = new ContentValues();
		v.put("flag", 2);
		v.put("cn", word);
		v.put("user_sentence", sentence);
		v.put("pinyin", pinyin);
		v.put("time", time);
		return db().insert("lt_bookmarks", null, v) != -1;
	}

	public void updateSentence(String word, String sentence, String pinyin, String time) {
		ContentValues v = new ContentValues();
		v.put("user_sentence", sentence);
		v.put("pinyin", pinyin);
		v.put("time", time);
		// Rewrites every flag 2 row for word and leaves cn and flag unchanged; when no such row
		// exists nothing is stored.
		db().update("lt_bookmarks", v, "cn = ? AND flag = 2", new String[] { word });
	}
}
