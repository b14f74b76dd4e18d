/*
 * Counts attempted quizzes and tests from server data and returns each count as LiveData that is
 * set once the replies arrive. getQuizCount makes one L3 request for an exam. getTestProgressCount
 * makes one request per package and sums the L5 entries of every L4 group. It keeps that sum in
 * lastTestProgress, which Progress_Bar_Helper reads through the shared instance. Callers observe
 * the returned LiveData, which holds no value until the replies are in.
 */
package com.app.EdugorillaTest1.Helpers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Counts, from the server's data, how many of the exam's quizzes and of its packages' tests the user has attempted.
 */
public class TestPercentageCalculator {

    /**
     * Created lazily and then shared, so every caller sees the same lastTestProgress.
     */
    private static TestPercentageCalculator instance;

    /** The last test progress counted (for the progress bar of Progress_Bar_Helper). */
    private TestPercentageModel lastTestProgress;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized TestPercentageCalculator getInstance() {
        if (instance == null) {
            instance = new TestPercentageCalculator();
        }
        return instance;
    }

    public TestPercentageModel getLastTestProgress() {
        return lastTestProgress;
    }

    /** Quizzes of the exam attempted (those with a report) out of all its quizzes. */
    public LiveData<TestPercentageModel> getQuizCount(int examId) {
        MutableLiveData<TestPercentageModel> result = new MutableLiveData<>();
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.getL3(examId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                    // A quiz counts as attempted when its report_id is present and not null. For
                    // example, 10 quizzes of which 4 have a report id give 4 of 10.
                    JSONArray quizes = new JSONObject(responseModal.getResult().getData()).getJSONArray("quizes");
                    int attempted = 0;
                    for (int i = 0; i < quizes.length(); i++) {
                        if (!quizes.getJSONObject(i).isNull("report_id")) {
                            attempted++;
                        }
                    }
                    result.setValue(new TestPercentageModel(attempted, quizes.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error still gives observers a value (null). A network failure in
                    // onFailure sets nothing, so the LiveData stays empty; lastTestProgress is
                    // never touched here.
                    result.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
        return result;
    }

    /** Tests attempted out of all tests, over the packages' test lists (each package's url gives its L4 groups). */
    public LiveData<TestPercentageModel> getTestProgressCount(ArrayList<L3Obj> packages) {
        MutableLiveData<TestPercentageModel> result = new MutableLiveData<>();
        // An array because the anonymous callbacks can only capture effectively final locals; all
        // the package callbacks share it and update it in place.
        int[] counts = new int[3]; // attempted, total, packages answered
        // With no packages, nothing is requested: the result is 0 of 0 at once, which
        // Progress_Bar_Helper takes as nothing to show.
        if (packages.isEmpty()) {
            lastTestProgress = new TestPercentageModel(0, 0);
            result.setValue(lastTestProgress);
            return result;
        }
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        for (L3Obj l3Obj : packages) {
            apiInterface.makeGetRequest(l3Obj.getUrl()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                        JSONArray l4s = new JSONArray(responseModal.getResult().getData());
                        for (int i = 0; i < l4s.length(); i++) {
                            L4 l4 = new Gson().fromJson(l4s.get(i).toString(), L4.class);
                            for (List<String> l5 : l4.getL5()) {
                                counts[1]++;
                                // Entry 7 of each L5 list equal to "true" marks the test
                                // attempted. A list shorter than 8 throws, which skips the rest of
                                // that package while keeping what was counted before it.
                                if ("true".equals(l5.get(7))) {
                                    counts[0]++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after a success and after a parse error alike, so each package is
                    // counted as answered exactly once.
                    done();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed request still counts as answered, so the result is always set once
                    // every package has replied; the failed package's tests are simply missing
                    // from both counts.
                    done();
                }

                private void done() {
                    // Sets the result only at the reply that brings the count to packages.size(),
                    // whatever order the replies come in. For example, packages at 2 of 5, 0 of 4
                    // and 1 of 1 give 3 of 10.
                    if (++counts[2] == packages.size()) {
                        lastTestProgress = new TestPercentageModel(counts[0], counts[1]);
                        result.setValue(lastTestProgress);
                    }
                }
            });
        }
        return result;
    }
}
