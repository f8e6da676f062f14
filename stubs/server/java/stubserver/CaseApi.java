/*
 * Part of the stand-in for the app's back-end server: the problem report paths (caseSubmit, caseSubmits).
 * Each stores a new report of the user in the shared reports table, state 0 (待受理).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CaseApi {

    private static final String[] FIELDS = {"userId", "title", "address", "content", "phone", "type", "xValue", "yValue"};

    static void register(StubServer server) {
        final Store store = server.getStore();

        // multipart: the eight fields and the "upload" files, kept as the report's pictures
        server.route("caseSubmit", new StubServer.Route() {
            public Object answer(StubServer.Call call) throws Exception {
                List<String> urls = new ArrayList<String>();
                for (StubServer.Upload file : call.files) {
                    if ("upload".equals(file.name)) {
                        urls.add(store.saveUpload(file.fileName, file.data));
                    }
                }
                return submit(store, call, String.join(",", urls));
            }
        });

        // the same fields as a form, no pictures
        server.route("caseSubmits", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                return submit(store, call, "");
            }
        });
    }

    private static String submit(Store store, StubServer.Call call, String pictures) {
        Map<String, String> report = new LinkedHashMap<String, String>();
        report.put("id", store.nextId("reports"));
        Map<String, String> user = store.find("users", "id", call.get("userId"));
        report.put("userName", user == null ? "" : user.get("name"));
        for (String field : FIELDS) {
            report.put(field, call.get(field));
        }
        report.put("state", "0");
        report.put("siteTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        report.put("finishTime", "");
        report.put("procmemo", "");
        report.put("pictures", pictures);
        store.table("reports").add(report);
        return "1";
    }
}
