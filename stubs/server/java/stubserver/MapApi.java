/*
 * Part of the stand-in for the app's back-end server: the map service (mapServiceUrl): the POI search of
 * the map page, /map/poiSearch?x=&y=&text= -> [{NAME, ls, Address}] of the POIs (data/pois.json) whose
 * name or address holds the text, nearest to the point (x longitude, y latitude) first; ls is the distance.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MapApi {

    static void register(StubServer server) {
        final Store store = server.getStore();

        server.route("/map/poiSearch", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                final double x = Double.parseDouble(call.get("x"));
                final double y = Double.parseDouble(call.get("y"));
                String text = call.get("text").trim();
                List<Map<String, String>> found = new ArrayList<Map<String, String>>();
                for (Map<String, String> poi : store.table("pois")) {
                    if (poi.get("NAME").contains(text) || poi.get("Address").contains(text)) {
                        found.add(poi);
                    }
                }
                Collections.sort(found, new Comparator<Map<String, String>>() {
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        return Double.compare(metres(a, x, y), metres(b, x, y));
                    }
                });
                List<Map<String, String>> answer = new ArrayList<Map<String, String>>();
                for (Map<String, String> poi : found) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    row.put("NAME", poi.get("NAME"));
                    long m = Math.round(metres(poi, x, y));
                    row.put("ls", m < 1000 ? m + "米" : String.format(Locale.ROOT, "%.1f公里", m / 1000.0));
                    row.put("Address", poi.get("Address"));
                    answer.add(row);
                }
                return answer;
            }
        });
    }

    /** Distance in metres from the point to the POI (flat-earth approximation, fine over a city). */
    private static double metres(Map<String, String> poi, double x, double y) {
        double dx = (Double.parseDouble(poi.get("x")) - x) * 111320 * Math.cos(Math.toRadians(y));
        double dy = (Double.parseDouble(poi.get("y")) - y) * 110540;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
