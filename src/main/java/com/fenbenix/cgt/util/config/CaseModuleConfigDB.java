/*
 * Reads module entries, the dictionary table rows whose type is the "模块" literal, for name lookup
 * and listing. A lazily made single instance is handed out under a lock. Each query runs in a
 * DbExecuteHelper callback given to the app's database helper, and a found name comes back through
 * the helper's cache string.
 */
package com.fenbenix.cgt.util.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CaseModuleConfigDB extends BaseXmlConfig {
	private static CaseModuleConfigDB caseModuleConfigDB=null;
	private static Object lock=new Object();
	
	public static CaseModuleConfigDB getInstance(){
		synchronized (lock) {
			if(caseModuleConfigDB==null){
				caseModuleConfigDB=new CaseModuleConfigDB();
			}
			return caseModuleConfigDB;
		}
	}
	
	public String  getModuleNameById(final String id){
		String result="";
		if(!StringUtils.isNullOrEmpty(id)){
			result= ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {
				
				@Override
				public void exeSqlMethod(SQLiteDatabase database) {
					// MessageFormat splices in the table name, which SQL placeholders cannot bind;
					// id and type are bound as parameters.
					Cursor c=database.rawQuery(MessageFormat.format("select name from {0} where id=? and type=?", "dictionary"), new String[]{id,"模块"});
					if(c.getCount()>0){
						c.moveToFirst();
						// Set only on a match, so with no match the result is the helper's initial
						// cache string.
						setCacheString(c.getString(0));
					}	
					c.close();
				}
			}).getCacheString();
		}
		return result;
	}
	
	public List<DictTypeModel> getModuleList(){
		final List<DictTypeModel> list=new ArrayList<DictTypeModel>();
		ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {
			
			@Override
			public void exeSqlMethod(SQLiteDatabase database) {				
				Cursor c=database.rawQuery(MessageFormat.format("select id,name from {0} where type=?", "dictionary"), new String[]{"模块"});
				if(c.getCount()>0){
					while(c.moveToNext()){
						list.add(new DictTypeModel(c.getString(0), c.getString(1),null));
					}
				}
				c.close();
			}
		});
		return list;
	}
}
