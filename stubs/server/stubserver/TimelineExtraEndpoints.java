// Stand-in server: timeline, the lesser post jobs (lessons into sections, finding posts, boosts, PDF lessons, subscribers).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

public class TimelineExtraEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        // ---- C15: the app's usage figures and its newest / recently online students ----

        // the school an app stands for (school area's, written here for the "Usage Stats" path)
        server.on("schoolfunctions.php", "getschool", r -> {
            JSONObject school = store.byId("schools", r.get("schoolid"));
            return (school == null ? new JSONArray() : new JSONArray().put(school)).toString();
        });

        server.on("functions.php", "getallapps", r -> {
            JSONArray apps = new JSONArray();
            for (JSONObject school : store.table("schools"))
                apps.put(new JSONObject().put("id", school.optString("id")).put("name", school.optString("name")));
            return apps.toString();
        });

        server.on("functions.php", "getstats", r -> {
            List<JSONObject> users = usersOf(store, r.get("appid"));
            YearMonth month = YearMonth.of(Integer.parseInt(r.get("year")), Integer.parseInt(r.get("month")));
            String today = LocalDate.now().toString();
            StringBuilder online = new StringBuilder(), joined = new StringBuilder();
            for (int day = 1; day <= month.lengthOfMonth(); day++) {
                String date = month.atDay(day).toString();
                if (day > 1) {
                    online.append(',');
                    joined.append(',');
                }
                online.append(countOn(users, "lastseen", date));
                joined.append(countOn(users, "date_registered", date));
            }
            JSONObject stats = new JSONObject();
            stats.put("users", String.valueOf(users.size()));
            stats.put("channels", String.valueOf(store.table("groups").size()));
            stats.put("online_today", String.valueOf(countOn(users, "lastseen", today)));
            stats.put("reg_today", String.valueOf(countOn(users, "date_registered", today)));
            stats.put("online_monthly", online.toString());
            stats.put("join_monthly", joined.toString());
            return stats.toString();
        });

        // newest registrations or the most recently seen first, a page at a time
        server.on("functions.php", "loadstudents", r -> {
            String key = r.get("type").equals("online") ? "lastseen" : "date_registered";
            List<JSONObject> users = usersOf(store, r.get("schoolid"));
            users.removeIf(u -> u.optString(key).isEmpty());
            users.sort((a, b) -> b.optString(key).compareTo(a.optString(key)));
            int from = Math.max(0, parse(r.get("position"), 0));
            int count = parse(r.get("maximum"), 20);
            JSONArray page = new JSONArray();
            for (int i = from; i < users.size() && i < from + count; i++)
                page.put(AccountEndpoints.publicView(users.get(i)));
            return page.toString();
        });
    }

    /** The users of a school; an app with no school of its own (empty id) counts all of them. */
    static List<JSONObject> usersOf(Store store, String schoolId) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : store.table("users"))
            if (schoolId.isEmpty() || schoolId.equals(user.optString("school_id"))) users.add(user);
        return users;
    }

    static int countOn(List<JSONObject> users, String key, String date) {
        int count = 0;
        for (JSONObject user : users) if (user.optString(key).startsWith(date)) count++;
        return count;
    }

    static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
