/*
 * Part of the stand-in for the app's back-end server: the map service (mapServiceUrl): the POI search of the map page.
 */
package stubserver;

class MapApi {

    static void register(StubServer server) {
    }
}
