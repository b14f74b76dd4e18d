/*
 * Lists the user's attempted tests in a RecyclerView and loads them page by page as the user
 * reaches the bottom. Page 1 uses its own endpoint, and later pages pass the page number. Each
 * response's tests array is appended to the shared list, page and hasMore are updated, and the
 * adapter redraws. The loading flag stops the scroll listener from starting a second request while
 * one is in flight. Tapping a row opens ResultActivity with the row's rid and name.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Attempted tests, newest first, a page at a time; a row opens that test's result. */
public class Attmpted_test_activty extends AppCompatActivity {

    ImageView iv_close;
    TextView title_page;
    RecyclerView rv_attempted;
    TextView tv_no_attempted;
    ProgressBar progress_bar;

    /**
     * Raw JSON rows shared by the activity and the adapter. The list is only ever appended to, so
     * each page lands below the previous ones.
     */
    ArrayList<JSONObject> list = new ArrayList<>();
    AttemptedAdapter adapter;
    /**
     * The last page that loaded successfully. It advances only after a response parses, so a page
     * that failed is asked for again on the next scroll.
     */
    int page = 1;
    /**
     * Starts false, so no paging request fires until page 1 has arrived and reported has_more.
     */
    boolean hasMore = false;
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attmpted_test_activty);
        iv_close = findViewById(R.id.iv_close);
        title_page = findViewById(R.id.title_page);
        rv_attempted = findViewById(R.id.rv_attempted);
        tv_no_attempted = findViewById(R.id.tv_no_attempted);
        progress_bar = findViewById(R.id.progress_bar);

        title_page.setText(getString(R.string.text_attempted_tests));
        iv_close.setOnClickListener(v -> onBackPressed());

        adapter = new AttemptedAdapter();
        rv_attempted.setLayoutManager(new LinearLayoutManager(this));
        rv_attempted.setAdapter(adapter);
        rv_attempted.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false when the list is at its bottom. Example: if page
                // 2 loaded with has_more true and nothing is in flight, reaching the end requests
                // page 3.
                if (!recyclerView.canScrollVertically(1) && hasMore && !loading) {
                    getAttempted(page + 1);
                }
            }
        });

        getAttempted(1);
    }

    private void getAttempted(int pageToLoad) {
        // Set before enqueueing and cleared in both callbacks, so scrolling during a request
        // starts no duplicate.
        loading = true;
        progress_bar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = pageToLoad == 1 ? apiInterface.getAttempted() : apiInterface.getAttemptedPaging(pageToLoad);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loading = false;
                progress_bar.setVisibility(View.GONE);
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // A refused answer, or one without a result, leaves the list, page and hasMore
                // unchanged and toasts the server's msg when there is one.
                if (!responseModal.getStatus() || responseModal.getResult() == null) {
                    Toast.makeText(Attmpted_test_activty.this, responseModal.getMsg() != null ? responseModal.getMsg() : getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject data = new JSONObject(responseModal.getResult().getData());
                    JSONArray tests = data.getJSONArray("tests");
                    for (int i = 0; i < tests.length(); i++) {
                        list.add(tests.getJSONObject(i));
                    }
                    // Recorded only on success, so the next scroll asks for the page after this
                    // one.
                    page = pageToLoad;
                    // getBoolean throws when has_more is missing, and the catch below then shows
                    // the reload toast.
                    hasMore = data.getBoolean("has_more");
                    adapter.notifyDataSetChanged();
                    // The empty-state text shows only while no page has added any row.
                    tv_no_attempted.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Attmpted_test_activty.this, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loading = false;
                progress_bar.setVisibility(View.GONE);
                Toast.makeText(Attmpted_test_activty.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An inner, non-static class, so it reads the activity's list and starts activities directly.
     */
    class AttemptedAdapter extends RecyclerView.Adapter<AttemptedAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attempted_test_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject test = list.get(position);
            String name = test.optString("name");
            holder.tv_test_name.setText(name);
            // The score line appears only for rows that have a score key; score and marks fill the
            // two placeholders of attempted_score.
            if (test.has("score")) {
                holder.tv_test_score.setText(getString(R.string.attempted_score, test.optString("score"), test.optString("marks")));
                holder.tv_test_score.setVisibility(View.VISIBLE);
            } else {
                holder.tv_test_score.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(Attmpted_test_activty.this, ResultActivity.class);
                // optInt yields 0 when rid is missing or not numeric, so such a row still opens
                // ResultActivity, with id 0.
                intent.putExtra("id", test.optInt("rid"));
                intent.putExtra("title", name);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_test_name;
            TextView tv_test_score;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_test_name = itemView.findViewById(R.id.tv_test_name);
                tv_test_score = itemView.findViewById(R.id.tv_test_score);
            }
        }
    }
}
