/*
 * Part of the stand-in for the app's back-end server: its state, in memory. Each table is a list
 * of rows (string fields) loaded from stubs/server/data/<table>.json at first use; uploads go to a
 * temporary folder and are served under /files/uploads/.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    final File dataDir;
    private final File uploadDir;
    private final String filesUrl;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
    private int uploads;

    Store(File dataDir, String filesUrl) throws IOException {
        this.dataDir = dataDir;
        this.filesUrl = filesUrl;
        this.uploadDir = Files.createTempDirectory("stubserver-uploads").toFile();
    }

    /** The rows of a table, loaded from its seed file the first time (none when there is no file). */
    public synchronized List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<Map<String, String>>();
            File seed = new File(dataDir, name + ".json");
            if (seed.isFile()) {
                List<LinkedHashMap<String, String>> loaded = new Gson().fromJson(text(seed),
                        new TypeToken<List<LinkedHashMap<String, String>>>() { }.getType());
                rows.addAll(loaded);
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field has the value, or null. */
    public Map<String, String> find(String table, String field, String value) {
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    /** One more than the largest numeric id of the table. */
    public String nextId(String table) {
        int max = 0;
        for (Map<String, String> row : table(table)) {
            try {
                max = Math.max(max, Integer.parseInt(row.get("id")));
            } catch (NumberFormatException e) {
                // ids that are not numbers take no part
            }
        }
        return String.valueOf(max + 1);
    }

    /** A seed file's text (HTML, XML), or null when there is none. */
    public String text(String relativePath) {
        File f = new File(dataDir, relativePath);
        return f.isFile() ? text(f) : null;
    }

    private static String text(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps an uploaded file and answers the URL it is served at. */
    public String saveUpload(String fileName, byte[] data) throws IOException {
        String stored = (++uploads) + "_" + new File(fileName).getName();
        Files.write(new File(uploadDir, stored).toPath(), data);
        return url("uploads/" + stored);
    }

    /** The URL a file under data/files (or an upload) is served at. */
    public String url(String relativePath) {
        return filesUrl + relativePath;
    }

    /** The file behind /files/<relativePath>, or null. */
    File file(String relativePath) {
        File f = relativePath.startsWith("uploads/")
                ? new File(uploadDir, relativePath.substring("uploads/".length()))
                : new File(new File(dataDir, "files"), relativePath);
        return f.isFile() ? f : null;
    }
}
