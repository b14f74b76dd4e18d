/*
 * Stand-in calls of the dashboard drawer's screens: my account and change exam (courses of interest),
 * promo (package activation) code, profile update with the state/city lists, enquiry (leads) form with its
 * course list, attempted tests (the logged-in user's kept test submissions) and the support team's working
 * hours. Codes, states/cities and working hours come from data/drawer.json; exams and tests from catalog.json.
 * mytests/attempted[?page=N]: result.data = {tests: [{rid, id, name, score, marks}] newest first, PAGE_SIZE a page,
 *   has_more}; the score is ResultRoutes' (the submission scored against TestRoutes' answer key).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Reply;

public final class DrawerRoutes {
    /** Attempted tests answered per page. */
    public static final int PAGE_SIZE = 10;
    /** Enquiries received through the leads form, in order. */
    public static final List<JsonObject> leads = new ArrayList<>();

    private DrawerRoutes() {
    }

    public static void register(StandInServer s) {
        JsonObject data = StandInServer.data("drawer.json").getAsJsonObject();
        JsonObject catalog = StandInServer.data("catalog.json").getAsJsonObject();
        synchronized (DrawerRoutes.class) {
            leads.clear();
        }

        s.route("GET", "/api/v2/userprofile", ex -> {
            JsonObject user = ex.user();
            if (user == null) return Reply.fail("Please log in");
            JsonObject account = new JsonObject();
            account.addProperty("name", str(user, "name"));
            account.addProperty("email", str(user, "email"));
            account.addProperty("phone", str(user, "phone"));
            account.addProperty("state", str(user, "state"));
            account.addProperty("city", str(user, "city"));
            account.addProperty("image", str(user, "image"));
            account.add("coi", coi(user, catalog));
            return Reply.ok(account);
        });

        s.route("POST", "/api/v2/get_update_coi", ex -> {
            JsonObject user = ex.user();
            if (user == null) return Reply.fail("Please log in");
            JsonObject exam = byId(catalog.getAsJsonArray("exams"), num(ex.json(), "l2_id"));
            if (exam == null) return Reply.fail("No such exam");
            // The chosen exam becomes the first course of interest.
            JsonArray names = new JsonArray();
            names.add(str(exam, "name"));
            if (user.has("coi"))
                for (JsonElement n : user.getAsJsonArray("coi"))
                    if (!n.getAsString().equals(str(exam, "name"))) names.add(n);
            user.add("coi", names);
            return Reply.ok(coi(user, catalog));
        });

        s.route("POST", "/api/v1/packageActivationCodeAjax", ex -> {
            JsonObject user = ex.user();
            if (user == null) return Reply.fail("Please log in");
            String code = str(ex.json(), "activation_code").trim();
            JsonObject pack = null;
            for (JsonElement c : data.getAsJsonArray("activation_codes"))
                if (!code.isEmpty() && code.equalsIgnoreCase(str(c.getAsJsonObject(), "code")))
                    pack = byId(catalog.getAsJsonArray("packages"), c.getAsJsonObject().get("package_id").getAsInt());
            if (pack == null) return Reply.fail("Invalid activation code");
            if (!user.has("bought")) user.add("bought", new JsonArray());
            JsonArray bought = user.getAsJsonArray("bought");
            if (bought.contains(pack.get("id"))) return Reply.fail("This package is already activated");
            bought.add(pack.get("id").getAsInt());
            JsonObject activated = new JsonObject();
            activated.addProperty("package_id", pack.get("id").getAsInt());
            activated.addProperty("package_name", str(pack, "name"));
            return Reply.envelope(true, str(pack, "name") + " activated", 200, activated);
        });

        s.route("POST", "/api/v1/profile/profileupdate", ex -> {
            JsonObject user = ex.user();
            if (user == null) return Reply.fail("Please log in");
            String name = ex.field("name") == null ? "" : ex.field("name").trim();
            if (name.isEmpty()) return Reply.fail("Please enter your name");
            user.addProperty("name", name);
            if (ex.field("state") != null) user.addProperty("state", ex.field("state"));
            if (ex.field("city") != null) {
                user.addProperty("city", ex.field("city"));
                user.addProperty("address", ex.field("city"));
            }
            if (ex.field("image") != null) user.addProperty("image", "static/img/users/" + user.get("id").getAsInt() + ".png");
            return Reply.envelope(true, "Profile updated", 200, new JsonPrimitive(1));
        });

        s.route("GET", "/static/json/states.json", ex -> Reply.raw(data.get("states")));

        s.route("GET", "/static/json/cities.json", ex -> Reply.raw(data.get("cities")));

        // Exam categories (L0) with their exams' names (L2), for the enquiry form's course list.
        s.route("GET", "/wp-content/plugins/EduMatch/leadsFront/json_files/L0_L2.css", ex -> {
            JsonObject courses = new JsonObject();
            for (JsonElement c : catalog.getAsJsonArray("categories")) {
                JsonArray names = new JsonArray();
                for (JsonElement id : c.getAsJsonObject().getAsJsonArray("exams"))
                    names.add(str(byId(catalog.getAsJsonArray("exams"), id.getAsInt()), "name"));
                courses.add(str(c.getAsJsonObject(), "name"), names);
            }
            return Reply.raw(courses);
        });

        s.route("POST", "/api/v1/leads/form_1_submit", ex -> {
            JsonObject body = ex.json();
            if (str(body, "name").trim().isEmpty() || str(body, "phone").trim().isEmpty())
                return Reply.fail("Please enter your name and mobile number");
            synchronized (DrawerRoutes.class) {
                leads.add(body);
                return Reply.envelope(true, "Thank you, we will contact you soon", 200, new JsonPrimitive(leads.size()));
            }
        });

        s.route("GET", "/api/v1/mytests/attempted", ex -> {
            JsonObject user = ex.user();
            if (user == null) return Reply.fail("Please log in");
            int page = 1;
            try {
                if (ex.query("page") != null) page = Math.max(1, Integer.parseInt(ex.query("page")));
            } catch (NumberFormatException ignored) {
                // first page
            }
            JsonArray all = new JsonArray();
            for (int i = s.submissions.size() - 1; i >= 0; i--) {
                JsonObject sub = s.submissions.get(i);
                if (!"test".equals(str(sub, "kind")) || !str(user, "email").equals(str(sub, "user"))) continue;
                JsonObject test = byId(catalog.getAsJsonArray("tests"), sub.get("id").getAsInt());
                JsonObject row = new JsonObject();
                row.addProperty("rid", i + 1);
                row.addProperty("id", sub.get("id").getAsInt());
                row.addProperty("name", test == null ? "" : str(test, "name"));
                JsonObject content = TestRoutes.test(sub.get("id").getAsInt());
                if (content != null) row.addProperty("score", ResultRoutes.score(content, sub));
                if (test != null) row.add("marks", test.get("marks"));
                all.add(row);
            }
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) rows.add(all.get(i));
            JsonObject answer = new JsonObject();
            answer.add("tests", rows);
            answer.addProperty("has_more", all.size() > page * PAGE_SIZE);
            return Reply.ok(answer);
        });

        s.route("GET", "/api/v1/generic_handler", ex -> {
            if (!"get_support_team_working_hours".equals(ex.query("action"))) return Reply.fail("Unknown action");
            JsonObject hours = data.getAsJsonObject("working_hours");
            String lang = ex.query("lang_code");
            return Reply.ok(hours.has(lang == null ? "" : lang) ? hours.get(lang) : hours.get("1"));
        });
    }

    /** The account's courses of interest (exam names) as catalog exams {id, name}, first = current. */
    private static JsonArray coi(JsonObject user, JsonObject catalog) {
        JsonArray list = new JsonArray();
        if (!user.has("coi")) return list;
        for (JsonElement name : user.getAsJsonArray("coi"))
            for (JsonElement e : catalog.getAsJsonArray("exams"))
                if (name.getAsString().equals(str(e.getAsJsonObject(), "name"))) {
                    JsonObject exam = new JsonObject();
                    exam.add("id", e.getAsJsonObject().get("id"));
                    exam.add("name", e.getAsJsonObject().get("name"));
                    list.add(exam);
                }
        return list;
    }

    private static JsonObject byId(JsonArray items, int id) {
        for (JsonElement e : items)
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static int num(JsonObject o, String key) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
