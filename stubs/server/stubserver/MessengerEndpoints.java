// Stand-in server: messenger and notes.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessengerEndpoints {
    static final int PAGE = 20;

    static void register(StandInServer server) {
        Store store = server.store;

        // a message to a user or into a channel's chat; the text comes Base64-encoded
        server.on("schoolfunctions.php", "sendmsg", r -> {
            boolean group = "true".equals(r.get("group"));
            if (group) {
                JSONObject g = store.byId("groups", r.get("groupid"));
                if (g == null) return "Channel not found";
                if (store.find("group_bans", b -> b.optString("groupid").equals(g.optString("id")) && b.optString("userid").equals(r.get("myid"))) != null) return "You have been banned from this channel";
                if ("true".equals(g.optString("onlyadmincanpost")) && !isAdmin(g, r.get("myid")))
                    return "Only the channel's admins can post here";
            } else if (store.byId("users", r.get("userid")) == null) return "User not found";
            JSONObject m = new JSONObject();
            m.put("sender_id", r.get("myid"));
            m.put("userid", group ? "" : r.get("userid"));
            m.put("message", r.get("message"));
            m.put("isgroup", String.valueOf(group));
            m.put("group_id", group ? r.get("groupid") : "");
            m.put("reply", r.get("reply"));
            m.put("realid", r.get("realid"));
            m.put("unique", r.get("unique"));
            m.put("encoded", r.get("encode"));
            m.put("school_id", r.get("school_id"));
            m.put("status", "unread");
            m.put("type", r.get("attachmenttype"));
            m.put("path", "");
            m.put("snapshot", "");
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                String path = "uploads/messages/" + store.nextId() + "_" + r.fileNames.get(file.getKey());
                server.uploads.put(path, file.getValue());
                m.put("path", path);
            }
            m.put("date", now());
            store.insert("messages", m);
            return "OK";
        });

        // when the user was last seen (or, never seen, when they registered)
        server.on("schoolfunctions.php", "getlastseen", r -> {
            JSONObject u = store.byId("users", r.get("id"));
            return u == null ? "" : u.optString("lastseen", u.optString("date_registered"));
        });

        // one page of a chat, newest first; opening it marks the peer's messages to me as read
        server.on("schoolfunctions.php", "readusermsg", r -> {
            String me = r.get("id");
            String groupId = r.get("groupid");
            List<JSONObject> thread = new ArrayList<>();
            for (JSONObject m : store.table("messages")) {
                boolean in = groupId.length() > 0 ? groupId.equals(m.optString("group_id"))
                        : !isGroup(m) && between(m, me, r.get("peerid"));
                if (in) thread.add(m);
            }
            JSONArray out = new JSONArray();
            int from = Math.max(0, intOf(r.get("position")));
            for (int i = thread.size() - 1 - from; i >= 0 && out.length() < PAGE; i--) {
                JSONObject m = thread.get(i);
                if (!isGroup(m) && me.equals(m.optString("userid"))) m.put("status", "read");
                JSONObject row = new JSONObject(m.toString());
                JSONObject sender = store.byId("users", m.optString("sender_id"));
                row.put("photo", sender == null ? "" : sender.optString("photo"));
                row.put("firstname", sender == null ? "" : sender.optString("firstname"));
                row.put("lastname", sender == null ? "" : sender.optString("lastname"));
                out.put(row);
            }
            return out.toString();
        });

        // the inbox: one row a conversation (a user or a channel), its last message, newest first
        server.on("schoolfunctions.php", "readmsg", r -> {
            String me = r.get("myid");
            Map<String, JSONObject> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (JSONObject m : store.table("messages")) {
                String key;
                if (isGroup(m)) {
                    JSONObject g = store.byId("groups", m.optString("group_id"));
                    if (!me.equals(m.optString("sender_id")) && (g == null || !isMember(store, g, me))) continue;
                    key = "g" + m.optString("group_id");
                } else if (me.equals(m.optString("sender_id"))) key = "u" + m.optString("userid");
                else if (me.equals(m.optString("userid"))) key = "u" + m.optString("sender_id");
                else continue;
                last.remove(key);
                last.put(key, m);
                boolean toMe = !isGroup(m) && me.equals(m.optString("userid")) && "unread".equals(m.optString("status"));
                unread.put(key, unread.getOrDefault(key, 0) + (toMe ? 1 : 0));
            }
            List<String> keys = new ArrayList<>(last.keySet());
            JSONArray out = new JSONArray();
            int from = Math.max(0, intOf(r.get("position")));
            int max = r.get("maximum").isEmpty() ? PAGE : intOf(r.get("maximum"));
            for (int i = keys.size() - 1 - from; i >= 0 && out.length() < max; i--) {
                JSONObject m = last.get(keys.get(i));
                JSONObject row = new JSONObject();
                row.put("id", m.optString("id"));
                row.put("status", m.optString("status"));
                row.put("isgroup", m.optString("isgroup"));
                row.put("group_id", m.optString("group_id"));
                row.put("unread", String.valueOf(unread.get(keys.get(i))));
                row.put("isserver", "false");
                row.put("islive", "false");
                row.put("message", m.optString("message"));
                row.put("date", m.optString("date"));
                JSONObject sender = store.byId("users", m.optString("sender_id"));
                row.put("senderid", m.optString("sender_id"));
                row.put("senderimage", sender == null ? "" : sender.optString("photo"));
                row.put("sendername", fullName(sender));
                if (isGroup(m)) {
                    JSONObject g = store.byId("groups", m.optString("group_id"));
                    row.put("userid", m.optString("group_id"));
                    row.put("userimage", g == null ? "" : g.optString("image"));
                    row.put("username", g == null ? "" : g.optString("name"));
                } else {
                    JSONObject user = store.byId("users", m.optString("userid"));
                    row.put("userid", m.optString("userid"));
                    row.put("userimage", user == null ? "" : user.optString("photo"));
                    row.put("username", fullName(user));
                }
                out.put(row);
            }
            return out.toString();
        });

        server.on("schoolfunctions.php", "unreadmsgcount", r -> {
            String me = r.get("myid");
            return String.valueOf(store.all("messages", m -> !isGroup(m) && me.equals(m.optString("userid"))
                    && "unread".equals(m.optString("status"))).length());
        });

        // deletes the conversation the message belongs to
        server.on("schoolfunctions.php", "delmsg", r -> {
            JSONObject m = store.byId("messages", r.get("id"));
            if (m == null) return "Message not found";
            synchronized (store) {
                store.table("messages").removeIf(x -> isGroup(m) ? m.optString("group_id").equals(x.optString("group_id"))
                        : !isGroup(x) && between(x, m.optString("sender_id"), m.optString("userid")));
            }
            return "Conversation deleted";
        });


        // members of a channel seen in the last five minutes
        server.on("schoolfunctions.php", "getcountonline", r -> {
            JSONObject g = store.byId("groups", r.get("groupid"));
            String since = LocalDateTime.now().minusMinutes(5).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return g == null ? "0" : String.valueOf(store.all("users", u -> isMember(store, g, u.optString("id"))
                    && u.optString("lastseen").compareTo(since) >= 0).length());
        });

        // channel chat: the announcement, who may post, banned members
        server.on("functions.php", "setgroupnotification", r -> {
            JSONObject g = store.byId("groups", r.get("groupid"));
            if (g == null) return "Channel not found";
            g.put("notification", r.get("message"));
            return "OK";
        });
        server.on("functions.php", "setonlyadmincanpost", r -> setAdminPosting(store, r.get("groupid"), r.get("myid"), true));
        server.on("functions.php", "unsetonlyadmincanpost", r -> setAdminPosting(store, r.get("groupid"), r.get("myid"), false));
        // lesson notes: a teacher's own notes, filtered by class, term, subject and channel when given
        server.on("schoolfunctions.php", "getnotes", r -> store.all("notes", n -> r.get("myid").equals(n.optString("userid"))
                && matches(r.get("class"), n.optString("class")) && matches(r.get("term"), n.optString("term"))
                && matches(r.get("subject"), n.optString("subject")) && matches(r.get("groupid"), n.optString("groupid"))).toString());
        server.on("schoolfunctions.php", "getthisnote", r -> {
            JSONObject n = store.byId("notes", r.get("id"));
            if (n == null) return "[]";
            JSONObject row = new JSONObject(n.toString());
            JSONObject teacher = store.byId("users", n.optString("userid"));
            row.put("firstname", teacher == null ? "" : teacher.optString("firstname"));
            row.put("lastname", teacher == null ? "" : teacher.optString("lastname"));
            row.put("photo", teacher == null ? "" : teacher.optString("photo"));
            return new JSONArray().put(row).toString();
        });
        // saves a new note (no id) or the note of that id; the note's images come Base64-encoded
        server.on("schoolfunctions.php", "updatenote", r -> {
            String id = r.get("id");
            JSONObject n = id.isEmpty() || "0".equals(id) ? null : store.byId("notes", id);
            if (n == null) {
                n = new JSONObject().put("privacy", "1").put("date", now()).put("groupid", r.get("groupid"));
                n.put("userid", r.get("teacher_id"));
                store.insert("notes", n);
            } else if (!n.optString("userid").equals(r.get("teacher_id"))) return "Only the lesson owner can edit this note";
            for (String key : new String[]{"class", "subject", "term", "note", "title"}) n.put(key, r.get(key));
            for (int i = 0; i < intOf(r.get("uploadcount")); i++) {
                server.uploads.put("uploads/notes/" + r.get("imagename" + i), java.util.Base64.getMimeDecoder().decode(r.get("image" + i)));
            }
            return n.getString("id");
        });
        server.on("functions.php", "updatelessonprivacy", r -> {
            JSONObject n = store.byId("notes", r.get("id"));
            if (n == null) return "Note not found";
            n.put("privacy", r.get("privacy"));
            return "OK";
        });
        server.on("functions.php", "deletelessonnote", r -> {
            synchronized (store) {
                return store.table("notes").removeIf(n -> r.get("id").equals(n.optString("id"))) ? "OK" : "Note not found";
            }
        });
        server.on("schoolfunctions.php", "getquiz", r -> store.all("questions", q -> r.get("noteid").equals(q.optString("noteid"))).toString());
    }

    /** An empty filter lets every value through. */
    static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals(value);
    }

    static String setAdminPosting(Store store, String groupId, String userId, boolean only) throws Exception {
        JSONObject g = store.byId("groups", groupId);
        if (g == null) return "Channel not found";
        if (!isAdmin(g, userId)) return "Only the channel's admins can change this";
        g.put("onlyadmincanpost", String.valueOf(only));
        return "OK";
    }

    static boolean isGroup(JSONObject m) {
        return "true".equals(m.optString("isgroup"));
    }

    static boolean between(JSONObject m, String a, String b) {
        return a.equals(m.optString("sender_id")) && b.equals(m.optString("userid"))
                || b.equals(m.optString("sender_id")) && a.equals(m.optString("userid"));
    }

    static boolean isAdmin(JSONObject g, String userId) {
        return userId.equals(g.optString("userid")) || contains(g.optJSONArray("admins"), userId);
    }

    /** A channel's members: its admin, its admins and the ids in its "members" list. */
    static boolean isMember(Store store, JSONObject g, String userId) {
        return userId.equals(g.optString("userid")) || contains(g.optJSONArray("admins"), userId)
                || contains(g.optJSONArray("members"), userId) || ChannelEndpoints.member(store, g.optString("id"), userId) != null;
    }

    static boolean contains(JSONArray list, String value) {
        if (list == null) return false;
        for (int i = 0; i < list.length(); i++) if (value.equals(list.optString(i))) return true;
        return false;
    }

    static String fullName(JSONObject user) {
        return user == null ? "" : (user.optString("firstname") + " " + user.optString("lastname")).trim();
    }

    static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
