package com.fenbenix.cgt.util.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.StringUtils;

/**
 * Reads case state names from the local "dictionary" table, using rows of type "案件状态".
 */
public class CaseStatusConfigDB extends BaseXmlConfig {
	private static CaseStatusConfigDB caseStatusConfigDB = new CaseStatusConfigDB();

	public static CaseStatusConfigDB getInstance() {
		return caseStatusConfigDB;
	}

	/** "" for an empty id, null when no state has the id. */
	public String getStatusNameById(final String statusId) {
		String result = "";
		if (!StringUtils.isNullOrEmpty(statusId)) {
			result = ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {

				@Override
				public void exeSqlMethod(SQLiteDatabase database) {
					Cursor c = database.rawQuery("select name from dictionary where id=? and type=?",
							new String[] { statusId, "案件状态" });
					if (c.moveToFirst()) {
						setCacheString(c.getString(0));
					}
					c.close();
				}
			}).getCacheString();
		}
		return result;
	}
}
