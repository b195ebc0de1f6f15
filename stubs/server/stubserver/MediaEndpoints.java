// Stand-in server: quiz game, language lessons, voice, smart lessons, media and offline products.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        // Language lessons: topics ("languagetopics") with their tabs ("languagetabs"), lessons
        // ("languagelessons") and each learner's own recording of a lesson ("languagerecordings").
        server.on("functions.php", "loadlanguagetopics", r -> {
            JSONArray topics = new JSONArray();
            JSONArray rows = store.all("languagetopics", t -> true);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject topic = new JSONObject(rows.getJSONObject(i).toString());
                topic.put("sections", tabs(store, topic.getString("id")));
                topics.put(topic);
            }
            return topics.toString();
        });
        server.on("functions.php", "getlanguagetabs", r -> tabs(store, r.get("topicid")).toString());
        server.on("functions.php", "addlanguagetab", r -> {
            if (r.get("name").trim().isEmpty()) return "Enter a name for the tab";
            int level = tabs(store, r.get("groupid")).length() + 1;
            store.insert("languagetabs", new JSONObject().put("topicid", r.get("groupid")).put("name", r.get("name")).put("level", String.valueOf(level)));
            return "OK";
        });
        server.on("functions.php", "editlanguagetab", r -> update(store, "languagetabs", r.get("tabid"), "name", r.get("name")));
        server.on("functions.php", "setlanguagetablevel", r -> update(store, "languagetabs", r.get("tabid"), "level", r.get("level")));
        server.on("functions.php", "deletelanguagetab", r -> remove(store, "languagetabs", r.get("tabid")));

        server.on("functions.php", "getlanguagesubtopics", r -> {
            JSONArray lessons = new JSONArray();
            JSONArray rows = store.all("languagelessons", l -> r.get("id").equals(l.optString("section_id")));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject lesson = new JSONObject(rows.getJSONObject(i).toString());
                JSONObject mine = store.find("languagerecordings", v -> lesson.optString("id").equals(v.optString("sid")) && r.get("myid").equals(v.optString("myid")));
                lesson.put("voice_note", mine == null ? "" : mine.getString("file"));
                for (String language : new String[]{"hausa", "yoruba", "igbo"}) lesson.put(language, lesson.optString(language));
                lessons.put(lesson);
            }
            return lessons.toString();
        });
        server.on("functions.php", "uploadvoicerecording", r -> {
            if (store.byId("languagelessons", r.get("sid")) == null) return "Lesson not found";
            String file = keep(server, r, "voice");
            if (file == null) return "No recording was received";
            store.table("languagerecordings").removeIf(v -> r.get("sid").equals(v.optString("sid")) && r.get("myid").equals(v.optString("myid")));
            store.insert("languagerecordings", new JSONObject().put("sid", r.get("sid")).put("sectionid", r.get("sectionid"))
                    .put("topic_id", r.get("topic_id")).put("myid", r.get("myid")).put("file", file).put("date", LearningEndpoints.now()));
            return "OK";
        });
        server.on("functions.php", "newlanguageaudio", r -> {
            String file = keep(server, r, "lesson");
            if (file == null) return "No audio was received";
            store.insert("languagelessons", new JSONObject().put("section_id", r.get("sectionid")).put("title", r.get("title")).put("file", file));
            return "OK";
        });
        server.on("functions.php", "editlanguageaudio", r -> {
            String file = keep(server, r, "lesson");
            if (file == null) return "No audio was received";
            return update(store, "languagelessons", r.get("sid"), "file", file);
        });
        server.on("functions.php", "renamelanguagelesson", r -> {
            if (r.get("name").trim().isEmpty()) return "Enter a valid title";
            return update(store, "languagelessons", r.get("sid"), "title", r.get("name"));
        });
        server.on("functions.php", "deletelanguagelesson", r -> remove(store, "languagelessons", r.get("sid")));

        // Videos: each time a video is watched it is counted ("videoviews").
        server.on("schoolfunctions.php", "countvideoviews", r -> {
            store.insert("videoviews", new JSONObject().put("videoid", r.get("videoid")).put("myid", r.get("myid")));
            return "OK";
        });

        // Study time: each user's seconds in the app ("usage"), as UsageTimer reads and saves them.
        server.on("schoolfunctions.php", "getusage", r -> {
            JSONObject usage = store.find("usage", u -> r.get("myid").equals(u.optString("userid")));
            return usage == null ? "0" : usage.getString("seconds");
        });
        server.on("schoolfunctions.php", "updateusage", r -> {
            if (!r.get("usage").matches("\\d+")) return "Invalid usage";
            JSONObject usage = store.find("usage", u -> r.get("id").equals(u.optString("userid")));
            if (usage == null) usage = store.insert("usage", new JSONObject().put("userid", r.get("id")));
            usage.put("seconds", r.get("usage"));
            return "OK";
        });

        // where the server's video files are streamed from: the folder its uploads are served in
        server.on("functions.php", "getvodpath", r -> server.url() + "/functions/uploads/images/original/");

        // The licence server: products are activated by the vendor only, so every activation is refused.
        server.on("initializer.php", "activate", r -> "This activation code could not be verified. Please contact customer care.");
        server.on("activation.php", "ref", r -> "Activation codes are issued by the vendor only.");
    }

    static JSONArray tabs(Store store, String topicId) throws Exception {
        JSONArray tabs = store.all("languagetabs", t -> topicId.equals(t.optString("topicid")));
        java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
        for (int i = 0; i < tabs.length(); i++) sorted.add(tabs.getJSONObject(i));
        sorted.sort(java.util.Comparator.comparingInt(t -> Integer.parseInt(t.optString("level", "0"))));
        return new JSONArray(sorted);
    }

    static String update(Store store, String table, String id, String key, String value) throws Exception {
        JSONObject row = store.byId(table, id);
        if (row == null) return "Not found";
        row.put(key, value);
        return "OK";
    }

    static String remove(Store store, String table, String id) {
        return store.table(table).removeIf(row -> id.equals(row.optString("id"))) ? "OK" : "Not found";
    }

    /** Keeps the uploaded file ("attachmentdata") where the app looks for uploads (Image.checkHttp); its name, or null. */
    static String keep(StandInServer server, StandInServer.Request r, String prefix) {
        // the request's only file (its part is filed under its file name by the multipart reading)
        if (r.files.size() != 1) return null;
        String part = r.files.keySet().iterator().next();
        byte[] data = r.files.get(part);
        String original = r.fileNames.get(part);
        String name = prefix + "_" + server.store.nextId() + "_" + original.replaceAll("[^A-Za-z0-9._-]", "_");
        server.uploads.put("uploads/images/original/" + name, data);
        return name;
    }
}
