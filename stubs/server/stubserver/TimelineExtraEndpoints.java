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
        // ---- C11: a lesson or question into a channel section, and editing a post ----



        // a new post of a channel section, or the post edited: "OK|<gallery id>|<post id>"
        server.on("functions.php", "newlesson", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            if (!isMember(store, group, r.get("myid"))) return "You are not a member of this channel";
            JSONObject post;
            if (r.get("edit").equals("true")) {
                post = store.byId("posts", r.get("postid"));
                if (post == null) return "Post not found";
                if (!post.optString("senderid").equals(r.get("myid")) && !group.optString("userid").equals(r.get("myid")))
                    return "You cannot edit this post";
            } else {
                JSONObject user = store.byId("users", r.get("myid"));
                post = new JSONObject();
                post.put("albumid", store.nextId());
                post.put("album", new JSONArray());
                post.put("senderid", r.get("myid"));
                post.put("sendername", user == null ? "" : user.optString("firstname") + " " + user.optString("lastname"));
                post.put("senderimage", user == null ? "" : user.optString("photo"));
                post.put("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                post.put("draft", r.get("draft").equals("true") ? "true" : "false");
                post.put("boosted", "false");
                store.insert("posts", post);
            }
            post.put("title", java.util.Base64.getEncoder().encodeToString(r.get("title").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            post.put("post", r.get("rawdata"));
            post.put("type", r.get("type"));
            post.put("question", r.get("question").equals("true") ? "true" : "false");
            post.put("tab_id", r.get("tab"));
            post.put("groupid", group.getString("id"));
            post.put("groupname", group.optString("name"));
            post.put("groupimage", group.optString("image"));
            post.put("groupadmin", group.optString("userid"));
            return "OK|" + post.getString("albumid") + "|" + post.getString("id");
        });



        // ---- C12: finding posts, and the revision questions that match ----

        // a page of posts as the channel discussion list reads them: a "news" section. Drafts are my
        // drafts; a search matches published posts by title or text; else a channel's section
        // (timeline area's, written here for the post finder)
        // the same address serves the school home feed (which asks for its events), answered by the dashboard's endpoint
        StandInServer.Endpoint homeFeed = server.endpoint("timelinefunction.php", "loadposts");
        server.on("timelinefunction.php", "loadposts", r -> {
            if (r.fields.containsKey("events")) return homeFeed.answer(r);
            String query = r.get("query").toLowerCase();
            String tab = r.get("tabid").isEmpty() ? "0" : r.get("tabid");
            JSONArray found = store.all("posts", p -> {
                if (r.get("draft").equals("true"))
                    return p.optString("draft").equals("true") && p.optString("senderid").equals(r.get("myid"));
                if (p.optString("draft").equals("true")) return false;
                if (!r.get("profileid").isEmpty()) return p.optString("senderid").equals(r.get("profileid"));
                if (r.get("search").equals("true"))
                    return !query.isEmpty() && (decode(p.optString("title")).toLowerCase().contains(query)
                            || decode(p.optString("post")).toLowerCase().contains(query));
                return p.optString("groupid").equals(r.get("groupid")) && (p.optString("tab_id").isEmpty() ? "0" : p.optString("tab_id")).equals(tab);
            });
            int from = Math.max(0, parse(r.get("position"), 0));
            int count = parse(r.get("maximum"), 20);
            JSONArray news = new JSONArray();
            for (int i = found.length() - 1 - from; i >= 0 && news.length() < count; i--) news.put(asNews(found.getJSONObject(i)));
            JSONArray sections = new JSONArray();
            if (news.length() > 0) sections.put(new JSONObject().put("title", "").put("type", "news").put("data", news));
            return sections.toString();
        });

        // revision (past) questions whose text holds the words searched for
        server.on("functions.php", "getqueryquiz", r -> {
            String query = r.get("query").trim().toLowerCase();
            return store.all("questions", q -> !query.isEmpty() && q.optString("question").toLowerCase().contains(query)).toString();
        });

        // ---- C13: boost a post, end a boost ----

        // ---- C7: a lesson moved to another section of a channel, by the school's owner or the channel's admins ----
        server.on("functions.php", "switchpostsection", r -> {
            JSONObject post = store.byId("posts", r.get("postid"));
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (post == null || group == null) return "Post not found";
            JSONObject user = store.byId("users", r.get("myid"));
            if (!ChannelEndpoints.isAdmin(group, r.get("myid")) && (user == null || !"true".equals(user.optString("school_owner"))))
                return "You cannot move this post";
            TimelineEndpoints.putGroup(store, post, group.getString("id"));
            post.put("tab_id", r.get("tabid"));
            return "OK";
        });

        // a lesson's position in its section (the section lists its lessons by "level"), set by the channel's admins
        server.on("functions.php", "setpostlevel", r -> {
            JSONObject post = store.byId("posts", r.get("postid"));
            JSONObject group = post == null ? null : store.byId("groups", post.optString("groupid"));
            if (group == null) return "Post not found";
            if (!ChannelEndpoints.isAdmin(group, r.get("static_my_id"))) return "Only the channel's admins can change the order of its lessons";
            if (!r.get("level").matches("\\d+")) return "Please type a number";
            post.put("level", r.get("level"));
            return "OK";
        });

        // ---- C5: a poll's votes, a post's quiz and its score board ----

        // one vote a user on a single-question post ("votes": postid, userid, selection A-E)
        server.on("schoolfunctions.php", "vote", r -> {
            if (store.byId("posts", r.get("postid")) == null) return "Post not found";
            String selection = r.get("selection").toUpperCase();
            if (!selection.matches("[A-E]")) return "Select an option";
            if (store.find("votes", v -> v.optString("postid").equals(r.get("postid")) && v.optString("userid").equals(r.get("myid"))) != null)
                return "You have voted already";
            store.insert("votes", new JSONObject().put("postid", r.get("postid")).put("userid", r.get("myid")).put("selection", selection));
            return "OK";
        });

        // a post's quiz is open to all, unless the post is a lesson of a channel the user may not read
        server.on("functions.php", "checksubscription", r -> {
            JSONObject post = store.byId("posts", r.get("event"));
            if (post == null) return "Post not found";
            JSONObject group = store.byId("groups", post.optString("groupid"));
            if (group == null || ChannelEndpoints.isAdmin(group, r.get("id")) || ChannelEndpoints.hasAccess(store, group, r.get("id")))
                return "OK";
            return "You have not subscribed to this channel";
        });

        // answers to a post's quiz (ActionUtil.loadPastQuestions names the post as "id", type posts_) are
        // kept as the user's attempt ("quiz_attempts": postid, userid, score); other assessments go on as before
        StandInServer.Endpoint assessments = server.endpoint("schoolfunctions.php", "submitmyassignment");
        server.on("schoolfunctions.php", "submitmyassignment", r -> {
            if (!r.get("quiztype").equals("posts_")) return assessments.answer(r);
            if (store.byId("posts", r.get("assignmentid")) == null) return "Post not found";
            JSONObject attempt = store.find("quiz_attempts", a -> a.optString("postid").equals(r.get("assignmentid")) && a.optString("userid").equals(r.get("myid")));
            if (attempt == null)
                attempt = store.insert("quiz_attempts", new JSONObject().put("postid", r.get("assignmentid")).put("userid", r.get("myid")));
            attempt.put("score", r.get("score"));
            return "Your answers have been submitted";
        });

        // the score board: who took the post's quiz, best score first
        server.on("schoolfunctions.php", "getallquizattempts", r -> {
            List<JSONObject> attempts = new ArrayList<>();
            for (JSONObject a : store.table("quiz_attempts")) if (a.optString("postid").equals(r.get("postid"))) attempts.add(a);
            attempts.sort((a, b) -> parse(b.optString("score"), 0) - parse(a.optString("score"), 0));
            JSONArray users = new JSONArray();
            for (JSONObject a : attempts) {
                JSONObject user = store.byId("users", a.optString("userid"));
                if (user != null) users.put(AccountEndpoints.publicView(user).put("score", a.optString("score")));
            }
            return users.toString();
        });

    }

    /** A post row as the news lists read it: the title in plain text, the text kept in Base64. */
    static JSONObject asNews(JSONObject post) throws Exception {
        JSONObject news = new JSONObject();
        news.put("id", post.getString("id"));
        news.put("title", decode(post.optString("title")));
        news.put("content", post.optString("post"));
        news.put("excerpt", post.optString("post"));
        news.put("albumid", post.optString("albumid"));
        news.put("groupid", post.optString("groupid"));
        news.put("tab_id", post.optString("tab_id"));
        news.put("userid", post.optString("senderid"));
        news.put("poster", post.optString("sendername"));
        news.put("date", post.optString("time"));
        news.put("attachmentype", post.optString("type"));
        news.put("isquestion", post.optString("question", "false"));
        news.put("accessible", "true");
        return news;
    }

    static String decode(String base64) {
        try {
            return new String(java.util.Base64.getDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The channel's owner, one of its admins, or a member (rows of "group_members"). */
    static boolean isMember(Store store, JSONObject group, String userId) {
        if (group.optString("userid").equals(userId)) return true;
        JSONArray admins = group.optJSONArray("admins");
        for (int i = 0; admins != null && i < admins.length(); i++)
            if (admins.optJSONObject(i).optString("user_id").equals(userId)) return true;
        return store.find("group_members",
                m -> m.optString("groupid").equals(group.optString("id")) && m.optString("userid").equals(userId)) != null;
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
