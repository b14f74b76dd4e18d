/*
 * Stand-in server area: a submitted test's result (ResultActivity, ScoreBoardSummary, ActivityAnswers).
 * Everything is computed from the kept submission (TestRoutes' shape) and the answer key in TestRoutes.test(id);
 * +marks for a right answer, nothing for a wrong or missing one.
 *
 * testreport/{rid}: result.data = {test_id, test_name,
 *   score_summary: {score, total_score, accuracy, air1 (rank), air2 (of), percentage, percentile, total_time (s),
 *                   attempted, correct, incorrect, not_visited, not_attempted (visited, unanswered), total_ques},
 *   score_card: {rid, section_name: [names], scoreList: {name: {sid, section_name, score, time (s), total_question,
 *                correct, wrong}, "over_all": {...}}},
 *   leaderboard: [{rank, name, score, image}]}  (all kept submissions of the test, best first)
 * mytests/submitdata?rid=&sid=: result.data = {sec_questions: rows}, one row per question of the section (answerRows).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;

public final class ResultRoutes {

    private ResultRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/api/v1/testapp/testreport/*", ex -> {
            JsonObject sub = submission(s, ex, "test", Integer.parseInt(ex.segment(5)));
            if (sub == null) return Reply.fail("Report not found");
            return Reply.ok(report(s, sub));
        });
        s.route("GET", "/api/v1/mytests/submitdata", ex -> {
            JsonObject sub = submission(s, ex, "test", Integer.parseInt(ex.query("rid")));
            if (sub == null) return Reply.fail("Report not found");
            JsonObject test = TestRoutes.test(sub.get("id").getAsInt());
            for (JsonElement sec : test.getAsJsonArray("sections")) {
                if (sec.getAsJsonObject().get("sec_id").getAsString().equals(ex.query("sid"))) {
                    JsonObject data = new JsonObject();
                    data.add("sec_questions", answerRows(sec.getAsJsonObject(), sub));
                    return Reply.ok(data);
                }
            }
            return Reply.fail("Section not found");
        });
    }

    /** The logged-in user's kept submission of that kind with report id rid, or null. */
    static JsonObject submission(StandInServer s, StandInServer.Exchange ex, String kind, int rid) {
        JsonObject user = ex.user();
        if (user == null || rid < 1 || rid > s.submissions.size()) return null;
        JsonObject sub = s.submissions.get(rid - 1);
        if (!sub.get("kind").getAsString().equals(kind) || !sub.get("user").getAsString().equals(user.get("email").getAsString()))
            return null;
        return sub;
    }

    /** The submitted answers by question id: {lang_code, qid, qtmpl, ques_timer, q_state, ans_arr}. */
    static Map<String, JsonObject> answers(JsonObject sub) {
        Map<String, JsonObject> byQid = new HashMap<>();
        for (JsonElement sec : sub.getAsJsonArray("answers")) {
            JsonElement secData = sec.getAsJsonObject().get("sec_data");
            if (secData == null || !secData.isJsonArray()) continue;
            for (JsonElement q : secData.getAsJsonArray()) byQid.put(q.getAsJsonObject().get("qid").getAsString(), q.getAsJsonObject());
        }
        return byQid;
    }

    /** A text in the submission's language, else in English (1), else any. */
    static String text(JsonObject byLang, String lang) {
        if (byLang.has(lang)) return byLang.get(lang).getAsString();
        if (byLang.has("1")) return byLang.get("1").getAsString();
        return byLang.entrySet().iterator().next().getValue().getAsString();
    }

    static JsonArray textArray(JsonObject byLang, String lang) {
        if (byLang.has(lang)) return byLang.getAsJsonArray(lang);
        if (byLang.has("1")) return byLang.getAsJsonArray("1");
        return byLang.entrySet().iterator().next().getValue().getAsJsonArray();
    }

    static String lang(JsonObject sub) {
        return sub.has("lang") && !sub.get("lang").isJsonNull() ? sub.get("lang").getAsString() : "1";
    }

    /** The answer given to a question (a non-empty ans_arr), or null. */
    static JsonArray given(JsonObject answer) {
        if (answer == null || !answer.has("ans_arr") || answer.getAsJsonArray("ans_arr").size() == 0) return null;
        return answer.getAsJsonArray("ans_arr");
    }

    /** Seconds spent on a question (ques_timer is in minutes; absent = 0). */
    static int seconds(JsonObject answer) {
        if (answer == null || !answer.has("ques_timer") || answer.get("ques_timer").isJsonNull()) return 0;
        return Math.round(answer.get("ques_timer").getAsFloat() * 60);
    }

    /** Option numbers from 1 (as the app sends them) to option indexes from 0. */
    private static JsonArray indexes(JsonArray numbers) {
        JsonArray out = new JsonArray();
        for (JsonElement n : numbers) out.add(Integer.parseInt(n.getAsString()) - 1);
        return out;
    }

    /**
     * One row per question of a section, as the answers screens and the time chart read them:
     * [0] qid, [1] the user's option indexes from 0 or null, [2] the right option indexes, [3] question, [4] options,
     * [5] solution (""), [6] marks got, [7] "correct" | "wrong" | "unattempted", [8] q_state, [9] section id,
     * [10] lang code, [11] time spent in s.
     */
    static JsonArray answerRows(JsonObject section, JsonObject sub) {
        Map<String, JsonObject> answers = answers(sub);
        String lang = lang(sub);
        JsonArray rows = new JsonArray();
        for (JsonElement q : section.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            JsonObject answer = answers.get(question.get("qid").getAsString());
            JsonArray given = given(answer);
            boolean right = given != null && given.equals(question.getAsJsonArray("answer"));
            JsonArray row = new JsonArray();
            row.add(question.get("qid"));
            row.add(given == null ? JsonNull.INSTANCE : indexes(given));
            row.add(indexes(question.getAsJsonArray("answer")));
            row.add(text(question.getAsJsonObject("question"), lang));
            row.add(textArray(question.getAsJsonObject("options"), lang));
            row.add("");
            row.add(right ? question.get("marks").getAsFloat() : 0f);
            row.add(given == null ? "unattempted" : right ? "correct" : "wrong");
            row.add(answer != null && answer.has("q_state") ? answer.get("q_state").getAsInt() : 0);
            row.add(section.get("sec_id"));
            row.add(answer != null && answer.has("lang_code") ? answer.get("lang_code") : JsonNull.INSTANCE);
            row.add(seconds(answer));
            rows.add(row);
        }
        return rows;
    }

    /** Score of a submission against the key of its content (sections with questions carrying answer and marks). */
    static float score(JsonObject content, JsonObject sub) {
        Map<String, JsonObject> answers = answers(sub);
        float score = 0;
        for (JsonElement sec : content.getAsJsonArray("sections"))
            for (JsonElement q : sec.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                JsonArray given = given(answers.get(question.get("qid").getAsString()));
                if (given != null && given.equals(question.getAsJsonArray("answer"))) score += question.get("marks").getAsFloat();
            }
        return score;
    }

    /** Kept submissions of the same kind and id, best score first (less time first on a tie). */
    static List<JsonObject> ranking(StandInServer s, JsonObject content, JsonObject sub) {
        List<JsonObject> same = new ArrayList<>();
        for (JsonObject other : s.submissions)
            if (other.get("kind").equals(sub.get("kind")) && other.get("id").equals(sub.get("id"))) same.add(other);
        same.sort((a, b) -> {
            int byScore = Float.compare(score(content, b), score(content, a));
            return byScore != 0 ? byScore : Float.compare(a.get("time").getAsFloat(), b.get("time").getAsFloat());
        });
        return same;
    }

    static JsonArray leaderboard(StandInServer s, JsonObject content, List<JsonObject> ranking) {
        JsonArray board = new JsonArray();
        for (int i = 0; i < ranking.size(); i++) {
            JsonObject user = s.users.get(ranking.get(i).get("user").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("rank", i + 1);
            row.add("name", user.get("name"));
            row.addProperty("score", score(content, ranking.get(i)));
            row.add("image", user.get("image"));
            board.add(row);
        }
        return board;
    }

    private static JsonObject report(StandInServer s, JsonObject sub) {
        JsonObject test = TestRoutes.test(sub.get("id").getAsInt());
        Map<String, JsonObject> answers = answers(sub);
        String lang = lang(sub);

        int correct = 0, incorrect = 0, notVisited = 0, notAttempted = 0, total = 0;
        float score = 0;
        JsonArray sectionNames = new JsonArray();
        JsonObject scoreList = new JsonObject();
        for (JsonElement sec : test.getAsJsonArray("sections")) {
            JsonObject section = sec.getAsJsonObject();
            int secCorrect = 0, secWrong = 0, secTime = 0, secTotal = 0;
            float secScore = 0;
            for (JsonElement q : section.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                JsonObject answer = answers.get(question.get("qid").getAsString());
                JsonArray given = given(answer);
                secTotal++;
                secTime += seconds(answer);
                if (answer == null) notVisited++;
                else if (given == null) notAttempted++;
                else if (given.equals(question.getAsJsonArray("answer"))) {
                    secCorrect++;
                    secScore += question.get("marks").getAsFloat();
                } else secWrong++;
            }
            correct += secCorrect;
            incorrect += secWrong;
            total += secTotal;
            score += secScore;
            String name = text(section.getAsJsonObject("sec_name"), lang);
            sectionNames.add(name);
            scoreList.add(name, scoreCardSection(section.get("sec_id").getAsString(), name, secScore, secTime, secTotal, secCorrect, secWrong));
        }
        float totalTime = sub.get("time").getAsFloat() * 60;
        scoreList.add("over_all", scoreCardSection("", "over_all", score, totalTime, total, correct, incorrect));

        List<JsonObject> ranking = ranking(s, test, sub);
        int rank = ranking.indexOf(sub) + 1;
        int attempted = correct + incorrect;
        float totalScore = test.get("marks").getAsFloat();

        JsonObject summary = new JsonObject();
        summary.addProperty("score", score);
        summary.addProperty("total_score", totalScore);
        summary.addProperty("accuracy", attempted == 0 ? 0 : correct * 100f / attempted);
        summary.addProperty("air1", rank);
        summary.addProperty("air2", ranking.size());
        summary.addProperty("percentage", totalScore == 0 ? 0 : score * 100 / totalScore);
        summary.addProperty("percentile", (ranking.size() - rank) * 100f / ranking.size());
        summary.addProperty("total_time", totalTime);
        summary.addProperty("attempted", attempted);
        summary.addProperty("correct", correct);
        summary.addProperty("incorrect", incorrect);
        summary.addProperty("not_visited", notVisited);
        summary.addProperty("not_attempted", notAttempted);
        summary.addProperty("total_ques", total);

        JsonObject card = new JsonObject();
        card.add("rid", sub.get("rid"));
        card.add("section_name", sectionNames);
        card.add("scoreList", scoreList);

        JsonObject data = new JsonObject();
        data.add("test_id", sub.get("id"));
        data.add("test_name", test.get("name"));
        data.add("score_summary", summary);
        data.add("score_card", card);
        data.add("leaderboard", leaderboard(s, test, ranking));
        return data;
    }

    private static JsonObject scoreCardSection(String sid, String name, float score, float time, int total, int correct, int wrong) {
        JsonObject section = new JsonObject();
        section.addProperty("sid", sid);
        section.addProperty("section_name", name);
        section.addProperty("score", score);
        section.addProperty("time", time);
        section.addProperty("total_question", total);
        section.addProperty("correct", correct);
        section.addProperty("wrong", wrong);
        return section;
    }
}
