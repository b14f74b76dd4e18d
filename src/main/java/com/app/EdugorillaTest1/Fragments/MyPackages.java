/*
 * Lists the packages (L3) of the current exam that the user bought, one row per package with its
 * name and its number of tests. Each row's transaction line is then filled by a second request for
 * that package. getPackages runs each time the view is created. reload runs it again only while no
 * reply has been parsed yet, which flagLoaded records. The exam id is read once in onAttach,
 * before the view exists, and goes into the request URL.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Modals.L3;
import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 4th dashboard tab: the packages the user bought, each with its transaction
public class MyPackages extends Fragment {

    LinearLayout ll_packages;
    TextView tv_no_packages;
    ProgressBar packages_progress_bar;
    private Boolean flagLoaded = false;
    private int exam_id;

    public MyPackages() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Read here because onCreateView, which runs after onAttach, builds the request from it.
        // The value is 0 when no exam is chosen yet.
        exam_id = CommonMethods.getExamId(context);
        try {
            // A failing cast or callback is caught and printed, so attaching still completes.
            if (getActivity() != null) {
                ((MainDashboard) getActivity()).callBackFromFragmentOnAttach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_packages, container, false);
        ll_packages = view.findViewById(R.id.ll_packages);
        tv_no_packages = view.findViewById(R.id.tv_no_packages);
        packages_progress_bar = view.findViewById(R.id.packages_progress_bar);
        getPackages();
        return view;
    }

    public void reload() {
        try {
            // ll_packages is null until onCreateView has run, and flagLoaded turns true after a
            // parse succeeds. So a reload before the view exists, or after a load has succeeded,
            // does nothing.
            if (!flagLoaded && ll_packages != null) {
                getPackages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPackages() {
        ApiClient.getInstance().getClient(false).create(ApiInterface.class)
                .makeGetRequest("/api/v1/android/my_tests?action=get_l2_data&l2_id=" + exam_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden on any reply, whether the parse below succeeds or fails.
                packages_progress_bar.setVisibility(View.GONE);
                try {
                    com.app.EdugorillaTest1.Modals.Response resp = ApiClient.getResponseModal(response.body());
                    L3Obj l3Obj = new Gson().fromJson(resp.getResult().getData(), L3Obj.class);
                    // Cleared first so that a repeated load replaces the rows instead of adding to
                    // them.
                    ll_packages.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    for (L3 l3 : l3Obj.getL3()) {
                        // Compared with the string "true"; only bought packages get a row.
                        if (l3.getBought_status().equals("true")) {
                            // The test count is the sum of the L5 list sizes over the package's L4
                            // groups. For example, groups of 3 and 5 tests show 8.
                            int tests = 0;
                            for (L4 l4 : l3.getL4()) {
                                tests += l4.getL5().size();
                            }
                            View row = inflater.inflate(R.layout.package_list_item, ll_packages, false);
                            ((TextView) row.findViewById(R.id.package_name)).setText(l3.getName());
                            ((TextView) row.findViewById(R.id.package_details)).setText(getString(R.string.text_package_tests, tests));
                            ll_packages.addView(row);
                            // Sends one request per row, and the reply fills that row's own
                            // TextView. Transaction lines can therefore appear in any order after
                            // the list is drawn.
                            getPackageInfo(l3.getId(), row.findViewById(R.id.package_transaction));
                        }
                    }
                    // The empty message shows only when no bought package produced a row.
                    tv_no_packages.setVisibility(ll_packages.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                    flagLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error, such as a missing field or a null body, ends in this toast.
                    // flagLoaded stays false, so a later reload tries again.
                    Toast.makeText(getContext(), getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                packages_progress_bar.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getPackageInfo(int l3_id, TextView package_transaction) {
        ApiClient.getInstance().getClient(false).create(ApiInterface.class).getPackageInfo(l3_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    com.app.EdugorillaTest1.Modals.Response resp = ApiClient.getResponseModal(response.body());
                    // The line is set and shown only when the server reports success and all five
                    // fields (tid, plan, amount, date, status) parse. Otherwise the row keeps its
                    // layout's visibility for it.
                    if (resp.getStatus()) {
                        JSONObject txn = new JSONObject(resp.getResult().getData());
                        package_transaction.setText(getString(R.string.text_transaction_details, txn.getString("tid"), txn.getString("plan"), txn.getInt("amount"), txn.getString("date"), txn.getString("status")));
                        package_transaction.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
