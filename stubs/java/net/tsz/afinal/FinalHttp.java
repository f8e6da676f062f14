/* Stand-in for the afinal library's FinalHttp (not served by any registry): compile-only for now, the
 * report issue hands its posts on to loopj's AsyncHttpClient. */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	public void configTimeout(int timeout) {
		throw new UnsupportedOperationException("FinalHttp");
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		throw new UnsupportedOperationException("FinalHttp");
	}
}
