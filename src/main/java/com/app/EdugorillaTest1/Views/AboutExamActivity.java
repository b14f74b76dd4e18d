/*
 * Shows details for the currently selected exam in one of two ways. For white-label builds,
 * loadExamUpdates fetches a static JSON page for this client and exam id and turns each entry of
 * its page_data array into an ExamupdatesModel card shown in the RecyclerView. For other builds,
 * it loads a URL passed in the launching intent into the WebView instead. onCreate must bind the
 * views and create the progress dialog and list before calling loadExamUpdates, because both
 * branches use them.
 */
package com.app.EdugorillaTest1.Views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Adapter.ExamUpdatesAdapter;
import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Modals.ExamupdatesModel;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutExamActivity extends AppCompatActivity {

    RecyclerView exam_update_list;
    ImageView iv_close;
    TextView title_page;

    ProgressDialog progressDialog;
    /**
     * Cards collected by the response callback and handed to ExamUpdatesAdapter; filled only once
     * per onCreate.
     */
    ArrayList<ExamupdatesModel> list;
    WebView exam_detail_web_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_exam);
        exam_update_list=findViewById(R.id.exam_update_list);
        iv_close=findViewById(R.id.iv_close);
        title_page=findViewById(R.id.title_page);

        exam_detail_web_view=findViewById(R.id.about_exam_web_view);

        title_page.setText(LocaleHelper.onAttach(this).getResources().getString(R.string.about_exam));

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressDialog=new ProgressDialog(AboutExamActivity.this);

        list=new ArrayList<>();
        loadExamUpdates();
    }


    public void loadExamUpdates() {

        progressDialog.setMessage("Loading...");
        progressDialog.show();

        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        int examId = CommonMethods.getExamId(AboutExamActivity.this);



        if(CommonMethods.isWhiteLabelApp(getApplicationContext())) {
            // The path joins the client_id string resource and the exam id, so exam 42 requests
            // "/static/json/l2_single_pages/<client_id>/42.json".
            Call<String> call = apiService.makeGetRequest("/static/json/l2_single_pages/" + getApplicationContext().getResources().getString(R.string.client_id) + "/" + examId + ".json");

            // An "exam_updates" analytics event carrying the exam id, app name and package is
            // recorded on two analytics channels before the request is queued.
            Properties properties = new Properties();
            properties.addAttribute("l2_id", examId);
            properties.addAttribute("app_name", getString(R.string.app_name));
            properties.addAttribute("app_package", getPackageName());

            Bundle params = new Bundle();
            params.putString("l2_id", String.valueOf(examId));
            AppController.logFacebookEvent(params, "exam_updates");
            MoEHelper.getInstance(getApplicationContext()).trackEvent("exam_updates", properties);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The response can arrive after the activity has been torn down; touching its
                    // views or dialog then would fail, so the callback stops here.
                    if (isDestroyed()) return;
                    try {

                    // A missing body still yields one placeholder card with the "updating soon"
                    // title and an empty description, so the list never renders empty.
                    if (response.body() == null) {
                        ExamupdatesModel examupdatesModel = new ExamupdatesModel();
                        examupdatesModel.setTitle(getString(R.string.about_exam_updating_soon));
                        examupdatesModel.setDescription("");
                        list.add(examupdatesModel);
                    } else {
                        // Expected shape is {"page_data":[{"card_title":..,"card_desc":..},..]}; a
                        // missing key throws JSONException, which the catch below turns into a
                        // reload toast.
                        JSONObject json_response = new JSONObject(response.body());
                        JSONArray exam_data = json_response.getJSONArray("page_data");

                        for (int i = 0; i < exam_data.length(); i++) {
                            ExamupdatesModel examupdatesModel = new ExamupdatesModel();
                            JSONObject exam_section = exam_data.getJSONObject(i);
                            examupdatesModel.setTitle(exam_section.getString("card_title"));
                            examupdatesModel.setDescription(exam_section.getString("card_desc"));
                            list.add(examupdatesModel);
                        }
                    }

                        // The adapter is attached only after the list is complete, so no change
                        // notification is needed.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AboutExamActivity.this);
                        exam_update_list.setLayoutManager(linearLayoutManager);
                        exam_update_list.setHasFixedSize(true);
                        ExamUpdatesAdapter examUpdateAdapter = new ExamUpdatesAdapter(AboutExamActivity.this,list);
                        exam_update_list.setAdapter(examUpdateAdapter);

                        progressDialog.dismiss();
                       exam_update_list.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e)
                    {
                        // Any failure while parsing or binding dismisses the dialog and asks the
                        // user to reload.
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(AboutExamActivity.this, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                    }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure only the dialog is dismissed, and only while the activity is
                // not finishing; no message is shown.
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });


    }
        else
        {
            // This branch needs the launching intent to carry an "exam_detail_url" extra.
            String exam_detail_url=getIntent().getExtras().getString("exam_detail_url");
            exam_update_list.setVisibility(View.GONE);
            exam_detail_web_view.setVisibility(View.VISIBLE);

            exam_detail_web_view.getSettings().setJavaScriptEnabled(true);
            exam_detail_web_view.loadUrl(exam_detail_url);
            // The dialog is dismissed right after the load starts, not when the page finishes
            // loading.
            progressDialog.dismiss();
        }

    }
}
