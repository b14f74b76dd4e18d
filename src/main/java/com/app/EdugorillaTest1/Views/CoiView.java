/*
 * Shows the exams returned by the server's getCoi call in a single-choice list, checks the one
 * currently stored, and on a tap makes the tapped exam current and returns to the dashboard.
 * onCreate wires the views and listeners, then getCoi fills examIds and examNames, two lists kept
 * in step with the list rows, so the click listener reads both at the same position. The add
 * button opens the exam catalogue instead.
 */
package com.app.EdugorillaTest1.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Change exam: the user's exams of interest (getCoi); choosing one makes it the exam the app prepares for. */
public class CoiView extends AppCompatActivity {

    ImageView iv_close;
    TextView title_page;
    ListView lv_coi;
    Button btn_add_exam;

    ProgressDialog progressDialog;
    /**
     * Filled together with examNames in getCoi, so index i in each describes row i of the list;
     * the click listener depends on that.
     */
    ArrayList<Integer> examIds = new ArrayList<>();
    ArrayList<String> examNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coi_view);
        iv_close = findViewById(R.id.iv_close);
        title_page = findViewById(R.id.title_page);
        lv_coi = findViewById(R.id.lv_coi);
        btn_add_exam = findViewById(R.id.btn_add_exam);

        title_page.setText(getString(R.string.change_exam));
        iv_close.setOnClickListener(v -> onBackPressed());
        btn_add_exam.setOnClickListener(v -> startActivity(new Intent(CoiView.this, AllExamsPopularExamsForNewDesign.class)));

        // Taps can only arrive once the adapter is set, which happens after both lists are filled,
        // so position is always a valid index into them.
        lv_coi.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped exam is stored through addExamToCoi and then as the current exam with its
            // name, both before the dashboard opens, so the dashboard starts with the new choice.
            CommonMethods.addExamToCoi(examIds.get(position), getApplicationContext());
            CommonMethods.setNewExam(getApplicationContext(), examIds.get(position), examNames.get(position));
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainDashboard in the task forward and
            // closes the screens above it, rather than stacking another one; finish closes this
            // screen as well.
            startActivity(new Intent(CoiView.this, MainDashboard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });

        // The dialog has to exist before getCoi, which shows it straight away and dismisses it in
        // both callbacks.
        progressDialog = new ProgressDialog(CoiView.this);
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        getCoi();
    }

    private void getCoi() {
        progressDialog.show();
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.getCoi().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // A false status or an absent result stops here with the server's message, or the
                // generic reload text when msg is null; the list is left as it was.
                if (!responseModal.getStatus() || responseModal.getResult() == null) {
                    Toast.makeText(CoiView.this, responseModal.getMsg() != null ? responseModal.getMsg() : getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The data string must hold a "coi" array of objects with "id" and "name"; a
                    // missing key throws and ends in the catch below.
                    JSONArray coi = new JSONObject(responseModal.getResult().getData()).getJSONArray("coi");
                    // Clearing first keeps both lists in step with this reply; for example
                    // [{"id":5,"name":"A"},{"id":9,"name":"B"}] gives examIds [5, 9] and examNames
                    // [A, B].
                    examIds.clear();
                    examNames.clear();
                    for (int i = 0; i < coi.length(); i++) {
                        examIds.add(coi.getJSONObject(i).getInt("id"));
                        examNames.add(coi.getJSONObject(i).getString("name"));
                    }
                    lv_coi.setAdapter(new ArrayAdapter<>(CoiView.this, android.R.layout.simple_list_item_single_choice, examNames));
                    // indexOf gives -1 when the stored exam id is not among the listed ids, and
                    // then no row is checked.
                    int current = examIds.indexOf(CommonMethods.getExamId(CoiView.this));
                    if (current >= 0) {
                        lv_coi.setItemChecked(current, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CoiView.this, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                // On any transport failure the list stays empty and only the no-connection message
                // is shown.
                Toast.makeText(CoiView.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
