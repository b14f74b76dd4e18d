/*
 * Stand-in calls of the My Tests area: an exam's packages with their groups of tests (my_tests get_l2_data),
 * a package's plans and its bundle's plans, the zero-amount unlock (the only purchase that needs no payment),
 * and the transaction behind a bought package. Plans, bundles and the first transactions are data/mytests.json;
 * a plan without its own amount costs its package's catalog price. Purchases are the account's "bought" array.
 * The exams' pictures (My Tests' header background) are one small bitmap.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Reply;

public final class MyTestsRoutes {
    /** Transactions made so far (the data file's first ones, then each unlock). */
    private static final List<JsonObject> transactions = new ArrayList<>();

    /** A 1x1 BMP picture; its bytes are all below 0x80, so a text reply carries it unchanged. */
    private static final String BITMAP;

    static {
        int[] bytes = {'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0,
                0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x20, 0x40, 0x60, 0};
        StringBuilder bmp = new StringBuilder();
        for (int b : bytes) bmp.append((char) b);
        BITMAP = bmp.toString();
    }

    private MyTestsRoutes() {
    }

    public static void register(StandInServer s) {
        JsonObject catalog = StandInServer.data("catalog.json").getAsJsonObject();
        JsonObject data = StandInServer.data("mytests.json").getAsJsonObject();
        synchronized (MyTestsRoutes.class) {
            transactions.clear();
            for (JsonElement t : data.getAsJsonArray("transactions")) transactions.add(t.getAsJsonObject());
        }

        s.route("GET", "/api/v1/android/my_tests", ex -> {
            if (!"get_l2_data".equals(ex.query("action"))) return Reply.fail("Unknown action");
            int l2 = Integer.parseInt(ex.query("l2_id"));
            JsonObject user = ex.user();
            JsonArray l3s = new JsonArray();
            for (JsonElement p : catalog.getAsJsonArray("packages")) {
                JsonObject pkg = p.getAsJsonObject();
                if (pkg.get("l2_id").getAsInt() != l2) continue;
                JsonObject l3 = new JsonObject();
                l3.addProperty("id", pkg.get("id").getAsInt());
                l3.addProperty("name", pkg.get("name").getAsString());
                l3.addProperty("bought_status", String.valueOf(bought(user, pkg.get("id").getAsInt())));
                l3.add("l4", HomeRoutes.l4s(s, pkg, user));
                l3s.add(l3);
            }
            JsonObject l3Obj = new JsonObject();
            l3Obj.add("l3", l3s);
            return Reply.ok(l3Obj);
        });

        s.route("GET", "/static/img/exams/*", ex -> {
            for (JsonElement e : catalog.getAsJsonArray("exams"))
                if (ex.path.equals("/" + e.getAsJsonObject().get("image_url").getAsString())) return Reply.page(BITMAP);
            return Reply.notFound();
        });

        s.route("GET", "/api/v1/ecatalog/unlock/*", ex -> {
            JsonObject pkg = pkg(catalog, Integer.parseInt(ex.segment(5)));
            if (pkg == null) return Reply.fail("No plans found");
            JsonArray plans = new JsonArray();
            for (JsonElement p : data.getAsJsonArray("plans")) {
                JsonObject plan = p.getAsJsonObject();
                if (plan.get("l3_id").getAsInt() == pkg.get("id").getAsInt()) plans.add(plan(catalog, plan, pkg.get("id").getAsInt()));
            }
            JsonObject bundle = null;
            for (JsonElement b : data.getAsJsonArray("bundles"))
                if (bundle == null && b.getAsJsonObject().getAsJsonArray("packages").contains(pkg.get("id"))) bundle = b.getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("id", pkg.get("id").getAsInt());
            answer.addProperty("name", pkg.get("name").getAsString());
            answer.addProperty("bundle_id", bundle == null ? 0 : bundle.get("id").getAsInt());
            answer.add("plans", plans);
            return Reply.ok(answer);
        });

        s.route("GET", "/api/v2/ecatalog/unlock/*", ex -> {
            JsonObject bundle = bundle(data, Integer.parseInt(ex.segment(5)));
            if (bundle == null) return Reply.fail("No plans found");
            JsonObject answer = new JsonObject();
            answer.addProperty("id", bundle.get("id").getAsInt());
            answer.addProperty("name", bundle.get("name").getAsString());
            answer.addProperty("bundle_id", 0);
            answer.add("plans", bundle.getAsJsonArray("plans"));
            return Reply.ok(answer);
        });

        s.route("POST", "/payment/gateways/zero_amount_bypass", ex -> {
            JsonObject user = ex.user();
            if (user == null) return Reply.fail(401, "Please log in", null);
            // the plan bought (txnid) and the packages it opens, from the plans and the bundles
            int pId = Integer.parseInt(ex.field("txnid"));
            JsonObject plan = null;
            JsonArray packages = new JsonArray();
            for (JsonElement p : data.getAsJsonArray("plans")) {
                JsonObject candidate = p.getAsJsonObject();
                if (candidate.get("p_id").getAsInt() == pId) {
                    plan = plan(catalog, candidate, candidate.get("l3_id").getAsInt());
                    packages.add(candidate.get("l3_id"));
                }
            }
            for (JsonElement b : data.getAsJsonArray("bundles"))
                for (JsonElement p : b.getAsJsonObject().getAsJsonArray("plans"))
                    if (p.getAsJsonObject().get("p_id").getAsInt() == pId) {
                        plan = p.getAsJsonObject();
                        packages = b.getAsJsonObject().getAsJsonArray("packages");
                    }
            if (plan == null) return Reply.fail("Invalid transaction");
            if (plan.get("amount").getAsInt() != 0) return Reply.fail(402, "Payment required", null);
            JsonArray bought = user.getAsJsonArray("bought");
            synchronized (MyTestsRoutes.class) {
                for (JsonElement l3 : packages) {
                    if (!bought.contains(l3)) bought.add(l3.getAsInt());
                    JsonObject txn = new JsonObject();
                    txn.addProperty("tid", 70001 + transactions.size());
                    txn.addProperty("user", user.get("email").getAsString());
                    txn.addProperty("l3_id", l3.getAsInt());
                    txn.addProperty("plan", plan.get("name").getAsString());
                    txn.addProperty("amount", 0);
                    txn.addProperty("date", LocalDate.now().toString());
                    txn.addProperty("status", "success");
                    transactions.add(txn);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("unlocked", packages);
            return Reply.ok(answer);
        });

        s.route("GET", "/api/v1/mytests/transaction_details", ex -> {
            JsonObject user = ex.user();
            if (user == null) return Reply.fail(401, "Please log in", null);
            // tid: the package whose purchase is asked for (getPackageInfo)
            int l3 = Integer.parseInt(ex.query("tid"));
            JsonObject found = null;
            synchronized (MyTestsRoutes.class) {
                for (JsonObject t : transactions)
                    if (t.get("user").getAsString().equals(user.get("email").getAsString()) && t.get("l3_id").getAsInt() == l3) found = t;
            }
            if (found == null) return Reply.fail("No transaction found");
            JsonObject answer = found.deepCopy();
            answer.remove("user");
            answer.addProperty("package", pkg(catalog, l3).get("name").getAsString());
            return Reply.ok(answer);
        });
    }

    private static boolean bought(JsonObject user, int l3) {
        return user != null && user.getAsJsonArray("bought").contains(new JsonPrimitive(l3));
    }

    private static JsonObject pkg(JsonObject catalog, int id) {
        for (JsonElement p : catalog.getAsJsonArray("packages"))
            if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        return null;
    }

    private static JsonObject bundle(JsonObject data, int id) {
        for (JsonElement b : data.getAsJsonArray("bundles"))
            if (b.getAsJsonObject().get("id").getAsInt() == id) return b.getAsJsonObject();
        return null;
    }

    /** A plan as answered: its own amount, else its package's catalog price. */
    private static JsonObject plan(JsonObject catalog, JsonObject plan, int l3) {
        JsonObject answer = plan.deepCopy();
        if (!answer.has("amount")) answer.addProperty("amount", pkg(catalog, l3).get("price").getAsInt());
        return answer;
    }
}
