// Stand-in server: institutions and school portal, the rest of the school jobs.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolExtraEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        // ---- pocket money: deposits (credit) and spendings (debit) of a student at a school ----
        server.on("schoolfunctions.php", "getpocketmoney", r -> {
            JSONArray transactions = store.all("pocketmoney", t -> t.optString("userid").equals(r.get("userid"))
                    && t.optString("school_id").equals(r.get("school_id")));
            return new JSONObject().put("balance", String.valueOf(balance(transactions)))
                    .put("transactions", transactions).toString();
        });

        server.on("schoolfunctions.php", "spendpocketmoney", r -> {
            JSONArray transactions = store.all("pocketmoney", t -> t.optString("userid").equals(r.get("userid"))
                    && t.optString("school_id").equals(r.get("school_id")));
            long amount = Long.parseLong(r.get("amount"));
            if (amount < 1) return "Please enter a valid amount";
            if (amount > balance(transactions)) return "The student has only " + balance(transactions) + " left";
            store.insert("pocketmoney", new JSONObject().put("userid", r.get("userid")).put("school_id", r.get("school_id"))
                    .put("type", "debit").put("amount", String.valueOf(amount)).put("description", r.get("description"))
                    .put("recorded_by", r.get("myid")).put("date", java.time.LocalDate.now().toString()));
            return "OK";
        });

        // ---- timetable of a class and arm: the app's own JSON array of {id: day, name, start, end} ----
        server.on("schoolfunctions.php", "gettimetable", r -> {
            JSONObject row = timetable(store, r);
            return row == null ? "[]" : row.getString("timetable");
        });

        server.on("schoolfunctions.php", "savetimetable", r -> {
            new JSONArray(r.get("timetable"));
            JSONObject row = timetable(store, r);
            if (row == null) row = store.insert("timetables", new JSONObject().put("school_id", r.get("school_id"))
                    .put("class", r.get("class")).put("subclass", r.get("subclass")));
            row.put("timetable", r.get("timetable"));
            return "OK";
        });

        // ---- a student's subjects (the school's subjects, each with the student's subscription) ----
        server.on("schoolfunctions.php", "getsubscriptions", r -> {
            JSONArray out = new JSONArray();
            JSONArray subjects = store.all("subjects", s -> s.optString("school_id").equals(r.get("school_id")));
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject subject = subjects.getJSONObject(i);
                JSONObject sub = subscription(store, r, subject.getString("subject"));
                out.put(new JSONObject().put("id", subject.getString("id")).put("subject", subject.getString("subject"))
                        .put("subscription", sub == null ? new JSONArray() : new JSONArray().put(sub)));
            }
            return out.toString();
        });

        server.on("schoolfunctions.php", "subscribe", r -> {
            if (store.find("subjects", s -> s.optString("school_id").equals(r.get("school_id"))
                    && s.optString("subject").equals(r.get("subject"))) == null) return "No such subject";
            if (subscription(store, r, r.get("subject")) == null)
                store.insert("subjectsubscriptions", new JSONObject().put("school_id", r.get("school_id"))
                        .put("student_id", r.get("student_id")).put("subject", r.get("subject")).put("status", "true"));
            return "OK";
        });

        server.on("schoolfunctions.php", "unsubscribe", r -> {
            JSONObject sub = subscription(store, r, r.get("subject"));
            if (sub != null) store.table("subjectsubscriptions").remove(sub);
            return "OK";
        });

        // ---- tutor requests: a user asks to teach at an institution its owner runs ----
        server.on("functions.php", "getpendingagreements", r -> {
            JSONArray out = new JSONArray();
            JSONArray requests = store.all("teacherrequests", q -> q.optString("owner").equals(r.get("myid"))
                    && q.optString("status").equals("pending"));
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = new JSONObject(requests.getJSONObject(i).toString());
                JSONObject user = store.byId("users", request.optString("userid"));
                if (user != null) request.put("user", AccountEndpoints.publicView(user));
                out.put(request);
            }
            return out.toString();
        });

        server.on("functions.php", "approveteacherrequest", r -> {
            JSONObject request = store.byId("teacherrequests", r.get("id"));
            if (request == null) return "Request not found";
            request.put("status", "approved");
            JSONObject user = store.byId("users", r.get("userid"));
            if (user != null) user.put("teacher_request", "approved");
            return "OK";
        });

        server.on("functions.php", "removeteacherrequest", r -> {
            JSONObject request = store.byId("teacherrequests", r.get("id"));
            if (request == null) return "Request not found";
            store.table("teacherrequests").remove(request);
            return "OK";
        });

        // ---- app access roles (instructor, marketer, investor, admin) kept on the user ----
        server.on("functions.php", "loadallaccess", r -> {
            JSONArray out = new JSONArray();
            JSONArray all = store.all("users", u -> u.optString("approle").length() > 0
                    && u.optString("approle_school").equals(r.get("schoolid")));
            int from = r.get("position").isEmpty() ? 0 : Integer.parseInt(r.get("position"));
            for (int i = from; i < all.length(); i++) out.put(AccountEndpoints.publicView(all.getJSONObject(i)));
            return out.toString();
        });

        server.on("functions.php", "updateapprole", r -> {
            JSONObject user = store.byId("users", r.get("userid"));
            if (user == null) return "Account not found";
            if (r.get("role").isEmpty()) return "Please select a role";
            user.put("approle", r.get("role")).put("approle_school", r.get("schoolid"));
            return "OK";
        });

        server.on("functions.php", "removeapprole", r -> {
            JSONObject user = store.byId("users", r.get("userid"));
            if (user == null) return "Account not found";
            user.put("approle", "").put("approle_school", "");
            return "OK";
        });

        // ---- a semester's channels: groups placed by school / faculty / dept / level / semester ----
        server.on("functions.php", "updatechannellocation", r -> {
            JSONObject group = store.byId("groups", r.get("groupid"));
            if (group == null) return "Channel not found";
            for (String key : new String[]{"school", "faculty", "dept", "level", "semester"}) group.put(key, r.get(key));
            return "OK";
        });

        // a school's auto-add channels, shaped as schoolgroups answers them
        server.on("functions.php", "view_autoadd", r -> {
            JSONArray out = new JSONArray();
            JSONArray auto = store.all("autoadd", a -> a.optString("schoolid").equals(r.get("schoolid")));
            for (int i = 0; i < auto.length(); i++) {
                JSONObject group = store.byId("groups", auto.getJSONObject(i).optString("groupid"));
                if (group != null) out.put(ChannelEndpoints.view(store, group, r.get("myid")));
            }
            return out.toString();
        });

        // ---- the role printed on a person's ID card: the school's own for this person, else the school role ----
        server.on("schoolfunctions.php", "getidcardrole", r -> {
            JSONObject row = store.find("idcardroles", c -> c.optString("schoolid").equals(r.get("schoolid"))
                    && c.optString("id").equals(r.get("id")));
            if (row != null) return row.getString("role");
            JSONObject user = store.byId("users", r.get("id"));
            return user != null && user.optString("role").contains("2") ? "STAFF" : "STUDENT";
        });

        // ---- institutions (aggregator): institution -> faculty -> department -> level -> semester,
        // each read by the profile wizard and the institution manager, and made or renamed by the app's owner ----
        server.on("functions.php", "getyoucampusschool", r -> {
            JSONArray all = store.all("youcampusschools", x -> true), out = new JSONArray();
            int from = MessengerEndpoints.intOf(r.get("position"));
            int max = r.get("minimum").isEmpty() ? Integer.MAX_VALUE : MessengerEndpoints.intOf(r.get("minimum"));
            for (int i = from; i < all.length() && out.length() < max; i++) out.put(all.get(i));
            return out.toString();
        });
        server.on("functions.php", "getfaculties", r -> store.all("faculties", f -> f.optString("schoolid").equals(r.get("schoolid"))).toString());
        server.on("functions.php", "getdepts", r -> store.all("departments", d -> d.optString("facultyid").equals(r.get("id"))).toString());
        server.on("functions.php", "getlevels", r -> store.all("levels", l -> l.optString("deptid").equals(r.get("id"))).toString());
        server.on("functions.php", "getsemesters", r -> store.all("semesters", m -> m.optString("levelid").equals(r.get("id"))).toString());
        server.on("functions.php", "newyoucampusschool", r -> newPlace(store, "youcampusschools", r, null, null));
        server.on("functions.php", "addfaculty", r -> newPlace(store, "faculties", r, "schoolid", r.get("schoolid")));
        server.on("functions.php", "adddept", r -> newPlace(store, "departments", r, "facultyid", r.get("id")));
        server.on("functions.php", "addlevel", r -> newPlace(store, "levels", r, "deptid", r.get("id")));
        server.on("functions.php", "addsemester", r -> newPlace(store, "semesters", r, "levelid", r.get("id")));
        server.on("functions.php", "edityoucampusschool", r -> renamePlace(store, "youcampusschools", r));
        server.on("functions.php", "editfaculty", r -> renamePlace(store, "faculties", r));
        server.on("functions.php", "editdept", r -> renamePlace(store, "departments", r));
        server.on("functions.php", "editlevel", r -> renamePlace(store, "levels", r));
        server.on("functions.php", "editsemester", r -> renamePlace(store, "semesters", r));

        // ---- an institution's channels (the groups placed in it), and a channel shown in a dashboard category ----
        server.on("functions.php", "loadinstitutiongroups", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject group : store.table("groups"))
                if (group.optString("school").equals(r.get("institution"))) out.put(ChannelEndpoints.view(store, group, r.get("myid")));
            return out.toString();
        });
        server.on("functions.php", "addchanneltodashboard", r -> {
            JSONObject group = store.byId("groups", r.get("gid"));
            if (group == null) return "Channel not found";
            if (store.byId("dashboardcategories", r.get("cid")) == null) return "Category not found";
            group.put("dashboard", r.get("cid"));
            return "OK";
        });

        server.on("functions.php", "updateyoucampussubscription", r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            for (String key : new String[]{"institution", "faculty", "department", "level", "semester"}) user.put(key, r.get(key));
            JSONObject institution = store.byId("youcampusschools", r.get("institution"));
            user.put("institution_name", institution == null ? "" : institution.getString("name"));
            if (!r.get("schoolclass").isEmpty()) user.put("class", r.get("schoolclass"));
            return "Your profile has been updated";
        });
        registerSetUp(server);
    }

    /** A new school (its owner becomes its admin), its details edited, its subjects chosen; students put in hostels. */
    static void registerSetUp(StandInServer server) {
        Store store = server.store;

        // ---- a new school from the set-up wizard; the logo comes as the upload and is served with the images ----
        server.on("schoolfunctions.php", "newschool", r -> {
            JSONObject owner = store.byId("users", r.get("userid"));
            if (owner == null) return "Account not found";
            if (r.get("name").trim().isEmpty()) return "Enter the school name";
            if (store.find("schools", s -> s.optString("name").equalsIgnoreCase(r.get("name").trim())) != null)
                return "A school named " + r.get("name").trim() + " already exists";
            JSONObject school = schoolDetails(server, new JSONObject(), r);
            school.put("owner", owner.getString("id")).put("date_created", java.time.LocalDate.now().toString());
            store.insert("schools", school);
            store.insert("school_members", new JSONObject().put("school_id", school.getString("id")).put("user_id", owner.getString("id"))
                    .put("role", "2").put("roles", new JSONArray().put("6")).put("class", "").put("arm", "").put("matric_num", ""));
            return "OK";
        });

        // ---- the school's details changed by its admin; an empty photo keeps the logo ----
        server.on("schoolfunctions.php", "updateschool", r -> {
            JSONObject school = store.byId("schools", r.get("school_id"));
            if (school == null) return "School not found";
            JSONObject member = SchoolEndpoints.member(store, school.getString("id"), r.get("userid"));
            boolean admin = school.optString("owner").equals(r.get("userid"))
                    || (member != null && String.valueOf(member.optJSONArray("roles")).contains("\"6\""));
            if (!admin) return "Only the school's admin can change its details";
            if (r.get("name").trim().isEmpty()) return "Enter the school name";
            schoolDetails(server, school, r);
            return "OK";
        });

        // ---- the subjects a school may offer (the server's list, "subjectlist"), ticked where the school offers it ----
        server.on("schoolfunctions.php", "getschoolsubjectselection", r -> {
            JSONArray out = new JSONArray();
            JSONArray all = store.all("subjectlist", x -> true);
            for (int i = 0; i < all.length(); i++) {
                String name = all.getJSONObject(i).getString("subject");
                boolean offered = store.find("subjects", s -> s.optString("school_id").equals(r.get("schoolid")) && s.optString("subject").equals(name)) != null;
                out.put(new JSONObject().put("id", all.getJSONObject(i).getString("id")).put("subject", name).put("selected", String.valueOf(offered)));
            }
            return out.toString();
        });

        // the ticked subjects become the school's: those dropped go, those new are added (kept ones keep their id)
        server.on("schoolfunctions.php", "updateschoolsubjects", r -> {
            if (store.byId("schools", r.get("schoolid")) == null) return "School not found";
            JSONArray ticked = new JSONArray(r.get("subjects"));
            java.util.List<String> names = new java.util.ArrayList<>();
            for (int i = 0; i < ticked.length(); i++) names.add(ticked.getJSONObject(i).getString("subject"));
            synchronized (store) {
                store.table("subjects").removeIf(s -> s.optString("school_id").equals(r.get("schoolid")) && !names.contains(s.optString("subject")));
            }
            for (String name : names) {
                if (store.find("subjects", s -> s.optString("school_id").equals(r.get("schoolid")) && s.optString("subject").equals(name)) == null)
                    store.insert("subjects", new JSONObject().put("school_id", r.get("schoolid")).put("subject", name));
            }
            return "OK";
        });

        // ---- hostels: the students of a class (and of a hostel), and their hostel and room saved ----
        server.on("schoolfunctions.php", "getstudentshostel", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject member : SchoolEndpoints.members(store, r.get("school_id"), "3", r.get("class"), "")) {
                if (r.get("hostel").isEmpty() || member.optString("hostel").equals(r.get("hostel")))
                    out.put(SchoolEndpoints.person(store, member));
            }
            return out.toString();
        });

        server.on("schoolfunctions.php", "updatehostels", r -> {
            JSONArray data = new JSONArray(r.get("data"));
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                JSONObject member = SchoolEndpoints.member(store, r.get("school_id"), entry.optString("user_id"));
                String hostel = entry.optString("hostel");
                if (member == null) continue;
                if (!hostel.isEmpty() && store.find("hostels", h -> h.optString("id").equals(hostel) && h.optString("school_id").equals(r.get("school_id"))) == null)
                    return "Hostel not found";
                member.put("hostel", hostel).put("room", hostel.isEmpty() ? "" : entry.optString("room"));
            }
            return "OK";
        });
    }

    static JSONObject schoolDetails(StandInServer server, JSONObject school, StandInServer.Request r) throws Exception {
        for (String key : new String[]{"name", "address", "theme", "state", "lga", "motto", "long_desc", "phone", "email", "subscription_type"})
            school.put(key, r.get(key).trim());
        byte[] logo = r.files.get("attachmentdata");
        if (logo != null && logo.length > 0) {
            String name = "school_" + server.store.nextId() + "_" + r.get("photo");
            server.uploads.put("uploads/images/original/" + name, logo);
            school.put("logo", name);
        } else if (!school.has("logo")) school.put("logo", "");
        return school;
    }

    /** A new institution, or a faculty, department, level or semester under its parent (the app sends the parent's id). */
    static String newPlace(Store store, String table, StandInServer.Request r, String parentKey, String parentId) throws Exception {
        if (r.get("name").trim().isEmpty()) return "Please enter a valid name";
        JSONObject row = new JSONObject().put("name", r.get("name").trim());
        if (parentKey != null) row.put(parentKey, parentId);
        if (table.equals("departments")) row.put("levels", r.get("levels"));
        store.insert(table, row);
        return "OK";
    }

    static String renamePlace(Store store, String table, StandInServer.Request r) throws Exception {
        JSONObject row = store.byId(table, r.get("id"));
        if (row == null) return "Not found";
        if (r.get("name").trim().isEmpty()) return "Please enter a valid name";
        row.put("name", r.get("name").trim());
        if (!r.get("levels").isEmpty()) row.put("levels", r.get("levels"));
        return "OK";
    }

    static long balance(JSONArray transactions) throws Exception {
        long balance = 0;
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject t = transactions.getJSONObject(i);
            long amount = Long.parseLong(t.optString("amount", "0").replace(",", ""));
            balance += t.optString("type").equalsIgnoreCase("debit") ? -amount : amount;
        }
        return balance;
    }

    static JSONObject timetable(Store store, StandInServer.Request r) {
        return store.find("timetables", t -> t.optString("school_id").equals(r.get("school_id"))
                && t.optString("class").equals(r.get("class")) && t.optString("subclass").equals(r.get("subclass")));
    }

    static JSONObject subscription(Store store, StandInServer.Request r, String subject) {
        return store.find("subjectsubscriptions", s -> s.optString("school_id").equals(r.get("school_id"))
                && s.optString("student_id").equals(r.get("student_id")) && s.optString("subject").equals(subject));
    }
}
