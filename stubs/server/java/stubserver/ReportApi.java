/*
 * Part of the stand-in for the app's back-end server: the report, ranking and Me paths (getPublicShowInfo, getSelfReportInfo, getCaseListByUser, getCaseCountByUser, headImgUpload, apkVersion).
 * Rankings and lists are computed from the reports table; the app version comes from apk_version.json,
 * whose SURL names a file under data/files.
 */
package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

class ReportApi {

    /** getSelfReportInfo's type 0..4 -> report state ("" = every state). */
    private static final String[] SELF_TYPE_STATES = {"", "0", "3", "1", "2"};
    /** getCaseCountByUser's names of the states 0, 1, 2. */
    private static final String[] COUNT_NAMES = {"未处理", "处理中", "已处理"};
    private static final int NEWEST_COUNT = 10;

    static void register(StubServer server) {
        final Store store = server.getStore();

        // type 1 per case type, 2 per address, 3 per user name, 4 per title: [{tempName, count}] by count;
        // type 5 the newest reports
        server.route("getPublicShowInfo", new StubServer.Route() {
            public Object answer(StubServer.Call call) throws Exception {
                String type = call.get("type");
                if ("5".equals(type)) {
                    List<Map<String, String>> rows = newestFirst(store.table("reports"));
                    return rows.subList(0, Math.min(NEWEST_COUNT, rows.size()));
                }
                String field = "2".equals(type) ? "address" : "3".equals(type) ? "userName" : "4".equals(type) ? "title" : "type";
                Map<String, String> typeNames = "type".equals(field) ? typeNames(store) : null;
                final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                for (Map<String, String> row : store.table("reports")) {
                    String name = row.get(field);
                    if (typeNames != null && typeNames.containsKey(name)) {
                        name = typeNames.get(name);
                    }
                    counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
                }
                List<String> names = new ArrayList<String>(counts.keySet());
                Collections.sort(names, new Comparator<String>() {
                    public int compare(String a, String b) {
                        return counts.get(b) - counts.get(a);
                    }
                });
                List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
                for (String name : names) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("tempName", name);
                    item.put("count", counts.get(name));
                    answer.add(item);
                }
                return answer;
            }
        });

        // the user's reports, newest first; type 0 all, 1 待受理, 2 未受理, 3 处理中, 4 已处理; pages from 1
        server.route("getSelfReportInfo", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                int type = call.getInt("type", 0);
                String state = type >= 0 && type < SELF_TYPE_STATES.length ? SELF_TYPE_STATES[type] : "";
                int page = Math.max(1, call.getInt("currentPage", 1));
                int size = call.getInt("currentPageCount", 10);
                return page(byUser(store, call.get("userNum"), state), page, (page - 1) * size, size);
            }
        });

        // the user's reports in one state (0 未处理, 1 处理中, 2 已处理); pages from 0
        server.route("getCaseListByUser", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                int page = Math.max(0, call.getInt("currentPage", 0));
                int size = call.getInt("pageSize", 10);
                return page(byUser(store, call.get("userId"), call.get("state")), page, page * size, size);
            }
        });

        server.route("getCaseCountByUser", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
                for (int state = 0; state < COUNT_NAMES.length; state++) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("tempName", COUNT_NAMES[state]);
                    item.put("count", byUser(store, call.get("userId"), String.valueOf(state)).size());
                    answer.add(item);
                }
                return answer;
            }
        });

        // keeps the picture; the user's headImg becomes its URL
        server.route("headImgUpload", new StubServer.Route() {
            public Object answer(StubServer.Call call) throws Exception {
                Map<String, String> user = store.find("users", "id", call.get("userId"));
                if (user == null || call.files.isEmpty()) {
                    return "0";
                }
                StubServer.Upload upload = call.files.get(0);
                user.put("headImg", store.saveUpload(upload.fileName, upload.data));
                return "1";
            }
        });

        // {VERSIONCODE, VERSIONNAME, SURL}: SURL is the URL of the file the seed names
        server.route("apkVersion", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, String> version = new LinkedHashMap<String, String>(store.table("apk_version").get(0));
                version.put("SURL", store.url(version.get("SURL")));
                return version;
            }
        });
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
        Collections.sort(sorted, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("siteTime").compareTo(a.get("siteTime"));
            }
        });
        return sorted;
    }

    /** The user's reports in the state ("" = any), newest first. */
    private static List<Map<String, String>> byUser(Store store, String userId, String state) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : newestFirst(store.table("reports"))) {
            if (userId.equals(row.get("userId")) && (state.isEmpty() || state.equals(row.get("state")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** {currentPage, totalCount, pageList} with size rows from offset. */
    private static Map<String, Object> page(List<Map<String, String>> rows, int page, int offset, int size) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("currentPage", String.valueOf(page));
        answer.put("totalCount", String.valueOf(rows.size()));
        answer.put("pageList", rows.subList(Math.min(offset, rows.size()), Math.min(offset + Math.max(0, size), rows.size())));
        return answer;
    }

    /** Case type id -> name, every level of the case type dictionary. */
    private static Map<String, String> typeNames(Store store) throws Exception {
        Map<String, String> names = new LinkedHashMap<String, String>();
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(store.text("case_type_config.xml").getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            names.put(item.getAttribute("id"), item.getAttribute("name"));
        }
        return names;
    }
}
