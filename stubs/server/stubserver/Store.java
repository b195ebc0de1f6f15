// Stand-in server's in-memory data: tables of JSON rows, as the school's database would hold them.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Adds a row, giving it an id when it has none; returns the row. */
    public synchronized JSONObject insert(String table, JSONObject row) throws Exception {
        if (!row.has("id")) row.put("id", nextId());
        table(table).add(row);
        return row;
    }

    public synchronized JSONObject find(String table, Predicate<JSONObject> test) {
        for (JSONObject row : table(table)) if (test.test(row)) return row;
        return null;
    }

    public synchronized JSONObject byId(String table, String id) {
        return find(table, r -> id.equals(r.optString("id")));
    }

    public synchronized JSONArray all(String table, Predicate<JSONObject> test) {
        JSONArray out = new JSONArray();
        for (JSONObject row : table(table)) if (test.test(row)) out.put(row);
        return out;
    }
}
