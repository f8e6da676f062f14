/* Stand-in for the afinal library's http.AjaxParams (not served by any registry): compile-only for
 * now, owned by the report issue. */
package net.tsz.afinal.http;

public class AjaxParams {

	public void put(String key, String value) {
		throw new UnsupportedOperationException("AjaxParams");
	}
}
