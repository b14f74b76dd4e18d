/*
 * Collects a lead. Contact fields are prefilled from stored preferences, getCourse fills the
 * course spinner from the server, and submitLeads posts the fields as one JSON body. The screen
 * closes only when the server's reply reports success; otherwise it stays open and shows the
 * reply's message.
 */
package com.app.EdugorillaTest1.Views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Get enquiry: the user's contact details and the course wanted, sent as a lead. */
public class LeadsActivity extends AppCompatActivity {

    ImageView iv_close;
    TextView title_page;
    EditText et_name;
    EditText et_email;
    EditText et_mobile;
    Spinner sp_course;
    Button btn_submit;

    ProgressDialog progressDialog;
    ApiInterface apiInterface;
    ArrayList<String> courses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leads);
        iv_close = findViewById(R.id.iv_close);
        title_page = findViewById(R.id.title_page);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        et_mobile = findViewById(R.id.et_mobile);
        sp_course = findViewById(R.id.sp_course);
        btn_submit = findViewById(R.id.btn_submit);

        title_page.setText(getString(R.string.text_enquiry));
        iv_close.setOnClickListener(v -> onBackPressed());

        // Prefilled from the values cached at login; each field stays editable and is empty when
        // nothing is stored.
        et_name.setText(Prefs.getString("full_name", ""));
        et_email.setText(Prefs.getString("email", ""));
        et_mobile.setText(Prefs.getString("mobile", ""));

        progressDialog = new ProgressDialog(LeadsActivity.this);
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        // The dialog is shown only while a submission runs.
        apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);

        btn_submit.setOnClickListener(v -> submitLeads());
        getCourse();
    }

    private void getCourse() {
        apiInterface.getCourse().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Exam categories, each with the names of its exams.
                    JSONObject categories = new JSONObject(response.body());
                    // Cleared first so that a reload does not duplicate entries.
                    courses.clear();
                    // Flattens every category's exam names into one list in key order, e.g.
                    // {"A":["x","y"],"B":["z"]} gives x, y, z; category names are not listed. A
                    // value that is not an array throws and shows the reload toast.
                    for (Iterator<String> it = categories.keys(); it.hasNext(); ) {
                        JSONArray exams = categories.getJSONArray(it.next());
                        for (int i = 0; i < exams.length(); i++) {
                            courses.add(exams.getString(i));
                        }
                    }
                    // No prompt entry is added, so the first course is selected by default.
                    sp_course.setAdapter(new ArrayAdapter<>(LeadsActivity.this, android.R.layout.simple_spinner_dropdown_item, courses));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LeadsActivity.this, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(LeadsActivity.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submitLeads() {
        // No field is checked; blank fields go out as empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", et_name.getText().toString().trim());
            jsonObject.put("email", et_email.getText().toString().trim());
            jsonObject.put("phone", et_mobile.getText().toString().trim());
            // Until courses have loaded the spinner has no selected item, so the course is sent
            // empty.
            jsonObject.put("course", sp_course.getSelectedItem() == null ? "" : sp_course.getSelectedItem().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        progressDialog.show();
        apiInterface.submitLeads(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                String msg = responseModal.getMsg() != null ? responseModal.getMsg() : getString(R.string.something_wrong_reload);
                // A long toast, so the server's message stays on screen long enough to read.
                Toast.makeText(LeadsActivity.this, msg, Toast.LENGTH_LONG).show();
                if (responseModal.getStatus()) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(LeadsActivity.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
