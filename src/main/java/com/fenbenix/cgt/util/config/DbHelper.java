package com.fenbenix.cgt.util.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import com.fenbenix.cgt.util.ApplicationMain;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Opens cgtconfig.db: the "dictionary" table (case types, states, modules), filled from the data
 * sync's config files whenever the db is created or upgraded to a new version, and the "casemodel"
 * table (cases cached until they are submitted). Both are addressed by SQLite's implicit rowid.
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
		fillDictionary(db);
	}

	/**
	 * Refills "dictionary" from the config files the data sync wrote: each <item id name code> of a
	 * <dictionary type="..."> is a row of that type, parentid the rowid of the item around it (0 at
	 * the top). A file not yet written adds nothing.
	 */
	private void fillDictionary(SQLiteDatabase db) {
		db.delete("dictionary", null, null);
		for (String fileName : new String[] { "case_type_config.xml", "case_status_config.xml", "case_module_config.xml" }) {
			File file = new File(ApplicationMain.getInstance().getConfigPath(fileName));
			if (!file.exists()) {
				continue;
			}
			try {
				InputStream in = new FileInputStream(file);
				try {
					XmlPullParser parser = Xml.newPullParser();
					// the type file is written in the type config encoding setting, the others in UTF-8
					parser.setInput(in, fileName.equals("case_type_config.xml")
							? ApplicationMain.getInstance().getCgtConfig().getTypeConfigEncoding() : null);
					String type = null;
					Deque<Long> parents = new ArrayDeque<Long>();
					parents.push(0L);
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						if (event == XmlPullParser.START_TAG && parser.getName().equals("dictionary")) {
							type = parser.getAttributeValue(null, "type");
						} else if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
							ContentValues row = new ContentValues();
							row.put("id", parser.getAttributeValue(null, "id"));
							row.put("name", parser.getAttributeValue(null, "name"));
							row.put("type", type);
							row.put("code", parser.getAttributeValue(null, "code"));
							row.put("parentid", parents.peek());
							parents.push(db.insert("dictionary", null, row));
						} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
							parents.pop();
						}
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException(fileName, e);
			}
		}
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
