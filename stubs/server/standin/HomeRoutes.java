/*
 * Stand-in calls of the Home area: the exam's offers (single_app_offers), current affairs a page at a time,
 * the exam's packages and quizzes (ecatalog/L3) and each package's groups of tests (ecatalog/L4, also used by
 * My Tests through l4s), the about-the-exam url, cards and page, the live-classes page, and the cart: its items,
 * its coupon and the payment. Offers, books, coupons, current affairs, about pages and live classes are
 * data/home.json; packages, tests and quizzes are catalog.json. The payment gateway is a billing stand-in: it
 * never confirms a payment, so a payment or a cash order answers "not completed" and unlocks nothing.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.StandInServer.Reply;

public final class HomeRoutes {

    private HomeRoutes() {
    }

    public static void register(StandInServer s) {
        JsonObject catalog = StandInServer.data("catalog.json").getAsJsonObject();
        JsonObject data = StandInServer.data("home.json").getAsJsonObject();

        // offer rows: [offer {target_url, coupon_code, image_urls}, offer_type, ts pack id, book id, pi pack id]
        s.route("POST", "/api/v2/android/single_app_offers", ex -> {
            int level = Integer.parseInt(ex.field("level"));
            int id = Integer.parseInt(ex.field("exam_id"));
            JsonArray rows = new JsonArray();
            for (JsonElement o : data.getAsJsonArray("offers")) {
                JsonObject offer = o.getAsJsonObject();
                if (offer.get("level").getAsInt() != level || offer.get("exam_id").getAsInt() != id) continue;
                JsonObject body = offer.getAsJsonObject("offer").deepCopy();
                String target = body.get("target_url").getAsString();
                if (target.startsWith("/")) body.addProperty("target_url", base() + target);
                JsonArray row = new JsonArray();
                row.add(body);
                row.add(offer.get("offer_type"));
                row.add(offer.get("ts_pack_id"));
                row.add(offer.get("book_id"));
                row.add(offer.get("pi_pack_id"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // rows [id, title], newest first, page N (from 1)
        s.route("GET", "/api/v1/currentAffairs", ex -> {
            if (!"get_all_current_affairs".equals(ex.query("action"))) return Reply.fail("Unknown action");
            int page = ex.query("page") == null ? 1 : Integer.parseInt(ex.query("page"));
            int size = data.get("current_affairs_page_size").getAsInt();
            JsonArray all = data.getAsJsonArray("current_affairs");
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) rows.add(all.get(i));
            JsonObject answer = new JsonObject();
            answer.add("data", rows);
            answer.addProperty("page", page);
            return Reply.ok(answer);
        });

        // the exam's packages (L3 {id, name, url}), its quizzes and its numbers
        s.route("GET", "/api/v1/ecatalog/L3/*", ex -> {
            int l2 = Integer.parseInt(ex.segment(5));
            JsonObject exam = find(catalog.getAsJsonArray("exams"), l2);
            if (exam == null) return Reply.fail("No such exam");
            JsonObject user = ex.user();
            JsonArray l3s = new JsonArray();
            JsonArray testIds = new JsonArray();
            for (JsonElement p : catalog.getAsJsonArray("packages")) {
                JsonObject pkg = p.getAsJsonObject();
                if (pkg.get("l2_id").getAsInt() != l2) continue;
                JsonObject l3 = new JsonObject();
                l3.addProperty("id", pkg.get("id").getAsInt());
                l3.addProperty("name", pkg.get("name").getAsString());
                l3.addProperty("url", "/api/v1/ecatalog/L4/" + pkg.get("id").getAsInt());
                l3s.add(l3);
                for (JsonElement g : pkg.getAsJsonArray("groups")) testIds.addAll(g.getAsJsonObject().getAsJsonArray("tests"));
            }
            JsonArray quizes = new JsonArray();
            for (JsonElement q : catalog.getAsJsonArray("quizzes")) {
                JsonObject quiz = q.getAsJsonObject();
                if (quiz.get("l2_id").getAsInt() != l2) continue;
                JsonObject item = new JsonObject();
                for (String key : new String[]{"name", "q_count", "marks", "duration", "lang", "id"}) item.add(key, quiz.get(key));
                JsonObject kept = latest(s, "quiz", user, quiz.get("id").getAsInt());
                item.add("report_id", kept == null ? JsonNull.INSTANCE : kept.get("rid"));
                quizes.add(item);
            }
            int taken = 0;
            for (JsonObject sub : s.submissions)
                if ("test".equals(sub.get("kind").getAsString()) && testIds.contains(sub.get("id"))) taken++;
            JsonObject answer = new JsonObject();
            answer.addProperty("name", exam.get("name").getAsString());
            answer.addProperty("tests_available", testIds.size());
            answer.addProperty("tests_taken", taken);
            answer.addProperty("students", exam.get("students").getAsInt());
            answer.addProperty("l0_image", "/" + exam.get("image_url").getAsString());
            answer.add("l3", l3s);
            answer.add("quizes", quizes);
            return Reply.ok(answer);
        });

        // a package's groups (the url of an L3)
        s.route("GET", "/api/v1/ecatalog/L4/*", ex -> {
            JsonObject pkg = find(catalog.getAsJsonArray("packages"), Integer.parseInt(ex.segment(5)));
            if (pkg == null) return Reply.fail("No such package");
            return Reply.ok(l4s(s, pkg, ex.user()));
        });

        s.route("POST", "/api/v1/android/generic_handler", ex -> {
            if (!"get_about_exam_url".equals(ex.field("action"))) return Reply.fail("Unknown action");
            String l2 = ex.field("l2_id");
            if (!data.getAsJsonObject("about_exam").has(l2)) return Reply.fail("No page for this exam");
            return Reply.ok(new JsonPrimitive(base() + "/exams/" + l2 + "/about"));
        });

        // white-label exam pages: /static/json/l2_single_pages/{client_id}/{l2_id}.json, raw
        s.route("GET", "/static/json/l2_single_pages/*/*", ex -> {
            String l2 = ex.segment(5).replaceAll("\\.json$", "");
            if (!data.getAsJsonObject("about_exam").has(l2)) return Reply.notFound();
            JsonObject page = new JsonObject();
            page.add("page_data", data.getAsJsonObject("about_exam").get(l2));
            return Reply.raw(page);
        });

        s.route("GET", "/exams/*/about", ex -> {
            String l2 = ex.segment(2);
            JsonObject exam = find(catalog.getAsJsonArray("exams"), Integer.parseInt(l2));
            if (exam == null || !data.getAsJsonObject("about_exam").has(l2)) return Reply.notFound();
            StringBuilder html = new StringBuilder("<html><body><h1>" + exam.get("name").getAsString() + "</h1>");
            for (JsonElement c : data.getAsJsonObject("about_exam").getAsJsonArray(l2)) {
                JsonObject card = c.getAsJsonObject();
                html.append("<h2>").append(card.get("card_title").getAsString()).append("</h2>").append(card.get("card_desc").getAsString());
            }
            return Reply.page(html.append("</body></html>").toString());
        });

        s.route("GET", "/live_classes", ex -> {
            String l2 = ex.query("l2_id") == null ? "" : ex.query("l2_id");
            StringBuilder html = new StringBuilder("<html><body><h1>Live Classes</h1>");
            JsonArray classes = data.getAsJsonObject("live_classes").getAsJsonArray(l2);
            if (classes == null || classes.size() == 0) {
                html.append("<p>No live classes are scheduled.</p>");
            } else {
                html.append("<ul>");
                for (JsonElement c : classes)
                    html.append("<li>").append(c.getAsJsonObject().get("title").getAsString()).append(" (")
                            .append(c.getAsJsonObject().get("time").getAsString()).append(")</li>");
                html.append("</ul>");
            }
            html.append("<button onclick=\"window.close()\">Close</button></body></html>");
            return Reply.page(html.toString());
        });

        // cart: the items for the ids sent (ts_pack_id: catalog package, book_id, pi_pack_id: home.json)
        s.route("GET", "/api/v2/cart/exam_package/0", ex -> {
            JsonArray items = cart(catalog, data, id(ex.query("ts_pack_id")), id(ex.query("book_id")), id(ex.query("pi_pack_id")));
            if (items.size() == 0) return Reply.fail("Your cart is empty");
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            answer.addProperty("total", total(items));
            return Reply.ok(answer);
        });

        // body {coupon_code, ts_pack_id, book_id, pi_pack_id}; the discount is worked out on the cart's own prices
        s.route("POST", "/api/v1/couponApplyAjax", ex -> {
            JsonObject body = ex.json();
            String code = body.has("coupon_code") ? body.get("coupon_code").getAsString().trim() : "";
            JsonObject coupon = null;
            for (JsonElement c : data.getAsJsonArray("coupons"))
                if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) coupon = c.getAsJsonObject();
            if (coupon == null) return Reply.fail("Invalid coupon code");
            int ts = num(body, "ts_pack_id");
            if (coupon.has("ts_pack_id") && coupon.get("ts_pack_id").getAsInt() != ts)
                return Reply.fail("This coupon is not valid for this package");
            int total = total(cart(catalog, data, ts, num(body, "book_id"), num(body, "pi_pack_id")));
            int discount = total * coupon.get("percent").getAsInt() / 100;
            JsonObject answer = new JsonObject();
            answer.addProperty("coupon_code", coupon.get("code").getAsString());
            answer.addProperty("total", total);
            answer.addProperty("discount", discount);
            answer.addProperty("payable", total - discount);
            return Reply.ok(answer);
        });

        // the billing stand-in: no payment is ever confirmed
        s.route("POST", "/payment", ex -> unpaid(ex.user()));
        s.route("POST", "/payment/gateways/offline_mode", ex -> unpaid(ex.user()));
    }

    /**
     * A package's groups as L4 objects {name, l5: rows}; a row is [name, questions, marks, duration in seconds,
     * "1" open (free or bought) else "0", "/test/{id}/{slug}", language ids "[1,2]", attempted "true"/"false",
     * report id of the user's latest submission or null, free "true"/"false"].
     */
    public static JsonArray l4s(StandInServer s, JsonObject pkg, JsonObject user) {
        JsonArray tests = StandInServer.data("catalog.json").getAsJsonObject().getAsJsonArray("tests");
        boolean bought = user != null && user.getAsJsonArray("bought").contains(pkg.get("id"));
        JsonArray l4s = new JsonArray();
        for (JsonElement g : pkg.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            JsonArray l5 = new JsonArray();
            for (JsonElement t : group.getAsJsonArray("tests")) {
                JsonObject test = find(tests, t.getAsInt());
                boolean free = test.get("free").getAsBoolean();
                JsonObject kept = latest(s, "test", user, test.get("id").getAsInt());
                JsonArray row = new JsonArray();
                row.add(test.get("name").getAsString());
                row.add(String.valueOf(test.get("questions").getAsInt()));
                row.add(String.valueOf(test.get("marks").getAsFloat()));
                row.add(String.valueOf(test.get("duration").getAsInt()));
                row.add(free || bought ? "1" : "0");
                row.add("/test/" + test.get("id").getAsInt() + "/" + test.get("name").getAsString().toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", ""));
                row.add(test.get("langs").toString());
                row.add(String.valueOf(kept != null));
                row.add(kept == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(kept.get("rid").getAsInt())));
                row.add(String.valueOf(free));
                l5.add(row);
            }
            JsonObject l4 = new JsonObject();
            l4.addProperty("name", group.get("name").getAsString());
            l4.add("l5", l5);
            l4s.add(l4);
        }
        return l4s;
    }

    /** The user's latest kept submission of this kind ("test"/"quiz") for this id, or null. */
    private static JsonObject latest(StandInServer s, String kind, JsonObject user, int id) {
        if (user == null) return null;
        JsonObject found = null;
        for (JsonObject sub : s.submissions)
            if (kind.equals(sub.get("kind").getAsString()) && sub.get("user").getAsString().equals(user.get("email").getAsString())
                    && sub.get("id").getAsInt() == id) found = sub;
        return found;
    }

    private static Reply unpaid(JsonObject user) {
        if (user == null) return Reply.fail(401, "Please log in", null);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "unpaid");
        return Reply.fail(402, "Payment not completed", answer);
    }

    private static JsonArray cart(JsonObject catalog, JsonObject data, int ts, int book, int pi) {
        JsonArray items = new JsonArray();
        item(items, "ts_pack", find(catalog.getAsJsonArray("packages"), ts));
        item(items, "book", find(data.getAsJsonArray("books"), book));
        item(items, "pi_pack", find(data.getAsJsonArray("pi_packs"), pi));
        return items;
    }

    private static void item(JsonArray items, String type, JsonObject found) {
        if (found == null) return;
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("id", found.get("id").getAsInt());
        item.addProperty("name", found.get("name").getAsString());
        item.addProperty("price", found.get("price").getAsInt());
        items.add(item);
    }

    private static int total(JsonArray items) {
        int total = 0;
        for (JsonElement i : items) total += i.getAsJsonObject().get("price").getAsInt();
        return total;
    }

    private static JsonObject find(JsonArray list, int id) {
        for (JsonElement e : list)
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static int id(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static int num(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsInt() : 0;
    }

    private static String base() {
        return "http://127.0.0.1:" + StandInServer.PORT;
    }
}
