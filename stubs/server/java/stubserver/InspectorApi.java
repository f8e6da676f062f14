/*
 * Part of the stand-in for the app's back-end server: the inspector part's Request paths (messages, tasks, new cases, their pictures and audio, server config).
 */
package stubserver;

class InspectorApi {

    static void register(StubServer server) {
    }
}
