/* Stand-in for the street-view SDK's generated resource class com.leador.R (the SDK is not served by
 * any registry): merged into this app, its id tv_title carries the app's own R.id.tv_title value. */
package com.leador;

public final class R {
	public static final class id {
		public static int tv_title = com.fenbenix.peoplecg.R.id.tv_title;
	}
}
