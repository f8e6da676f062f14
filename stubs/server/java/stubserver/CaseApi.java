/*
 * Part of the stand-in for the app's back-end server: the problem report paths (caseSubmit, caseSubmits).
 */
package stubserver;

class CaseApi {

    static void register(StubServer server) {
    }
}
