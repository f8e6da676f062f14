package com.fenbenix.cgt.util.config;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work to run on the database through DbHelper.exeSql; results are cached on the helper itself.
 */
public abstract class DbExecuteHelper {

	private String cacheString;
	private Object cacheObj;

	public abstract void exeSqlMethod(SQLiteDatabase db);

	public String getCacheString() {
		return cacheString;
	}

	public void setCacheString(String cacheString) {
		this.cacheString = cacheString;
	}

	public Object getCacheObj() {
		return cacheObj;
	}

	public void setCacheObj(Object cacheObj) {
		this.cacheObj = cacheObj;
	}
}
