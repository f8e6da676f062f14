/*
 * Part of the stand-in for the app's back-end server: the news, banner and rules paths (newsList, photoList, newsDetail, getNewRules, policByID).
 */
package stubserver;

class NewsApi {

    static void register(StubServer server) {
    }
}
