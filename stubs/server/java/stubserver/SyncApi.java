/*
 * Part of the stand-in for the app's back-end server: the data sync and contact paths (the three config XML files, contacts).
 */
package stubserver;

class SyncApi {

    static void register(StubServer server) {
    }
}
