// Stand-in server: home, dashboard, side bar, saved posts, study plans, memory card.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

public class DashboardEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        // the side bar's business figures, for the owner of the school only
        server.on("functions.php", "getdashboard", r -> {
            JSONObject me = store.byId("users", r.get("myid"));
            if (me == null || !"true".equals(me.optString("school_owner"))) return "Not a school owner";
            String today = LocalDate.now().toString();
            JSONObject out = new JSONObject();
            out.put("total_students", String.valueOf(store.all("users", u -> !"true".equals(u.optString("school_owner"))).length()));
            out.put("online_today", String.valueOf(store.all("users", u -> u.optString("lastseen").startsWith(today)).length()));
            long revenueToday = 0, unpaidOut = 0;
            for (JSONObject p : store.table("payments")) {
                if (!"paid".equals(p.optString("status"))) continue;
                if (p.optString("date").startsWith(today)) revenueToday += p.optLong("amount");
                if (!"true".equals(p.optString("paidout"))) unpaidOut += p.optLong("amount");
            }
            out.put("revenue_today", String.valueOf(revenueToday));
            out.put("next_payout", String.valueOf(unpaidOut));
            return out.toString();
        });

        // single-school home: its departments, its courses, its quiz categories
        server.on("functions.php", "singleapphome", r -> {
            String school = r.get("school_id");
            JSONArray out = new JSONArray();
            out.put(section("departments", "Departments", store.all("departments", d -> school.equals(d.optString("school_id")))));
            out.put(section("course", "Courses", store.all("groups", g -> school.equals(g.optString("school_id")))));
            out.put(section("question", "Past Questions", store.all("quizcategories", q -> true)));
            return out.toString();
        });

        // many-schools home: featured quiz categories, courses and schools
        server.on("functions.php", "apphome", r -> {
            JSONArray out = new JSONArray();
            out.put(section("question", "Past Questions", store.all("quizcategories", q -> true)));
            out.put(section("course", "Featured Courses", store.all("groups", g -> "true".equals(g.optString("featured")))));
            out.put(section("school", "Featured Schools", store.all("schools", s -> "true".equals(s.optString("featured")))));
            return out.toString();
        });

        server.on("functions.php", "featuredschools", r -> {
            JSONArray all = store.all("schools", s -> "true".equals(s.optString("featured")));
            JSONArray out = new JSONArray();
            int from = MessengerEndpoints.intOf(r.get("position"));
            int max = r.get("minimum").isEmpty() ? 50 : MessengerEndpoints.intOf(r.get("minimum"));
            for (int i = from; i < all.length() && out.length() < max; i++) out.put(all.get(i));
            return out.toString();
        });

        // a school as its prospectus reads it, with the count of its members (noofmembers)
        server.on("schoolfunctions.php", "getschool", r -> {
            JSONObject school = store.byId("schools", r.get("schoolid"));
            if (school == null) return new JSONArray().toString();
            int members = store.all("school_members", m -> school.optString("id").equals(m.optString("school_id"))).length();
            return new JSONArray().put(new JSONObject(school.toString()).put("noofmembers", String.valueOf(members))).toString();
        });

        // the school home feed: one section a kind, each built from the school's own rows
        server.on("timelinefunction.php", "loadposts", r -> {
            if (MessengerEndpoints.intOf(r.get("position")) > 0) return "[]";
            String school = r.get("school_id");
            String me = r.get("myid");
            JSONArray out = new JSONArray();
            JSONArray sliders = store.all("sliders", s -> school.equals(s.optString("school_id")));
            if (sliders.length() > 0) out.put(section("slider", "", sliders));
            int unread = store.all("messages", m -> me.equals(m.optString("userid")) && "unread".equals(m.optString("status"))).length();
            if (unread > 0) out.put(section("messagecount", "You have " + unread + " unread messages", new JSONArray()));
            JSONArray categories = store.all("departments", d -> school.equals(d.optString("school_id")));
            if (categories.length() > 0) out.put(section("category", "Categories", categories));
            JSONArray courses = store.all("groups", g -> school.equals(g.optString("school_id")));
            if (courses.length() > 0) out.put(section("course", "Courses", courses));
            // the school's news, each shaped as getcontent answers a post
            JSONArray posts = store.all("posts", p -> school.equals(p.optString("school_id")) && p.optString("groupid").isEmpty()), news = new JSONArray();
            for (int i = 0; i < posts.length(); i++) news.put(TimelineEndpoints.news(server, posts.getJSONObject(i), me));
            if (news.length() > 0) out.put(section("news", "News", news));
            if ("true".equals(r.get("events"))) {
                out.put(section("events", "Events", store.all("events", e -> school.equals(e.optString("school_id"))
                        && e.optString("date").compareTo(LocalDate.now().toString()) >= 0)));
            }
            return out.toString();
        });


        // study plans of a channel: a plan spreads the channel's lessons one a day from its start
        server.on("schoolfunctions.php", "getstudyplans", r ->
                store.all("studyplans", p -> r.get("id").equals(p.optString("group_id"))).toString());
        server.on("schoolfunctions.php", "hasstudyplan", r -> {
            JSONObject row = store.find("studyplanmembers", m -> r.get("myid").equals(m.optString("user_id"))
                    && r.get("id").equals(m.optString("group_id")));
            return row == null ? "0" : row.optString("plan_id");
        });
        server.on("schoolfunctions.php", "joinstudyplan", r -> {
            if (store.byId("studyplans", r.get("planid")) == null) return "Study plan not found";
            synchronized (store) {
                store.table("studyplanmembers").removeIf(m -> r.get("myid").equals(m.optString("user_id"))
                        && r.get("groupid").equals(m.optString("group_id")));
            }
            store.insert("studyplanmembers", new JSONObject().put("user_id", r.get("myid"))
                    .put("group_id", r.get("groupid")).put("plan_id", r.get("planid")));
            return "OK";
        });
        // a plan of the asking user for the channel, dated today; renamed by its id; deleted by its maker
        server.on("schoolfunctions.php", "newstudyplan", r -> {
            if (store.byId("groups", r.get("groupid")) == null) return "Channel not found";
            store.insert("studyplans", new JSONObject().put("name", r.get("name")).put("month_count", r.get("months"))
                    .put("group_id", r.get("groupid")).put("user_id", r.get("myid"))
                    .put("date_created", LearningEndpoints.now()));
            return "OK";
        });
        server.on("schoolfunctions.php", "renamestudyplan", r -> {
            JSONObject plan = store.byId("studyplans", r.get("planid"));
            if (plan == null) return "Study plan not found";
            plan.put("name", r.get("name"));
            return "OK";
        });
        server.on("schoolfunctions.php", "deletestudyplan", r -> {
            synchronized (store) {
                if (!store.table("studyplans").removeIf(p -> r.get("planid").equals(p.optString("id")) && r.get("myid").equals(p.optString("user_id"))))
                    return "Study plan not found";
                store.table("studyplanmembers").removeIf(m -> r.get("planid").equals(m.optString("plan_id")));
            }
            return "OK";
        });
        server.on("timelinefunction.php", "getstudyplandetails", r -> {
            JSONObject plan = store.byId("studyplans", r.get("planid"));
            if (plan == null) return "[]";
            LocalDate day = LocalDate.parse(plan.optString("date_created").substring(0, 10));
            JSONArray out = new JSONArray();
            JSONArray lessons = store.all("posts", p -> plan.optString("group_id").equals(p.optString("groupid")));
            for (int i = 0; i < lessons.length(); i++) {
                JSONObject post = lessons.getJSONObject(i);
                out.put(new JSONObject().put("id", post.optString("id")).put("title", post.optString("title"))
                        .put("time", day + " 08:00:00"));
                day = day.plusDays(1);
            }
            return out.toString();
        });

        // dashboard edits: sliders and channel categories
        server.on("kente.php", "removeslider", r -> {
            synchronized (store) {
                return store.table("sliders").removeIf(s -> r.get("id").equals(s.optString("action"))
                        && r.get("type").equals(s.optString("type"))) ? "OK" : "Slider not found";
            }
        });
        server.on("functions.php", "removechannelfromcategory", r -> {
            JSONObject g = store.byId("groups", r.get("gid"));
            if (g == null) return "Channel not found";
            g.put("dashboard", "");
            return "OK";
        });
        server.on("functions.php", "getdashboardcategories", r ->
                store.all("dashboardcategories", c -> r.get("sid").equals(c.optString("school_id"))).toString());
        server.on("functions.php", "newdashboardcategory", r -> {
            if (r.get("name").trim().isEmpty()) return "Enter a name";
            store.insert("dashboardcategories", new JSONObject().put("name", r.get("name"))
                    .put("level", "0").put("school_id", r.get("sid")));
            return "OK";
        });
        server.on("functions.php", "editdashboardcategory", r -> {
            JSONObject c = store.byId("dashboardcategories", r.get("id"));
            if (c == null) return "Category not found";
            c.put("name", r.get("name"));
            return "OK";
        });
        server.on("functions.php", "updatedashboardcategorylevel", r -> {
            JSONObject c = store.byId("dashboardcategories", r.get("id"));
            if (c == null) return "Category not found";
            c.put("level", r.get("level"));
            return "OK";
        });
        server.on("functions.php", "removedashboardcategory", r -> {
            synchronized (store) {
                return store.table("dashboardcategories").removeIf(c -> r.get("id").equals(c.optString("id"))) ? "OK" : "Category not found";
            }
        });
    }

    static JSONObject section(String type, String title, JSONArray data) throws Exception {
        if (type.equals("course")) {
            JSONArray courses = new JSONArray();
            for (int i = 0; i < data.length(); i++) courses.put(ChannelEndpoints.listed(new JSONObject(data.getJSONObject(i).toString())));
            data = courses;
        }
        return new JSONObject().put("type", type).put("title", title).put("data", data);
    }
}
