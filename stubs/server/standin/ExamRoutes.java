/*
 * Stand-in calls of the exam picker (AllExamsPopularExamsForNewDesign), all from catalog.json:
 * - live_stats?p=homepage_popular_exams: result.data = {popular_exams: [exam]} for the catalog's popular ids.
 * - ecatalog/L0: the exam categories [{id, name}]. The catalog has one level of categories, so a category is
 *   also its own single L1 group: ecatalog/L1/{l0_id} = [{id, name}] of that category, and
 *   ecatalog/L2/{l1_id} = [exam] of that category.
 * - ecatalog/examajaxsearch {"keyword"}: exams whose name contains the keyword (any case), [{name, url, image_url}].
 * An exam is {id, name, url, image_url, students}; its url is "<catalog url>/<L2 id>" (e.g. /ctet-tests/10):
 * the "tests" segment the search keeps, then the id the app stores as the chosen exam.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.StandInServer.Reply;

public final class ExamRoutes {

    private ExamRoutes() {
    }

    public static void register(StandInServer s) {
        JsonObject catalog = StandInServer.data("catalog.json").getAsJsonObject();

        s.route("GET", "/api/v2/live_stats", ex -> {
            if (!"homepage_popular_exams".equals(ex.query("p"))) return Reply.fail("Unknown stats");
            JsonArray popular = new JsonArray();
            for (JsonElement id : catalog.getAsJsonArray("popular")) {
                JsonObject exam = exam(catalog, id.getAsInt());
                if (exam != null) popular.add(exam);
            }
            JsonObject data = new JsonObject();
            data.add("popular_exams", popular);
            return Reply.ok(data);
        });

        s.route("GET", "/api/v1/ecatalog/L0", ex -> {
            JsonArray categories = new JsonArray();
            for (JsonElement c : catalog.getAsJsonArray("categories")) categories.add(category(c.getAsJsonObject()));
            return Reply.ok(categories);
        });

        s.route("GET", "/api/v1/ecatalog/L1/*", ex -> {
            JsonArray groups = new JsonArray();
            JsonObject c = categoryById(catalog, ex.segment(5));
            if (c != null) groups.add(category(c));
            return Reply.ok(groups);
        });

        s.route("GET", "/api/v1/ecatalog/L2/*", ex -> {
            JsonArray exams = new JsonArray();
            JsonObject c = categoryById(catalog, ex.segment(5));
            if (c != null)
                for (JsonElement id : c.getAsJsonArray("exams")) {
                    JsonObject exam = exam(catalog, id.getAsInt());
                    if (exam != null) exams.add(exam);
                }
            return Reply.ok(exams);
        });

        s.route("POST", "/api/v1/ecatalog/examajaxsearch", ex -> {
            JsonElement keyword = ex.json().get("keyword");
            String key = keyword == null ? "" : keyword.getAsString().trim().toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement e : catalog.getAsJsonArray("exams")) {
                JsonObject exam = exam(catalog, e.getAsJsonObject().get("id").getAsInt());
                if (!key.isEmpty() && exam.get("name").getAsString().toLowerCase().contains(key)) {
                    JsonObject item = new JsonObject();
                    item.add("name", exam.get("name"));
                    item.add("url", exam.get("url"));
                    item.add("image_url", exam.get("image_url"));
                    found.add(item);
                }
            }
            return Reply.ok(found);
        });
    }

    private static JsonObject category(JsonObject c) {
        JsonObject out = new JsonObject();
        out.add("id", c.get("id"));
        out.add("name", c.get("name"));
        return out;
    }

    private static JsonObject categoryById(JsonObject catalog, String id) {
        for (JsonElement c : catalog.getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject();
        return null;
    }

    /** The exam (L2) with this id as the app reads it, or null. */
    static JsonObject exam(JsonObject catalog, int id) {
        for (JsonElement e : catalog.getAsJsonArray("exams")) {
            JsonObject exam = e.getAsJsonObject();
            if (exam.get("id").getAsInt() != id) continue;
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.add("name", exam.get("name"));
            out.addProperty("url", exam.get("url").getAsString() + "/" + id);
            out.add("image_url", exam.get("image_url"));
            out.add("students", exam.get("students"));
            return out;
        }
        return null;
    }
}
