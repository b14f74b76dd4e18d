/*
 * Lets the user type an activation code and sends it to the server as a JSON body under the key
 * activation_code. A progress dialog covers the call, and whatever message the server returns is
 * toasted. On success the app returns to MainDashboard with show_bought_packages set, and this
 * screen closes itself. Empty or whitespace-only input is rejected locally with a toast and never
 * reaches the network.
 */
package com.app.EdugorillaTest1.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Promo code: an activation code unlocks a package, which is then shown under My Packages. */
public class ActivationKeyActivity extends AppCompatActivity {

    ImageView iv_close;
    TextView title_page;
    EditText et_activation_code;
    Button btn_activate;

    /**
     * Created once in onCreate and reused for every attempt. It is shown before each call and
     * dismissed in both callbacks.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_key);
        iv_close = findViewById(R.id.iv_close);
        title_page = findViewById(R.id.title_page);
        et_activation_code = findViewById(R.id.et_activation_code);
        btn_activate = findViewById(R.id.btn_activate);

        title_page.setText(getString(R.string.text_promo_code));
        iv_close.setOnClickListener(v -> onBackPressed());

        progressDialog = new ProgressDialog(ActivationKeyActivity.this);
        progressDialog.setMessage(getString(R.string.loading_please_wait));

        btn_activate.setOnClickListener(v -> {
            // Trimmed, so a code made only of spaces counts as empty and surrounding spaces are
            // not sent.
            String code = et_activation_code.getText().toString().trim();
            if (code.isEmpty()) {
                Toast.makeText(ActivationKeyActivity.this, getString(R.string.enter_activation_code), Toast.LENGTH_SHORT).show();
            } else {
                applyActivationCode(code);
            }
        });
    }

    private void applyActivationCode(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The catch only logs, and the body is sent with whatever was put.
            jsonObject.put("activation_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is plain JSON, for example {"activation_code":"ABC123"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        progressDialog.show();
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.ApplyPackageCouponCode(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // Falls back to the generic reload text when the server sent no msg, so a toast is
                // shown on every answer, whether it succeeded or not.
                String msg = responseModal.getMsg() != null ? responseModal.getMsg() : getString(R.string.something_wrong_reload);
                Toast.makeText(ActivationKeyActivity.this, msg, Toast.LENGTH_LONG).show();
                if (responseModal.getStatus()) {
                    Intent intent = new Intent(ActivationKeyActivity.this, MainDashboard.class);
                    intent.putExtra("show_bought_packages", true);
                    // With CLEAR_TOP, if a dashboard is already in the task, every screen above it
                    // is closed before it receives this intent. finish() then removes this screen
                    // as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The dialog is dismissed here too, so a failed call does not leave it covering
                // the screen.
                progressDialog.dismiss();
                Toast.makeText(ActivationKeyActivity.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
