// Stand-in server: institutions, school portal and school management.
// Tables: "schools" (id, name, address, ... as Objects/School.java reads them), "school_members" (school_id, user_id,
// role "2" staff / "3" student, roles [codes], class, arm, matric_num, hostel, room), "classes", "arms", "terms",
// "subjects", "hostels" (school_id and the name key School.updateSettings reads), "teacher_subjects" (a teacher's subject and classes),
// "attendance", "staff_attendance", "scores"; "classlist" (id, class) is the server's catalogue of classes: a school
// that takes one holds it in "classes" under the catalogue's id.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class SchoolEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        // the schools the user belongs to, each with the user's role there (the app asks for a school's settings apart)
        server.on("schoolfunctions.php", "getmyschools", r -> {
            JSONArray out = new JSONArray();
            // newest first: the new school's wizard takes the first as the school just made
            List<Object> joined = all(store, "school_members", row -> row.optString("user_id").equals(r.get("myid")));
            java.util.Collections.reverse(joined);
            for (Object m : joined) {
                JSONObject member = (JSONObject) m;
                JSONObject school = store.byId("schools", member.optString("school_id"));
                if (school == null) continue;
                JSONObject copy = new JSONObject(school.toString());
                for (String key : new String[]{"role", "class", "arm", "matric_num"}) copy.put(key, member.optString(key));
                out.put(copy);
            }
            return out.toString();
        });

        server.on("schoolfunctions.php", "getschoolsettings", r -> settings(store, r.get("id"), r.get("myid")).toString());

        // the students of a class (and arm) with their roll call of the day
        server.on("schoolfunctions.php", "getattendance", r -> {
            String date = day(r.get("date"));
            JSONArray out = new JSONArray();
            for (JSONObject member : members(store, r.get("school_id"), "3", r.get("class"), r.get("subclass"))) {
                JSONObject student = person(store, member);
                JSONArray taken = new JSONArray();
                JSONObject record = store.find("attendance", a -> a.optString("student_id").equals(member.optString("user_id"))
                        && a.optString("school_id").equals(r.get("school_id")) && a.optString("date").equals(date) && a.optString("subject").isEmpty());
                if (record != null) {
                    taken.put(new JSONObject().put("class", record.optString("class")).put("subclass", record.optString("subclass"))
                            .put("status", record.optString("info")).put("reason", record.optString("reason")).put("date_taken", date));
                }
                student.put("Attendance", taken);
                out.put(student);
            }
            return out.toString();
        });

        server.on("schoolfunctions.php", "rollcall", r -> {
            String date = day(r.get("date"));
            JSONArray data = new JSONArray(r.get("data"));
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                JSONObject record = store.find("attendance", a -> a.optString("student_id").equals(entry.optString("id"))
                        && a.optString("school_id").equals(r.get("school_id")) && a.optString("date").equals(date) && a.optString("subject").isEmpty());
                if (record == null) record = store.insert("attendance", new JSONObject());
                record.put("school_id", r.get("school_id")).put("student_id", entry.optString("id")).put("date", date)
                        .put("class", r.get("class")).put("subclass", r.get("subclass")).put("term", r.get("term"))
                        .put("staff_id", r.get("staff_id")).put("info", entry.optString("info")).put("reason", entry.optString("reason"));
            }
            return "OK";
        });

        server.on("schoolfunctions.php", "getstudents", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject member : members(store, r.get("school_id"), "3", r.get("class"), r.get("subclass"))) out.put(person(store, member));
            return out.toString();
        });

        server.on("schoolfunctions.php", "getstaff", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject member : members(store, r.get("school_id"), "2", "", "")) out.put(person(store, member));
            return out.toString();
        });

        // a staff member's daily attendance, and a class (subject) attendance
        server.on("schoolfunctions.php", "staffrollcall", r -> {
            store.insert("attendance", new JSONObject().put("school_id", r.get("school_id")).put("student_id", r.get("staff"))
                    .put("staff_id", r.get("staff_id")).put("date", day(r.get("date"))).put("info", "true").put("time", now()));
            return "OK";
        });
        server.on("schoolfunctions.php", "staffclassattendance", r -> {
            store.insert("attendance", new JSONObject().put("school_id", r.get("school_id")).put("student_id", r.get("staff"))
                    .put("staff_id", r.get("staff_id")).put("date", day(r.get("date"))).put("info", "true").put("class", r.get("class"))
                    .put("subclass", r.get("arm")).put("subject", r.get("subject")).put("time", now()));
            return "OK";
        });

        // date is "year-month-": the records of that month
        server.on("schoolfunctions.php", "getstudentattendancebydate", r -> {
            String[] parts = r.get("date").split("-");
            JSONArray out = new JSONArray();
            for (Object o : all(store, "attendance", a -> a.optString("student_id").equals(r.get("student_id"))
                    && a.optString("school_id").equals(r.get("school_id")))) {
                JSONObject a = (JSONObject) o;
                LocalDate d = LocalDate.parse(a.getString("date"));
                if (parts.length < 2 || d.getYear() != Integer.parseInt(parts[0]) || d.getMonthValue() != Integer.parseInt(parts[1])) continue;
                out.put(a);
            }
            return out.toString();
        });

        // the score sheet of a class arm in one subject and term
        server.on("schoolfunctions.php", "getclassscores", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject member : members(store, r.get("school_id"), "3", r.get("class"), r.get("subclass"))) {
                JSONObject student = person(store, member);
                JSONObject scores = store.find("scores", s -> s.optString("student_id").equals(member.optString("user_id"))
                        && s.optString("school_id").equals(r.get("school_id")) && s.optString("subject").equals(r.get("subject"))
                        && s.optString("term").equals(r.get("term")));
                student.put("scores", scores == null ? new JSONArray() : new JSONArray().put(scores));
                out.put(student);
            }
            return out.toString();
        });

        server.on("schoolfunctions.php", "savescores", r -> {
            JSONArray data = new JSONArray(r.get("data"));
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                JSONObject scores = store.find("scores", s -> s.optString("student_id").equals(entry.optString("student_id"))
                        && s.optString("school_id").equals(r.get("school_id")) && s.optString("subject").equals(r.get("subject"))
                        && s.optString("term").equals(r.get("term")));
                if (scores == null) scores = store.insert("scores", new JSONObject());
                scores.put("school_id", r.get("school_id")).put("student_id", entry.optString("student_id")).put("subject", r.get("subject"))
                        .put("term", r.get("term")).put("class", r.get("class")).put("subclass", r.get("subclass")).put("staff_id", r.get("staff_id"));
                for (int n = 1; n <= 6; n++) scores.put("score" + n, entry.optString("score" + n, "0"));
            }
            return "OK";
        });

        // report cards: one a term for a student, or every student of a class for a term
        server.on("schoolfunctions.php", "getreportcards", r -> {
            JSONArray out = new JSONArray();
            List<String> terms = new ArrayList<>();
            for (Object o : all(store, "scores", s -> s.optString("student_id").equals(r.get("student_id")) && s.optString("school_id").equals(r.get("school_id")))) {
                String term = ((JSONObject) o).optString("term");
                if (terms.contains(term)) continue;
                terms.add(term);
                JSONObject member = member(store, r.get("school_id"), r.get("student_id"));
                if (member != null) out.put(reportCard(store, r.get("school_id"), member, term));
            }
            return out.toString();
        });

        server.on("schoolfunctions.php", "getclassreportcards", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject member : members(store, r.get("school_id"), "3", r.get("class"), "")) {
                out.put(reportCard(store, r.get("school_id"), member, r.get("term")));
            }
            return out.toString();
        });

        // the control panel: classes, arms and hostels of the school, and its own words for class, arm, term...
        // classes are ticked from the server's catalogue and sent by their catalogue id
        server.on("schoolfunctions.php", "getallclasses", r -> store.all("classlist", x -> true).toString());
        server.on("schoolfunctions.php", "createclass", r -> {
            JSONObject entry = store.byId("classlist", r.get("class"));
            if (entry == null) return "Class not found";
            if (store.byId("schools", r.get("school_id")) == null) return "School not found";
            String name = entry.getString("class");
            if (!nameToId(store, "classes", "class", r.get("school_id"), name).isEmpty()) return name + " already exists";
            store.insert("classes", new JSONObject().put("id", entry.getString("id")).put("school_id", r.get("school_id")).put("class", name));
            return "OK";
        });
        server.on("schoolfunctions.php", "createarm", r -> create(store, "arms", "subclass", r.get("school_id"), r.get("arm")));
        server.on("schoolfunctions.php", "createhostel", r -> create(store, "hostels", "hostel", r.get("school_id"), r.get("hostel")));
        server.on("schoolfunctions.php", "removeclass", r -> remove(store, "classes", r.get("class"), r.get("school_id")));
        server.on("schoolfunctions.php", "removesubclass", r -> remove(store, "arms", r.get("subclass"), r.get("school_id")));
        server.on("schoolfunctions.php", "deletehostel", r -> {
            JSONObject hostel = store.byId("hostels", r.get("hostelid"));
            return hostel == null ? "Hostel not found" : remove(store, "hostels", r.get("hostelid"), hostel.optString("school_id"));
        });
        // subject assignment: each subject of the school with its teachers (id the assignment's, uid the teacher's,
        // classes [{class_id}]); an assignment row holds the class ids, as the school's settings hand them out
        server.on("schoolfunctions.php", "getsubjectmap", r -> {
            JSONArray out = new JSONArray();
            for (Object s : each(named(store, "subjects", r.get("school_id")))) {
                JSONObject subject = (JSONObject) s;
                JSONArray teachers = new JSONArray();
                for (Object a : all(store, "teacher_subjects", a -> a.optString("school_id").equals(r.get("school_id")) && a.optString("subject").equals(subject.optString("id")))) {
                    JSONObject assignment = (JSONObject) a;
                    JSONObject member = member(store, r.get("school_id"), assignment.optString("teacher_id"));
                    if (member == null) continue;
                    JSONArray classes = new JSONArray();
                    for (Object c : each(assignment.getJSONArray("classes"))) classes.put(new JSONObject().put("class_id", c));
                    teachers.put(person(store, member).put("id", assignment.getString("id")).put("uid", assignment.optString("teacher_id")).put("classes", classes));
                }
                out.put(new JSONObject().put("id", subject.getString("id")).put("subject", subject.optString("subject")).put("teachers", teachers));
            }
            return out.toString();
        });
        server.on("schoolfunctions.php", "assignteacher", r -> {
            if (member(store, r.get("school_id"), r.get("teacher_id")) == null) return "Not a member of this school";
            JSONObject assignment = store.find("teacher_subjects", a -> a.optString("school_id").equals(r.get("school_id"))
                    && a.optString("subject").equals(r.get("subject")) && a.optString("teacher_id").equals(r.get("teacher_id")));
            if (assignment == null) assignment = store.insert("teacher_subjects", new JSONObject().put("school_id", r.get("school_id"))
                    .put("subject", r.get("subject")).put("teacher_id", r.get("teacher_id")));
            JSONArray classes = new JSONArray();
            for (Object c : each(new JSONArray(r.get("classdata")))) classes.put(((JSONObject) c).getString("class_id"));
            assignment.put("classes", classes);
            return "OK";
        });
        server.on("schoolfunctions.php", "removeassign", r -> remove(store, "teacher_subjects", r.get("assign_id"), r.get("school_id")));
        // the x on a class label of a teacher's row: that class comes off the teacher's assignment
        server.on("schoolfunctions.php", "removeclassassignment", r -> {
            JSONObject assignment = store.find("teacher_subjects", a -> a.optString("id").equals(r.get("assign_id")) && a.optString("school_id").equals(r.get("schoolid")));
            if (assignment == null) return "Not found";
            JSONArray classes = assignment.getJSONArray("classes");
            for (int i = classes.length() - 1; i >= 0; i--) if (classes.optString(i).equals(r.get("class_id"))) classes.remove(i);
            return "Teacher removed from class";
        });

        server.on("schoolfunctions.php", "updatesettings", r -> {
            JSONObject school = store.byId("schools", r.get("school_id"));
            if (school == null) return "School not found";
            school.put("class_name", r.get("classname")).put("subclass_name", r.get("subclassname")).put("admission_num_name", r.get("admissionnumname"))
                    .put("term_name", r.get("termname")).put("subject_name", r.get("subjectname"));
            return "OK";
        });





        // the school's grading scale: one "grading_system" row a grade (id, name, minimum, maximum), as its settings read it
        server.on("schoolfunctions.php", "updategrading", r -> {
            if (store.byId("schools", r.get("school_id")) == null) return "School not found";
            JSONArray grades = new JSONArray(r.get("data"));
            store.table("grading_system").removeIf(g -> g.optString("school_id").equals(r.get("school_id")));
            for (Object g : each(grades))
                store.insert("grading_system", new JSONObject().put("school_id", r.get("school_id")).put("id", ((JSONObject) g).optString("id"))
                        .put("name", ((JSONObject) g).optString("name")).put("minimum", ((JSONObject) g).optString("min"))
                        .put("maximum", ((JSONObject) g).optString("max")));
            return "Grading system updated";
        });

        // the school's newest students first (first page only)
        server.on("schoolfunctions.php", "getnewusers", r -> {
            JSONArray out = new JSONArray();
            List<JSONObject> students = members(store, r.get("school_id"), "3", "", "");
            for (int i = students.size() - 1; i >= 0 && MessengerEndpoints.intOf(r.get("position")) == 0; i--) out.put(person(store, students.get(i)));
            return out.toString();
        });

        server.on("schoolfunctions.php", "changestudentpassword", r -> {
            JSONObject user = store.byId("users", r.get("student_id"));
            if (user == null) return "Account not found";
            if (r.get("password").length() < 4) return "The password should have at least 4 characters";
            user.put("password", r.get("password"));
            return "OK";
        });

        // accounts made by the school's admin, one a row of the (base64) data; the answer has a status a row
        server.on("schoolfunctions.php", "newstudents", r -> {
            String text = r.get("data");
            if ("true".equals(r.get("encoded"))) text = new String(Base64.getMimeDecoder().decode(text), "UTF-8");
            JSONArray rows = new JSONArray(text);
            JSONArray out = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String status = "1";
                if (row.optString("firstname").isEmpty() || row.optString("lastname").isEmpty()) status = "First and last names are required";
                else if (AccountEndpoints.findByLogin(store, row.optString("phone")) != null || AccountEndpoints.findByLogin(store, row.optString("email")) != null)
                    status = "An account with this phone number or email already exists";
                if (status.equals("1")) {
                    JSONObject user = new JSONObject();
                    for (String key : new String[]{"firstname", "lastname", "email", "phone", "sex", "dob", "address", "state", "religion",
                            "parent_name", "parent_phone", "parent_email", "password"}) user.put(key, row.optString(key));
                    user.put("photo", "");
                    user.put("username", row.optString("email"));
                    store.insert("users", user);
                    String school = row.optString("school_id");
                    store.insert("school_members", new JSONObject().put("school_id", school).put("user_id", user.getString("id"))
                            .put("role", row.optString("role")).put("roles", new JSONArray())
                            .put("class", nameToId(store, "classes", "class", school, row.optString("class")))
                            .put("arm", nameToId(store, "arms", "subclass", school, row.optString("arm")))
                            .put("matric_num", row.optString("matric_num")));
                }
                out.put(new JSONObject().put("id", row.optString("id")).put("status", status));
            }
            return out.toString();
        });
    }

    /** The settings object School.updateSettings reads, with the roles of the user in that school. */
    static JSONObject settings(Store store, String schoolId, String userId) throws Exception {
        JSONObject out = new JSONObject();
        out.put("classes", named(store, "classes", schoolId));
        out.put("arms", named(store, "arms", schoolId));
        out.put("terms", named(store, "terms", schoolId));
        out.put("subjects", named(store, "subjects", schoolId));
        out.put("hostels", named(store, "hostels", schoolId));
        out.put("images", new JSONArray());
        JSONObject member = member(store, schoolId, userId);
        JSONArray roles = new JSONArray();
        JSONArray codes = member == null ? new JSONArray() : member.optJSONArray("roles");
        for (int i = 0; codes != null && i < codes.length(); i++) roles.put(new JSONObject().put("role", codes.getString(i)));
        out.put("role", roles);
        // the subjects the user teaches (with their classes); the school's admin handles every subject in every class
        JSONArray access = new JSONArray();
        boolean admin = member != null && member.optJSONArray("roles") != null && member.getJSONArray("roles").toString().contains("\"6\"");
        JSONObject school = store.byId("schools", schoolId);
        if (school != null && school.optString("owner").equals(userId)) admin = true;
        if (admin) {
            JSONArray all = new JSONArray();
            for (Object c : each(named(store, "classes", schoolId))) all.put(((JSONObject) c).getString("id"));
            for (Object s : each(named(store, "subjects", schoolId)))
                access.put(new JSONObject().put("id", ((JSONObject) s).getString("id")).put("subject_id", ((JSONObject) s).getString("id")).put("classes", all));
        } else {
            for (Object a : all(store, "teacher_subjects", a -> a.optString("school_id").equals(schoolId) && a.optString("teacher_id").equals(userId)))
                access.put(new JSONObject().put("id", ((JSONObject) a).getString("id")).put("subject_id", ((JSONObject) a).optString("subject"))
                        .put("classes", ((JSONObject) a).optJSONArray("classes")));
        }
        out.put("subject_access", access);
        JSONArray exams = store.all("exam_settings", e -> e.optString("school_id").equals(schoolId));
        out.put("exam_settings", exams);
        out.put("grading_system", store.all("grading_system", e -> e.optString("school_id").equals(schoolId)));
        return out;
    }

    static List<Object> all(Store store, String table, java.util.function.Predicate<JSONObject> test) {
        return each(store.all(table, test));
    }

    static List<Object> each(JSONArray array) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.opt(i));
        return out;
    }

    /** A named item (arm, hostel) of a school; the same name twice is refused. */
    static String create(Store store, String table, String key, String schoolId, String name) throws Exception {
        if (name.trim().isEmpty()) return "Please enter a name";
        if (!nameToId(store, table, key, schoolId, name.trim()).isEmpty()) return name.trim() + " already exists";
        store.insert(table, new JSONObject().put("school_id", schoolId).put(key, name.trim()));
        return "OK";
    }

    static String remove(Store store, String table, String id, String schoolId) {
        synchronized (store) {
            boolean removed = store.table(table).removeIf(row -> row.optString("id").equals(id) && row.optString("school_id").equals(schoolId));
            return removed ? "OK" : "Not found";
        }
    }

    static JSONArray named(Store store, String table, String schoolId) {
        return store.all(table, row -> row.optString("school_id").equals(schoolId));
    }

    static JSONObject member(Store store, String schoolId, String userId) {
        return store.find("school_members", m -> m.optString("school_id").equals(schoolId) && m.optString("user_id").equals(userId));
    }

    /** The members of a school with a role ("2" staff, "3" students), in a class and arm when given. */
    static List<JSONObject> members(Store store, String schoolId, String role, String schoolClass, String arm) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : all(store, "school_members", m -> m.optString("school_id").equals(schoolId) && m.optString("role").contains(role)
                && (schoolClass.isEmpty() || m.optString("class").equals(schoolClass)) && (arm.isEmpty() || m.optString("arm").equals(arm))))
            out.add((JSONObject) o);
        return out;
    }

    /** A member as the school's lists show one: the account's details and the member's class, arm, number, hostel. */
    static JSONObject person(Store store, JSONObject member) throws Exception {
        JSONObject user = store.byId("users", member.optString("user_id"));
        JSONObject out = AccountEndpoints.publicView(user == null ? new JSONObject() : user);
        out.put("id", member.optString("user_id"));
        for (String key : new String[]{"firstname", "lastname", "photo", "phone", "parent_phone", "parent_email", "username", "email"})
            out.put(key, out.optString(key));
        for (String key : new String[]{"role", "class", "arm", "matric_num", "hostel", "room"}) out.put(key, member.optString(key));
        return out;
    }

    static String subjectName(Store store, String id) {
        JSONObject subject = store.byId("subjects", id);
        return subject == null ? "" : subject.optString("subject");
    }

    static String nameToId(Store store, String table, String key, String schoolId, String name) throws Exception {
        JSONObject row = store.find(table, t -> t.optString("school_id").equals(schoolId) && t.optString(key).equalsIgnoreCase(name));
        return row == null ? "" : row.getString("id");
    }

    static int balance(Store store, String userId, String schoolId) {
        int total = 0;
        for (Object o : all(store, "pocket_money", x -> x.optString("user_id").equals(userId) && x.optString("school_id").equals(schoolId))) {
            JSONObject row = (JSONObject) o;
            total += (row.optString("type").equals("debit") ? -1 : 1) * Integer.parseInt(row.optString("amount", "0"));
        }
        return total;
    }

    static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** "yyyy-M-d" (or empty for today) as yyyy-MM-dd. */
    static String day(String date) {
        if (date.trim().isEmpty()) return LocalDate.now().toString();
        String[] p = date.trim().split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
    }

    static float total(JSONObject scores) {
        float total = 0;
        for (int n = 1; n <= 6; n++) total += Float.parseFloat(scores.optString("score" + n, "0").isEmpty() ? "0" : scores.optString("score" + n, "0"));
        return total;
    }

    /** The average of a student's subject totals in a term (0 when no scores). */
    static float average(Store store, String schoolId, String studentId, String term) {
        JSONArray all = store.all("scores", s -> s.optString("student_id").equals(studentId) && s.optString("school_id").equals(schoolId) && s.optString("term").equals(term));
        float sum = 0;
        for (Object o : each(all)) sum += total((JSONObject) o);
        return all.length() == 0 ? 0 : sum / all.length();
    }

    /** 1 + the number of students in the list with a higher average. */
    static int position(Store store, String schoolId, List<JSONObject> students, String term, float average) {
        int pos = 1;
        for (JSONObject other : students) if (average(store, schoolId, other.optString("user_id"), term) > average) pos++;
        return pos;
    }

    /** A student's report card for a term, in the keys Utils/ReportCard reads. */
    static JSONObject reportCard(Store store, String schoolId, JSONObject member, String term) throws Exception {
        String studentId = member.optString("user_id");
        JSONArray scores = new JSONArray();
        for (Object o : all(store, "scores", s -> s.optString("student_id").equals(studentId) && s.optString("school_id").equals(schoolId) && s.optString("term").equals(term))) {
            JSONObject copy = new JSONObject(o.toString());
            copy.put("subject", subjectName(store, copy.optString("subject")));
            scores.put(copy);
        }
        List<JSONObject> arm = members(store, schoolId, "3", member.optString("class"), member.optString("arm"));
        List<JSONObject> form = members(store, schoolId, "3", member.optString("class"), "");
        float average = average(store, schoolId, studentId, term);
        float sum = 0;
        for (JSONObject other : arm) sum += average(store, schoolId, other.optString("user_id"), term);
        JSONObject person = person(store, member);
        return new JSONObject().put("scores", scores)
                .put("class_pos", String.valueOf(position(store, schoolId, arm, term, average))).put("class_total", String.valueOf(arm.size()))
                .put("form_pos", String.valueOf(position(store, schoolId, form, term, average))).put("form_total", String.valueOf(form.size()))
                .put("average", String.valueOf(average)).put("classaverage", String.valueOf(arm.isEmpty() ? 0 : sum / arm.size()))
                .put("term", term).put("uid", studentId).put("firstname", person.optString("firstname")).put("lastname", person.optString("lastname"))
                .put("photo", person.optString("photo")).put("class", member.optString("class")).put("arm", member.optString("arm"));
    }
}
