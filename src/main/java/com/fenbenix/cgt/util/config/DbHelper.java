package com.fenbenix.cgt.util.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens cgtconfig.db: the "dictionary" table (case types, modules) and the "casemodel" table
 * (cases cached until they are submitted). Both are addressed by SQLite's implicit rowid.
 */
public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists dictionary (id text, name text, type text, code text, parentid integer)");
		db.execSQL("create table if not exists casemodel (id text, caseId text, caseTypeId text, caseTypeName text,"
				+ " caseLClassId text, caseLClassName text, caseSClassId text, caseSClassName text,"
				+ " caseModuleId text, caseModuleName text, caseAddress text, caseSituation text,"
				+ " caseLongitude text, caseLatitude text, casePartNum text, caseGrid text,"
				+ " dispatchRequire text, dealResult text, endTime text, startTime text,"
				+ " caseStatusId text, caseStatusName text, leaveTime text, jbpmid text,"
				+ " startTimeDate text, startTimeTime text, returnCheckMemo text,"
				+ " dept1 text, dept2 text, dept3 text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * Runs helper.exeSqlMethod on the open database and returns the helper, so the caller can read
	 * what it cached.
	 */
	public DbExecuteHelper exeSql(DbExecuteHelper helper) {
		helper.exeSqlMethod(getWritableDatabase());
		return helper;
	}
}
