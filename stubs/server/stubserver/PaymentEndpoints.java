// Stand-in server: payments, wallet and adverts.
// No card is ever charged here: references are handed out unpaid, and only the wallet (kept in the users' "balance")
// moves, by a recharge PIN that a test's own call has issued, a transfer between users or a debit it covers.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentEndpoints {

    static void register(StandInServer server) {
        Store store = server.store;
        registerAdverts(server);

        // the school's fee items: type, amount, description
        server.on("schoolfunctions.php", "getschoolfees", r ->
                store.all("schoolfees", f -> r.get("school_id").equals(f.optString("school_id"))).toString());

        server.on("schoolfunctions.php", "saveschoolpayment", r -> {
            JSONArray items = new JSONArray(r.get("data"));
            store.table("schoolfees").removeIf(f -> r.get("school_id").equals(f.optString("school_id")));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject fee = new JSONObject();
                fee.put("school_id", r.get("school_id"));
                for (String key : new String[]{"type", "amount", "description"}) fee.put(key, item.optString(key));
                store.insert("schoolfees", fee);
            }
            return "OK";
        });

        // payments the school has recorded for the user (type, amount, description, date)
        server.on("schoolfunctions.php", "getpaymenthistory", r -> store.all("payments", p ->
                r.get("myid").equals(p.optString("userid")) && r.get("school_id").equals(p.optString("school_id"))).toString());

        // a teller or transfer reference sent as proof of a school fees payment: kept for the school to confirm,
        // it is not a payment until then
        server.on("schoolfunctions.php", "savepaymenthistory", r -> {
            if (r.get("image").trim().isEmpty()) return "Please attach proof of payment/teller";
            JSONObject proof = new JSONObject();
            for (String key : new String[]{"school_id", "userid", "amount", "desc", "type", "image"}) proof.put(key, r.get(key));
            proof.put("status", "awaiting confirmation");
            store.insert("paymentproofs", proof);
            return "Your proof of payment has been received. The school will confirm it before it counts as paid.";
        });

        // products and activation codes the user has bought (type, reference, description, amount, date)
        server.on("schoolfunctions.php", "getpurchasehistory", r ->
                store.all("purchases", p -> r.get("myid").equals(p.optString("userid"))).toString());

        server.on("functions.php", "getprices", r -> store.all("products", p -> true).toString());
        // the kinds of activation pin on sale (id, name, price), those for every kind of user or for the asker's
        server.on("fusionadmin.php", "getactivationcodeprices", r -> store.all("activationcodeprices", p ->
                p.optString("usertype").isEmpty() || p.optString("usertype").equals(r.get("usertype"))).toString());

        // the bank accounts payments go into: the school's own, or those kept for every school
        server.on("functions.php", "getaccountnumbers", r -> store.all("bankaccounts", a ->
                a.optString("school_id").isEmpty() || r.get("schoolid").equals(a.optString("school_id"))).toString());

        // a reference for a card payment; it stays unpaid, as no charge ever reaches this server
        server.on("functions.php", "getrefcode", r -> {
            JSONObject transaction = new JSONObject();
            transaction.put("reference", "TRX" + store.nextId() + "_" + r.get("userid"));
            transaction.put("userid", r.get("userid"));
            transaction.put("status", "unpaid");
            return store.insert("transactions", transaction).getString("reference");
        });

        server.on("functions.php", "debitwallet", r -> {
            JSONObject user = store.byId("users", r.get("userid"));
            double amount = number(r.get("amount"));
            if (user == null) return "Account not found";
            if (amount <= 0) return "Invalid amount";
            if (balance(user) < amount) return "Insufficient wallet balance";
            setBalance(user, balance(user) - amount);
            return "OK";
        });

        // the wallet asked for before "Pay from my wallet": its balance, the users referred and the 10% earned on
        // each one's first purchase
        server.on("schoolfunctions.php", "getwithdrawaldetails", r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            JSONArray referred = store.all("users", u -> u.optString("referrer").equals(user.optString("id")));
            double earnings = 0;
            for (int i = 0; i < referred.length(); i++) {
                String id = referred.getJSONObject(i).optString("id");
                JSONObject first = firstPurchase(store, id);
                if (first != null) earnings += number(first.optString("amount")) / 10;
            }
            return new JSONObject().put("balance", plain(balance(user))).put("referrals", String.valueOf(referred.length()))
                    .put("earnings", plain(earnings)).toString();
        });

        // a product or pocket money paid from the wallet (or by a card reference): as the cart's checkout, no payment
        // is ever confirmed here, so the wallet keeps its balance and nothing is recorded as bought
        server.on("functions.php", "purchaseitem", r -> {
            JSONObject user = store.byId("users", r.get("myid"));
            if (user == null) return "Account not found";
            return "Payment not confirmed. The " + plain(number(r.get("amount"))) + " remains unpaid, and your wallet balance stays "
                    + plain(balance(user)) + ".";
        });

        server.on("schoolfunctions.php", "subscribeviapin", r -> {
            JSONObject user = store.byId("users", r.get("userid"));
            if (user == null) return "Account not found";
            JSONObject pin = store.find("rechargepins", p -> p.optString("pin").equals(r.get("code").trim()));
            if (pin == null) return "Invalid recharge pin";
            if (pin.optBoolean("used")) return "This recharge pin has already been used";
            pin.put("used", true);
            pin.put("usedby", user.getString("id"));
            setBalance(user, balance(user) + number(pin.optString("amount")));
            return "Your wallet has been recharged with " + plain(number(pin.optString("amount")))
                    + ". Your new balance is " + plain(balance(user));
        });

        server.on("schoolfunctions.php", "transfercoins", r -> {
            JSONObject user = store.byId("users", r.get("userid"));
            JSONObject beneficiary = store.byId("users", r.get("beneficiary"));
            double amount = number(r.get("amount"));
            if (user == null || beneficiary == null) return "Account not found";
            if (user == beneficiary) return "You cannot transfer to your own account";
            if (amount <= 0) return "Invalid amount";
            if (balance(user) < amount) return "Insufficient wallet balance";
            setBalance(user, balance(user) - amount);
            setBalance(beneficiary, balance(beneficiary) + amount);
            return "You have transferred " + plain(amount) + " to " + beneficiary.optString("firstname") + " "
                    + beneficiary.optString("lastname") + ". Your new balance is " + plain(balance(user));
        });

        // the channel's preview video, asked for before its preview or the premium plan page opens
        server.on("functions.php", "getchannelpreviewlink", r -> {
            JSONObject group = store.byId("groups", r.get("id"));
            return group == null ? "" : group.optString("preview");
        });

    }

    static void registerAdverts(StandInServer server) {
        Store store = server.store;

        // what an advert costs: rate, minimum daily budget, minimum payment
        server.on("functions.php", "getadvertcharge", r -> {
            JSONObject charge = store.find("advertcharges", c -> true);
            return charge == null ? "" : charge.toString();
        });

        // channels to show an advert to, by name
        server.on("functions.php", "findchannels", r -> {
            String query = r.get("query").trim().toLowerCase();
            return store.all("groups", g -> g.optString("name").toLowerCase().contains(query)).toString();
        });

        // a new advert with its photo, kept for its owner in the shape the list of my adverts reads; it waits unpaid
        server.on("functions.php", "uploadnewad", r -> {
            String photo = MediaEndpoints.keep(server, r, "advert");
            if (photo == null) return "No photo was received";
            JSONObject advert = new JSONObject();
            advert.put("userid", r.get("static_my_id"));
            advert.put("business_name", r.get("businessname"));
            advert.put("title", r.get("headline"));
            advert.put("subtitle", r.get("shortdesc"));
            advert.put("content", TimelineEndpoints.encode(r.get("creative")));
            advert.put("action_button", r.get("cta"));
            advert.put("action_object", r.get("actiondata"));
            advert.put("image", photo);
            for (String key : new String[]{"sex", "groups", "levels", "schools", "dailybudget", "start_date", "end_date", "total"})
                advert.put(key, r.get(key));
            advert.put("status", "unpaid");
            advert.put("action_status", "unpaid");
            store.insert("adverts", advert);
            return "OK";
        });

        server.on("functions.php", "myadverts", r ->
                store.all("adverts", a -> r.get("myid").equals(a.optString("userid"))).toString());

        // the running advert shown before a post's media: a video one (with its stream), a static or an audio one
        server.on("functions.php", "getvideoad", r -> runningAdvert(store, "video"));
        server.on("functions.php", "getstaticad", r -> runningAdvert(store, "static"));
        server.on("functions.php", "getaudioad", r -> runningAdvert(store, "audio"));

        // an impression, a watch or a click on an advert, counted for its owner
        server.on("functions.php", "setvideoadviewed", r -> {
            JSONObject advert = store.byId("adverts", r.get("ad"));
            if (advert == null) return "Advert not found";
            JSONObject view = new JSONObject();
            view.put("ad", r.get("ad"));
            view.put("action_type", r.get("action_type"));
            view.put("advert_source", r.get("advert_source"));
            view.put("userid", r.get("myid"));
            store.insert("advertviews", view);
            return "OK";
        });
    }

    static String runningAdvert(Store store, String kind) {
        JSONObject advert = store.find("adverts", a -> kind.equals(a.optString("kind")) && "running".equals(a.optString("status")));
        return advert == null ? "" : advert.toString();
    }

    /** The user's first purchase (the earliest row kept), or null. */
    static JSONObject firstPurchase(Store store, String userId) {
        return store.find("purchases", p -> userId.equals(p.optString("userid")));
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double balance(JSONObject user) {
        return number(user.optString("balance", "0"));
    }

    static void setBalance(JSONObject user, double balance) throws Exception {
        user.put("balance", plain(balance));
    }

    /** An amount as plain text: 1500 rather than 1500.0. */
    static String plain(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }
}
