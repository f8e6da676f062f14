/* Stand-in for the afinal library's FinalHttp (not served by any registry): posts a form with loopj's
 * AsyncHttpClient and hands the answer's text, or the failure, to the AjaxCallBack on the main thread. */
package net.tsz.afinal;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

public class FinalHttp {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public void configTimeout(int timeout) {
		client.setTimeout(timeout);
	}

	public <T> void post(String url, AjaxParams params, final AjaxCallBack<T> callBack) {
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(int statusCode, Header[] headers, String body) {
				callBack.onSuccess((T) body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
				callBack.onFailure(error, statusCode, body);
			}
		});
	}
}
