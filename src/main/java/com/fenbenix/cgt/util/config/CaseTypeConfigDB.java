/*
 * Looks up the event-type hierarchy kept in the local dictionary table. Rows of type "事件类型" form
 * three levels, type, L class and S class, where a child's parentid holds its parent's rowid,
 * while callers pass the separate id or code column. Each method checks its arguments for null or
 * empty and then runs one query in a DbExecuteHelper callback. A name comes back through the
 * helper's cache string and a model through its cache object, while lists are filled in place. A
 * lazily made single instance is handed out under a lock.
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

public class CaseTypeConfigDB extends BaseXmlConfig {
	private static CaseTypeConfigDB caseTypeConfigDB=null;
	private static Object lock=new Object();
	
	public static CaseTypeConfigDB getInstance(){
		synchronized (lock) {
			if(caseTypeConfigDB==null){
				caseTypeConfigDB=new CaseTypeConfigDB();
			}
			return caseTypeConfigDB;
		}
	}
	
	public String  getTypeNameById(final String id){
		String result="";
		if(!StringUtils.isNullOrEmpty(id)){
			result= ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {
				
				@Override
				public void exeSqlMethod(SQLiteDatabase database) {
					Cursor c=database.rawQuery(MessageFormat.format("select name from {0} where id=? and type=?", "dictionary"), new String[]{id,"事件类型"});
					if(c.getCount()>0){
						c.moveToFirst();
						// Set only when a row matches, unlike getLClassNameById, which always sets
						// it.
						setCacheString(c.getString(0));
					}	
					c.close();
				}
			}).getCacheString();
		}
		return result;
	}
	
	public String getLClassNameById(final String typeId,final String lClassId) {
		String result = "";
		if(!StringUtils.isNullOrEmpty(typeId)&&!StringUtils.isNullOrEmpty(lClassId)){
		result=ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {
			
			@Override
			public void exeSqlMethod(SQLiteDatabase database) {
				String result="";
				// The inner select turns typeId into its row's rowid, so an L class with this id
				// under another type is not matched; e.g. typeId "01", lClassId "03" finds the row
				// with id "03" whose parentid equals the rowid of the type row with id "01".
				Cursor c=database.rawQuery(MessageFormat.format("select name from {0} where id=? and type=? and parentid in (select rowid from {0} where id=? and type=?)", "dictionary"),
						new String[]{lClassId,"事件类型",typeId,"事件类型"});
				if(c.getCount()>0){
					c.moveToFirst();
					result=c.getString(0);
				}
				c.close();
				// Always set, so no match yields an empty string.
				setCacheString(result);
			}
		}).getCacheString();
	       }
		return result;
	}
	
	public String getSClassNameById(final String typeId,final String lClassId,final String sClassId) {
		String result = "";
		if(!StringUtils.isNullOrEmpty(typeId)&&!StringUtils.isNullOrEmpty(lClassId)&&!StringUtils.isNullOrEmpty(sClassId)){
		result=ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {		
			@Override
			public void exeSqlMethod(SQLiteDatabase database) {				
				String result="";
				// Two nested selects walk up two levels: the S class row must hang under the L
				// class row with lClassId, which must hang under the type row with typeId; the
				// parameters follow the placeholders in that order.
				Cursor c=database.rawQuery(MessageFormat.format("select name from {0} where id=? and type=? and parentid in "
						+ "(select rowid from {0} where id=? and type=? and parentid in (select rowid from {0} where id=? and type=?))", "dictionary"),
						new String[]{sClassId,"事件类型",lClassId,"事件类型",typeId,"事件类型"});
				if(c.getCount()>0){
					c.moveToFirst();
					result=c.getString(0);
				}
				c.close();
				setCacheString(result);
			}
		}).getCacheString();
	       }
		return result;
	}
	
	public List<DictTypeModel> getTypeList(){
		final List<DictTypeModel> list=new ArrayList<DictTypeModel>();
		ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {
			
			@Override
			public void exeSqlMethod(SQLiteDatabase database) {				
				Cursor c=database.rawQuery(MessageFormat.format("select id,name,code from {0} where type=? and "
						+ "(parentid=0 or parentid is null) ", "dictionary"), new String[]{"事件类型"});
				// The count check only skips empty cursors; moveToNext from the initial position
				// visits every row.
				if(c.getCount()>0){
					while(c.moveToNext()){
						list.add(new DictTypeModel(c.getString(0), c.getString(1), c.getString(2)));
					}
				}
				c.close();
			}
		});
		return list;
	}
	
	public List<DictTypeModel> getLClassList(final String typeId){
		final List<DictTypeModel> list=new ArrayList<DictTypeModel>();
		if(!StringUtils.isNullOrEmpty(typeId)){
		ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {			
			@Override
			public void exeSqlMethod(SQLiteDatabase database) {				
				// Lists the children of the type row with this id; with an empty typeId no query
				// runs and the list stays empty.
				Cursor c=database.rawQuery(MessageFormat.format("select id,name,code from {0} where type=? and "
						+ "parentid in (select rowid from {0} where type=? and id=? )", "dictionary"),
						new String[]{"事件类型","事件类型",typeId});
				if(c.getCount()>0){
					while(c.moveToNext()){
						list.add(new DictTypeModel(c.getString(0), c.getString(1), c.getString(2)));
					}
				}
				c.close();
			}
		});
		}
		return list;
	}
	
	public List<DictTypeModel> getSClassList(final String typeId,final String lClassId){
		final List<DictTypeModel> list=new ArrayList<DictTypeModel>();
		if(!StringUtils.isNullOrEmpty(typeId)&&!StringUtils.isNullOrEmpty(lClassId)){
		ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {
			
			@Override
			public void exeSqlMethod(SQLiteDatabase database) {	
				Cursor c=database.rawQuery(MessageFormat.format("select id,name,code from {0} where type=? and parentid in (select rowid from {0} where id=? and type=? and parentid in (select rowid from {0} where id=? and type=?))", "dictionary")
						, new String[]{"事件类型",lClassId,"事件类型",typeId,"事件类型"});
				if(c.getCount()>0){
					while(c.moveToNext()){
						list.add(new DictTypeModel(c.getString(0), c.getString(1), c.getString(2)));
					}
				}
				c.close();
			}
		});
		}
		return list;
	}
	
	public DictTypeModel getLClassByCode(final String lClassCode){
		// Returns an empty model, not null, when the code is null or empty or matches no row.
		DictTypeModel dc=new DictTypeModel();
		if(!StringUtils.isNullOrEmpty(lClassCode)){
		dc=(DictTypeModel)ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {
			@Override
			public void exeSqlMethod(SQLiteDatabase database) {				
				// Set before querying, so a code that matches nothing leaves an empty model as the
				// result.
				setCacheObj(new DictTypeModel());
				// Matches L classes by code, not id, and only among children of the type row whose
				// name is the "部件" literal.
				Cursor c=database.rawQuery(MessageFormat.format("select id,name,code from {0} where code=? and type=? and parentid in (select rowid from {0} where name=? and type=?)", "dictionary"),
						new String[]{lClassCode,"事件类型","部件","事件类型"});
				if(c.getCount()>0){
					c.moveToFirst();
					setCacheObj(new DictTypeModel(c.getString(0), c.getString(1), c.getString(2)));
				}
				c.close();
			}
		}).getCacheObj();
		}
		return dc;
	}
	
	/**
	 * As with getLClassByCode, an empty model comes back when either code is null or empty or
	 * nothing matches.
	 */
	public DictTypeModel getSClassByCode(final String lClassCode,final String sClassCode){
		DictTypeModel dc=new DictTypeModel();
		if(!StringUtils.isNullOrEmpty(lClassCode)&&!StringUtils.isNullOrEmpty(sClassCode)){
		dc=(DictTypeModel)ApplicationMain.getInstance().getDbHelper().exeSql(new DbExecuteHelper() {		
			@Override
			public void exeSqlMethod(SQLiteDatabase database) {
				// This local model shadows the outer dc; it is what goes into the cache, and the
				// outer dc receives it through getCacheObj.
				DictTypeModel dc=new DictTypeModel();
				Cursor c=database.rawQuery(MessageFormat.format("select id,name,code from {0} where code=? and type=? and parentid in (select rowid from {0} where code=? and type=? and"
						+ " parentid in (select rowid from {0} where name=? and type=?) )", "dictionary"), 
						new String[]{sClassCode,"事件类型",lClassCode,"事件类型","部件","事件类型"});
				if(c.getCount()>0){
					c.moveToFirst();
					dc=new DictTypeModel(c.getString(0), c.getString(1), c.getString(2));
				}
				c.close();
				setCacheObj(dc);
			}
		}).getCacheObj();
		}
		return dc;
	}
	
	
}
