// Stand-in server: timeline, posts, comments, likes, polls, shares, drafts, boosts.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Posts live in "posts" in the keys Objects/Post.java parses: "post" and "title" Base64, the sender
 * (senderid, sendername, senderimage), "ownerid" and "realid" (the id the app deletes by), "albumid"
 * with its files in "album" ([{id, image}]), "draft", the channel (groupid, groupname, ...). Likes
 * are rows of "likes" (postid, userid, degree); comments rows of "comments" in the keys Objects/Comment.java
 * parses ("content" Base64). Counts and "isLiked" are worked out for the asking user.
 */
public class TimelineEndpoints {

    /** A page of a list when the app names no size; "position" is where the page starts. */
    static final int PAGE = 10;

    static void register(StandInServer server) {
        Store store = server.store;

        // the timeline: newest first, a page at a time; drafts of the asking user with draft=true
        server.on("functions.php", "loadposts", r -> {
            boolean drafts = "true".equals(r.get("draft"));
            String me = r.get("myid");
            List<JSONObject> rows = new ArrayList<>();
            JSONArray found = store.all("posts", p -> drafts ? isDraft(p) && me.equals(p.optString("ownerid")) : !isDraft(p));
            for (int i = 0; i < found.length(); i++) rows.add(0, found.getJSONObject(i));
            int from = number(r.get("position")), size = r.get("loadcount").isEmpty() ? PAGE : number(r.get("loadcount"));
            JSONArray page = new JSONArray();
            for (int i = from; i < rows.size() && i < from + size; i++) page.put(view(store, rows.get(i), me));
            return page.toString();
        });

        server.on("functions.php", "getpost", r -> {
            JSONObject post = store.byId("posts", r.get("id"));
            return (post == null ? new JSONArray() : new JSONArray().put(view(store, post, r.get("myid")))).toString();
        });

        // a post as a lesson or news item (DashBoard/News): title in plain text, open to its reader
        server.on("timelinefunction.php", "getcontent", r -> {
            JSONObject post = store.byId("posts", r.get("id"));
            if (post == null) return "[]";
            // its content served to a user is their view of it (a lesson opened online asks no updatepostview)
            if (!r.get("myid").isEmpty()) recordView(store, post, r.get("myid"));
            return new JSONArray().put(news(server, post, r.get("myid"))).toString();
        });

        server.on("functions.php", "getpostidfromalbumid", r -> {
            JSONObject post = store.find("posts", p -> r.get("albumid").equals(p.optString("albumid")));
            return post == null ? "" : post.getString("id");
        });

        // a new post (or an edit of one): the reply "OK|<album id>" is where its files go
        server.on("functions.php", "gallery", r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            JSONObject post;
            if ("true".equals(r.get("edit"))) {
                post = store.byId("posts", r.get("postid"));
                if (post == null) return "Post not found";
                if (!r.get("myid").equals(post.optString("ownerid"))) return "You can only edit your own post";
                if ("save".equals(r.get("draft"))) post.put("draft", "false");
            } else {
                post = new JSONObject();
                String id = store.nextId();
                post.put("id", id);
                post.put("realid", id);
                post.put("albumid", id);
                post.put("album", new JSONArray());
                post.put("ownerid", user.getString("id"));
                post.put("senderid", user.getString("id"));
                post.put("sendername", (user.optString("firstname") + " " + user.optString("lastname")).trim());
                post.put("senderimage", user.optString("photo"));
                post.put("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                post.put("draft", "true".equals(r.get("draft")) ? "true" : "false");
                putGroup(store, post, r.get("groupid"));
                store.insert("posts", post);
            }
            post.put("post", r.fields.containsKey("rawdata") ? r.get("rawdata") : encode(r.get("data")));
            post.put("title", encode(r.get("title")));
            post.put("type", r.get("type"));
            post.put("tab_id", r.get("tab"));
            // a recorded smart lesson: its strokes and slide changes (Base64) and the note of its slides
            for (String key : new String[]{"instructions", "manifest", "noteid"})
                if (r.fields.containsKey(key)) post.put(key, r.get(key));
            return "OK|" + post.getString("albumid");
        });

        // a file of a post: kept under uploads/images/original/<name> and added to the post's album
        server.on("functions.php", "upload", r -> {
            JSONObject post = store.find("posts", p -> r.get("albumid").equals(p.optString("albumid")));
            if (post == null) return "Post not found";
            byte[] data = r.files.values().stream().findFirst().orElse(null);
            if (data == null || data.length == 0) return "No file received";
            String name = r.get("image").isEmpty() ? r.fileNames.values().iterator().next() : r.get("image");
            name = store.nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            server.uploads.put("uploads/images/original/" + name, data);
            JSONObject file = new JSONObject().put("id", store.nextId()).put("image", name)
                    .put("file_name", name).put("file_size", String.valueOf(data.length));
            if (!r.get("videotime").isEmpty()) file.put("video_length", r.get("videotime"));
            post.getJSONArray("album").put(file);
            return "OK";
        });

        // a file taken off a post
        server.on("functions.php", "delete", r -> {
            for (JSONObject post : store.table("posts")) {
                if (!r.get("id").equals(post.optString("ownerid"))) continue;
                JSONArray album = post.optJSONArray("album");
                for (int i = 0; album != null && i < album.length(); i++) {
                    if (r.get("imageid").equals(album.getJSONObject(i).optString("id"))) {
                        album.remove(i);
                        return "OK";
                    }
                }
            }
            return "File not found";
        });

        server.on("functions.php", "publishpostdraft", r -> {
            JSONObject post = store.find("posts", p -> r.get("postid").equals(p.optString("albumid")) || r.get("postid").equals(p.optString("id")));
            if (post == null) return "Post not found";
            if (!r.get("myid").equals(post.optString("ownerid")) && !r.get("myid").equals(post.optString("senderid"))) return "You can only publish your own draft";
            post.put("draft", "false");
            return "OK";
        });

        server.on("functions.php", "deletepost", r -> {
            JSONObject post = store.find("posts", p -> r.get("postid").equals(p.optString("realid")) || r.get("postid").equals(p.optString("id")));
            if (post == null) return "Post not found";
            // a news card (News.delete) names no user: the signed-in user every request carries is asking
            String me = r.get("myid").isEmpty() ? r.get("static_my_id") : r.get("myid");
            if (me.isEmpty() || !me.equals(post.optString("ownerid")) && !me.equals(post.optString("senderid")))
                return "You cannot delete this post";
            synchronized (store) {
                store.table("posts").remove(post);
                store.table("comments").removeIf(c -> post.optString("id").equals(c.optString("postid")));
                store.table("likes").removeIf(l -> post.optString("id").equals(l.optString("postid")));
            }
            return "OK";
        });

        server.on("functions.php", "reportpost", r -> {
            JSONObject post = store.byId("posts", r.get("postid"));
            if (post == null) return "Post not found";
            store.insert("reports", new JSONObject().put("postid", post.getString("id")).put("userid", r.get("myid")));
            return "Thank you. This post has been reported and will be reviewed";
        });

        server.on("functions.php", "like", r -> {
            if (store.byId("posts", r.get("postid")) == null) return "Post not found";
            // a switch of reaction (News: like&degree=<new>) keeps the one row with the new degree
            JSONObject like = findLike(store, r.get("postid"), r.get("myid"));
            if (like == null) like = store.insert("likes", new JSONObject().put("postid", r.get("postid")).put("userid", r.get("myid")));
            like.put("degree", r.fields.getOrDefault("degree", "0"));
            return "OK";
        });

        server.on("functions.php", "unlike", r -> {
            JSONObject like = findLike(store, r.get("postid"), r.get("myid"));
            synchronized (store) {
                if (like != null) store.table("likes").remove(like);
            }
            return "OK";
        });

        // boosting (sponsoring) a post is for the app's admins
        for (String action : new String[]{"sponsorpost", "unsponsorpost"}) {
            server.on("functions.php", action, r -> {
                JSONObject user = store.byId("users", r.get("myid"));
                JSONObject post = store.byId("posts", r.get("postid"));
                if (post == null) return "Post not found";
                if (user == null || !user.optString("approle").contains("ADMIN")) return "Only the app's admins can boost posts";
                post.put("boosted", String.valueOf(action.equals("sponsorpost")));
                return "OK";
            });
        }

        server.on("functions.php", "updatepostview", r -> {
            JSONObject post = store.byId("posts", r.get("postid"));
            if (post == null) return "Post not found";
            recordView(store, post, r.get("myid"));
            return "OK";
        });

        // "Viewed by...": the viewers of a post, a page at a time; the list shows its date_registered as the viewing time
        server.on("functions.php", "getviewedby", r -> {
            JSONArray views = store.all("post_views", v -> v.optString("postid").equals(r.get("id")));
            JSONArray page = new JSONArray();
            int from = Math.max(0, number(r.get("position")));
            int count = r.get("maximum").isEmpty() ? 20 : number(r.get("maximum"));
            for (int i = from; i < views.length() && page.length() < count; i++) {
                JSONObject user = store.byId("users", views.getJSONObject(i).optString("userid"));
                if (user != null) page.put(AccountEndpoints.publicView(user).put("date_registered", views.getJSONObject(i).optString("time")));
            }
            return page.toString();
        });

        // a share: a new post pointing at the shared one, with what the sharer said
        server.on("functions.php", "post", r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            if (!"SHARE".equals(r.get("type"))) return "Unknown post type";
            JSONObject original = store.byId("posts", r.get("content"));
            if (original == null) return "Post not found";
            JSONObject share = new JSONObject(original.toString());
            String id = store.nextId();
            share.put("id", id);
            share.put("realid", id);
            share.put("ownerid", user.getString("id"));
            share.put("shared", "1");
            share.put("sharer", (user.optString("firstname") + " " + user.optString("lastname")).trim());
            share.put("sharetext", encode(r.get("sharetext")));
            share.put("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            putGroup(store, share, r.get("groupid"));
            store.insert("posts", share);
            return "OK";
        });

        server.on("functions.php", "updatesharecount", r -> {
            JSONObject post = store.byId("posts", r.get("postid"));
            if (post == null) return "Post not found";
            post.put("sharecount", String.valueOf(number(post.optString("sharecount")) + 1));
            return "OK";
        });

        // the posts whose text carries the hashtag
        server.on("functions.php", "gethashtagposts", r -> {
            String tag = r.get("hashtag").trim().toLowerCase();
            if (!tag.startsWith("#")) tag = "#" + tag;
            JSONArray out = new JSONArray();
            for (JSONObject post : store.table("posts")) {
                if (isDraft(post)) continue;
                String text = decode(post.optString("post")).toLowerCase() + " " + decode(post.optString("title")).toLowerCase();
                if (text.matches("(?s).*" + java.util.regex.Pattern.quote(tag) + "(?![\\w]).*")) out.put(view(store, post, r.get("myid")));
            }
            return out.toString();
        });

        server.on("functions.php", "readcomments", r -> {
            int from = number(r.get("position")), size = r.get("maximum").isEmpty() ? PAGE : number(r.get("maximum"));
            JSONArray out = new JSONArray();
            JSONArray all = store.all("comments", c -> r.get("postid").equals(c.optString("postid")));
            for (int i = from; i < all.length() && i < from + size; i++) out.put(commentView(store, all.getJSONObject(i)));
            return out.toString();
        });

        // the replies to a comment, oldest first
        server.on("functions.php", "readobjectcomments", r -> {
            int from = number(r.get("position")), size = r.get("maximum").isEmpty() ? PAGE : number(r.get("maximum"));
            JSONArray out = new JSONArray();
            JSONArray all = store.all("comments", c -> r.get("postid").equals(c.optString("objectid")));
            for (int i = from; i < all.length() && i < from + size; i++) out.put(commentView(store, all.getJSONObject(i)));
            return out.toString();
        });

        for (String action : new String[]{"getcomment", "getobjectcomments"}) server.on("functions.php", action, r -> {
            JSONObject comment = store.byId("comments", r.get("id"));
            return (comment == null ? new JSONArray() : new JSONArray().put(commentView(store, comment))).toString();
        });

        // a comment (text Base64 in "content", a file in the multipart body, its name URL-encoded); the reply is the comment.
        // A reply to a comment (objectcomment) is kept the same way, under its comment's id ("objectid").
        for (String action : new String[]{"comment", "objectcomment"}) server.on("functions.php", action, r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            boolean reply = action.equals("objectcomment");
            if (reply ? store.byId("comments", r.get("objectid")) == null : store.byId("posts", r.get("postid")) == null)
                return reply ? "Comment not found" : "Post not found";
            JSONObject comment = new JSONObject();
            comment.put(reply ? "objectid" : "postid", r.get(reply ? "objectid" : "postid"));
            comment.put("content", r.get("content"));
            comment.put("senderid", user.getString("id"));
            boolean anonymous = "true".equals(r.get("is_anon"));
            comment.put("is_anon", anonymous ? "1" : "0");
            comment.put("sendername", anonymous ? "Anonymous" : (user.optString("firstname") + " " + user.optString("lastname")).trim());
            comment.put("senderimage", anonymous ? "" : user.optString("photo"));
            comment.put("ingroupname", "true".equals(r.get("ingroupname")) ? "1" : "0");
            comment.put("tags", r.fields.getOrDefault("tags", "[]"));
            comment.put("isanswer", "0");
            comment.put("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            if (!r.files.isEmpty()) {
                String name = store.nextId() + "_" + (r.get("attachment").isEmpty() ? r.fileNames.values().iterator().next() : java.net.URLDecoder.decode(r.get("attachment"), StandardCharsets.UTF_8));
                name = name.replaceAll("[^A-Za-z0-9._-]", "_");
                server.uploads.put("uploads/notes/" + name, r.files.values().iterator().next());
                comment.put("attachment", name);
                comment.put("attachmentpath", name);
                comment.put("attachmenttype", r.get("attachmenttype").isEmpty() ? "IMAGE" : r.get("attachmenttype"));
            }
            store.insert("comments", comment);
            return new JSONArray().put(commentView(store, comment)).toString();
        });

        server.on("functions.php", "editcomment", r -> {
            JSONObject comment = store.byId("comments", r.get("commentid"));
            if (comment == null) return "Comment not found";
            if (!r.get("myid").equals(comment.optString("senderid"))) return "You can only edit your own comment";
            comment.put("content", encode(r.get("content")));
            return "OK";
        });

        server.on("functions.php", "deletecomment", r -> {
            JSONObject comment = store.byId("comments", r.get("commentid"));
            if (comment == null) return "Comment not found";
            JSONObject post = store.byId("posts", comment.optString("postid"));
            if (!r.get("myid").equals(comment.optString("senderid")) && (post == null || !r.get("myid").equals(post.optString("ownerid"))))
                return "You cannot delete this comment";
            synchronized (store) {
                store.table("comments").remove(comment);
            }
            return "OK";
        });

        // the post's owner marks one comment as the answer (and only that one)
        server.on("functions.php", "setanswer", r -> {
            JSONObject post = store.byId("posts", r.get("postid"));
            JSONObject comment = store.byId("comments", r.get("commentid"));
            if (post == null || comment == null) return "Comment not found";
            if (!r.get("myid").equals(post.optString("ownerid"))) return "Only the owner of the post can mark the answer";
            boolean answer = "true".equals(r.get("isanswered"));
            for (JSONObject c : store.table("comments"))
                if (post.getString("id").equals(c.optString("postid"))) c.put("isanswer", "0");
            comment.put("isanswer", answer ? "1" : "0");
            return "OK";
        });
    }

    static boolean isDraft(JSONObject post) {
        return "true".equals(post.optString("draft"));
    }

    /** The channel a post goes to, in the keys Post reads, from the "groups" table. */
    /** The kind of a post's file, by its name, in the app's names (Utils/Attachment). */
    static String fileType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "mp4": case "3gp": return "VIDEO";
            case "mp3": case "aac": case "wav": return "AUDIO";
            case "jpg": case "jpeg": case "png": case "gif": return "IMAGE";
            case "pdf": return "PDF";
            case "doc": case "docx": return "WORD";
            default: return "FILE";
        }
    }

    static void putGroup(Store store, JSONObject post, String groupId) throws Exception {
        if (groupId == null || groupId.isEmpty()) return;
        JSONObject group = store.byId("groups", groupId);
        if (group == null) return;
        post.put("groupid", groupId);
        post.put("groupname", group.optString("name"));
        post.put("groupimage", group.optString("image"));
        post.put("groupadmin", group.optString("admin", group.optString("adminid")));
        post.put("admins", group.optJSONArray("admins") == null ? new JSONArray() : group.getJSONArray("admins"));
    }

    /** A post as a news item or lesson reads it (DashBoard/News): title in plain text, counts for the asking user. */
    static JSONObject news(StandInServer server, JSONObject post, String me) throws Exception {
        JSONObject view = view(server.store, post, me);
        JSONObject news = new JSONObject();
        news.put("id", post.getString("id"));
        news.put("content", post.optString("post"));
        news.put("excerpt", post.optString("post"));
        news.put("title", decode(post.optString("title")));
        news.put("userid", post.optString("senderid"));
        news.put("poster", post.optString("sendername"));
        news.put("date", post.optString("time"));
        news.put("albumid", post.optString("albumid"));
        news.put("groupid", post.optString("groupid"));
        news.put("attachmentype", post.optString("type"));
        // each reaction counted by its degree (0 up, 1 down, 2 awesome), and the asking user's own
        String id = post.getString("id");
        for (String[] kind : new String[][]{{"likes", "0"}, {"dislikes", "1"}, {"awesomes", "2"}})
            news.put(kind[0], String.valueOf(server.store.all("likes", l -> id.equals(l.optString("postid")) && kind[1].equals(l.optString("degree", "0"))).length()));
        JSONObject mine = findLike(server.store, id, me);
        news.put("liked", mine == null ? "0" : "1");
        news.put("degree", mine == null ? "0" : mine.optString("degree", "0"));
        news.put("comments", view.getString("comments"));
        news.put("views", post.optString("views", "0"));
        news.put("votes", view.getString("votes"));
        news.put("voteSelection", view.getString("voteSelection"));
        news.put("accessible", "1");
        // a smart lesson's strokes and slide changes (Base64, as published) and the post's files
        news.put("instructions", post.optString("instructions"));
        news.put("manifest", post.optString("manifest"));
        JSONArray attachments = new JSONArray();
        JSONArray album = post.optJSONArray("album");
        for (int i = 0; album != null && i < album.length(); i++) {
            JSONObject file = album.getJSONObject(i);
            // a news item's file is named by its full address (DashBoard/News reads "image" as the URL);
            // a video's stream is the getvodpath folder and the file's name, as the timeline plays it
            String type = fileType(file.optString("image")), url = server.url() + "/functions/uploads/images/original/" + file.optString("image");
            attachments.put(new JSONObject().put("id", file.optString("id")).put("type", type)
                    .put("image", url).put("snapshot", file.optString("snapshot")).put("rtmpurl", type.equals("VIDEO") ? url : "")
                    .put("file_size", file.optString("file_size")).put("video_length", file.optString("video_length")));
        }
        news.put("attachments", attachments);
        return news;
    }

    /** A post as the given user sees it: its counts and whether the user liked it. */
    static JSONObject view(Store store, JSONObject post, String userId) throws Exception {
        JSONObject copy = new JSONObject(post.toString());
        String id = post.getString("id");
        copy.put("likes", String.valueOf(store.all("likes", l -> id.equals(l.optString("postid")) && "0".equals(l.optString("degree", "0"))).length()));
        // the card's Like is lit for the user's own thumbs-up only, as its count counts thumbs-up only
        JSONObject like = findLike(store, id, userId);
        copy.put("isLiked", like != null && "0".equals(like.optString("degree", "0")) ? "1" : "0");
        copy.put("comments", String.valueOf(store.all("comments", c -> id.equals(c.optString("postid"))).length()));
        // a poll: the votes for A to E, and the asking user's own choice
        JSONArray votes = new JSONArray();
        for (String option : new String[]{"A", "B", "C", "D", "E"})
            votes.put(store.all("votes", v -> id.equals(v.optString("postid")) && option.equals(v.optString("selection"))).length());
        copy.put("votes", votes.toString());
        JSONObject mine = store.find("votes", v -> id.equals(v.optString("postid")) && v.optString("userid").equals(userId));
        copy.put("voteSelection", mine == null ? "" : mine.optString("selection"));
        // a quiz: how many took it, and who leads
        JSONObject best = null;
        int attempts = 0;
        for (JSONObject a : store.table("quiz_attempts")) {
            if (!id.equals(a.optString("postid"))) continue;
            attempts++;
            if (best == null || number(a.optString("score")) > number(best.optString("score"))) best = a;
        }
        copy.put("attempts", String.valueOf(attempts));
        JSONObject leader = best == null ? null : store.byId("users", best.optString("userid"));
        copy.put("highest", leader == null ? "" : (leader.optString("firstname") + " " + leader.optString("lastname")).trim());
        return copy;
    }

    static JSONObject commentView(Store store, JSONObject comment) throws Exception {
        JSONObject copy = new JSONObject(comment.toString());
        copy.put("likes", "0");
        String id = comment.optString("id");
        copy.put("comments", String.valueOf(store.all("comments", c -> id.equals(c.optString("objectid"))).length()));
        return copy;
    }

    /** A user's view of a post: who viewed it is kept once each, with the time of the last view; its count is of those users. */
    static void recordView(Store store, JSONObject post, String userId) throws Exception {
        String postId = post.getString("id");
        JSONObject view = store.find("post_views", v -> v.optString("postid").equals(postId) && v.optString("userid").equals(userId));
        if (view == null) {
            view = store.insert("post_views", new JSONObject().put("postid", postId).put("userid", userId));
            post.put("views", String.valueOf(number(post.optString("views")) + 1));
        }
        view.put("time", LearningEndpoints.now());
    }

    static JSONObject findLike(Store store, String postId, String userId) {
        return store.find("likes", l -> postId.equals(l.optString("postid")) && userId.equals(l.optString("userid")));
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String text) {
        try {
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
