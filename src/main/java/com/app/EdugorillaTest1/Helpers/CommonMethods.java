package com.app.EdugorillaTest1.Helpers;

import android.content.Context;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * What kind of app this build is, and the exam (L2) the user prepares for.
 * A build with a client_id is a white-label (institute) app; a build with an Exam_id is a single-exam app,
 * any other build lets the user choose the exam, which is kept in Prefs "exam_id" / "exam_name".
 */
public class CommonMethods {

    public static boolean isWhiteLabelApp(Context context) {
        return !context.getString(R.string.client_id).isEmpty();
    }

    public static boolean isSingleApp(Context context) {
        return !context.getString(R.string.Exam_id).isEmpty();
    }

    /** The exam id as kept, or null when no exam is chosen yet. */
    public static String getExamIDBase(Context context) {
        if (isSingleApp(context)) {
            return context.getString(R.string.Exam_id);
        }
        return Prefs.getString("exam_id", null);
    }

    /** The exam id, 0 when no exam is chosen yet. */
    public static int getExamId(Context context) {
        String examId = getExamIDBase(context);
        return examId == null ? 0 : Integer.parseInt(examId);
    }

    /** The exam name, "" when no exam is chosen yet. */
    public static String getExamName(Context context) {
        if (isSingleApp(context)) {
            return Prefs.getString("exam_name", context.getString(R.string.app_name));
        }
        return getExamIDBase(context) == null ? "" : Prefs.getString("exam_name", "");
    }

    public static void setNewExam(Context context, int examId, String examName) {
        Prefs.putString("exam_id", String.valueOf(examId));
        Prefs.putString("exam_name", examName);
    }

    /** Adds the exam to the logged-in user's courses of interest on the server. */
    public static void addExamToCoi(int examId, Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("l2_id", examId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.updateCoi(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                        if (!responseModal.getStatus()) {
                            Timber.d("update coi: %s", responseModal.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Timber.e("update coi: %s", t.getLocalizedMessage());
                    }
                });
    }
}
