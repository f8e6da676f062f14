/* Stand-in for the afinal library's http.AjaxCallBack (not served by any registry): the callback a
 * FinalHttp request reports to. Subclasses super-call both methods, which do nothing here. */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
