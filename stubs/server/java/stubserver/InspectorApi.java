/*
 * Part of the stand-in for the app's back-end server: the inspector part's Request paths. Each
 * answers the frame StubServer.result builds ({success, hadError, allCount, resultObj}):
 *   getMessageCountAndTop bgAdminId: the user's messages (messages.json, in its order).
 *   getTaskCountAndTop bgAdminId: the tasks of a known user, i.e. the reports to check (state 0)
 *       and to re-check (state 2), as cases.
 *   getProblemCheckList / getProblemReCheckList bgAdminId, page (from 1), pageSize: one page of them.
 *   inputNewCase bgAdminId, typeId, lClassId, sClassId, moduleId, address, situation, longitude,
 *       latitude, partNum, grid, dept, source: keeps the case in the table "cases" (not in the
 *       citizens' reports) and answers [pictureId, eventId].
 *   submitImage / submitAudio (multipart, part "upload") pictureId, eventId (and index): adds the
 *       file to the case's pictures / sets its audio; an unknown case is refused (HTTP 500).
 *   checkAndGetNewConfig nowConfigVersion: the server config (server_config.json) with its version
 *       and this server's addresses; the app applies it when that version is newer than its own.
 */
package stubserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InspectorApi {

    static void register(StubServer server) {
        final Store store = server.getStore();

        server.route("getMessageCountAndTop", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
                for (Map<String, String> message : store.table("messages")) {
                    if (message.get("userId").equals(call.get("bgAdminId"))) {
                        messages.add(message);
                    }
                }
                return StubServer.result(true, messages.size(), messages);
            }
        });

        server.route("getTaskCountAndTop", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                List<Map<String, String>> tasks = cases(store, call, "0");
                tasks.addAll(cases(store, call, "2"));
                return StubServer.result(true, tasks.size(), tasks);
            }
        });

        server.route("getProblemCheckList", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                return page(cases(store, call, "0"), call);
            }
        });

        server.route("getProblemReCheckList", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                return page(cases(store, call, "2"), call);
            }
        });

        server.route("inputNewCase", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, String> newCase = new LinkedHashMap<String, String>(call.params);
                String id = store.nextId("cases");
                newCase.put("id", id);
                newCase.put("pictureId", "P" + id);
                newCase.put("pictures", "");
                newCase.put("audio", "");
                store.table("cases").add(newCase);
                return StubServer.result(true, 1, new String[] {"P" + id, id});
            }
        });

        server.route("submitImage", new StubServer.Route() {
            public Object answer(StubServer.Call call) throws Exception {
                Map<String, String> theCase = caseOf(store, call);
                String url = store.saveUpload(call.files.get(0).fileName, call.files.get(0).data);
                String pictures = theCase.get("pictures");
                theCase.put("pictures", pictures.isEmpty() ? url : pictures + "," + url);
                return StubServer.result(true, 1, url);
            }
        });

        server.route("submitAudio", new StubServer.Route() {
            public Object answer(StubServer.Call call) throws Exception {
                Map<String, String> theCase = caseOf(store, call);
                theCase.put("audio", store.saveUpload(call.files.get(0).fileName, call.files.get(0).data));
                return StubServer.result(true, 1, theCase.get("audio"));
            }
        });

        server.route("checkAndGetNewConfig", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                @SuppressWarnings("unchecked")
                Map<String, Object> config = new Gson().fromJson(store.text("server_config.json"), Map.class);
                String base = store.url("").replace("files/", "");
                config.put("requestUrl", base);
                config.put("pictureSubmitUrl", base + StubServer.PREFIX.substring(1));
                config.put("mapServiceUrl", base + "map");
                return StubServer.result(true, 1, config);
            }
        });
    }

    /** The reports in the state as the app's cases, when the asking user is known; else none. */
    private static List<Map<String, String>> cases(Store store, StubServer.Call call, String state) {
        List<Map<String, String>> cases = new ArrayList<Map<String, String>>();
        if (store.find("users", "id", call.get("bgAdminId")) == null) {
            return cases;
        }
        for (Map<String, String> report : store.table("reports")) {
            if (state.equals(report.get("state"))) {
                Map<String, String> c = new LinkedHashMap<String, String>();
                c.put("id", report.get("id"));
                c.put("caseId", report.get("id"));
                c.put("caseTypeId", report.get("type"));
                c.put("caseAddress", report.get("address"));
                c.put("caseSituation", report.get("content"));
                c.put("caseLongitude", report.get("xValue"));
                c.put("caseLatitude", report.get("yValue"));
                c.put("startTime", report.get("siteTime"));
                c.put("caseStatusId", state);
                cases.add(c);
            }
        }
        return cases;
    }

    /** Rows of the page (from 1) of pageSize rows, with the count of all. */
    private static Object page(List<Map<String, String>> rows, StubServer.Call call) {
        int size = call.getInt("pageSize", 10);
        int from = Math.min(rows.size(), (call.getInt("page", 1) - 1) * size);
        return StubServer.result(true, rows.size(), rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** The stored case the upload belongs to (eventId and pictureId must match). */
    private static Map<String, String> caseOf(Store store, StubServer.Call call) {
        Map<String, String> theCase = store.find("cases", "id", call.get("eventId"));
        if (theCase == null || !theCase.get("pictureId").equals(call.get("pictureId"))) {
            throw new IllegalArgumentException("no case " + call.get("eventId") + "/" + call.get("pictureId"));
        }
        return theCase;
    }
}
