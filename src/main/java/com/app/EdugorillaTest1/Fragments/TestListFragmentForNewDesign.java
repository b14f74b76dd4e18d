/*
 * Loads the exam categories into a spinner; each selection loads that category's exams into a list
 * whose adapter also serves the start button. getCategories runs once per view. Setting a
 * non-empty adapter on the spinner makes it select its first item, which starts getExams for that
 * category. categoryIds and categoryNames are parallel, so a spinner position indexes both. The
 * start button records the adapter's active exam on the server and in Prefs, then opens the
 * dashboard.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.SearchExamAdapter;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Modals.SearchItems;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.MainDashboard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/** The "all exams" tab of the exam picker: the exam categories (getL0) and the exams of the chosen one (getL2). */
public class TestListFragmentForNewDesign extends Fragment {

    @BindView(R.id.sp_exam_category)
    Spinner sp_exam_category;
    @BindView(R.id.rv_category_exams)
    RecyclerView rv_category_exams;
    @BindView(R.id.pb_category_exams)
    ProgressBar progressBar;
    @BindView(R.id.start_preparing_btn_category)
    Button btn_start_preparing;

    private final ArrayList<Integer> categoryIds = new ArrayList<>();
    private final ArrayList<String> categoryNames = new ArrayList<>();
    private SearchExamAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_list_for_new_design, container, false);
        // Binds the @BindView fields; they are null before this call.
        ButterKnife.bind(this, view);

        rv_category_exams.setLayoutManager(new LinearLayoutManager(getContext()));

        sp_exam_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // position indexes categoryIds, which holds the ids in the same order as the names
                // the spinner shows.
                getExams(categoryIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reads the active exam from whichever adapter the latest getExams reply installed.
        btn_start_preparing.setOnClickListener(v -> {
            // The server update is sent without waiting for its reply; the exam is stored in Prefs
            // and the dashboard opens right away.
            CommonMethods.addExamToCoi(adapter.getActiveExamId(), requireContext().getApplicationContext());
            CommonMethods.setNewExam(requireContext().getApplicationContext(), adapter.getActiveExamId(), adapter.getActiveExamName());
            startActivity(new Intent(getContext(), MainDashboard.class));
        });

        getCategories();
        return view;
    }

    private void getCategories() {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiService.getL0().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // After detaching, requireContext below would throw, so the reply is dropped
                // instead.
                if (!isAdded()) return; // the user left the screen
                progressBar.setVisibility(View.GONE);
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                try {
                    JSONArray categories = new JSONArray(responseModal.getResult().getData());
                    // Both lists are cleared together so that a second load replaces them and ids
                    // stay aligned with names.
                    categoryIds.clear();
                    categoryNames.clear();
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject category = categories.getJSONObject(i);
                        categoryIds.add(category.getInt("id"));
                        categoryNames.add(category.getString("name"));
                    }
                    // If a JSONException stops the loop partway, this line is skipped: the lists
                    // stay partly filled and the spinner keeps its previous adapter.
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, categoryNames);
                    sp_exam_category.setAdapter(spinnerAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A failure only hides the spinner and logs; nothing retries, and the spinner
                // stays as it was.
                Timber.e(t.getLocalizedMessage());
            }
        });
    }

    private void getExams(int categoryId) {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiService.getL2(categoryId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // A fresh list per reply. If parsing throws, the adapter is still built from
                // whatever the list holds, replacing the previous category's exams.
                ArrayList<SearchItems> list = new ArrayList<>();
                try {
                    SearchItems.addAll(new JSONArray(responseModal.getResult().getData()), list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Replaced on every reply; the start button's listener reads the active exam id
                // and name from this instance.
                adapter = new SearchExamAdapter(getContext(), list, rv_category_exams, btn_start_preparing);
                rv_category_exams.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only hides the spinner and logs, so the list keeps the previous category's
                // exams.
                progressBar.setVisibility(View.GONE);
                Timber.e(t.getLocalizedMessage());
            }
        });
    }
}
