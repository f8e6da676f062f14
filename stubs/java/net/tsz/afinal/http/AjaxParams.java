/* Stand-in for the afinal library's http.AjaxParams (not served by any registry): the form fields of a
 * FinalHttp request, kept as loopj's RequestParams that FinalHttp hands on. */
package net.tsz.afinal.http;

import com.loopj.android.http.RequestParams;

public class AjaxParams extends RequestParams {
}
