/*
 * Verifies an OTP sent to a mobile number, either for a password reset or for a new sign-up, as
 * chosen by the "mode" extra, with sign-up the default. onCreate reads the number, the signup auth
 * value and the credentials from the Intent. Verify sends the number and OTP to the mode's
 * endpoint, and resend asks for a new OTP and keeps any new auth value the response returns, so
 * later calls carry it. A successful reset opens ChangePasswordDialog with the OTP. A successful
 * sign-up calls login, which stores the login cookie and flag in Prefs and moves on.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.CustomDialogs.ChangePasswordDialog;
import com.app.EdugorillaTest1.Helpers.Utils;
import com.app.EdugorillaTest1.Modals.LoginParameter;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.tuyenmonkey.mkloader.MKLoader;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Takes the OTP sent to a mobile number. MODE_FORGET_PASSWORD: checks it, then the new password is set in
 * ChangePasswordDialog (type 2). MODE_SIGNUP: checks it, then logs in with the new account.
 */
public class VerificationActivity extends AppCompatActivity {

    public static final int MODE_FORGET_PASSWORD = 1;
    public static final int MODE_SIGNUP = 2;

    @BindView(R.id.tv_verification_text)
    TextView tv_verification_text;
    @BindView(R.id.et_otp)
    EditText et_otp;
    @BindView(R.id.btn_verify)
    Button btn_verify;
    @BindView(R.id.tv_resend_otp)
    TextView tv_resend_otp;
    @BindView(R.id.MKLoader)
    MKLoader mkLoader;

    private Context context;
    private String mobile;
    private String signup_auth;
    private String username;
    private String password;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        ButterKnife.bind(this);
        context = this;

        mobile = getIntent().getStringExtra("mobile");
        signup_auth = getIntent().getStringExtra("X-Device-Signup-Auth");
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        mode = getIntent().getIntExtra("mode", MODE_SIGNUP);

        tv_verification_text.setText(getString(R.string.otp_sent_to) + " " + mobile);

        // Only an empty field is caught here; any other text, spaces included, is sent as typed.
        btn_verify.setOnClickListener(v -> {
            Utils.hideSoftKeyboard(context);
            if (et_otp.getText().toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.enter_otp), Toast.LENGTH_SHORT).show();
            } else {
                verifyOtp(et_otp.getText().toString());
            }
        });
        tv_resend_otp.setOnClickListener(v -> resendOtp());
    }

    /**
     * Builds the JSON body shared by verify and resend: "phone" always, and "otp" only when it is
     * non-null, so body(null) carries just the number; a null mobile leaves "phone" out, because
     * put with null removes the key.
     */
    private RequestBody body(String otp) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("phone", mobile);
            if (otp != null) payload.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), payload.toString());
    }

    private void verifyOtp(final String otp) {
        mkLoader.setVisibility(View.VISIBLE);
        // The verify button is hidden while the request runs so it can't be tapped again, and both
        // callbacks bring it back.
        btn_verify.setVisibility(View.INVISIBLE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = mode == MODE_FORGET_PASSWORD
                ? apiInterface.VerifyOTPForgetPassword(signup_auth, body(otp))
                : apiInterface.VerifyOTP(signup_auth, body(otp));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Verify OTP response: %s", response.body());
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                mkLoader.setVisibility(View.INVISIBLE);
                btn_verify.setVisibility(View.VISIBLE);
                if (responseModal.getStatus()) {
                    // mode picks both the endpoint above and the next step here, and any value
                    // other than MODE_FORGET_PASSWORD is handled as sign-up.
                    if (mode == MODE_FORGET_PASSWORD) {
                        new ChangePasswordDialog(context, 2, signup_auth).show(otp);
                    } else {
                        Toast.makeText(context, getString(R.string.text_success), Toast.LENGTH_SHORT).show();
                        login();
                    }
                } else {
                    Toast.makeText(context, responseModal.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mkLoader.setVisibility(View.INVISIBLE);
                btn_verify.setVisibility(View.VISIBLE);
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resendOtp() {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.ResendOTP(signup_auth, body(null)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // A resend can return a fresh X-Device-Signup-Auth header, which replaces the
                // stored value for the next verify and resend; a missing header keeps the old one.
                String newAuth = response.headers().get("X-Device-Signup-Auth");
                if (newAuth != null) signup_auth = newAuth;
                Toast.makeText(context, responseModal.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** After a sign-up OTP: logs in with the new account and goes on as Splash would for a logged-in user. */
    private void login() {
        mkLoader.setVisibility(View.VISIBLE);
        LoginParameter loginParameter = new LoginParameter();
        loginParameter.setUsername(username);
        loginParameter.setPassword(password);
        // The username and password passed in from sign-up are sent as a Gson-serialised
        // LoginParameter JSON body.
        RequestBody loginBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(loginParameter));
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.Login(loginBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                mkLoader.setVisibility(View.INVISIBLE);
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                String cookie = response.headers().get("X-Device-Logged-In-Auth");
                // Success needs all three: a result, its data equal to "1", and the
                // X-Device-Logged-In-Auth header, which is then stored as the cookie.
                if (responseModal.getResult() != null && "1".equals(responseModal.getResult().getData()) && cookie != null) {
                    Prefs.putString("cookie", cookie);
                    Prefs.putBoolean("is_logged_in", true);
                    startActivity(LanguageActivity.nextScreen(context));
                    // finishAffinity closes this screen and the sign-up screens below it in the
                    // task, so back does not return to them.
                    finishAffinity();
                } else {
                    Toast.makeText(context, getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
                    // The OTP is already verified at this point, so this screen simply closes
                    // after the message.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The verify button was restored before login began, so after a network failure
                // the user can tap it again.
                mkLoader.setVisibility(View.INVISIBLE);
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
