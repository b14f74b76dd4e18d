/*
 * Stand-in server area: taking a test (InstructionActivity, MainTestEngine).
 *
 * testget/{id}: logged in (else code 400); an unknown test: code 413; a test neither free nor in a bought
 * package: code 411, msg = {"info": text, "l3_id": package id}. Else result.data = the positional array
 * AllTestDataParser reads (answer keys left out):
 *   [0] {test_name, test_id, test_time (s), sec_timing, optional_sec,
 *        sections: [{sec_id, sec_name: {lang id: name}, sec_time (s), questions: [{qid, qtmpl, question: {lang: text},
 *        options: {lang: [text]}}]}]},
 *   [1] {questions, marks}, [2] language ids (strings), [3] {show_calculator}
 * and header X-Device-Test-Auth, one token kept per (user, test).
 *
 * testsubmit keeps, in s.submissions:
 *   {"kind": "test", "user": email, "id": test id, "rid": index + 1, "time": test time in minutes (float),
 *    "lang": the test's language id (string), "score": marks scored against the key,
 *    "answers": [{"sec_id": "10011", "sec_data": [{"lang_code": "en", "qid": "100111", "qtmpl": "1",
 *                 "ques_timer": minutes (may be absent), "q_state": 1 answer later / 0 otherwise,
 *                 "ans_arr": ["2"] (chosen option numbers from 1; absent when unanswered)}]}]}
 * Questions never visited are not in sec_data. Compare ans_arr with the key in test(id): each question's
 * "answer" (e.g. ["2"]) and "marks".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class TestRoutes {

    /** X-Device-Test-Auth token by "email/test id", and back. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> tokenOwners = new HashMap<>();

    public static void register(StandInServer s) {
        tokens.clear();
        tokenOwners.clear();
        s.route("GET", "/api/v1/testapp/testget/*", ex -> testget(ex));
        s.route("GET", "/static/json/l5_instruction_lang_data.json", ex -> StandInServer.Reply.raw(StandInServer.data("instructions.json")));
        s.route("POST", "/api/v1/testapp/teststart", ex -> ex.user() == null
                ? StandInServer.Reply.fail("Please login to start the test.")
                : StandInServer.Reply.ok(new JsonObject()));
        s.route("POST", "/api/v1/testapp/testsubmit", ex -> testsubmit(s, ex));
    }

    /** A test's content from tests.json (answer keys and marks included) with its catalog name, duration and langs; null if none. */
    public static JsonObject test(int id) {
        JsonObject meta = null;
        for (JsonElement t : StandInServer.data("catalog.json").getAsJsonObject().getAsJsonArray("tests"))
            if (t.getAsJsonObject().get("id").getAsInt() == id) meta = t.getAsJsonObject();
        if (meta == null) return null;
        for (JsonElement t : StandInServer.data("tests.json").getAsJsonObject().getAsJsonArray("tests")) {
            JsonObject test = t.getAsJsonObject();
            if (test.get("id").getAsInt() == id) {
                test.add("name", meta.get("name"));
                test.add("duration", meta.get("duration"));
                test.add("marks", meta.get("marks"));
                test.add("questions", meta.get("questions"));
                test.add("langs", meta.get("langs"));
                test.add("free", meta.get("free"));
                return test;
            }
        }
        return null;
    }

    private static StandInServer.Reply testget(StandInServer.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) return StandInServer.Reply.fail("Please login to attempt this test.");
        int id = Integer.parseInt(ex.segment(5));
        JsonObject test = test(id);
        if (test == null) return StandInServer.Reply.fail(413, "This test is not available.", null);

        if (!test.get("free").getAsBoolean()) {
            JsonObject locked = null;
            boolean bought = false;
            for (JsonElement p : StandInServer.data("catalog.json").getAsJsonObject().getAsJsonArray("packages")) {
                JsonObject pack = p.getAsJsonObject();
                boolean holds = false;
                for (JsonElement g : pack.getAsJsonArray("groups"))
                    if (g.getAsJsonObject().getAsJsonArray("tests").contains(new JsonPrimitive(id))) holds = true;
                if (!holds) continue;
                if (user.getAsJsonArray("bought").contains(pack.get("id"))) bought = true;
                else if (locked == null) locked = pack;
            }
            if (!bought) {
                JsonObject msg = new JsonObject();
                msg.addProperty("info", "This test is part of " + locked.get("name").getAsString() + ". Buy the package to attempt it.");
                msg.addProperty("l3_id", locked.get("id").getAsInt());
                return StandInServer.Reply.fail(411, msg.toString(), null);
            }
        }

        JsonArray data = testData(id, test);

        return StandInServer.Reply.ok(data).header("X-Device-Test-Auth", token(tokens, tokenOwners, user, id));
    }

    /** The X-Device-Test-Auth token of the user's attempt of test or quiz id: one per user and id, kept in the maps given. */
    static String token(Map<String, String> tokens, Map<String, String> owners, JsonObject user, int id) {
        String key = user.get("email").getAsString() + "/" + id;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
            owners.put(token, key);
        }
        return token;
    }

    /**
     * The submission ("test" or "quiz") that a submit's token and body make, not yet kept: null when the token is
     * unknown or the body's test_id is not the attempt's.
     */
    static JsonObject submission(StandInServer s, StandInServer.Exchange ex, Map<String, String> owners, String kind) {
        String owner = owners.get(ex.header("X-Device-Test-Auth"));
        if (owner == null) return null;
        JsonObject body = ex.json();
        int id = Integer.parseInt(owner.substring(owner.lastIndexOf('/') + 1));
        if (!body.has("test_id") || body.get("test_id").getAsInt() != id) return null;

        JsonObject submission = new JsonObject();
        submission.addProperty("kind", kind);
        submission.addProperty("user", owner.substring(0, owner.lastIndexOf('/')));
        submission.addProperty("id", id);
        submission.addProperty("rid", s.submissions.size() + 1);
        submission.add("answers", body.has("user_input") ? body.get("user_input") : new JsonArray());
        submission.add("time", body.get("test_time"));
        submission.add("lang", body.get("default_language"));
        return submission;
    }

    /** The testget (and quizget) data the app parses: [the test with its sections, keys and marks left out; its counts; its language ids; its calculator flag]. */
    static JsonArray testData(int id, JsonObject test) {
        JsonObject one = new JsonObject();
        one.add("test_name", test.get("name"));
        one.addProperty("test_id", String.valueOf(id));
        one.addProperty("test_time", test.get("duration").getAsString());
        one.add("sec_timing", test.get("sec_timing"));
        one.addProperty("optional_sec", false);
        JsonArray sections = new JsonArray();
        for (JsonElement sec : test.getAsJsonArray("sections")) {
            JsonObject section = sec.getAsJsonObject().deepCopy();
            for (JsonElement q : section.getAsJsonArray("questions")) {
                q.getAsJsonObject().remove("answer");
                q.getAsJsonObject().remove("marks");
            }
            sections.add(section);
        }
        one.add("sections", sections);
        JsonObject two = new JsonObject();
        two.add("questions", test.get("questions"));
        two.add("marks", test.get("marks"));
        JsonArray three = new JsonArray();
        for (JsonElement lang : test.getAsJsonArray("langs")) three.add(lang.getAsString());
        JsonObject four = new JsonObject();
        four.add("show_calculator", test.get("show_calculator"));
        JsonArray data = new JsonArray();
        data.add(one);
        data.add(two);
        data.add(three);
        data.add(four);
        return data;
    }

    private static StandInServer.Reply testsubmit(StandInServer s, StandInServer.Exchange ex) {
        JsonObject submission = submission(s, ex, tokenOwners, "test");
        if (submission == null) return StandInServer.Reply.fail("This test session is not valid. Please open the test again.");
        submission.addProperty("score", ResultRoutes.score(test(submission.get("id").getAsInt()), submission));
        s.submissions.add(submission);

        JsonObject data = new JsonObject();
        data.addProperty("rid", submission.get("rid").getAsInt());
        return StandInServer.Reply.ok(data);
    }
}
