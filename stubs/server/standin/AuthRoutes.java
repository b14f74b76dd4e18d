/*
 * Stand-in calls of the start and accounts area: app version, language map, social sign-in keys, push topics,
 * log in, profile card, social log in, sign up (direct and with an e-mail OTP), forgot password (mobile OTP),
 * sign-up OTP, and change password. Accounts live in the core's s.users; OTPs are issued per request, kept
 * here, and readable by a test through lastOtp (as a user reads an SMS or an e-mail).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Exchange;
import standin.StandInServer.Reply;

/**
 * All state is static and shared by every route: register reads auth.json through
 * StandInServer.data, empties the OTP and pending maps, and adds the routes. Accounts are read and
 * changed directly in s.users, so a test sees sign-ups and password changes at once.
 */
public final class AuthRoutes {
    /** latest_version answered by app_update_version; the app is 01.01.165. A test may raise it. */
    public static String latestVersion;
    /** Keys answered by social_signin_credentials; a test may empty it (then "{}" is answered). */
    public static JsonObject socialKeys;

    /** Last OTP issued for a phone number or an e-mail address. */
    private static final Map<String, String> otps = new HashMap<>();
    /** X-Device-Signup-Auth token to what it was issued for: "to" (phone/e-mail), "otp", and for e-mail sign-up "account". */
    private static final Map<String, JsonObject> pending = new HashMap<>();
    /**
     * Draws OTP digits; the X-Device-Signup-Auth tokens come from UUID.randomUUID instead.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Only static members are used, so no instance is ever made.
     */
    private AuthRoutes() {
    }

    /** The last OTP sent to this phone number or e-mail address, or null. */
    public static synchronized String lastOtp(String phoneOrEmail) {
        // The key is exactly the string passed to issue. That is the phone number for direct
        // sign-up and forgot password, and the e-mail address for e-mail sign-up. A resend
        // replaces the value, so after resendotp the first OTP is no longer returned.
        return otps.get(phoneOrEmail);
    }

    public static void register(StandInServer s) {
        // The lambdas below capture data and read app_update and firebase_topics from it on each
        // request.
        JsonObject data = StandInServer.data("auth.json").getAsJsonObject();
        // Set again on every register, so a test that raises it must do so after the server has
        // started.
        latestVersion = data.getAsJsonObject("app_update").get("latest_version").getAsString();
        socialKeys = data.getAsJsonObject("social_signin_credentials");
        // Same lock as lastOtp and issue, which are synchronized on the class.
        synchronized (AuthRoutes.class) {
            otps.clear();
            pending.clear();
        }

        s.route("GET", "/api/v1/android/app_update_version", ex -> {
            // Copied so that writing latest_version never changes data. Each answer therefore
            // carries whatever latestVersion holds at request time.
            JsonObject update = data.getAsJsonObject("app_update").deepCopy();
            update.addProperty("latest_version", latestVersion);
            return Reply.ok(update);
        });

        s.route("GET", "/static/json/languages_map.json", ex -> Reply.raw(StandInServer.data("languages_map.json")));

        // socialKeys is read per request, so a test may set it to null later and the app then gets
        // an empty object.
        s.route("GET", "/api/v1/social_signin_credentials", ex -> Reply.ok(socialKeys == null ? new JsonObject() : socialKeys));

        s.route("GET", "/api/v1/firebase_topics_to_subscribe", ex -> {
            JsonArray topics = new JsonArray();
            // Topics without placeholders always pass. For example, "t_{L2_id}_{L3_id}" with
            // L2_id=5 and no L3_id is skipped; with L3_id=7 it becomes "t_5_7".
            for (JsonElement t : data.getAsJsonArray("firebase_topics")) {
                String topic = t.getAsString();
                // A missing query parameter counts as empty, which drops any topic that needs it.
                String l2 = ex.query("L2_id") == null ? "" : ex.query("L2_id");
                String l3 = ex.query("L3_id") == null ? "" : ex.query("L3_id");
                if ((topic.contains("{L2_id}") && l2.isEmpty()) || (topic.contains("{L3_id}") && l3.isEmpty())) continue;
                topics.add(topic.replace("{L2_id}", l2).replace("{L3_id}", l3));
            }
            return Reply.ok(topics);
        });

        s.route("POST", "/api/v1/auth/login", ex -> {
            JsonObject body = ex.json();
            // find matches the username against e-mail (ignoring case) or phone number (exactly),
            // so either can be used to log in.
            JsonObject account = find(s, str(body, "username"));
            String password = str(body, "password");
            // An empty password is refused even when the stored one is empty. Accounts made by
            // social sign-in have the password "", so they cannot log in here.
            if (account == null || password.isEmpty() || !password.equals(str(account, "password")))
                return Reply.envelope(false, "Invalid username or password", 401, new JsonPrimitive(0));
            // The session is keyed by key(account), the same key newAccount stored it under in
            // s.users.
            return Reply.ok(new JsonPrimitive(1)).header("X-Device-Logged-In-Auth", s.login(key(account)));
        });

        s.route("GET", "/api/v2/mytests/profilecard", ex -> {
            // Null unless the request carries a logged-in session.
            JsonObject user = ex.user();
            if (user == null) return Reply.fail("Please log in");
            JsonObject card = new JsonObject();
            card.addProperty("name", str(user, "name"));
            card.addProperty("email", str(user, "email"));
            card.addProperty("phoneNo", str(user, "phone"));
            card.addProperty("userId", user.get("id").getAsInt());
            card.addProperty("address", str(user, "address"));
            // Deep-copied so that the answer does not share the account's coi array.
            card.add("coi", user.has("coi") ? user.get("coi").deepCopy() : new JsonArray());
            card.addProperty("profileImage", str(user, "image"));
            return Reply.ok(card);
        });

        s.route("POST", "/api/v2/auth/loginsignup/fb/go/st1", ex -> {
            // Both a missing e-mail and the literal text "null" are refused.
            String email = ex.field("email") == null ? "" : ex.field("email").trim();
            JsonObject type = new JsonObject();
            if (email.isEmpty() || email.equals("null")) {
                type.addProperty("type", "fail");
                return Reply.envelope(false, "An e-mail address is needed", 400, type);
            }
            // Looked up by the exact map key, unlike find. An e-mail differing only in case, or an
            // account keyed by phone, is not matched and a new account is made.
            JsonObject account = s.users.get(email);
            if (account == null) {
                account = newAccount(s, ex.field("name"), email, "", "");
                account.addProperty("image", ex.field("imgURL") == null ? "" : ex.field("imgURL"));
                // The property name comes from the "from" field, e.g. from=google and id=42 store
                // "google_id": "42".
                account.addProperty(ex.field("from") + "_id", ex.field("id"));
                type.addProperty("type", "signup");
            } else {
                type.addProperty("type", "login");
            }
            // Both the signup and login answers log the user in, keyed by the e-mail.
            return Reply.ok(type).header("X-Device-Logged-In-Auth", s.login(email));
        });

        s.route("POST", "/api/v2/auth/signup/st1", ex -> {
            // The action query parameter picks the flow: e-mail sign-up start, its OTP check, or
            // otherwise direct sign-up from a JSON body.
            String action = ex.query("action");
            if ("signup_verify_email".equals(action)) {
                // No account is made yet. The details wait in pending, under the token, until the
                // e-mail OTP is confirmed.
                String refused = refusal(s, ex.field("email"), ex.field("phone"));
                if (refused != null) return Reply.fail(refused);
                JsonObject account = new JsonObject();
                account.addProperty("name", ex.field("full_name"));
                account.addProperty("email", ex.field("email"));
                account.addProperty("phone", ex.field("phone"));
                account.addProperty("password", ex.field("password"));
                // The OTP is bound to the e-mail, so lastOtp(email) returns it.
                String token = issue(ex.field("email"));
                pending.get(token).add("account", account);
                return Reply.ok(new JsonPrimitive(1)).header("X-Device-Signup-Auth", token);
            }
            if ("signup_verify_email_otp".equals(action)) {
                // The token must exist, belong to an e-mail sign-up (only those hold "account"),
                // and match the e-mail sent now. A token from phone sign-up or forgot password is
                // therefore refused here.
                JsonObject p = pending.get(ex.header("X-Device-Signup-Auth"));
                if (p == null || !p.has("account") || !str(p, "to").equals(ex.field("email")))
                    return Reply.fail("Please sign up again");
                if (!str(p, "otp").equals(ex.field("otp"))) return Reply.fail("Invalid OTP");
                JsonObject a = p.getAsJsonObject("account");
                // Checked again because another account may have taken the e-mail or phone since
                // the first step.
                String refused = refusal(s, str(a, "email"), str(a, "phone"));
                if (refused != null) return Reply.fail(refused);
                newAccount(s, str(a, "name"), str(a, "email"), str(a, "phone"), str(a, "password"));
                // The token is dropped so that the same OTP cannot create a second account.
                pending.remove(ex.header("X-Device-Signup-Auth"));
                return Reply.ok(new JsonPrimitive(1));
            }
            // Direct sign-up creates the account at once; the OTP sent to the phone only marks it
            // verified later, in signup/st2.
            JsonObject body = ex.json();
            String email = str(body, "email").trim();
            String phone = str(body, "phone").trim();
            String refused = refusal(s, email, phone);
            if (refused != null) return Reply.fail(refused);
            JsonObject account = newAccount(s, str(body, "full_name"), email, phone, str(body, "password"));
            // These extras are copied as given, and only when present in the body.
            for (String extra : new String[]{"classOfStudents", "coachingName", "dob", "fatherName"})
                if (body.has(extra)) account.add(extra, body.get(extra));
            return Reply.ok(new JsonPrimitive(1)).header("X-Device-Signup-Auth", issue(phone));
        });

        s.route("POST", "/api/v1/auth/signup/st2", ex -> {
            // A wrong OTP leaves the token in place, so the user can retry or ask for a resend.
            JsonObject p = pending.get(ex.header("X-Device-Signup-Auth"));
            if (p == null) return Reply.fail("Please sign up again");
            if (!str(p, "otp").equals(str(ex.json(), "otp")))
                return Reply.envelope(false, "Invalid OTP", 400, new JsonPrimitive(0));
            JsonObject account = find(s, str(p, "to"));
            // Sets phone_verified on the account found by the token's phone or e-mail; the token
            // is then removed.
            if (account != null) account.addProperty("phone_verified", true);
            pending.remove(ex.header("X-Device-Signup-Auth"));
            return Reply.ok(new JsonPrimitive(1));
        });

        s.route("POST", "/api/v1/auth/signup/resendotp", ex -> {
            String token = ex.header("X-Device-Signup-Auth");
            JsonObject p = pending.get(token);
            if (p == null) return Reply.fail("Please start again");
            // The new OTP replaces the old one both in the pending record and in otps. The same
            // token is sent back, so the app keeps using it.
            String otp = otp();
            p.addProperty("otp", otp);
            synchronized (AuthRoutes.class) {
                otps.put(str(p, "to"), otp);
            }
            return Reply.envelope(true, "OTP sent", 200, new JsonPrimitive(1)).header("X-Device-Signup-Auth", token);
        });

        s.route("POST", "/api/v1/auth/forgotpasswordst1", ex -> {
            String phone = str(ex.json(), "phone").trim();
            JsonObject account = null;
            // Only an exact, non-empty phone match counts. If several accounts share the number,
            // the last one in iteration order is kept.
            for (JsonObject u : s.users.values()) if (!phone.isEmpty() && phone.equals(str(u, "phone"))) account = u;
            if (account == null) return Reply.fail("No account is registered with this mobile number");
            // The token is bound to the phone, so forgotpasswordst2 and lastOtp(phone) use it.
            return Reply.envelope(true, "OTP sent", 200, new JsonPrimitive(1)).header("X-Device-Signup-Auth", issue(phone));
        });

        s.route("POST", "/api/v2/auth/forgotpasswordst2", ex -> {
            JsonObject p = pending.get(ex.header("X-Device-Signup-Auth"));
            JsonObject body = ex.json();
            if (p == null || !str(p, "otp").equals(str(body, "otp")))
                return Reply.envelope(false, "Invalid OTP", 400, new JsonPrimitive(0));
            // Without type=update_password this only checks the OTP and keeps the token, so the
            // app can then ask for the new password with the same token and OTP.
            if ("update_password".equals(ex.query("type"))) {
                String password = str(body, "password");
                JsonObject account = find(s, str(p, "to"));
                // A blank or unconfirmed password fails but keeps the token, so the user can try
                // again.
                if (account == null || password.isEmpty() || !password.equals(str(body, "confirm_password")))
                    return Reply.envelope(false, "Password not updated", 400, new JsonPrimitive(0));
                account.addProperty("password", password);
                pending.remove(ex.header("X-Device-Signup-Auth"));
            }
            return Reply.ok(new JsonPrimitive(1));
        });

        s.route("POST", "/api/v1/profile/passwordupdate", ex -> {
            JsonObject user = ex.user();
            JsonObject body = ex.json();
            if (user == null) return Reply.envelope(false, "Please log in", 401, new JsonPrimitive(0));
            // The checks run in order: logged in, old password right, new password non-empty and
            // confirmed. Each failure is answered before the password changes.
            if (!str(body, "old_pass").equals(str(user, "password")))
                return Reply.envelope(false, "Old password is wrong", 400, new JsonPrimitive(0));
            if (str(body, "new_pass").isEmpty() || !str(body, "new_pass").equals(str(body, "new_conf_pass")))
                return Reply.envelope(false, "Passwords do not match", 400, new JsonPrimitive(0));
            user.addProperty("password", str(body, "new_pass"));
            return Reply.ok(new JsonPrimitive(1));
        });
    }

    /** The account whose e-mail or phone number this is, or null. */
    private static JsonObject find(StandInServer s, String emailOrPhone) {
        // Null or blank input never matches; surrounding spaces are ignored.
        if (emailOrPhone == null || emailOrPhone.trim().isEmpty()) return null;
        String key = emailOrPhone.trim();
        // Returns the first match in s.users' iteration order.
        for (JsonObject u : s.users.values())
            if (key.equalsIgnoreCase(str(u, "email")) || key.equals(str(u, "phone"))) return u;
        return null;
    }

    /** Why a sign-up with this e-mail and phone is refused, or null. */
    private static String refusal(StandInServer s, String email, String phone) {
        for (JsonObject u : s.users.values()) {
            // Each account is tested on e-mail, then phone. If the e-mail matches one account and
            // the phone another, the message depends on which account comes first.
            if (email != null && !email.trim().isEmpty() && email.trim().equalsIgnoreCase(str(u, "email")))
                return "This e-mail address is already registered";
            if (phone != null && !phone.trim().isEmpty() && phone.trim().equals(str(u, "phone")))
                return "This mobile number is already registered";
        }
        return null;
    }

    private static JsonObject newAccount(StandInServer s, String name, String email, String phone, String password) {
        // The new id is one above the highest existing id: ids 1, 2 and 5 give 6; with no users it
        // is 1.
        int id = 0;
        for (JsonObject u : s.users.values()) id = Math.max(id, u.get("id").getAsInt());
        JsonObject account = new JsonObject();
        account.addProperty("id", id + 1);
        account.addProperty("name", name == null ? "" : name);
        account.addProperty("email", email);
        account.addProperty("phone", phone);
        account.addProperty("password", password);
        account.addProperty("address", "");
        account.add("coi", new JsonArray());
        account.addProperty("image", "");
        account.add("bought", new JsonArray());
        // Keyed by e-mail, or by phone when the e-mail is empty. key() derives the same key when
        // logging in.
        s.users.put(email.isEmpty() ? phone : email, account);
        return account;
    }

    /** Issues an OTP to a phone number or e-mail address and answers the X-Device-Signup-Auth token bound to it. */
    private static synchronized String issue(String to) {
        // Synchronized on the class, sharing the lock that guards otps and pending in lastOtp and
        // register.
        String token = UUID.randomUUID().toString();
        String otp = otp();
        JsonObject p = new JsonObject();
        p.addProperty("to", to);
        p.addProperty("otp", otp);
        pending.put(token, p);
        // Replaces any earlier OTP for the same target, so lastOtp always gives the newest.
        otps.put(to, otp);
        return token;
    }

    private static String otp() {
        // Length is 4 to 6 digits. The first digit is 1–9, so the OTP never has a leading zero and
        // its value lies between 1000 and 999999.
        int digits = 4 + random.nextInt(3);
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < digits; i++) otp.append(i == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
        return otp.toString();
    }

    /** The account's key in s.users: its e-mail, or its phone number when it has none. */
    private static String key(JsonObject account) {
        return str(account, "email").isEmpty() ? str(account, "phone") : str(account, "email");
    }

    private static String str(JsonObject o, String key) {
        // A missing key or a JSON null gives "", so callers can compare with equals and isEmpty
        // without checking for null.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
