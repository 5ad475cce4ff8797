/*
 * Reads and writes Study rows in the STUDIES table through a single shared manager whose
 * constructor creates and opens the database. insertUpdateStudy first checks for a row with the
 * same study_id, then updates that row or inserts a new one. fetchStudy returns a study only when
 * exactly one row matches. getFirstStudyThatNeedsRefresh scans the whole table for the owner's
 * first study whose next-analysis date is no more than three whole days ahead, or is already past.
 */
package com.lorretec.skinvision.sqlmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lorretec.skinvision.data.Study;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLDataManager {
	/**
	 * Public, so code elsewhere can read or reset it; getInstance builds a new manager only while
	 * it is null.
	 */
	public static SQLDataManager instance = null;
	private Context context = null;

	private DataBaseHelper helper = null;

	// MANAGE STUDIES TABLE
	private static final String COLUMN_ID = "_id";
	/**
	 * study_id, not _id, is the key that every update, delete and lookup here matches on.
	 */
	private static final String STUDY_ID = "study_id";
	private static final String STUDY_TITLE = "study_title";
	private static final String STUDY_NEXT_ANALYSIS_AT = "study_nextanat";
	private static final String STUDY_OWNER = "study_owner";

	/**
	 * As in PersistenceManager, a failure creating or opening the database is thrown as an Error.
	 */
	protected SQLDataManager(Context context) {
		this.context = context;
		helper = new DataBaseHelper(this.context);
		try {
			helper.createDataBase();
		} catch (IOException e1) {
			throw new Error(e1);
		}

		try {
			helper.openDataBase();
		} catch (SQLException sqle) {
			throw new Error(sqle);
		}
	}

	public static SQLDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new SQLDataManager(context);

		}
		return instance;
	}

	/**
	 * Any exception from insertOrThrow is caught and dropped, so the caller gets no result either
	 * way.
	 */
	private void insertStudy(Study study) {
		ContentValues val = new ContentValues();
		val.put(STUDY_ID, study.getStudyId());
		val.put(STUDY_TITLE, study.getTitle());
		val.put(STUDY_NEXT_ANALYSIS_AT, study.getNext_analysis_at());
		val.put(STUDY_OWNER, study.getProfileId());

		try {
			helper.myDataBase.insertOrThrow("STUDIES", null, val);
		} catch (Exception e) {

		}

	}

	/**
	 * Matches rows by study_id and rewrites all four columns. When no row matches, nothing
	 * changes, and exceptions are dropped as in insertStudy.
	 */
	private void updateStudy(Study study) {
		ContentValues val = new ContentValues();
		val.put(STUDY_ID, study.getStudyId());
		val.put(STUDY_TITLE, study.getTitle());
		val.put(STUDY_NEXT_ANALYSIS_AT, study.getNext_analysis_at());
		val.put(STUDY_OWNER, study.getProfileId());

		try {
			helper.myDataBase.update("STUDIES", val, STUDY_ID + "=?",
					new String[] { String.valueOf(study.getStudyId()) });
		} catch (Exception e) {

		}

	}

	/**
	 * The query returns one row per matching study_id, so any count above zero counts as existing.
	 */
	private boolean studyExists(Study study) {
		boolean exists = false;
		String qryCondition = "select 1 from STUDIES where " + STUDY_ID + "="
				+ study.getStudyId();
		Cursor cur = helper.myDataBase.rawQuery(qryCondition, null);
		if (cur.getCount() > 0) {
			exists = true;
		}
		cur.close();
		return exists;
	}

	/**
	 * The existence check and the write are two separate statements.
	 */
	public void insertUpdateStudy(Study study) {
		if (studyExists(study))
			updateStudy(study);
		else
			insertStudy(study);
	}

	/**
	 * Returns the number of rows removed, which is 0 when no row has that study_id.
	 */
	public int deleteStudy(Study study) {
		return helper.myDataBase.delete("STUDIES", STUDY_ID + "=?",
				new String[] { String.valueOf(study.getStudyId()) });

	}

	/**
	 * Returns null when no row matches, and also when duplicates give two or more rows. A null
	 * studyId throws NullPointerException at toString.
	 */
	public Study fetchStudy(Integer studyId) {
		Study study = new Study();
		Cursor cur = helper.myDataBase.query("STUDIES", new String[] {
				COLUMN_ID, STUDY_ID, STUDY_TITLE, STUDY_NEXT_ANALYSIS_AT,
				STUDY_OWNER }, STUDY_ID + "=?",
				new String[] { studyId.toString() }, null, null, null);
		cur.moveToFirst();
		if (cur.getCount() == 1) {
			study.setStudyId(cur.getInt(cur.getColumnIndex(STUDY_ID)));
			study.setTitle(cur.getString(cur.getColumnIndex(STUDY_TITLE)));
			study.setNext_analysis_at(cur.getString(cur
					.getColumnIndex(STUDY_NEXT_ANALYSIS_AT)));
			study.setProfileId(cur.getInt(cur.getColumnIndex(STUDY_OWNER)));
		} else {
			study = null;
		}
		cur.close();
		return study;
	}

	/**
	 * There is no where clause; the owner is filtered in Java, and the loop stops at the first
	 * match, so the table's row order decides which study is returned.
	 */
	public Study getFirstStudyThatNeedsRefresh(int studyOwnerId) {
		Study study = null;
		Date date = null;
		Date jdCurDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Cursor cur = helper.myDataBase.query("STUDIES", new String[] {
				COLUMN_ID, STUDY_ID, STUDY_TITLE, STUDY_NEXT_ANALYSIS_AT,
				STUDY_OWNER }, null, null, null, null, null);
		if (cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				try {
					// Reset for each row so that an earlier row's date never carries over when
					// this row's value is null or fails to parse; such rows are skipped.
					date = null;
					if (cur.getString(cur
							.getColumnIndex(STUDY_NEXT_ANALYSIS_AT)) != null) {
						date = sdf.parse(cur.getString(cur
								.getColumnIndex(STUDY_NEXT_ANALYSIS_AT)));
					}
				} catch (ParseException e) {
				}
				if (date != null) {
					if (studyOwnerId == cur.getInt(cur
							.getColumnIndex(STUDY_OWNER))) {

						// Integer division truncates toward zero. A date 2 days 10 hours ahead
						// gives 2 and is chosen. One 3 days 23 hours ahead gives 3 and is chosen.
						// One 4 days 1 hour ahead gives 4 and is skipped. Past dates give 0 or
						// less and are chosen.
						long mSecDiff = date.getTime() - jdCurDate.getTime();
						// 86,400,000 fits in an int, so the product does not overflow before it is
						// widened.
						long msPerDay = 24 * 3600 * 1000;
						long numDays = mSecDiff / msPerDay;
						if (numDays <= 3) {
							study = new Study();
							study.setStudyId(cur.getInt(cur
									.getColumnIndex(STUDY_ID)));
							study.setTitle(cur.getString(cur
									.getColumnIndex(STUDY_TITLE)));
							study.setNext_analysis_at(cur.getString(cur
									.getColumnIndex(STUDY_NEXT_ANALYSIS_AT)));
							study.setProfileId(cur.getInt(cur
									.getColumnIndex(STUDY_OWNER)));
							break;
						}

					}
				}
				cur.moveToNext();
			}
		}

		cur.close();
		return study;
	}
}
