/* Stand-in for the afinal library's FinalDb (not served by any registry): compile-only for now, the
 * favourites issue gives it its local database. */
package net.tsz.afinal;

import android.content.Context;

import java.util.List;

public class FinalDb {

	public static FinalDb create(Context context) {
		throw new UnsupportedOperationException("FinalDb");
	}

	public void save(Object entity) {
		throw new UnsupportedOperationException("FinalDb");
	}

	public <T> List<T> findAll(Class<T> clazz) {
		throw new UnsupportedOperationException("FinalDb");
	}

	public void deleteById(Class<?> clazz, Object id) {
		throw new UnsupportedOperationException("FinalDb");
	}
}
