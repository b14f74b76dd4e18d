/*
 * Lets the user pick an exam, either from tabs or by searching. onCreate binds views with
 * ButterKnife and calls addFragments, which requests popular exams and builds the tabs in its
 * callback. It then wires the search box and the tab typeface switching, and finally checks for an
 * in-app update. Text of three or more characters is posted as a search keyword, and test-related
 * hits fill a SearchExamAdapter. The start-preparing button reads the chosen exam from that
 * adapter, stores it and opens MainDashboard. The popular-exams JSON parsed in addFragments is
 * kept in a static field that other code reads through getJsonPopularExams.
 */
package com.app.EdugorillaTest1.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.AllExamsAdapter;
import com.app.EdugorillaTest1.Adapter.SearchExamAdapter;
import com.app.EdugorillaTest1.Fragments.PopularExamForNewDesign;
import com.app.EdugorillaTest1.Fragments.TestListFragmentForNewDesign;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Modals.Result;
import com.app.EdugorillaTest1.Modals.SearchItems;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AllExamsPopularExamsForNewDesign extends EduGorillaBaseAppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout_courses)
    TabLayout tabLayout;

    @BindView(R.id.sv_search_exam)
    SearchView searchView_exam;

    @BindView(R.id.ll_search_exam)
    LinearLayout linearLayout_exam_search;

    @BindView(R.id.rv_exams_search)
    RecyclerView rv_Exam_Search;

    @BindView(R.id.cl_search_exam)
    ConstraintLayout constraintLayout_exam_search;

    @BindView(R.id.start_preparing_btn_search)
    Button btn_search_start_preparing;

    @BindView(R.id.choose_your_exam)
    TextView choose_your_exam;

    /**
     * Current search hits; cleared when the query empties or a fresh response arrives, and passed
     * to each new SearchExamAdapter.
     */
    private ArrayList<SearchItems> list;

    /**
     * Time of the last shown search toast, in whole seconds since the epoch; 0 lets the first
     * toast always show.
     */
    private long previous_toast_timestamp = 0;

    private ProgressDialog progressDialog;


    /**
     * Rebuilt for every non-empty result set; the start-preparing button reads the active exam id
     * and name from it.
     */
    SearchExamAdapter searchExamAdapter;

    /**
     * Static, so it is shared across instances; it stays null until addFragments parses a
     * successful response.
     */
    public static JSONObject popular_exams_data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_exams_popular_exams_for_new_design);
        ButterKnife.bind(this);

        list = new ArrayList<>();

        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(AllExamsPopularExamsForNewDesign.this);
        progressDialog.setMessage(getString(R.string.loading_please_wait));

        rv_Exam_Search.setLayoutManager(new LinearLayoutManager(AllExamsPopularExamsForNewDesign.this));

        addFragments();

        // Expanding the search box hides the heading and category area and reveals the results
        // list.
        searchView_exam.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_your_exam.setVisibility(View.INVISIBLE);
                linearLayout_exam_search.setVisibility(View.INVISIBLE);
                rv_Exam_Search.setVisibility(View.VISIBLE);
            }
        });

        // Returning false lets SearchView carry out its default close after the layout is
        // restored.
        searchView_exam.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                rv_Exam_Search.setVisibility(View.GONE);
                btn_search_start_preparing.setVisibility(View.GONE);
                choose_your_exam.setVisibility(View.VISIBLE);
                constraintLayout_exam_search.setVisibility(View.GONE);
                linearLayout_exam_search.setVisibility(View.VISIBLE);
                return false;
            }
        });

        searchView_exam.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting one or two characters only shows the throttled hint toast.
                if (s.length() <= 2) {
                    searchViewToast();
                } else {
                    searchTheExam(s);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchKey) {
                // Clearing the text drops old hits and hides both the list and the start button.
                if (TextUtils.isEmpty(searchKey)) {
                    btn_search_start_preparing.setVisibility(View.GONE);
                    list.clear();
                    rv_Exam_Search.setVisibility(View.GONE);
                } else {
                    // Every change triggers a search; searchTheExam itself rejects text shorter
                    // than three characters, so typing "ab" only shows the throttled toast.
                    searchTheExam(searchKey);
                }
                return false;
            }
        });

        btn_search_start_preparing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until onResume dismisses it when the user returns to this
                // screen.
                progressDialog.show();

                CommonMethods.addExamToCoi(searchExamAdapter.getActiveExamId(), getApplicationContext());
                CommonMethods.setNewExam(getApplicationContext(), searchExamAdapter.getActiveExamId(), searchExamAdapter.getActiveExamName());
                startActivity(new Intent(AllExamsPopularExamsForNewDesign.this, MainDashboard.class));
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Relies on the tab strip being the TabLayout's first child and each tab view
                // holding its title TextView at child index 1.
                LinearLayout tabLayout_new = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
                TextView textView_tab_header = (TextView) tabLayout_new.getChildAt(1);

                // The selected tab's title becomes bold and the unselected one returns to normal,
                // using the same asset font.
                Typeface type_font = Typeface.createFromAsset(getAssets(), "fonts/poppins_regular.ttf");
                textView_tab_header.setTypeface(type_font, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LinearLayout tabLayout_new = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
                TextView textView_tab_header = (TextView) tabLayout_new.getChildAt(1);

                Typeface type_font = Typeface.createFromAsset(getAssets(), "fonts/poppins_regular.ttf");
                textView_tab_header.setTypeface(type_font, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        inAppUpdateController();

    }

    /**
     * Posts {"keyword": query} as JSON and renders test-related hits; callers may pass shorter
     * text, which is rejected with the toast.
     */
    private void searchTheExam(final String query) {
        if (query.length() >= 3) {

            JSONObject json_object = new JSONObject();

            try {
                json_object.put("keyword", query);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final RequestBody body = RequestBody.create(MediaType.parse("application/json"), json_object.toString());

            ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
            Call<String> call = apiService.SearchAction(body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Responses can arrive out of order while the user types, so only the one
                    // matching the current query text is rendered.
                    if (!query.equals(searchView_exam.getQuery().toString())) return; // an answer to an older query
                    list.clear();
                    Timber.d("response: %s", response.body());

                    // The result's data is itself a JSON array string of hits, each with name, url
                    // and image_url.
                    com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());

                        JSONArray result = null;
                        try {
                            result = new JSONArray(responseModal.getResult().getData());
                            for (int i = 0; i < result.length(); i++) {

                                // Keeps only hits whose second URL segment contains "tests":
                                // "/tests/ssc" splits into "", "tests", "ssc" and is kept, while
                                // "/articles/x" is dropped.
                                if(result.getJSONObject(i).getString("url").split("/")[1].contains("tests")) {

                                    SearchItems items = new SearchItems();
                                    items.setName(result.getJSONObject(i).getString("name"));
                                    items.setUrl(result.getJSONObject(i).getString("url"));
                                    items.setImageUrl(result.getJSONObject(i).getString("image_url"));
                                    list.add(items);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Each non-empty result set gets a new adapter, which also receives the
                        // start button to show or hide it.
                        if (!list.isEmpty()) {
                            rv_Exam_Search.setVisibility(View.VISIBLE);
                            constraintLayout_exam_search.setVisibility(View.VISIBLE);
                            linearLayout_exam_search.setVisibility(View.GONE);
                            searchExamAdapter = new SearchExamAdapter(AllExamsPopularExamsForNewDesign.this, list, rv_Exam_Search, btn_search_start_preparing);
                            rv_Exam_Search.setAdapter(searchExamAdapter);
                            searchExamAdapter.notifyDataSetChanged();
                        } else {
                            // With no hits, only the results panel is hidden; the list view keeps
                            // its previous visibility.
                            constraintLayout_exam_search.setVisibility(View.GONE);
                        }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed request hides the results list and only logs the error.
                    rv_Exam_Search.setVisibility(View.GONE);
                    Timber.e(t.getLocalizedMessage());
                }
            });
        } else {
            searchViewToast();
        }
    }

    /**
     * Asks Play for update info and, if an update is available that allows the immediate type,
     * starts that flow with request code 1212. Failures to fetch the info are ignored.
     */
    public void inAppUpdateController() {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

        appUpdateInfoTask.addOnSuccessListener(result -> {
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this, 1212);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the dialog that the start-preparing button opened before leaving for
        // MainDashboard.
        progressDialog.dismiss();
        redirectIfUserNotLoggedIn();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Back first collapses an expanded search box and leaves the screen only when the box is
     * already iconified.
     */
    @Override
    public void onBackPressed() {
        if (!searchView_exam.isIconified())
            searchView_exam.setIconified(true);
        else
            super.onBackPressed();
    }

    public static JSONObject getJsonPopularExams(){
        return popular_exams_data;
    }

    /**
     * The adapter starts empty, and tabs and pages are added in the response callback. A
     * successful status yields a "popular" tab at index 0 with an "all exams" tab after it;
     * otherwise only the "all exams" tab is added.
     */
    private void addFragments() {
        AllExamsAdapter adapter = new AllExamsAdapter(getSupportFragmentManager());
        PopularExamForNewDesign popularExamForNewDesignFrgment = new PopularExamForNewDesign();

        ApiInterface apiService = ApiClient.getInstance().getClient(true).create(ApiInterface.class);

        Call<String> call = apiService.getPopuler();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The response model comes from ApiClient.getResponseModal on the raw body, so its
                // status drives whether the popular tab exists.
                if (response != null) {
                    com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                    Result result = responseModal.getResult();

                    try {

                        // This is parsed before the status check, so a body whose data is not a
                        // JSON object adds no tabs at all.
                        popular_exams_data = new JSONObject(result.getData());

                        Typeface type_font = Typeface.createFromAsset(getAssets(), "fonts/poppins_regular.ttf");

                        int last_selected_tab_index = 0;

                        if (responseModal.getStatus()) {
                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.popular_exam)));
                            adapter.list.add(popularExamForNewDesignFrgment);
                            LinearLayout tabLayout_new = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
                            TextView textView_tab_header = (TextView) tabLayout_new.getChildAt(1);
                            textView_tab_header.setTypeface(type_font, Typeface.BOLD);
                            // Marks index 1, the "all exams" tab, for the typeface fix-up below.
                            last_selected_tab_index = 1;
                        }

                        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.all_exams_category)));
                        TestListFragmentForNewDesign testListFragmentForNewDesign = new TestListFragmentForNewDesign();
                        adapter.list.add(testListFragmentForNewDesign);

                        // This listener moves the tab highlight when pages are swiped; the tab
                        // listener in onCreate moves pages when tabs are tapped.
                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                        viewPager.setAdapter(adapter);

                        LinearLayout tabLayout_new = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(last_selected_tab_index);
                        TextView textView_tab_header = (TextView) tabLayout_new.getChildAt(1);

                        // With a popular tab, index 1 ("all exams") is set normal while index 0
                        // stays bold. Without one, index 0 is the only tab and is set bold, so the
                        // first tab always starts bold.
                        textView_tab_header.setTypeface(type_font, last_selected_tab_index == 0 ? Typeface.BOLD : Typeface.NORMAL);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Any request failure is reported as a missing connection.
                Toast.makeText(AllExamsPopularExamsForNewDesign.this, getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Shows the search hint at most once every eight seconds. After a toast at second 100, a call
     * at 105 is suppressed (difference 5) and one at 109 shows (difference 9). The toast object is
     * built on every call but shown only when the gap exceeds 8.
     */
    private void searchViewToast() {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_toast), Toast.LENGTH_SHORT);
        long current_timestamp = System.currentTimeMillis() / 1000;
        long time_diff = current_timestamp - previous_toast_timestamp;
        if (time_diff > 8) {
            toast.show();
            previous_toast_timestamp = current_timestamp;
        }
    }
}
