/*
 * Stand-in server area: quizzes (QuizActivity, QuizResultActivity, QuizAnswerActivity).
 * A quiz's content is data/quizzes.json (one section of questions with answer keys and marks), its name, duration and
 * languages are catalog.json "quizzes".
 *
 * quizget/{id}: logged in; result.data = the same positional array as testget (AllTestDataParser reads it), answer
 *   keys left out; header X-Device-Test-Auth, one token per (user, quiz).
 * quizsubmit: body as testsubmit's (PostAnswer); kept in s.submissions as {"kind": "quiz", "user", "id", "rid",
 *   "time" (minutes), "lang", "answers" (user_input)}; result.data = {rid}.
 * quizreport/{rid}?action=get_page_1_data: {quiz_id, quiz_name, sec_id, default_language, sect_data: {max_marks, q_count},
 *   you, topper: {marks_scored, correct, wrong, not_answered, not_visited}, total_time, topper_time (s),
 *   air_1 (rank), air_2 (of), leaderboard: [{rank, name, score, image}]}, from all kept submissions of the quiz.
 * quizreport/{rid}?action=get_page_2_data&sid=: {sec_questions: rows} as ResultRoutes.answerRows.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;

public final class QuizRoutes {

    /** X-Device-Test-Auth token by "email/quiz id", and back. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> tokenOwners = new HashMap<>();

    private QuizRoutes() {
    }

    public static void register(StandInServer s) {
        tokens.clear();
        tokenOwners.clear();
        s.route("GET", "/api/v1/quizapp/quizget/*", ex -> quizget(ex));
        s.route("POST", "/api/v1/quizapp/quizsubmit", ex -> quizsubmit(s, ex));
        s.route("GET", "/api/v1/quizapp/quizreport/*", ex -> {
            JsonObject sub = ResultRoutes.submission(s, ex, "quiz", Integer.parseInt(ex.segment(5)));
            if (sub == null) return Reply.fail("Report not found");
            JsonObject quiz = quiz(sub.get("id").getAsInt());
            if ("get_page_1_data".equals(ex.query("action"))) return Reply.ok(page1(s, quiz, sub));
            if ("get_page_2_data".equals(ex.query("action"))) {
                JsonObject section = quiz.getAsJsonArray("sections").get(0).getAsJsonObject();
                if (!section.get("sec_id").getAsString().equals(ex.query("sid"))) return Reply.fail("Section not found");
                JsonObject data = new JsonObject();
                data.add("sec_questions", ResultRoutes.answerRows(section, sub));
                return Reply.ok(data);
            }
            return Reply.fail("Unknown action");
        });
    }

    /** A quiz's content with its catalog meta, as one section {sec_id, sec_name, sec_time, questions}; null if none. */
    public static JsonObject quiz(int id) {
        JsonObject meta = null;
        for (JsonElement q : StandInServer.data("catalog.json").getAsJsonObject().getAsJsonArray("quizzes"))
            if (q.getAsJsonObject().get("id").getAsInt() == id) meta = q.getAsJsonObject();
        if (meta == null) return null;
        for (JsonElement q : StandInServer.data("quizzes.json").getAsJsonObject().getAsJsonArray("quizzes")) {
            JsonObject content = q.getAsJsonObject();
            if (content.get("id").getAsInt() != id) continue;
            JsonObject section = new JsonObject();
            section.add("sec_id", content.get("sec_id"));
            section.add("sec_name", content.get("sec_name"));
            section.add("sec_time", meta.get("duration"));
            section.add("questions", content.get("questions"));
            JsonArray sections = new JsonArray();
            sections.add(section);
            JsonObject quiz = meta.deepCopy();
            quiz.add("sections", sections);
            return quiz;
        }
        return null;
    }

    private static Reply quizget(StandInServer.Exchange ex) {
        JsonObject user = ex.user();
        if (user == null) return Reply.fail("Please login to attempt this quiz.");
        int id = Integer.parseInt(ex.segment(5));
        JsonObject quiz = quiz(id);
        if (quiz == null) return Reply.fail(413, "This quiz is not available.", null);

        quiz.addProperty("sec_timing", false);
        quiz.addProperty("show_calculator", false);
        quiz.add("questions", quiz.get("q_count"));
        JsonArray langs = new JsonArray();
        for (String lang : quiz.get("lang").getAsString().split(",")) langs.add(lang.trim());
        quiz.add("langs", langs);
        JsonArray data = TestRoutes.testData(id, quiz);

        return Reply.ok(data).header("X-Device-Test-Auth", TestRoutes.token(tokens, tokenOwners, user, id));
    }

    private static Reply quizsubmit(StandInServer s, StandInServer.Exchange ex) {
        JsonObject submission = TestRoutes.submission(s, ex, tokenOwners, "quiz");
        if (submission == null) return Reply.fail("This quiz session is not valid. Please open the quiz again.");
        s.submissions.add(submission);

        JsonObject data = new JsonObject();
        data.addProperty("rid", submission.get("rid").getAsInt());
        return Reply.ok(data);
    }

    /** One candidate's figures: {marks_scored, correct, wrong, not_answered, not_visited}. */
    private static JsonObject result(JsonObject quiz, JsonObject sub) {
        Map<String, JsonObject> answers = ResultRoutes.answers(sub);
        int correct = 0, wrong = 0, notAnswered = 0, notVisited = 0;
        for (JsonElement q : quiz.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            JsonObject answer = answers.get(question.get("qid").getAsString());
            JsonArray given = ResultRoutes.given(answer);
            if (answer == null) notVisited++;
            else if (given == null) notAnswered++;
            else if (given.equals(question.getAsJsonArray("answer"))) correct++;
            else wrong++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("marks_scored", ResultRoutes.score(quiz, sub));
        result.addProperty("correct", correct);
        result.addProperty("wrong", wrong);
        result.addProperty("not_answered", notAnswered);
        result.addProperty("not_visited", notVisited);
        return result;
    }

    private static JsonObject page1(StandInServer s, JsonObject quiz, JsonObject sub) {
        List<JsonObject> ranking = ResultRoutes.ranking(s, quiz, sub);
        JsonObject topper = ranking.get(0);

        JsonObject sectData = new JsonObject();
        sectData.add("max_marks", quiz.get("marks"));
        sectData.add("q_count", quiz.get("q_count"));

        JsonObject data = new JsonObject();
        data.add("quiz_id", quiz.get("id"));
        data.add("quiz_name", quiz.get("name"));
        data.add("sec_id", quiz.getAsJsonArray("sections").get(0).getAsJsonObject().get("sec_id"));
        data.addProperty("default_language", ResultRoutes.lang(sub));
        data.add("sect_data", sectData);
        data.add("you", result(quiz, sub));
        data.add("topper", result(quiz, topper));
        data.addProperty("total_time", Math.round(sub.get("time").getAsFloat() * 60));
        data.addProperty("topper_time", Math.round(topper.get("time").getAsFloat() * 60));
        data.addProperty("air_1", ranking.indexOf(sub) + 1);
        data.addProperty("air_2", ranking.size());
        data.add("leaderboard", ResultRoutes.leaderboard(s, quiz, ranking));
        return data;
    }
}
