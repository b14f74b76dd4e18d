/*
 * Lists the purchasable plans of one package and, when it belongs to a bundle, those of the bundle
 * too, and starts a purchase when a plan's button is tapped. onCreate reads the package id and
 * builds one ApiInterface kept in a field. getPlan loads the package, shows its name and adds its
 * plan rows, then calls getBundlePlan when "bundle_id" is not 0, so bundle rows are appended after
 * the package rows in ll_plans. addPlans inflates a row per plan and binds its button to buyPlan,
 * and both purchase requests answer to CartActivity.paymentCallback.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// the plans of a package (L3, extra "id") and of its bundle; a plan is bought here
public class ShowPlans extends AppCompatActivity {

    int l3_id;
    ImageView iv_close;
    TextView tv_package_name;
    LinearLayout ll_plans;
    ProgressBar plans_progress_bar;
    ApiInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_plans);
        iv_close = findViewById(R.id.iv_close);
        tv_package_name = findViewById(R.id.tv_package_name);
        ll_plans = findViewById(R.id.ll_plans);
        plans_progress_bar = findViewById(R.id.plans_progress_bar);
        l3_id = getIntent().getIntExtra("id", 0);
        apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);

        iv_close.setOnClickListener(v -> onBackPressed());
        getPlan();
    }

    public void getPlan() {
        apiInterface.getPlan(l3_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress bar is hidden before parsing, so it disappears on success, server
                // error and parse failure alike; getBundlePlan never touches it.
                plans_progress_bar.setVisibility(View.GONE);
                // Any exception, including a key missing from the data, ends in the catch with the
                // generic reload message, and rows added before the failure stay on screen.
                try {
                    com.app.EdugorillaTest1.Modals.Response resp = ApiClient.getResponseModal(response.body());
                    if (resp.getStatus()) {
                        JSONObject data = new JSONObject(resp.getResult().getData());
                        tv_package_name.setText(data.getString("name"));
                        addPlans(data.getString("name"), data.getJSONArray("plans"));
                        // A "bundle_id" of 0 skips the second request.
                        if (data.getInt("bundle_id") != 0) {
                            getBundlePlan(data.getInt("bundle_id"));
                        }
                    } else {
                        Toast.makeText(ShowPlans.this, resp.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ShowPlans.this, getString(R.string.something_wrong_reload), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                plans_progress_bar.setVisibility(View.GONE);
                Toast.makeText(ShowPlans.this, getString(R.string.no_int_connections), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void getBundlePlan(int p_id) {
        apiInterface.getBundlePlan(p_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Errors in the bundle request are only logged, so the package plans stay on
                // screen and the user sees no message.
                try {
                    com.app.EdugorillaTest1.Modals.Response resp = ApiClient.getResponseModal(response.body());
                    if (resp.getStatus()) {
                        JSONObject data = new JSONObject(resp.getResult().getData());
                        addPlans(data.getString("name"), data.getJSONArray("plans"));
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

    private void addPlans(String package_name, JSONArray plans) throws JSONException {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            // Inflating against ll_plans with attachToRoot false gives the row that parent's
            // layout params; it is attached by addView below.
            View row = inflater.inflate(R.layout.plan_list_item, ll_plans, false);
            ((TextView) row.findViewById(R.id.plan_package)).setText(package_name);
            ((TextView) row.findViewById(R.id.plan_name)).setText(plan.getString("name") + " | " + plan.getString("validity"));
            TextView plan_price = row.findViewById(R.id.plan_price);
            Button button_buy_plan = row.findViewById(R.id.button_buy_plan);
            // An amount of 0 shows the free text and relabels the button as unlock; any other
            // amount is formatted into text_price, so 499 fills that string's placeholder with
            // 499.
            if (plan.getInt("amount") == 0) {
                plan_price.setText(getString(R.string.text_free));
                button_buy_plan.setText(getString(R.string.text_unlock));
            } else {
                plan_price.setText(getString(R.string.text_price, plan.getInt("amount")));
            }
            // The lambda captures this iteration's plan object, so each button buys its own plan.
            button_buy_plan.setOnClickListener(v -> buyPlan(plan));
            ll_plans.addView(row);
        }
    }

    private void buyPlan(JSONObject plan) {
        try {
            if (plan.getInt("amount") == 0) {
                // nothing to pay: the gateway is bypassed
                MediaType type = MediaType.parse("multipart/form-data");
                // The free unlock sends three multipart parts: the plan's p_id, an amount of "0"
                // and a status of "success".
                apiInterface.unlockPackage(RequestBody.create(type, plan.getString("p_id")), RequestBody.create(type, "0"), RequestBody.create(type, "success")).enqueue(CartActivity.paymentCallback(this));
            } else {
                // Paid plans send p_id and amount as a JSON body read with getInt, so a
                // non-numeric value throws JSONException, which is only logged, and no request is
                // sent.
                JSONObject body = new JSONObject();
                body.put("p_id", plan.getInt("p_id"));
                body.put("amount", plan.getInt("amount"));
                apiInterface.StartPayment(RequestBody.create(MediaType.parse("application/json"), body.toString())).enqueue(CartActivity.paymentCallback(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
