/*
 * Part of the stand-in for the app's back-end server: the news, banner and rules paths (newsList, photoList, newsDetail, getNewRules, policByID).
 * Seed: news.json and rules.json (each row's "content" is its HTML fragment), photos.json (the banner); imgUrl names a file under data/files.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NewsApi {

    static void register(StubServer server) {
        final Store store = server.getStore();

        // one page of news: {currentPage, totalCount, pageList[{id, title, createTime, imgUrl}]}
        server.route("newsList", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                return page(store, "news", call, "id", "title", "createTime", "imgUrl");
            }
        });

        server.route("photoList", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("photoList", items(store, store.table("photos"), "id", "title", "createTime", "imgUrl"));
                return reply;
            }
        });

        // the item's HTML fragment, empty when there is no such item
        server.route("newsDetail", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                return content(store, "news", call.get("id"));
            }
        });

        server.route("getNewRules", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                return page(store, "rules", call, "id", "title", "createTime");
            }
        });

        server.route("policByID", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                return content(store, "rules", call.get("id"));
            }
        });
    }

    /** Page currentPage (from 1) of pageSize rows of the table, with the table's row count. */
    private static Map<String, Object> page(Store store, String table, StubServer.Call call, String... keys) {
        List<Map<String, String>> rows = store.table(table);
        int currentPage = Math.max(1, call.getInt("currentPage", 1));
        int pageSize = Math.max(1, call.getInt("pageSize", 10));
        int from = Math.min(rows.size(), (currentPage - 1) * pageSize);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("currentPage", String.valueOf(currentPage));
        reply.put("totalCount", String.valueOf(rows.size()));
        reply.put("pageList", items(store, rows.subList(from, Math.min(rows.size(), from + pageSize)), keys));
        return reply;
    }

    /** The rows' listed fields; imgUrl becomes the URL its file is served at. */
    private static List<Map<String, String>> items(Store store, List<Map<String, String>> rows, String... keys) {
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            for (String key : keys) {
                item.put(key, key.equals("imgUrl") ? store.url(row.get(key)) : row.get(key));
            }
            items.add(item);
        }
        return items;
    }

    private static String content(Store store, String table, String id) {
        Map<String, String> row = store.find(table, "id", id);
        return row == null ? "" : row.get("content");
    }
}
