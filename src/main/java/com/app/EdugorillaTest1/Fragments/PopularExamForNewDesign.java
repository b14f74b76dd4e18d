/*
 * Reads the popular_exams array from the JSON that AllExamsPopularExamsForNewDesign keeps
 * statically, turns it into SearchItems and passes the list, the RecyclerView and the start button
 * to a SearchExamAdapter. Pressing start stores the adapter's active exam in two steps and opens
 * MainDashboard.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.app.EdugorillaTest1.Views.AllExamsPopularExamsForNewDesign;
import com.app.EdugorillaTest1.Views.MainDashboard;

import java.util.ArrayList;

import org.json.JSONException;

/** The "popular exams" tab of the exam picker, from the data AllExamsPopularExamsForNewDesign fetched (getPopuler). */
public class PopularExamForNewDesign extends Fragment {

    @BindView(R.id.rv_popular_exams)
    RecyclerView rv_popular_exams;
    @BindView(R.id.start_preparing_btn_popular)
    Button btn_start_preparing;

    private SearchExamAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_exam_for_new_design, container, false);
        // Binding must run before the bound fields are used below; until then they are null.
        ButterKnife.bind(this, view);

        ArrayList<SearchItems> list = new ArrayList<>();
        try {
            // If the array is missing, the JSONException is only printed and the list stays empty,
            // so the screen shows an empty list.
            SearchItems.addAll(AllExamsPopularExamsForNewDesign.getJsonPopularExams().getJSONArray("popular_exams"), list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rv_popular_exams.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchExamAdapter(getContext(), list, rv_popular_exams, btn_start_preparing);
        rv_popular_exams.setAdapter(adapter);

        btn_start_preparing.setOnClickListener(v -> {
            // The active exam id and name are read from the adapter when the button is pressed; it
            // is added through addExamToCoi first and then set as the new exam.
            CommonMethods.addExamToCoi(adapter.getActiveExamId(), requireContext().getApplicationContext());
            CommonMethods.setNewExam(requireContext().getApplicationContext(), adapter.getActiveExamId(), adapter.getActiveExamName());
            // MainDashboard is started on top; this screen is not finished here.
            startActivity(new Intent(getContext(), MainDashboard.class));
        });

        return view;
    }
}
