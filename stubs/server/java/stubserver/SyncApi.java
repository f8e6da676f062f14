/*
 * Part of the stand-in for the app's back-end server: the data sync and contact paths.
 *   case_type_config.xml, case_status_config.xml, case_module_config.xml: the dictionary files as
 *       plain XML text (the format is written in data/case_type_config.xml).
 *   getContactList: the frame ({success, hadError, allCount, resultObj}) with all contacts
 *       (contacts.json: id, name, number).
 *   addContact name, number: adds one; deleteContact id: removes it (success false when unknown).
 */
package stubserver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class SyncApi {

    static void register(StubServer server) {
        final Store store = server.getStore();

        // the dictionary files of the data sync, as plain XML text
        for (final String name : new String[] {"case_type_config", "case_status_config", "case_module_config"}) {
            server.route(name + ".xml", new StubServer.Route() {
                public Object answer(StubServer.Call call) {
                    return store.text(name + ".xml");
                }
            });
        }

        // contacts.json: {id, name, number}
        server.route("getContactList", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                return StubServer.result(true, store.table("contacts").size(), store.table("contacts"));
            }
        });

        server.route("addContact", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, String> contact = new LinkedHashMap<String, String>();
                contact.put("id", store.nextId("contacts"));
                contact.put("name", call.get("name"));
                contact.put("number", call.get("number"));
                store.table("contacts").add(contact);
                return StubServer.result(true, 1, contact);
            }
        });

        server.route("deleteContact", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Iterator<Map<String, String>> rows = store.table("contacts").iterator();
                while (rows.hasNext()) {
                    if (rows.next().get("id").equals(call.get("id"))) {
                        rows.remove();
                        return StubServer.result(true, 1, null);
                    }
                }
                return StubServer.result(false, 0, null);
            }
        });
    }
}
