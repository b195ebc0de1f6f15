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
            if (findByLogin(store, r.get("email")) != null) return "An account with this email already exists";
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
            return new JSONArray().put(publicView(user)).toString();
        });

        server.on("schoolfunctions.php", "getuser", r -> {
            JSONObject user = store.byId("users", r.get("id"));
            return (user == null ? new JSONArray() : new JSONArray().put(publicView(user))).toString();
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
    }

    /** The account whose phone or e-mail is the given text. */
    static JSONObject findByLogin(Store store, String login) {
        String key = login.trim();
        if (key.isEmpty()) return null;
        return store.find("users", u -> key.equals(u.optString("phone")) || key.equalsIgnoreCase(u.optString("email")));
    }

    /** The user as the app gets it: everything but the password and the session. */
    static JSONObject publicView(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.remove("session");
        return copy;
    }
}
