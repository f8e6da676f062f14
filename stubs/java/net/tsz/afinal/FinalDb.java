/* Stand-in for the afinal library's FinalDb (not served by any registry): keeps plain objects in a
 * local SQLite database, one table per class and one text column per (String) field. An object's key is its
 * field "id", else its first declared field (Cgnew's newId). findAll answers in the order saved. */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {

	private final Context context;

	private FinalDb(Context context) {
		this.context = context;
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass())) {
				Object value = field.get(entity);
				values.put(field.getName(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		SQLiteDatabase db = open();
		try {
			db.insertOrThrow(table(db, entity.getClass()), null, values);
		} finally {
			db.close();
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		List<T> all = new ArrayList<T>();
		SQLiteDatabase db = open();
		Cursor cursor = db.query(table(db, clazz), null, null, null, null, null, "_rowid");
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : fields(clazz)) {
					String text = cursor.getString(cursor.getColumnIndex(field.getName()));
					if (text != null) {
						field.set(entity, text);
					}
				}
				all.add(entity);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
			db.close();
		}
		return all;
	}

	public void deleteById(Class<?> clazz, Object id) {
		SQLiteDatabase db = open();
		try {
			db.delete(table(db, clazz), key(clazz).getName() + " = ?", new String[] { String.valueOf(id) });
		} finally {
			db.close();
		}
	}

	private SQLiteDatabase open() {
		return context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	/** The class's table, created at first use. */
	private static String table(SQLiteDatabase db, Class<?> clazz) {
		String name = clazz.getName().replace('.', '_').replace('$', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (_rowid INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields(clazz)) {
			sql.append(", ").append(field.getName()).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	private static Field key(Class<?> clazz) {
		List<Field> fields = fields(clazz);
		for (Field field : fields) {
			if (field.getName().equals("id")) {
				return field;
			}
		}
		return fields.get(0);
	}

	/** The fields kept: every non-static, non-transient one of the class. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> kept = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
				field.setAccessible(true);
				kept.add(field);
			}
		}
		return kept;
	}
}
