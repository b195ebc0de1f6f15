// Stand-in server: assignments, exams and question banks.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class LearningEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        // ---- assignments: rows of "assignments" (questions in processcontent, Base64 JSON) and
        // "assignment_responses" (answers in processcontent, score, by assignmentid and userid)

        server.on("schoolfunctions.php", "postassignment", r -> {
            JSONObject row = r.get("qid").isEmpty() ? null : store.byId("assignments", r.get("qid"));
            if (!r.get("qid").isEmpty() && row == null) return "Assignment not found";
            boolean isNew = row == null;
            if (isNew) {
                row = new JSONObject();
                row.put("date", now());
                row.put("time", "0");
                row.put("start_date", "");
                row.put("end_date", "");
                row.put("single_question_time", "0");
                row.put("num_to_be_answered", "0");
                row.put("showcorrections", "true");
                row.put("archived", "false");
                row.put("poster", r.get("id"));
                row.put("school_id", r.get("school_id"));
            }
            if (!r.get("topic").isEmpty() || isNew) row.put("topic", r.get("topic"));
            row.put("type", r.get("type"));
            row.put("processcontent", encode(new JSONArray(r.get("assignment")).toString()));
            if (isNew || !r.get("class").isEmpty()) {
                row.put("class", r.get("class"));
                row.put("arm", r.get("arm"));
                row.put("processsubject", r.get("subject"));
            }
            if (r.get("video").equals("true")) row.put("videoid", r.get("videoid"));
            if (r.get("post").equals("true")) row.put("postid", r.get("postid"));
            if (isNew) store.insert("assignments", row);
            return isNew ? "Assignment posted successfully" : "Assignment updated successfully";
        });

        server.on("schoolfunctions.php", "loadassignment", r -> {
            JSONObject row = store.byId("assignments", r.get("id"));
            if (row == null) return "[]";
            JSONObject out = new JSONObject();
            out.put("topic", row.optString("topic"));
            out.put("processcontent", row.optString("processcontent"));
            return new JSONArray().put(out).toString();
        });

        server.on("schoolfunctions.php", "getmyassignments", r -> {
            String school = r.get("school_id");
            Predicate<JSONObject> wanted;
            if (r.get("student").equals("true")) {
                // a student: their own class as the portal keeps it (school_members), of their arm or of no arm
                JSONObject member = SchoolEndpoints.member(store, school, r.get("myid"));
                String schoolClass = member == null ? null : member.optString("class"), arm = member == null ? "" : member.optString("arm");
                wanted = a -> school.equals(a.optString("school_id")) && a.optString("class").equals(schoolClass)
                        && (a.optString("arm").isEmpty() || arm.equals(a.optString("arm")));
            } else {
                // staff: one class (and one arm when given); an empty class is the whole school
                String schoolClass = r.get("class");
                String arm = r.get("term");
                wanted = a -> school.equals(a.optString("school_id"))
                        && (schoolClass.isEmpty() || schoolClass.equals(a.optString("class")))
                        && (arm.isEmpty() || a.optString("arm").isEmpty() || arm.equals(a.optString("arm")));
            }
            JSONArray out = new JSONArray();
            for (JSONObject o : rows(store, "assignments", wanted)) out.put(summary(store, o, r.get("myid")));
            return out.toString();
        });

        server.on("schoolfunctions.php", "getmyassignment", r -> {
            JSONObject row = store.byId("assignments", r.get("id"));
            return row == null ? "[]" : new JSONArray().put(summary(store, row, r.get("myid"))).toString();
        });

        server.on("schoolfunctions.php", "getassignmentandresponse", r -> {
            JSONObject row = store.byId("assignments", r.get("questionid"));
            JSONObject out = new JSONObject();
            JSONArray question = new JSONArray();
            if (row != null) question.put(new JSONObject().put("processcontent", row.optString("processcontent")));
            out.put("question", question);
            JSONArray answer = new JSONArray();
            JSONObject response = r.get("responseid").isEmpty() ? null : store.byId("assignment_responses", r.get("responseid"));
            if (response != null) answer.put(new JSONObject().put("processcontent", response.optString("processcontent")));
            out.put("answer", answer);
            return out.toString();
        });

        server.on("schoolfunctions.php", "submitmyassignment", r -> {
            JSONObject assignment = store.byId("assignments", r.get("assignmentid"));
            if (assignment == null) return "This assessment no longer exists";
            JSONObject response = response(store, assignment.getString("id"), r.get("myid"));
            if (response == null) {
                response = new JSONObject();
                response.put("assignmentid", assignment.getString("id"));
                response.put("userid", r.get("myid"));
                response.put("footage", "");
                store.insert("assignment_responses", response);
            }
            response.put("processcontent", encode(new JSONArray(r.get("answer")).toString()));
            response.put("date", now());
            // objective answers are marked by the app as it submits them; written ones wait for a teacher
            response.put("score", r.get("type").equalsIgnoreCase("OBJECTIVE") ? r.get("score") : "0");
            return "Your answers have been submitted";
        });

        server.on("schoolfunctions.php", "scoreassignment", r -> {
            JSONObject response = store.byId("assignment_responses", r.get("id"));
            if (response == null) return "This submission was not found";
            response.put("score", r.get("score"));
            return "Score saved";
        });

        server.on("schoolfunctions.php", "getassignmentsubmissions", r -> {
            String query = r.get("query").toLowerCase();
            JSONArray out = new JSONArray();
            if (r.get("type").equalsIgnoreCase("LANGUAGE")) {
                // a language tab's submissions: each learner who recorded its lessons, with the last recording
                java.util.Map<String, JSONObject> last = new java.util.LinkedHashMap<>();
                for (JSONObject o : rows(store, "languagerecordings", v -> r.get("id").equals(v.optString("sectionid")))) last.put(o.optString("myid"), o);
                for (JSONObject recording : last.values()) {
                    JSONObject user = store.byId("users", recording.optString("myid"));
                    if (user == null) continue;
                    String name = (user.optString("firstname") + " " + user.optString("lastname")).toLowerCase();
                    if (!query.isEmpty() && !name.contains(query)) continue;
                    JSONObject row = AccountEndpoints.publicView(user);
                    row.put("solution", new JSONArray().put(new JSONObject().put("id", recording.getString("id"))
                            .put("date", recording.optString("date")).put("score", "")));
                    out.put(row);
                }
                return out.toString();
            }
            for (JSONObject o : rows(store, "assignment_responses", s -> r.get("id").equals(s.optString("assignmentid")))) {
                JSONObject response = o;
                JSONObject user = store.byId("users", response.optString("userid"));
                if (user == null) continue;
                String name = (user.optString("firstname") + " " + user.optString("lastname")).toLowerCase();
                if (!query.isEmpty() && !name.contains(query)) continue;
                JSONObject row = AccountEndpoints.publicView(user);
                JSONObject solution = r.get("ispost").equals("true") ? row : new JSONObject();
                // a post's assessment has the submission on the row itself (uid), a school's in "solution"
                solution.put(solution == row ? "uid" : "id", response.getString("id"));
                solution.put("date", response.optString("date"));
                solution.put("score", response.optString("score"));
                if (solution != row) row.put("solution", new JSONArray().put(solution));
                row.put("footage", response.optString("footage"));
                out.put(row);
            }
            return out.toString();
        });

        // ---- a channel section's assessment: the assignment and the post that carries it ("posts":
        // title Base64, tab_id, groupid, quiz = the assignment's id, quiztype)

        server.on("functions.php", "postassessment", r -> {
            JSONObject assessment = new JSONObject();
            assessment.put("date", now());
            assessment.put("type", r.get("type"));
            assessment.put("processcontent", encode(new JSONArray(r.get("assignment")).toString()));
            assessment.put("groupid", r.get("groupid"));
            assessment.put("poster", r.get("myid"));
            assessment.put("arm", "");
            assessmentSettings(assessment, r);
            store.insert("assignments", assessment);
            JSONObject post = new JSONObject();
            post.put("title", encode(r.get("topic")));
            post.put("post", encode(""));
            post.put("type", ASSESSMENT_POST_TYPE);
            post.put("tab_id", r.get("tabid"));
            post.put("groupid", r.get("groupid"));
            post.put("owner", r.get("myid"));
            post.put("quiz", assessment.getString("id"));
            post.put("quiztype", r.get("type"));
            post.put("date", now());
            store.insert("posts", post);
            return "OK";
        });

        server.on("functions.php", "updateassessmentsettings", r -> {
            JSONObject assessment = store.byId("assignments", r.get("id"));
            if (assessment == null) return "This assessment no longer exists";
            assessmentSettings(assessment, r);
            assessment.put("archived", r.get("archived"));
            JSONObject post = store.byId("posts", r.get("postid"));
            if (post != null) post.put("title", encode(r.get("topic"))).put("archived", r.get("archived").equals("true"));
            return "OK";
        });

        // ---- question banks and past questions: rows of "questions" (one a question, by subjectid
        // and year) and "question_banks" (a teacher's named set, questions as JSON)

        server.on("schoolfunctions.php", "savemyquestions", r -> {
            JSONArray questions = new JSONArray(decode(r.get("data")));
            if (r.get("revision").equals("true")) {
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject question = questions.getJSONObject(i);
                    JSONObject row = question.optString("id").isEmpty() ? null : store.byId("questions", question.getString("id"));
                    if (row == null) {
                        question.remove("id");
                        question.put("subjectid", r.get("subjectid"));
                        question.put("categoryid", r.get("categoryid"));
                        question.put("year", r.get("year"));
                        store.insert("questions", question);
                    } else {
                        for (java.util.Iterator<String> keys = question.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            if (!key.equals("id")) row.put(key, question.get(key));
                        }
                    }
                }
                return "Questions saved";
            }
            String topic = r.get("noteid").isEmpty() ? r.get("topic") : "note:" + r.get("noteid");
            JSONObject bank = store.find("question_banks", b -> r.get("myid").equals(b.optString("userid")) && topic.equals(b.optString("topic")));
            if (bank == null) {
                bank = new JSONObject();
                bank.put("userid", r.get("myid"));
                bank.put("topic", topic);
                store.insert("question_banks", bank);
            }
            for (String key : new String[]{"class", "subject", "term", "shareable", "school_id"}) bank.put(key, r.get(key));
            bank.put("questions", questions.toString());
            return "Questions saved";
        });

        server.on("schoolfunctions.php", "getquizbank", r -> {
            JSONObject bank = store.find("question_banks", b -> r.get("id").equals(b.optString("userid")) && r.get("topic").equals(b.optString("topic")));
            return bank == null ? "[]" : bank.getString("questions");
        });

        server.on("functions.php", "getquizcategories", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : rows(store, "exam_subjects", s -> r.get("categoryid").equals(s.optString("categoryid")))) {
                JSONObject subject = o;
                List<String> years = new java.util.ArrayList<>();
                for (JSONObject q : rows(store, "questions", x -> subject.optString("id").equals(x.optString("subjectid")))) {
                    String year = q.optString("year");
                    if (!years.contains(year)) years.add(year);
                }
                years.sort(Comparator.reverseOrder());
                JSONArray category = new JSONArray();
                for (String year : years) {
                    JSONObject progress = store.find("quiz_progress", p -> r.get("myid").equals(p.optString("userid"))
                            && subject.optString("id").equals(p.optString("subjectid")) && year.equals(p.optString("year")));
                    category.put(new JSONObject().put("year", year).put("progress", progress == null ? "0" : progress.optString("progress")));
                }
                out.put(new JSONObject().put("id", subject.getString("id")).put("subject", subject.optString("subject")).put("category", category));
            }
            return out.toString();
        });

        server.on("functions.php", "addexamsubject", r -> {
            String name = r.get("name").trim();
            if (name.isEmpty()) return "Please enter the subject name";
            if (store.find("exam_subjects", s -> r.get("catid").equals(s.optString("categoryid")) && name.equalsIgnoreCase(s.optString("subject"))) != null)
                return name + " already exists";
            JSONObject subject = new JSONObject();
            subject.put("subject", name);
            subject.put("categoryid", r.get("catid"));
            subject.put("schoolid", r.get("schoolid"));
            store.insert("exam_subjects", subject);
            return "OK";
        });

        server.on("functions.php", "getpastquestionsettings", r -> {
            JSONObject settings = store.find("pastquestion_settings", s -> r.get("categoryid").equals(s.optString("categoryid")));
            return settings == null ? new JSONObject().put("time", "0").put("message", "").toString() : settings.toString();
        });

        server.on("functions.php", "getquiz", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : rows(store, "questions", x -> r.get("subjectid").equals(x.optString("subjectid")) && r.get("year").equals(x.optString("year"))))
                out.put(o);
            return out.toString();
        });

        server.on("functions.php", "savequizprogress", r -> {
            JSONObject progress = store.find("quiz_progress", p -> r.get("myid").equals(p.optString("userid"))
                    && r.get("subjectid").equals(p.optString("subjectid")) && r.get("year").equals(p.optString("year")));
            if (progress == null) {
                progress = new JSONObject();
                progress.put("userid", r.get("myid"));
                progress.put("subjectid", r.get("subjectid"));
                progress.put("categoryid", r.get("categoryid"));
                progress.put("year", r.get("year"));
                store.insert("quiz_progress", progress);
            }
            progress.put("progress", r.get("progress"));
            progress.put("score", r.get("score"));
            return "OK";
        });
    }

    /** An assignment as the lists read it: without its questions, with the user's own submission. */
    static JSONObject summary(Store store, JSONObject assignment, String userId) throws Exception {
        JSONObject out = new JSONObject(assignment.toString());
        out.remove("processcontent");
        JSONArray solution = new JSONArray();
        JSONObject response = response(store, assignment.getString("id"), userId);
        if (response != null) {
            solution.put(new JSONObject().put("id", response.getString("id")).put("score", response.optString("score"))
                    .put("date", response.optString("date")));
        }
        out.put("solution", solution);
        return out;
    }

    static final String ASSESSMENT_POST_TYPE = "ASSIGNMENT";

    static void assessmentSettings(JSONObject assessment, StandInServer.Request r) throws Exception {
        for (String key : new String[]{"topic", "time", "num_to_be_answered", "start_date", "end_date", "showcorrections"})
            assessment.put(key, r.get(key));
        if (!assessment.has("archived")) assessment.put("archived", "false");
    }

    /** The rows of a table that pass the test, in the order they were added. */
    static List<JSONObject> rows(Store store, String table, Predicate<JSONObject> test) {
        synchronized (store) {
            List<JSONObject> out = new java.util.ArrayList<>();
            for (JSONObject row : store.table(table)) if (test.test(row)) out.add(row);
            return out;
        }
    }

    static JSONObject response(Store store, String assignmentId, String userId) {
        return store.find("assignment_responses", s -> assignmentId.equals(s.optString("assignmentid")) && userId.equals(s.optString("userid")));
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String data) {
        return new String(Base64.getMimeDecoder().decode(data.trim()), StandardCharsets.UTF_8);
    }

    static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }
}
