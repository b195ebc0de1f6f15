// Stand-in server: channels.
// A channel is a "groups" row in the keys Objects/Group.java parses (id, name, userid = its owner, lesson_fee,
// free_period, allow_join_requests, public, comingsoon, tabs [{id, tab_name, level}], admins [{user_id}], ...).
// Who belongs to it is in "group_members" (groupid, userid, expiration "yyyy-MM-dd", empty for a free channel);
// join requests in "group_requests", bans in "group_bans", cart rows in "cart", events in "events", lessons are
// "posts" rows with groupid and tab_id.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Base64;

public class ChannelEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        server.on("functions.php", "getgroup", r -> {
            JSONObject group = store.byId("groups", r.get("id"));
            // the channel itself: its short description Base64-encoded, as Group decodes it (lists send it plain)
            return (group == null ? new JSONArray() : new JSONArray().put(view(store, group, r.get("myid")).put("short_desc", group.optString("short_desc")))).toString();
        });

        // the channels a user belongs to or runs (My Courses)
        server.on("functions.php", "mygroups", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject group : store.table("groups"))
                if (member(store, group.getString("id"), r.get("myid")) != null || isAdmin(group, r.get("myid")))
                    out.put(view(store, group, r.get("myid")));
            return out.toString();
        });

        // the live relay (SocketConnection.sendToFirebase, when no websocket): field "data" is a LiveMessage;
        // the answer, a LiveMessage too, keeps its type and uid. A channel is live while its row says is_live.
        server.on("livefunctions.php", "", r -> {
            JSONObject message = new JSONObject(r.get("data"));
            String type = message.optString("type"), me = message.optString("myid"), groupId = message.optString("groupid");
            JSONObject answer = new JSONObject().put("type", type).put("uid", message.optString("uid")).put("groupid", groupId)
                    .put("postid", message.optString("postid")).put("message", "OK");
            synchronized (store) {
                if (type.equals("unsubscribe") || type.equals("unregister"))
                    store.table("live_listeners").removeIf(l -> l.optString("userid").equals(me)
                            && (type.equals("unregister") || l.optString("groupid").equals(groupId)));
            }
            if (type.equals("subscribe"))
                store.insert("live_listeners", new JSONObject().put("userid", me).put("groupid", groupId).put("postid", message.optString("postid")));
            else if (type.equals("islive")) {
                JSONObject group = store.byId("groups", groupId);
                answer.put("message", String.valueOf(group != null && "true".equals(group.optString("is_live"))));
            } else if (type.equals("all_live")) {
                // the live channels the asking user belongs to or runs
                JSONArray live = new JSONArray();
                for (JSONObject group : store.table("groups"))
                    if ("true".equals(group.optString("is_live")) && (member(store, group.getString("id"), me) != null || isAdmin(group, me)))
                        live.put(new JSONObject().put("gid", group.getString("id")).put("name", group.optString("name"))
                                .put("image", group.optString("image")).put("live_title", group.optString("live_title")));
                answer.put("data", live);
            }
            return answer.toString();
        });

        // a channel's live lesson: its admin starts it on a post and gets the broadcast's address; the channel's row
        // keeps is_live and the lesson's title (live_title); confirmlive answers "false" or what the player reads
        server.on("functions.php", "golive", r -> {
            JSONObject group = store.byId("groups", r.get("groupid")), post = store.byId("posts", r.get("postid"));
            if (group == null || post == null) return "Channel or lesson not found";
            if (!isAdmin(group, r.get("myid")) && !canOrganise(store, r.get("myid"))) return "Only the channel's admins can go live";
            group.put("is_live", "true").put("live_title", decode(post.optString("title"))).put("live_post", post.getString("id"));
            return liveUrl(server, group);
        });
        server.on("functions.php", "confirmlive", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null || !"true".equals(group.optString("is_live"))) return "false";
            JSONObject post = store.byId("posts", group.optString("live_post")), owner = store.byId("users", group.optString("userid"));
            return new JSONObject().put("url", liveUrl(server, group)).put("title", group.optString("live_title"))
                    .put("note", post == null ? "" : decode(post.optString("post"))).put("image", owner == null ? "" : owner.optString("photo")).toString();
        });

        // a section's lessons in the order of their "level" (their position; none set counts as 0)
        server.on("functions.php", "loadtab", r -> {
            JSONArray lessons = store.all("posts", p ->
                    r.get("tabid").equals(p.optString("tab_id")) && r.get("groupid").equals(p.optString("groupid")));
            java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
            for (int i = 0; i < lessons.length(); i++) sorted.add(lessons.getJSONObject(i));
            sorted.sort(java.util.Comparator.comparingInt(p -> p.optString("level").matches("\\d+") ? Integer.parseInt(p.optString("level")) : 0));
            return new JSONArray(sorted).toString();
        });

        // a lesson opens for the channel's admins and for members whose access holds
        server.on("functions.php", "can_watch", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            if (isAdmin(group, r.get("myid")) || hasAccess(store, group, r.get("myid"))) return "OK";
            return "Subscribe to this channel to watch this lesson";
        });

        server.on("functions.php", "newgroup", r -> {
            JSONObject group = new JSONObject();
            group.put("userid", r.get("myid"));
            group.put("admins", new JSONArray());
            group.put("tabs", new JSONArray());
            group.put("grouptype", "NORMAL");
            group.put("date", LocalDate.now().toString());
            fill(group, r);
            store.insert("groups", group);
            // the one who creates a channel is its first member
            addMember(store, group.getString("id"), r.get("myid"), "");
            if (r.get("getid").equals("true")) return group.getString("name") + " has been created|" + group.getString("id");
            return "OK";
        });

        server.on("functions.php", "editgroup", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            fill(group, r);
            return "OK";
        });

        server.on("functions.php", "editchannelname", r -> set(store, r.get("groupid"), "name", r.get("name")));
        server.on("functions.php", "editchannelphone", r -> set(store, r.get("groupid"), "phone", r.get("phone")));
        server.on("functions.php", "putchannellive", r -> set(store, r.get("groupid"), "public", r.get("state")));
        server.on("functions.php", "updatebillingtext", r -> set(store, r.get("groupid"), "billing_text", r.get("description")));
        server.on("functions.php", "tutorprofile", r -> set(store, r.get("id"), "tutorbio", r.get("profile")));

        server.on("functions.php", "billingrequest", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            String id = group.getString("id");
            return store.all("group_members", m -> m.optString("groupid").equals(id)).length() < 20
                    ? "Billing cannot be activated till you have up to 20 subscribers" : "OK";
        });

        // sections
        server.on("functions.php", "addtab", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            if (r.get("name").trim().isEmpty()) return "Please enter a name for the section";
            JSONArray tabs = group.getJSONArray("tabs");
            tabs.put(new JSONObject().put("id", store.nextId()).put("tab_name", r.get("name").trim()).put("level", String.valueOf(tabs.length() + 1)));
            return "OK";
        });
        server.on("functions.php", "edittab", r -> editTab(store, r.get("tabid"), "tab_name", r.get("name")));
        server.on("functions.php", "settablevel", r -> editTab(store, r.get("tabid"), "level", r.get("level")));
        server.on("functions.php", "deletetab", r -> {
            for (JSONObject group : store.table("groups")) {
                JSONArray tabs = group.optJSONArray("tabs");
                for (int i = 0; tabs != null && i < tabs.length(); i++)
                    if (tabs.getJSONObject(i).getString("id").equals(r.get("tabid"))) {
                        tabs.remove(i);
                        return "OK";
                    }
            }
            return "Section not found";
        });

        // admins
        server.on("functions.php", "addadmin", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            if (!isAdmin(group, r.get("userid"))) group.getJSONArray("admins").put(new JSONObject().put("user_id", r.get("userid")));
            return "OK";
        });
        server.on("functions.php", "removeadmin", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            JSONArray admins = group.getJSONArray("admins");
            for (int i = admins.length() - 1; i >= 0; i--)
                if (admins.getJSONObject(i).getString("user_id").equals(r.get("userid"))) admins.remove(i);
            return "OK";
        });
        server.on("functions.php", "groupadmins", r -> {
            JSONObject group = store.byId("groups", r.get("id"));
            JSONArray out = new JSONArray();
            if (group == null) return out.toString();
            JSONArray admins = group.getJSONArray("admins");
            for (int i = 0; i < admins.length(); i++) {
                JSONObject user = store.byId("users", admins.getJSONObject(i).getString("user_id"));
                if (user != null) out.put(AccountEndpoints.publicView(user));
            }
            return out.toString();
        });

        // joining and leaving
        server.on("functions.php", "addmember", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            if (store.find("group_bans", b -> b.optString("groupid").equals(r.get("groupid")) && b.optString("userid").equals(r.get("userid"))) != null)
                return "This account has been banned from this channel";
            addMember(store, r.get("groupid"), r.get("userid"), "");
            return "OK";
        });
        server.on("functions.php", "removemember", r -> {
            store.table("group_members").removeIf(m -> m.optString("groupid").equals(r.get("groupid")) && m.optString("userid").equals(r.get("userid")));
            return "OK";
        });
        server.on("functions.php", "grouprequest", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            if (member(store, r.get("groupid"), r.get("myid")) != null) return "You are already a member of this channel";
            if (request(store, r.get("groupid"), r.get("myid")) == null)
                store.insert("group_requests", new JSONObject().put("groupid", r.get("groupid")).put("userid", r.get("myid")).put("date", LocalDate.now().toString()));
            return "Your request has been sent to the channel admin";
        });
        server.on("functions.php", "getgrouprequest", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject req : store.table("group_requests")) {
                JSONObject user = store.byId("users", req.getString("userid"));
                if (req.getString("groupid").equals(r.get("id")) && user != null)
                    out.put(new JSONObject().put("user", AccountEndpoints.publicView(user)).put("date", req.getString("date")));
            }
            return out.toString();
        });
        server.on("functions.php", "approvegrouprequest", r -> {
            JSONObject req = request(store, r.get("groupid"), r.get("myid"));
            if (req == null) return "Request not found";
            store.table("group_requests").remove(req);
            addMember(store, r.get("groupid"), r.get("myid"), "");
            return "OK";
        });
        server.on("functions.php", "deletegrouprequest", r -> {
            store.table("group_requests").removeIf(q -> q.optString("groupid").equals(r.get("groupid")) && q.optString("userid").equals(r.get("myid")));
            return "OK";
        });

        // a free trial: the channel's free_period in days, once for each user
        server.on("functions.php", "getfreeperiod", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null || store.find("free_trials", t -> t.optString("groupid").equals(r.get("groupid")) && t.optString("userid").equals(r.get("myid"))) != null)
                return "0";
            return String.valueOf(Math.max(0, toInt(group.optString("free_period"))));
        });
        server.on("functions.php", "activatefreeperiod", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            int days = toInt(group.optString("free_period"));
            if (days < 1 || store.find("free_trials", t -> t.optString("groupid").equals(r.get("groupid")) && t.optString("userid").equals(r.get("myid"))) != null)
                return "No free trial is available for this channel";
            store.insert("free_trials", new JSONObject().put("groupid", r.get("groupid")).put("userid", r.get("myid")));
            String until = LocalDate.now().plusDays(days + 1).toString();
            addMember(store, r.get("groupid"), r.get("myid"), until);
            return "Your free trial is active till " + until;
        });

        // the preview page
        server.on("functions.php", "groupcurriculum", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            JSONArray out = new JSONArray();
            if (group == null) return out.toString();
            for (String topic : decode(group.optString("purpose")).split("\\*"))
                if (!topic.trim().isEmpty()) out.put(new JSONObject().put("title", topic.trim()));
            return out.toString();
        });
        server.on("functions.php", "randomgroups", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject group : store.table("groups"))
                if (!group.getString("id").equals(r.get("id")) && !"false".equals(group.optString("public")))
                    out.put(view(store, group, r.get("myid")));
            return out.toString();
        });

        // the cart
        server.on("functions.php", "addtocart", r -> {
            if (store.byId("groups", r.get("id")) == null) return "Channel not found";
            store.table("cart").removeIf(c -> c.optString("userid").equals(r.get("myid")) && c.optString("groupid").equals(r.get("id")));
            store.insert("cart", new JSONObject().put("cartid", store.nextId()).put("userid", r.get("myid")).put("groupid", r.get("id")).put("amount", r.get("amount")));
            return "OK";
        });
        server.on("functions.php", "getcartitems", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject item : store.table("cart")) {
                JSONObject group = store.byId("groups", item.getString("groupid"));
                if (item.getString("userid").equals(r.get("myid")) && group != null)
                    out.put(view(store, group, r.get("myid")).put("cartid", item.getString("cartid")));
            }
            return out.toString();
        });
        server.on("functions.php", "getcartpromo", r -> new JSONArray().toString());
        server.on("functions.php", "removefromcartbygroupid", r -> {
            store.table("cart").removeIf(c -> c.optString("userid").equals(r.get("myid")) && c.optString("groupid").equals(r.get("id")));
            return "OK";
        });
        server.on("functions.php", "removefromcart", r -> {
            store.table("cart").removeIf(c -> c.optString("userid").equals(r.get("myid")) && c.optString("groupid").equals(r.get("id")));
            return "OK";
        });
        // the cart's checkout (by card reference or from the wallet): no payment is ever confirmed here, so the
        // user's cart stays as it is and none of its channels opens
        server.on("functions.php", "checkout", r -> {
            int items = store.all("cart", c -> c.optString("userid").equals(r.get("myid"))).length();
            if (items == 0) return "Your cart is empty";
            return "Payment not confirmed. The " + items + " item(s) in your cart remain unpaid.";
        });

        // members
        server.on("functions.php", "allgroupmembers", r -> {
            JSONArray out = new JSONArray();
            int from = toInt(r.get("position")), max = r.get("maximum").isEmpty() ? 1000 : toInt(r.get("maximum")), i = 0;
            for (JSONObject m : store.table("group_members")) {
                JSONObject user = store.byId("users", m.getString("userid"));
                if (!m.getString("groupid").equals(r.get("id")) || user == null) continue;
                if (i++ >= from && out.length() < max)
                    out.put(AccountEndpoints.publicView(user).put("date_registered", m.optString("expiration")));
            }
            return out.toString();
        });

        // the user finder: by name, phone or e-mail
        server.on("schoolfunctions.php", "findstudent", r -> {
            String query = r.get("query").trim().toLowerCase();
            JSONArray out = new JSONArray();
            if (query.length() < 2) return out.toString();
            for (JSONObject user : store.table("users")) {
                String name = (user.optString("firstname") + " " + user.optString("lastname")).toLowerCase();
                if (name.contains(query) || user.optString("phone").contains(query) || user.optString("email").equalsIgnoreCase(query))
                    out.put(AccountEndpoints.publicView(user));
            }
            return out.toString();
        });

        // bans
        server.on("functions.php", "banuserfromgroup", r -> {
            if (store.find("group_bans", b -> b.optString("groupid").equals(r.get("groupid")) && b.optString("userid").equals(r.get("userid"))) == null)
                store.insert("group_bans", new JSONObject().put("groupid", r.get("groupid")).put("userid", r.get("userid")));
            store.table("group_members").removeIf(m -> m.optString("groupid").equals(r.get("groupid")) && m.optString("userid").equals(r.get("userid")));
            return "OK";
        });
        server.on("functions.php", "getbannedaccounts", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject ban : store.table("group_bans")) {
                JSONObject user = store.byId("users", ban.getString("userid"));
                if (ban.getString("groupid").equals(r.get("groupid")) && user != null) out.put(AccountEndpoints.publicView(user));
            }
            return out.toString();
        });
        server.on("functions.php", "unbanuserfromgroup", r -> {
            store.table("group_bans").removeIf(b -> b.optString("groupid").equals(r.get("groupid")) && b.optString("userid").equals(r.get("userid")));
            return "OK";
        });

        // events: the channel's admins keep them
        server.on("functions.php", "newevent", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            if (!isAdmin(group, r.get("myid"))) return "Only the channel's admins can add events";
            store.insert("events", new JSONObject().put("groupid", r.get("groupid")).put("groupname", group.optString("name"))
                    .put("title", r.get("title")).put("description", r.get("description")).put("date", r.get("date")));
            return "OK";
        });
        server.on("functions.php", "editevent", r -> {
            JSONObject event = store.byId("events", r.get("id"));
            if (event == null) return "Event not found";
            event.put("title", r.get("title")).put("description", r.get("description")).put("date", r.get("date"));
            return "OK";
        });
        server.on("functions.php", "deleteevent", r -> {
            JSONObject event = store.byId("events", r.get("id"));
            if (event == null) return "Event not found";
            JSONObject group = store.byId("groups", event.optString("groupid"));
            if (group == null || !isAdmin(group, r.get("myid"))) return "Only the channel's admins can remove events";
            store.table("events").remove(event);
            return "OK";
        });
        server.on("functions.php", "getevents", r -> store.all("events", e -> e.optString("groupid").equals(r.get("groupid"))).toString());

        // analytics: members, those whose paid time holds, lessons, and members who joined on each of the last 7 days
        server.on("functions.php", "getchannelanalytics", r -> {
            JSONObject group = store.byId("groups", r.get("id"));
            if (group == null) return "Channel not found";
            String id = group.getString("id");
            JSONArray members = store.all("group_members", m -> m.optString("groupid").equals(id));
            int subscribers = 0;
            StringBuilder growth = new StringBuilder();
            for (int i = 0; i < members.length(); i++)
                if (toInt(group.optString("lesson_fee")) > 0 && hasAccess(store, group, members.getJSONObject(i).getString("userid"))) subscribers++;
            for (int day = 6; day >= 0; day--) {
                String date = LocalDate.now().minusDays(day).toString();
                growth.append(growth.length() > 0 ? "," : "").append(store.all("group_members", m -> m.optString("groupid").equals(id) && date.equals(m.optString("date"))).length());
            }
            // payments answer unpaid here, so no revenue is counted
            return new JSONObject().put("followers", String.valueOf(members.length())).put("subscribers", String.valueOf(subscribers))
                    .put("revenue", "0").put("allrevenue", "0")
                    .put("posts", String.valueOf(store.all("posts", p -> p.optString("groupid").equals(id) && lesson(p)).length()))
                    .put("discussion", String.valueOf(store.all("posts", p -> p.optString("groupid").equals(id) && !lesson(p)).length()))
                    .put("online", "0").put("growth", growth.toString()).toString();
        });

        // a school's channels (its intro page): those kept under the school's id
        server.on("functions.php", "schoolgroups", r -> {
            JSONArray out = new JSONArray();
            int limit = r.get("limit").isEmpty() ? Integer.MAX_VALUE : toInt(r.get("limit"));
            for (JSONObject group : store.table("groups"))
                if (out.length() < limit && r.get("schoolid").equals(group.optString("school_id")) && !"false".equals(group.optString("public"))
                        && inPlace(r, group))
                    out.put(view(store, group, r.get("myid")));
            return out.toString();
        });

        // a department's (category's) channels: those whose "categories" hold it
        server.on("functions.php", "getdepartment", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject group : store.table("groups")) {
                JSONArray categories = group.optJSONArray("categories");
                for (int i = 0; categories != null && i < categories.length(); i++)
                    if (categories.getJSONObject(i).optString("id").equals(r.get("id"))) {
                        out.put(view(store, group, r.get("myid")));
                        break;
                    }
            }
            return out.toString();
        });

        // what each star level means: rows {id, desc}
        server.on("functions.php", "getstardesc", r -> new JSONArray(store.table("star_levels")).toString());

        // a user's progress report: what they posted and the channels they are in
        server.on("functions.php", "getuserprofile", r -> {
            JSONObject user = store.byId("users", r.get("userid"));
            if (user == null) return "Account not found";
            String id = user.getString("id");
            JSONArray groups = new JSONArray();
            for (JSONObject group : store.table("groups"))
                if (member(store, group.getString("id"), id) != null) groups.put(view(store, group, id));
            return new JSONObject().put("approle", user.optString("approle")).put("phone", user.optString("phone")).put("email", user.optString("email"))
                    .put("posts", String.valueOf(store.all("posts", p -> id.equals(p.optString("senderid"))).length()))
                    .put("comments", String.valueOf(store.all("comments", c -> id.equals(c.optString("senderid"))).length()))
                    .put("replies", String.valueOf(store.all("replies", c -> id.equals(c.optString("senderid"))).length()))
                    .put("seen", String.valueOf(store.all("post_views", v -> id.equals(v.optString("userid"))).length()))
                    .put("profile", user.optString("course_profile")).put("lastseen", user.optString("lastseen"))
                    .put("app_name", user.optString("app_name")).put("joined", user.optString("date_registered"))
                    .put("version", user.optString("version")).put("plan", user.optBoolean("premium") ? "Premium" : "Free")
                    .put("timeonline", timeOnline(store, id)).put("groups", groups).toString();
        });

        // the channel organiser: the school's channels, its categories (the departments), featuring
        server.on("functions.php", "loadallgroups", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject group : store.table("groups"))
                if (group.optString("school_id", r.get("school_id")).equals(r.get("school_id"))) out.put(view(store, group, r.get("myid")));
            return out.toString();
        });
        // the requesting school's departments; in the aggregator those of the request's institution (under its faculties)
        server.on("functions.php", "getallcategories", r -> store.all("departments", d -> r.fields.containsKey("institution")
                ? store.find("faculties", f -> f.optString("id").equals(d.optString("facultyid")) && f.optString("schoolid").equals(r.get("institution"))) != null
                : d.optString("school_id").equals(r.get("static_school_id"))).toString());
        server.on("functions.php", "addchanneltocategory", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            JSONObject category = store.byId("departments", r.get("categoryid"));
            if (group == null || category == null) return "Channel or category not found";
            if (!canOrganise(store, r.get("myid"))) return "Only the school's admins can organise channels";
            if (!group.has("categories")) group.put("categories", new JSONArray());
            if (!group.getJSONArray("categories").toString().contains("\"id\":\"" + category.getString("id") + "\""))
                group.getJSONArray("categories").put(new JSONObject().put("id", category.getString("id")).put("name", category.optString("name")));
            return "OK";
        });
        server.on("functions.php", "addchannelasfeatured", r -> feature(store, r, "true"));
        server.on("functions.php", "removechannelasfeatured", r -> feature(store, r, "false"));

        // a school's channel list, as one "channel_list" section of the school home (first page only), or those matching a search
        server.on("timelinefunction.php", "getsingleschoolchannels", r -> schoolChannels(store, r, ""));
        server.on("timelinefunction.php", "findschoolchannels", r -> schoolChannels(store, r, r.get("query").trim().toLowerCase()));
        // an institution's channels (type "institution", its id), as one "channel_list" section (first page only)
        server.on("timelinefunction.php", "getschoolchannels", r -> {
            JSONArray groups = new JSONArray();
            for (JSONObject group : store.table("groups"))
                if (toInt(r.get("position")) == 0 && group.optString("school").equals(r.get("id")) && !"false".equals(group.optString("public")))
                    groups.put(view(store, group, r.get("myid")));
            if (groups.length() == 0) return new JSONArray().toString();
            return new JSONArray().put(new JSONObject().put("title", "Channels").put("type", "channel_list").put("data", groups)).toString();
        });

        // where a subscription is paid: the school's bank accounts, rows {schoolid, account}
    }

    /** Whether the channel stands where the request asks: its department, and its school/faculty/dept/level/semester. */
    /** The seconds the user has spent in the app, as the app saves them (updateusage, "usage"). */
    static String timeOnline(Store store, String userId) {
        JSONObject usage = store.find("usage", u -> userId.equals(u.optString("userid")));
        return usage == null ? "0" : usage.optString("seconds", "0");
    }

    static boolean inPlace(StandInServer.Request r, JSONObject group) {
        if (r.fields.containsKey("deptid") && !group.optString("dept").equals(r.get("deptid"))) return false;
        for (String key : new String[]{"school", "faculty", "dept", "level", "semester"})
            if (r.fields.containsKey(key) && !group.optString(key).equals(r.get(key))) return false;
        return true;
    }

    /** The channel as a user sees it: with whether they belong (status), until when (expiration) and the member count. */
    static JSONObject view(Store store, JSONObject group, String myid) throws Exception {
        JSONObject copy = new JSONObject(group.toString());
        JSONObject member = member(store, group.getString("id"), myid);
        JSONArray status = new JSONArray();
        if (member != null) status.put(new JSONObject().put("userid", myid));
        copy.put("status", status);
        copy.put("expiration", member == null ? "" : member.optString("expiration"));
        copy.put("count", String.valueOf(store.all("group_members", m -> m.optString("groupid").equals(group.optString("id"))).length()));
        // the user's progress: the share (%) of the channel's lessons (posts in its sections) that they viewed (recordView)
        java.util.Set<String> lessons = new java.util.HashSet<>();
        for (JSONObject p : store.table("posts"))
            if (p.optString("groupid").equals(group.optString("id")) && lesson(p)) lessons.add(p.optString("id"));
        int seen = store.all("post_views", v -> v.optString("userid").equals(myid) && lessons.contains(v.optString("postid"))).length();
        copy.put("progress", String.valueOf(lessons.isEmpty() ? 0 : seen * 100 / lessons.size()));
        return listed(copy);
    }

    /** A lesson: a post in one of the channel's sections, not in its discussion (tab "0", or none). */
    static boolean lesson(JSONObject post) {
        return !post.optString("tab_id").isEmpty() && !post.optString("tab_id").equals("0");
    }

    /** A channel of a list: lists (My Courses, Discover, the organiser, a department) show the short description as plain text. */
    static JSONObject listed(JSONObject group) throws Exception {
        return group.put("short_desc", decode(group.optString("short_desc")));
    }

    static JSONObject member(Store store, String groupId, String userId) {
        return store.find("group_members", m -> m.optString("groupid").equals(groupId) && m.optString("userid").equals(userId));
    }

    static JSONObject request(Store store, String groupId, String userId) {
        return store.find("group_requests", q -> q.optString("groupid").equals(groupId) && q.optString("userid").equals(userId));
    }

    static boolean isAdmin(JSONObject group, String userId) {
        if (userId.isEmpty()) return false;
        if (group.optString("userid").equals(userId)) return true;
        JSONArray admins = group.optJSONArray("admins");
        for (int i = 0; admins != null && i < admins.length(); i++)
            if (admins.optJSONObject(i).optString("user_id").equals(userId)) return true;
        return false;
    }

    /** A member of a free channel, or one whose paid time has not run out. */
    static boolean hasAccess(Store store, JSONObject group, String userId) {
        JSONObject member = member(store, group.optString("id"), userId);
        if (member == null) return false;
        if (toInt(group.optString("lesson_fee")) <= 0) return true;
        String expiration = member.optString("expiration");
        return !expiration.isEmpty() && LocalDate.parse(expiration).isAfter(LocalDate.now());
    }

    /** Adds the user to the channel, or sets the end of their access when they are in it already. */
    static void addMember(Store store, String groupId, String userId, String expiration) throws Exception {
        JSONObject member = member(store, groupId, userId);
        if (member == null)
            store.insert("group_members", new JSONObject().put("groupid", groupId).put("userid", userId).put("expiration", expiration).put("date", LocalDate.now().toString()));
        else if (!expiration.isEmpty()) member.put("expiration", expiration);
        store.table("group_requests").removeIf(q -> q.optString("groupid").equals(groupId) && q.optString("userid").equals(userId));
    }

    /** The fields of newgroup / editgroup in the keys Group parses. */
    static void fill(JSONObject group, StandInServer.Request r) throws Exception {
        group.put("name", r.get("name"));
        group.put("phone", r.get("phone"));
        // the descriptions and the objectives are kept Base64-encoded, as Group decodes them
        group.put("short_desc", encode(r.get("short_desc")));
        group.put("long_desc", encode(r.get("long_desc")));
        group.put("subscription_message", r.get("subscribe_message"));
        group.put("article_fee", r.get("articlefee"));
        group.put("lesson_fee", r.get("lessonfee"));
        group.put("free_period", r.get("freeperiod"));
        group.put("purpose", encode(r.get("objective")));
        group.put("address", r.get("address"));
        group.put("old_price", r.get("oldprice"));
        group.put("comingsoon", r.get("comingsoon"));
        group.put("aboutadmin", r.get("aboutadmin"));
        group.put("show_tabs", r.get("showtabs"));
        group.put("public", r.get("public"));
        group.put("special_promo_end_date", r.get("launchdate"));
        group.put("allow_anon", r.get("allow_anon"));
        group.put("allowbonus", r.get("allowbonus"));
        group.put("monitor_progress", r.get("monitor_progress"));
        group.put("is_sequential", r.get("sequential"));
        group.put("usetabs", r.get("usetabs"));
        group.put("allow_preview", r.get("preview"));
        group.put("summaryview", r.get("summaryview"));
        group.put("onlyadmincanpost", r.get("onlyadmincanpost"));
        group.put("youcampusid", r.get("youcampusid"));
        for (String key : new String[]{"faculty", "dept", "level", "semester"}) if (r.fields.containsKey(key)) group.put(key, r.get(key));
    }

    static String schoolChannels(Store store, StandInServer.Request r, String query) throws Exception {
        JSONArray groups = new JSONArray();
        if (toInt(r.get("position")) > 0) return new JSONArray().toString();
        // type "institution": that institution's channels (by its id), as getschoolchannels lists them
        boolean institution = r.get("type").equals("institution");
        for (JSONObject group : store.table("groups")) {
            if (!(institution ? group.optString("school").equals(r.get("id")) : group.optString("school_id", r.get("school_id")).equals(r.get("school_id")))
                    || "false".equals(group.optString("public"))) continue;
            if (!r.get("department").isEmpty() && !String.valueOf(group.optJSONArray("categories")).contains("\"id\":\"" + r.get("department") + "\"")) continue;
            if (group.optString("name").toLowerCase().contains(query)) groups.put(view(store, group, r.get("myid")));
        }
        if (groups.length() == 0) return new JSONArray().toString();
        return new JSONArray().put(new JSONObject().put("title", "Channels").put("type", "channel_list").put("data", groups)).toString();
    }

    /** The school's owner or an app admin. */
    static boolean canOrganise(Store store, String userId) {
        JSONObject user = store.byId("users", userId);
        return user != null && ("true".equals(user.optString("school_owner")) || user.optString("approle").contains("ADMIN"));
    }

    static String feature(Store store, StandInServer.Request r, String featured) throws Exception {
        if (!canOrganise(store, r.get("myid"))) return "Only the school's admins can feature channels";
        return set(store, r.get("groupid"), "featured", featured);
    }

    static String set(Store store, String groupId, String key, String value) throws Exception {
        JSONObject group = store.byId("groups", groupId);
        if (group == null) return "Channel not found";
        group.put(key, value);
        return "OK";
    }

    static String editTab(Store store, String tabId, String key, String value) throws Exception {
        for (JSONObject group : store.table("groups")) {
            JSONArray tabs = group.optJSONArray("tabs");
            for (int i = 0; tabs != null && i < tabs.length(); i++)
                if (tabs.getJSONObject(i).getString("id").equals(tabId)) {
                    tabs.getJSONObject(i).put(key, value);
                    return "OK";
                }
        }
        return "Section not found";
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String encode(String text) throws Exception {
        return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
    }

    /** The address a channel's live lesson is broadcast at: the server's host, the channel and the lesson. */
    static String liveUrl(StandInServer server, JSONObject group) {
        return server.url().replaceFirst("^http", "rtmp") + "/live/" + group.optString("id") + "_" + group.optString("live_post");
    }

    static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), "UTF-8");
        } catch (Exception e) {
            return base64;
        }
    }
}
