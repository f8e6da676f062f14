/* Stand-in for the street-view SDK's StreetViewFirstLoadListener (the SDK is not served by any
 * registry): told once when the view is ready after init. */
package com.leador.truevision;

public interface StreetViewFirstLoadListener {
	void firstLoad();
}
