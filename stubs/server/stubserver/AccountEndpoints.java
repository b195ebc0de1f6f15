// Stand-in server: accounts (sign up, log in, devices, profiles).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;

        server.on("schoolfunctions.php", "newstudent", r -> {
            if (r.get("phone").length() > 0 && findByLogin(store, r.get("phone")) != null)
                return "An account with this phone number already exists";
            // a Google sign-in (facebook=true) registers each time: a known e-mail goes on to log in
            if (findByLogin(store, r.get("email")) != null) return "true".equals(r.get("facebook")) ? "OK" : "An account with this email already exists";
            JSONObject user = new JSONObject();
            user.put("firstname", r.get("firstname"));
            user.put("lastname", r.get("lastname"));
            user.put("email", r.get("email"));
            user.put("phone", r.get("phone"));
            user.put("password", r.get("password"));
            user.put("photo", "");
            user.put("session", r.get("token"));
            user.put("date_registered", java.time.LocalDate.now().toString());
            store.insert("users", user);
            return "OK";
        });

        server.on("schoolfunctions.php", "editstudent", r -> {
            JSONObject user = store.byId("users", r.get("id"));
            if (user == null) return "Account not found";
            for (String key : new String[]{"firstname", "lastname", "email", "phone"}) user.put(key, r.get(key));
            return "OK";
        });

        server.on("functions.php", "login", r -> {
            JSONObject user = findByLogin(store, r.get("phone"));
            if (user == null || !user.getString("password").equals(r.get("password")))
                return "Incorrect phone number or password";
            return new JSONArray().put(publicView(user).put("referrals", String.valueOf(referred(store, user)))).toString();
        });

        server.on("schoolfunctions.php", "getuser", r -> {
            JSONObject user = store.byId("users", r.get("id"));
            return (user == null ? new JSONArray() : new JSONArray().put(publicView(user).put("referrals", String.valueOf(referred(store, user))))).toString();
        });

        server.on("functions.php", "verifydevice", r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            String session = user.optString("session");
            if (session.isEmpty()) user.put("session", r.get("uid"));
            else if (!session.equals(r.get("uid")))
                return "This account is signed in on another device. Continue here and sign the other device out?";
            return "OK";
        });

        server.on("functions.php", "savesession", r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            user.put("session", r.get("uid"));
            return "OK";
        });
        registerMore(server);
    }

    /** Phone confirmation, password reset and change, profile picture, referrals, tutor agreement, office, reports. */
    static void registerMore(StandInServer server) {
        Store store = server.store;

        server.on("schoolfunctions.php", "updatephone", r -> {
            JSONObject user = store.byId("users", r.get("user_id"));
            if (user == null) return "Account not found";
            if (r.get("phone").trim().length() < 7) return "Please enter a valid phone number";
            JSONObject owner = findByLogin(store, r.get("phone"));
            if (owner != null && owner != user) return "This phone number is already used by another account";
            user.put("phone", r.get("phone").trim());
            return "OK";
        });

        // The code goes to the account's e-mail; the reply names the address it went to.
        server.on("schoolfunctions.php", "resetpassword", r -> {
            JSONObject user = findByLogin(store, r.get("id"));
            if (user == null) user = store.byId("users", r.get("id"));
            if (user == null) return "No account was found with this email address or phone number";
            String code = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
            JSONObject reset = new JSONObject();
            reset.put("user", user.getString("id"));
            reset.put("code", code);
            store.table("passwordresets").removeIf(x -> x.optString("user").equals(reset.optString("user")));
            store.insert("passwordresets", reset);
            return "OK|" + user.optString("email");
        });

        server.on("schoolfunctions.php", "effectresetpassword", r -> {
            JSONObject user = findByLogin(store, r.get("email"));
            if (user == null) return "No account was found with this email address or phone number";
            String id = user.getString("id");
            JSONObject reset = store.find("passwordresets", x -> x.optString("user").equals(id) && x.optString("code").equals(r.get("code").trim()));
            if (reset == null) return "The code you entered is not correct";
            store.table("passwordresets").remove(reset);
            user.put("password", r.get("password"));
            return "OK";
        });

        server.on("functions.php", "changeownerpassword", r -> {
            JSONObject user = store.byId("users", r.get("userid"));
            if (user == null) return "Account not found";
            user.put("password", r.get("password"));
            return "OK";
        });

        // The picture is kept under uploads/images/original/, where the app looks for a "photo" name.
        server.on("functions.php", "uploadprofile", r -> {
            JSONObject user = store.byId("users", r.get("id"));
            byte[] image = r.files.get("attachmentdata");
            if (user == null) return "Account not found";
            if (image == null || image.length == 0) return "No picture was received";
            String name = "profile_" + user.getString("id") + "_" + store.nextId() + ".jpg";
            server.uploads.put("uploads/images/original/" + name, image);
            user.put("photo", name);
            return "OK";
        });

        server.on("functions.php", "updatereferral", r -> {
            JSONObject user = store.byId("users", r.get("id"));
            JSONObject referrer = store.byId("users", r.get("refid"));
            if (user == null) return "Account not found";
            if (referrer == null || referrer == user) return "No user has the referrer ID " + r.get("refid");
            user.put("referrer", referrer.getString("id"));
            return "OK";
        });

        server.on("functions.php", "getcommissionmessage", r -> {
            int count = store.all("users", u -> u.optString("referrer").equals(r.get("myid"))).length();
            return "You have referred " + count + (count == 1 ? " user" : " users")
                    + ". We pay you 10% on the first order of everyone you share this app with.";
        });

        server.on("functions.php", "getreferredusers", r -> {
            JSONArray out = new JSONArray();
            JSONArray referred = store.all("users", u -> u.optString("referrer").equals(r.get("myid")));
            // each with the amount of their first purchase, on which the referrer earns 10% (getwithdrawaldetails)
            for (int i = 0; i < referred.length(); i++) {
                JSONObject first = PaymentEndpoints.firstPurchase(store, referred.getJSONObject(i).optString("id"));
                out.put(publicView(referred.getJSONObject(i)).put("first_transaction", first == null ? "" : first.optString("amount")));
            }
            return out.toString();
        });

        server.on("functions.php", "addreferreemanually", r -> {
            // the profile ID the side bar shows is the MD5 of the account's id
            JSONObject user = store.find("users", u -> md5(u.optString("id")).equals(r.get("uniqueid").trim()));
            if (user == null) return "No user has the profile ID " + r.get("uniqueid");
            if (user.getString("id").equals(r.get("myid"))) return "You cannot refer yourself";
            if (user.optString("referrer").length() > 0) return user.optString("firstname") + " already has a referrer";
            user.put("referrer", r.get("myid"));
            return user.optString("firstname") + " " + user.optString("lastname") + " has been linked to your account";
        });

        // Texts the app shows (terms of use, the tutor agreement) are rows of "documents", sent Base64-encoded.
        server.on("functions.php", "getterms", r -> document(store, "terms"));
        server.on("functions.php", "agreement", r -> document(store, "agreement"));

        server.on("functions.php", "getagreement", r -> store.all("agreements", a -> a.optString("user").equals(r.get("myid"))).toString());

        server.on("functions.php", "acceptagreement", r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            JSONObject agreement = store.find("agreements", a -> a.optString("user").equals(r.get("myid")));
            if (agreement == null) agreement = store.insert("agreements", new JSONObject().put("user", r.get("myid")));
            for (String key : new String[]{"level", "faculty", "course", "institution", "bank_name", "account_name", "account_number"})
                agreement.put(key, r.get(key));
            user.put("teacher_request", "PENDING");
            return "Your request has been submitted. We will review it and get back to you within 24 hours";
        });

        // The office: one "workdays" row a user a day, with the times of clocking in and out.
        server.on("functions.php", "signintoday", r -> {
            String today = java.time.LocalDate.now().toString();
            if (store.find("workdays", w -> w.optString("user").equals(r.get("myid")) && w.optString("date").equals(today)) != null)
                return "You have already clocked in today";
            JSONObject day = new JSONObject().put("user", r.get("myid")).put("date", today)
                    .put("timein", java.time.LocalTime.now().withNano(0).toString()).put("apptime", r.get("apptime"));
            store.insert("workdays", day);
            return "OK";
        });

        server.on("functions.php", "signouttoday", r -> {
            String today = java.time.LocalDate.now().toString();
            JSONObject day = store.find("workdays", w -> w.optString("user").equals(r.get("myid")) && w.optString("date").equals(today));
            if (day == null) return "You did not clock in today";
            day.put("timeout", java.time.LocalTime.now().withNano(0).toString()).put("apptime", r.get("apptime"));
            return "OK";
        });

        server.on("functions.php", "getworkdetails", r -> {
            String date = String.format("%04d-%02d-%02d", Integer.parseInt(r.get("year")), Integer.parseInt(r.get("month")), Integer.parseInt(r.get("day")));
            JSONObject day = store.find("workdays", w -> w.optString("user").equals(r.get("myid")) && w.optString("date").equals(date));
            JSONArray out = new JSONArray();
            if (day == null) return out.toString();
            out.put(new JSONObject().put("title", "Clocked in").put("value", day.optString("timein")).put("type", "time")
                    .put("progress", "0").put("target", "-"));
            out.put(new JSONObject().put("title", "Clocked out").put("value", day.optString("timeout", "-")).put("type", "time")
                    .put("progress", "0").put("target", "-"));
            out.put(new JSONObject().put("title", "Time on the app").put("value", day.optString("apptime")).put("type", "time")
                    .put("progress", "0").put("target", "-"));
            return out.toString();
        });

        server.on("functions.php", "reportuser", r -> {
            if (store.byId("users", r.get("account")) == null) return "Account not found";
            store.insert("reports", new JSONObject().put("reporter", r.get("userid")).put("account", r.get("account")).put("message", r.get("message")));
            return "Thank you. The account has been reported and will be reviewed";
        });
    }

    static String document(Store store, String name) {
        JSONObject row = store.find("documents", d -> name.equals(d.optString("name")));
        String text = row == null ? "" : row.optString("text");
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The account whose phone or e-mail is the given text. */
    static JSONObject findByLogin(Store store, String login) {
        String key = login.trim();
        if (key.isEmpty()) return null;
        return store.find("users", u -> key.equals(u.optString("phone")) || key.equalsIgnoreCase(u.optString("email")));
    }

    /** How many users name this one as their referrer (the "referrals" the account shows). */
    static int referred(Store store, JSONObject user) {
        return store.all("users", u -> u.optString("referrer").equals(user.optString("id"))).length();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The user as the app gets it: everything but the password and the session. */
    static JSONObject publicView(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.remove("session");
        return copy;
    }
}
