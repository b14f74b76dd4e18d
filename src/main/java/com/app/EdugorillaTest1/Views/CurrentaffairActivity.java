/*
 * Pages through current affairs: page counts pages already loaded, and each fetch asks for page +
 * 1, appends the returned [id, title] rows to the list shared with CurrentaffairAdapter, then
 * advances page. The scroll listener calls getCurrentaffair whenever the list cannot scroll
 * further down; loading keeps those calls from overlapping, and lastPage, set once a page comes
 * back empty, stops them for good.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Adapter.CurrentaffairAdapter;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Modals.CurrentaffairModals;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/** All current affairs, a page at a time (page=N) as the list is scrolled to its end. */
public class CurrentaffairActivity extends AppCompatActivity {

    RecyclerView current_affair_list;
    ProgressBar progressBar;
    ImageView iv_close;
    TextView title_page;
    /**
     * Shared with CurrentaffairAdapter, so rows added here appear after notifyDataSetChanged
     * without a new adapter.
     */
    ArrayList<CurrentaffairModals> list;
    CurrentaffairAdapter currentaffairAdapter;
    /**
     * Number of pages loaded so far, so the next request is for page + 1.
     */
    int page = 0;
    /**
     * True while a request is in flight; blocks the repeated scroll events from starting another.
     */
    boolean loading = false;
    /**
     * Set once the server returns an empty page; no further requests are made after that.
     */
    boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currentaffair);
        current_affair_list = findViewById(R.id.current_affair_list);
        progressBar = findViewById(R.id.current_affair_progress);
        iv_close = findViewById(R.id.iv_close);
        title_page = findViewById(R.id.title_page);

        title_page.setText(LocaleHelper.onAttach(this).getResources().getString(R.string.current_affairs));
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        list = new ArrayList<>();
        currentaffairAdapter = new CurrentaffairAdapter(list, this);
        current_affair_list.setLayoutManager(new LinearLayoutManager(this));
        current_affair_list.setAdapter(currentaffairAdapter);
        current_affair_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false when the list is at its bottom, which is when
                // the next page is wanted.
                if (!recyclerView.canScrollVertically(1)) {
                    getCurrentaffair();
                }
            }
        });

        // Loads page 1, since page starts at 0.
        getCurrentaffair();
    }

    public void getCurrentaffair() {
        if (loading || lastPage) {
            return;
        }
        // Set before the request starts so a burst of scroll events at the bottom produces a
        // single call.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiService.makeGetRequest("/api/v1/currentAffairs?action=get_all_current_affairs&page=" + (page + 1));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Cleared first so every exit below, including an early return or an exception,
                // allows the next load.
                loading = false;
                progressBar.setVisibility(View.GONE);
                com.app.EdugorillaTest1.Modals.Response fullResponse = ApiClient.getResponseModal(response.body());
                // A missing result or malformed data throws here and ends in the toast; an error
                // before the rows are read leaves page unchanged, so the next scroll asks for the
                // same page again.
                try {
                    JSONObject result = new JSONObject(fullResponse.getResult().getData());
                    JSONArray data = result.getJSONArray("data");
                    if (data.length() == 0) {
                        lastPage = true;
                        return;
                    }
                    // Advanced only after a non-empty page, e.g. page 0 becomes 1 and the next
                    // request asks for page=2.
                    page++;
                    for (int i = 0; i < data.length(); i++) {
                        CurrentaffairModals currentaffairModal = new CurrentaffairModals();
                        // Each row is a JSON array with the id at index 0 and the title at index
                        // 1.
                        JSONArray datum = data.getJSONArray(i);
                        currentaffairModal.setId(datum.getInt(0));
                        currentaffairModal.setTitle(datum.getString(1));
                        list.add(currentaffairModal);
                    }
                    // Redraws the whole list, not just the appended range.
                    currentaffairAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CurrentaffairActivity.this, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed call keeps page as it was, so reaching the bottom again retries the
                // same page; the error is only logged, with no message to the user.
                loading = false;
                progressBar.setVisibility(View.GONE);
                Timber.e("Error Attempted: %s", t.getLocalizedMessage());
            }
        });
    }
}
