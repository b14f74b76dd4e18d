/*
 * Runs the login screen: email and password sign-in, a forgot-password request by phone, and
 * Facebook or Google sign-in, each ending in the same profile fetch that opens the next screen.
 * onCreate applies branding, reads pass-through extras and gets the social keys, either from the
 * intent or from the server via getSocialSigningKeys. The social keys then go to setUpSocialLogin.
 * Email login goes through TestLoginA. Facebook goes from its callback through getFacebookData and
 * loginFromFacebook; Google goes from signIn through onActivityResult and handleSignInResult to
 * loginFromGoogle. Both social paths meet in loginFromSocial. Each successful path stores the
 * session header in Prefs before calling getProfileCard, which saves the profile and clears the
 * task. The mkLoader/login pair is swapped on every request and swapped back on each failure.
 */
package com.app.EdugorillaTest1.Views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.CustomDialogs.CustomAlertDialog;
import com.app.EdugorillaTest1.CustomDialogs.Dialogs;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.Utils;
import com.app.EdugorillaTest1.Modals.Data;
import com.app.EdugorillaTest1.Modals.LoginParameter;
import com.app.EdugorillaTest1.Modals.ProfileCardModal;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;
import com.pixplicity.easyprefs.library.Prefs;
import com.tuyenmonkey.mkloader.MKLoader;

import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Screen reached with optional extras: "data", "to_be_show", "activity_data",
 * "firebase_exam_data", "fb", "google", "nextActivity" and "nextActivityIntentData"; each is
 * either forwarded or used to pick what opens after login.
 */
public class LoginActivity extends EdugorillaAppCompatActivity {

    @BindView(R.id.root_container_login)
    RelativeLayout root_container_login;

    @BindView(R.id.single_app_background_layout_login)
    RelativeLayout single_app_background_layout_login;

    @BindView(R.id.main_app_background_layout_login)
    RelativeLayout main_app_background_layout_login;

    @BindView(R.id.editText_email)
    EditText email;

    @BindView(R.id.editText_password)
    EditText password;

    @BindView(R.id.btn_login)
    Button login;

    @BindView(R.id.tv_forget_password)
    TextView tv_forget_password;

    @BindView(R.id.MKLoader)
    MKLoader mkLoader;

    @BindView(R.id.white_label_logo_login)
    ImageView white_label_logo_login;

    @BindView(R.id.ll_signup)
    LinearLayout ll_signup;

    @BindView(R.id.ll_content_social_login)
    LinearLayout ll_content_social_login;

    /**
     * Set to this activity in onCreate and used for toasts, dialogs and intents; the lambdas
     * inside getProfileCard use it as LoginActivity.this.context because a local variable of the
     * same name hides it.
     */
    private Context context;
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult sends results with this code to
     * the Google handler and every other result to the Facebook CallbackManager.
     */
    private final int RC_SIGN_IN = 7;

    @BindView(R.id.login_facebook)
    ImageButton login_facebook;

    @BindView(R.id.login_google)
    ImageButton login_google;

    /**
     * Shared by the Facebook button and signIn: each click replaces it with a fresh dialog, and
     * the Facebook callbacks and the Google result dismiss whichever one is current.
     */
    private ProgressDialog social_progress;
    /**
     * Created in setUpSocialLogin and fed every non-Google activity result, so the Facebook SDK
     * can deliver its login outcome to the registered callback.
     */
    CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Stay empty until the intent or getSocialSigningKeys fills them; an empty key means that
     * provider's button is never made visible. They are also forwarded to SignUpActivity.
     */
    String fb_key = "";
    String google_key = "";

    /**
     * Filled by getProfileCard from the server's profile data and handed on to the dashboard
     * intent.
     */
    private ProfileCardModal profileCardModal;
    private Dialog verify_otp_dialog;

    private Dialog forget_password_dialog;

    private Data data;
    /**
     * These three are only copied from the intent when "activity_data" is present, and then passed
     * unchanged to the dashboard or exam-list screen after login.
     */
    Boolean to_be_show = false;
    String activity_data = "";
    String fire_base_exam_data ="";
    /**
     * Set to "facebook" or "google" right before loginFromSocial so its response handler can label
     * the success analytics event with the provider.
     */
    String social_login_source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        ButterKnife.bind(this);
        // Reaching the login screen clears the first-launch flag.
        Prefs.putBoolean("is_first_launch", false);
        AppController application = (AppController) getApplication();
        // Logs a screen view for this screen with advertising-ID collection enabled.
        Tracker mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Login");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Branding: apps that are not white-label show one of two background layouts depending on
        // single-app mode. White-label apps show the rectangular logo only for two specific
        // package names. Every other white-label app has its root container re-laid out full
        // width, wrap-content height and centred.
        if (!CommonMethods.isWhiteLabelApp(context)) {
            if (CommonMethods.isSingleApp(context)) {
                single_app_background_layout_login.setVisibility(View.VISIBLE);
            } else {
                main_app_background_layout_login.setVisibility(View.VISIBLE);
            }
        } else {
            if (context.getPackageName().equals("com.app.testseries.mocktest247")
                    || context.getPackageName().equals("com.app.testseries.englishtutoriallab")) {
                white_label_logo_login.setVisibility(View.VISIBLE);
                white_label_logo_login.setImageResource(R.drawable.logo_rect);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER;
                root_container_login.setLayoutParams(params);
            }
        }

        data = (Data) getIntent().getSerializableExtra("data");

        // The pass-through fields keep their defaults (false and empty strings) unless
        // "activity_data" is in the extras.
        if (getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("activity_data") != null) {
                to_be_show = getIntent().getBooleanExtra("to_be_show", false);
                activity_data = getIntent().getStringExtra("activity_data");
                fire_base_exam_data = getIntent().getStringExtra("firebase_exam_data");
            }
        }

        // When the caller already supplied either social key, they are used directly and no
        // request is made. Otherwise the keys are fetched from the server, which also decides
        // whether the social row is shown. Exceptions from either branch are only printed.
        try {
            fb_key = getIntent().getStringExtra("fb");
            google_key = getIntent().getStringExtra("google");

            if (fb_key != null || google_key != null) {
                setUpSocialLogin(fb_key, google_key);
            } else {
                getSocialSigningKeys();
            }
        } catch (Exception e) {
            System.out.print(e);
        }

        // Login click: analytics first, then validation. An empty email is reported before the
        // password is checked. Only when both are non-empty does the spinner replace the button
        // and the request start. The keyboard is hidden in every case.
        login.setOnClickListener(view -> {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("EdugorillaLogin")
                    .setLabel(getPackageName())
                    .build());
            // The Facebook app ID for analytics comes from the "AnalyticsEssentials" preferences;
            // without it the Facebook event is skipped, and any SDK error is logged without
            // blocking login.
            SharedPreferences analyticsEssentialsSp = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE);
            String fbAppId = analyticsEssentialsSp.getString("fb_app_id", null);
            if (fbAppId != null) {
                try {
                    FacebookSdk.setApplicationId(fbAppId);
                    FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                    AppEventsLogger.newLogger(getApplication().getApplicationContext()).logEvent("EdugorillaLogin");
                } catch (Exception e) {
                    Timber.e("Error in facebook analytics : %s", e.toString());
                }
            }

            if (email.getText().toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            } else if (password.getText().toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
            } else {
                mkLoader.setVisibility(View.VISIBLE);
                login.setVisibility(View.INVISIBLE);
                TestLoginA(email.getText().toString(), password.getText().toString());
            }
            Utils.hideSoftKeyboard(context);
        });

        // One specific package hides both sign-up and the social login row, leaving email login as
        // the only option.
        if (context.getPackageName().equals("com.app.testseries.vidyaonline")) {
            ll_signup.setVisibility(View.GONE);
            ll_content_social_login.setVisibility(View.GONE);
        }

        ll_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens sign-up with the current social keys under the same "fb" and "google"
                // extra names that onCreate reads.
                Intent intent = new Intent(context, SignUpActivity.class);
                intent.putExtra("fb", fb_key);
                intent.putExtra("google", google_key);
                startActivity(intent);
            }
        });

        tv_forget_password.setOnClickListener(view -> showForgetPasswordDialog());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shared last step of every successful login: fetches the profile card and saves name, email
     * and phone into Prefs. It then pushes the user's identity to MoEngage and opens the next
     * screen with the back stack cleared. Any exception here, from parsing to an unknown class
     * name, restores the login button and shows a network error toast.
     */
    public void getProfileCard() {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.getProfileCard().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                Gson gson = new Gson();
                // The raw string body is wrapped by ApiClient.getResponseModal, and the profile
                // JSON is read from result.data with Gson.
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                try {
                    Timber.d("response profile card: " + response.body());

                    profileCardModal = gson.fromJson(responseModal.getResult().getData(), ProfileCardModal.class);
                    Prefs.putString("full_name", profileCardModal.getName());
                    Prefs.putString("email", profileCardModal.getEmail());
                    Prefs.putString("mobile", profileCardModal.getPhoneNo());

                    Context context = getApplicationContext();
                    MoEHelper.getInstance(context).setUniqueId(profileCardModal.getUserId().intValue());
                    MoEHelper.getInstance(context).setNumber(profileCardModal.getPhoneNo());

                    String mName = profileCardModal.getName();
                    String fName;
                    String lName;

                    // Splits on the first space only: "A B C" gives first name "A" and last name
                    // "B C", while a single word "A" gives last name "".
                    String[] names = mName.split(" ", 2);
                    if (names.length == 1) {
                        fName = names[0];
                        lName = "";
                    } else {
                        fName = names[0];
                        lName = names[1];
                    }
                    MoEHelper.getInstance(context).setFullName(mName);
                    MoEHelper.getInstance(context).setLastName(lName);
                    MoEHelper.getInstance(context).setFirstName(fName);
                    MoEHelper.getInstance(context).setEmail(profileCardModal.getEmail());
                    MoEHelper.getInstance(context).setUserAttribute("address", profileCardModal.getAddress());

                    // Joins interests with commas and strips the trailing one: ["x","y"] becomes
                    // "x,y," then "x,y"; an empty list stays "".
                    StringBuilder sbCoi = new StringBuilder("");
                    for (String coi : profileCardModal.getCoi()) {
                        sbCoi.append(coi).append(",");
                    }
                    String mCois = sbCoi.toString();
                    if (mCois.length() > 0)
                        mCois = mCois.substring(0, mCois.length() - 1);
                    MoEHelper.getInstance(context).setUserAttribute("coi", mCois);

                    // A caller can redirect the post-login screen by passing a class name in
                    // "nextActivity", which is loaded by reflection.
                    Bundle data = getIntent().getExtras();
                    if (data != null && data.getString("nextActivity") != null) {
                        String className = data.getString("nextActivity");
                        Class<?> intentClass = Class.forName(className);
                        Intent intent = new Intent(LoginActivity.this.context, intentClass);

                        // The optional "nextActivityIntentData" JSON object is copied key by key
                        // into extras, keeping each value's Java type. Values of any other type,
                        // such as nested objects, arrays or JSON null, are dropped silently.
                        String intentData = data.getString("nextActivityIntentData");
                        if (intentData != null) {
                            JSONObject jsonObject = new JSONObject(intentData);
                            Iterator<String> itr = jsonObject.keys();
                            while (itr.hasNext()) {
                                String key = itr.next();
                                Object value = jsonObject.get(key);
                                if (value instanceof Integer) {
                                    intent.putExtra(key, (int) value);
                                } else if (value instanceof String) {
                                    intent.putExtra(key, (String) value);
                                } else if (value instanceof Boolean) {
                                    intent.putExtra(key, (Boolean) value);
                                } else if (value instanceof Float) {
                                    intent.putExtra(key, (Float) value);
                                } else if (value instanceof Long) {
                                    intent.putExtra(key, (Long) value);
                                } else if (value instanceof Double) {
                                    intent.putExtra(key, (Double) value);
                                }
                            }
                        }
                        // NEW_TASK with CLEAR_TASK starts the target as the root of a fresh task,
                        // so back from it does not return to login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Intent intent;
                        // In a multi-exam app with no exam chosen yet, the user goes to the exam
                        // list first; otherwise straight to MainDashboard.
                        if (!CommonMethods.isSingleApp(LoginActivity.this.context) && CommonMethods.getExamName(LoginActivity.this.context).isEmpty()) {
                            intent = new Intent(LoginActivity.this.context, AllExamsPopularExamsForNewDesign.class);
                        } else {
                            intent = new Intent(LoginActivity.this.context, MainDashboard.class);
                        }

                        intent.putExtra("result", 1);
                        intent.putExtra("profile_card", profileCardModal);
                        intent.putExtra("data", LoginActivity.this.data);
                        intent.putExtra("to_be_show", to_be_show);
                        intent.putExtra("activity_data", activity_data);
                        intent.putExtra("firebase_exam_data", fire_base_exam_data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    // Finishes this and every activity below it in the same affinity; the welcome
                    // toast uses the application context because this activity is already
                    // finishing.
                    finishAffinity();

                    Toast.makeText(getApplicationContext(),
                            LoginActivity.this.context.getString(R.string.welcome_text) + " "
                                    + profileCardModal.getName(),
                            Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    mkLoader.setVisibility(View.INVISIBLE);
                    login.setVisibility(View.VISIBLE);
                    Toast.makeText(LoginActivity.this,
                            context.getString(R.string.network_fail_message_one),
                            Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();

                }
            }

            // Network failure keeps the user on this screen and swaps the spinner back to the
            // login button.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                login.setVisibility(View.VISIBLE);
                Timber.e("Error profilecard: " + t.getLocalizedMessage());
                mkLoader.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Posts the credentials as JSON built by Gson from LoginParameter; only the username is
     * logged. The spinner is shown here as well as by the click handler, so any caller gets the
     * same busy state.
     */
    public void TestLoginA(final String username, String password) {
        mkLoader.setVisibility(View.VISIBLE);
        login.setVisibility(View.INVISIBLE);

        ApiInterface apiInterface = ApiClient.getInstance()
                .getClient(false).create(ApiInterface.class);
        LoginParameter loginParams = new LoginParameter();
        loginParams.setUsername(username);
        loginParams.setPassword(password);
        Gson gson = new Gson();
        RequestBody loginBody = RequestBody.create(okhttp3.MediaType.parse("application/json"),
                gson.toJson(loginParams));
        Timber.d("LOGIN PARAMS: username=%s", username);

        Call<String> call = apiInterface.Login(loginBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response success:   " + response.body());
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // A null result is treated as a connectivity problem. Otherwise result.data is
                // read as an integer: 0 means wrong credentials and 1 means success.
                if (responseModal.getResult() != null) {
                    // The same outcome is recorded twice, as a Facebook bundle and as MoEngage
                    // properties, both tagged with a fixed source value for email login.
                    Bundle facebookParams = new Bundle();
                    Properties properties = new Properties();
                    facebookParams.putString("source", "edugorilla");
                    properties.addAttribute("source", "edugorilla");
                    if (Integer.valueOf(responseModal.getResult().getData()) == 0) {
                        properties.addAttribute("type", "fail");
                        properties.addAttribute("error", "");
                        facebookParams.putString("type", "fail");
                        facebookParams.putString("error", "Wrong Credentials");
                        Toast.makeText(LoginActivity.this, context.getResources().getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
                        mkLoader.setVisibility(View.INVISIBLE);
                        login.setVisibility(View.VISIBLE);
                    } else if (Integer.valueOf(responseModal.getResult().getData()) == 1) {
                        // The session value arrives in the "X-Device-Logged-In-Auth" response
                        // header; "cookie" and the logged-in flag are written only when that
                        // header is present.
                        String newCookie = response.headers().get("X-Device-Logged-In-Auth");
                        Timber.d("cookies received: " + (newCookie != null));
                        if (newCookie != null) {
                            Prefs.putString("cookie", newCookie);
                            Prefs.putBoolean("is_logged_in", true);
                        }
                        Timber.d("cookies stored: " + !Prefs.getString("cookie", "").isEmpty());
                        // On success the spinner stays visible; getProfileCard either navigates
                        // away or restores the button itself.
                        getProfileCard();
                        properties.addAttribute("type", "success");
                        facebookParams.putString("type", "success");
                    }
                    // Both analytics events are sent under the name "login" whichever branch ran,
                    // with app name and package added to the MoEngage properties only.
                    properties.addAttribute("app_name", getString(R.string.app_name));
                    properties.addAttribute("app_package", getPackageName());

                    AppController.logFacebookEvent(facebookParams, "login");
                    MoEHelper.getInstance(getApplicationContext()).trackEvent("login", properties);
                } else {
                    mkLoader.setVisibility(View.INVISIBLE);
                    login.setVisibility(View.VISIBLE);
                    Toast.makeText(LoginActivity.this, getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mkLoader.setVisibility(View.INVISIBLE);
                login.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a new untitled dialog with a transparent window on every call and keeps it in
     * forget_password_dialog so sendOTP's callback can dismiss it. The dialog's own submit button
     * and loader are passed on so that only the dialog shows busy state.
     */
    private void showForgetPasswordDialog() {
        forget_password_dialog = new Dialog(context);
        forget_password_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forget_password_dialog.setContentView(R.layout.forget_password_dialog_design);
        forget_password_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button submit = forget_password_dialog.findViewById(R.id.btn_submit);
        EditText mobile_number_et = forget_password_dialog.findViewById(R.id.et_mobile);
        MKLoader loader = forget_password_dialog.findViewById(R.id.MKLoader);
        ImageView close = forget_password_dialog.findViewById(R.id.iv_close);

        close.setOnClickListener(view -> Dialogs.dismissDialog(forget_password_dialog));

        // An empty mobile number only shows a toast; a non-empty one starts the OTP request. The
        // keyboard is hidden either way.
        submit.setOnClickListener(view -> {
            if (!mobile_number_et.getText().toString().isEmpty()) {
                sendOTP(mobile_number_et.getText().toString(), submit, loader);
            } else {
                Toast.makeText(this, getString(R.string.enter_mobile_first), Toast.LENGTH_SHORT).show();
            }
            Utils.hideSoftKeyboard(context);
        });
        forget_password_dialog.show();
    }

    /**
     * Sends {"phone": mobile} to the forgot-password endpoint. On a true status it closes the
     * dialog and moves to VerificationActivity in forget-password mode, carrying the
     * "X-Device-Signup-Auth" response header. On a false status the server's message is shown in a
     * snackbar anchored on the login button and the dialog stays open.
     */
    private void sendOTP(String mobile, Button submit, MKLoader loader) {
        loader.setVisibility(View.VISIBLE);
        submit.setVisibility(View.INVISIBLE);

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);

        JSONObject payload = new JSONObject();
        try {
            payload.put("phone", mobile);
        } catch (Exception e) {

            Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
        }

        RequestBody loginBody = RequestBody.create(okhttp3.MediaType.parse("application/json"),
                payload.toString());
        Call<String> call = apiInterface.ForgotPassword(loginBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response success:   " + response.body());
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                // Loader and button are restored before the status is checked, so both outcomes
                // leave the dialog usable.
                loader.setVisibility(View.INVISIBLE);
                submit.setVisibility(View.VISIBLE);

                if (responseModal.getStatus()) {
                    Dialogs.dismissDialog(forget_password_dialog);
                    String signupAuth = response.headers().get("X-Device-Signup-Auth");
                    Intent intent = new Intent(context, VerificationActivity.class);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("X-Device-Signup-Auth", signupAuth);
                    // Username and password are sent empty because this flow identifies the user
                    // by phone and the signup-auth header.
                    intent.putExtra("username", "");
                    intent.putExtra("password", "");
                    intent.putExtra("mode", VerificationActivity.MODE_FORGET_PASSWORD);
                    context.startActivity(intent);
                } else {
                    Utils.showSnackBarLong(login, responseModal.getMsg());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.d("response error: " + t.getLocalizedMessage());
                Toast.makeText(LoginActivity.this, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                loader.setVisibility(View.INVISIBLE);
                submit.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks the server for the social sign-in IDs. A null body or a result of exactly "{}" leaves
     * the social row as the layout defines it, and a network failure hides it. The IDs are held as
     * Object, so a numeric ID is turned into text with toString(). A non-String value never equals
     * "", so it counts as present.
     */
    private void getSocialSigningKeys() {

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiInterface.getSocial();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    Timber.d("**social %s", response.body());
                    com.app.EdugorillaTest1.Modals.Response modal = ApiClient.getResponseModal(response.body());
                    String result = modal.getResult().getData();
                    if (!result.equals("{}")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Object fb_key = "";
                            Object google_key = "";
                            if (jsonObject.has("fb_app_id")) fb_key = jsonObject.get("fb_app_id");
                            if (jsonObject.has("google_client_id"))
                                google_key = jsonObject.get("google_client_id");
                            // The row is shown and social login set up when at least one ID is
                            // non-empty; the other stays "" and its button stays hidden.
                            if (!google_key.equals("") || !fb_key.equals("")) {
                                ll_content_social_login.setVisibility(View.VISIBLE);
                                // Stored on the fields, not the locals of the same name, so
                                // sign-up receives the fetched keys.
                                LoginActivity.this.fb_key = fb_key.toString();
                                LoginActivity.this.google_key = google_key.toString();
                                setUpSocialLogin(fb_key.toString(), google_key.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ll_content_social_login.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Expects two non-null strings, where "" disables that provider. A Google ID is turned into a
     * full client ID by suffix, e.g. "123-abc" becomes "123-abc.apps.googleusercontent.com". The
     * Facebook callback and both click listeners are attached whether or not either ID is set.
     */
    private void setUpSocialLogin(String FB_ID, String GOOGLE_ID) {
        Timber.d("social ids facebood:  %s \n Google: %s", FB_ID, GOOGLE_ID);
        if (!GOOGLE_ID.equals("")) {
            String id = GOOGLE_ID + ".apps.googleusercontent.com";
            // Requests email and an ID token; loginFromGoogle sends that token to the server as
            // "idToken".
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(id)
                    .build();

            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle; a connection failure only shows a toast.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, connectionResult -> Toast.makeText(context, getString(R.string.google_sign_in_not_available), Toast.LENGTH_SHORT).show() /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            login_google.setVisibility(View.VISIBLE);
        }

        if (!FB_ID.equals("")) {
            FacebookSdk.setApplicationId(FB_ID);
            login_facebook.setVisibility(View.VISIBLE);
        }

        // Each call creates a new CallbackManager and registers on the singleton LoginManager;
        // onActivityResult forwards non-Google results to this manager.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (social_progress != null) {
                            social_progress.dismiss();
                        }
                        // The access token is kept for the server call, and a Graph "me" request
                        // fetches profile fields asynchronously before loginFromFacebook runs.
                        final String token = loginResult.getAccessToken().getToken();
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                (object, response) -> {
                                    Timber.i("LoginActivity %s ", response.toString());
                                    Bundle bFacebookData = getFacebookData(object);
                                    loginFromFacebook(bFacebookData, token);

                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        if (social_progress != null) {
                            social_progress.dismiss();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (social_progress != null) {
                            social_progress.dismiss();
                        }
                        e.printStackTrace();
                    }
                });

        // Shows a progress dialog, then asks Facebook for the email permission only; the callback
        // above dismisses the dialog on success, cancel or error.
        login_facebook.setOnClickListener(view -> {
            social_progress = new ProgressDialog(context);
            social_progress.setMessage(getString(R.string.getting_data_test));
            social_progress.show();
            loginManager
                    .logInWithReadPermissions(
                            LoginActivity.this,
                            Arrays.asList("email"));
        });

        login_google.setOnClickListener(view -> signIn());
    }

    /**
     * Converts the Graph response into a Bundle. "id" is required and becomes "idFacebook" plus a
     * 200x150 picture URL; every other field is copied only when present, with location reduced to
     * its "name". Any exception returns null.
     */
    private Bundle getFacebookData(JSONObject object) {
        try {
            Bundle bundle = new Bundle();
            String id = object.getString("id");

            URL profile_pic = new URL("https://graph.facebook.com/" + id + "/picture?width=200&height=150");
            Timber.i("profile_pic %s", profile_pic);
            bundle.putString("profile_pic", profile_pic.toString());
            bundle.putString("idFacebook", id);
            if (object.has("first_name"))
                bundle.putString("first_name", object.getString("first_name"));
            if (object.has("last_name"))
                bundle.putString("last_name", object.getString("last_name"));
            if (object.has("email"))
                bundle.putString("email", object.getString("email"));
            if (object.has("gender"))
                bundle.putString("gender", object.getString("gender"));
            if (object.has("birthday"))
                bundle.putString("birthday", object.getString("birthday"));
            if (object.has("location")) {
                bundle.putString("location", object.getJSONObject("location").getString("name"));
            }
            return bundle;
        } catch (Exception e) {

            Timber.d("Error while getting facebook data: %s", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Builds the form fields for the shared social endpoint in a TreeMap, so the keys are held in
     * sorted order. A null bundle from getFacebookData throws here, and the catch then shows the
     * social-login error toast and records a failed login event.
     */
    private void loginFromFacebook(Bundle bundle, String id_token) {
        Map<String, String> loginData = new TreeMap<>();
        try {
            loginData.put("from", "fb");
            loginData.put("id", bundle.getString("idFacebook"));
            loginData.put("name", bundle.getString("first_name") + " " + bundle.getString("last_name"));
            loginData.put("email", bundle.getString("email"));
            loginData.put("idToken", id_token);
            loginData.put("imgURL", bundle.getString("profile_pic"));
            social_login_source = "facebook";
            // An account without an email is not sent to the server: a failed login is recorded
            // with a fixed reason and an error dialog asks the user to add an email.
            if (bundle.getString("email") != null) {
                loginFromSocial(loginData);
            } else {
                Properties properties = new Properties();
                properties.addAttribute("type", "fail");
                properties.addAttribute("source", "facebook");
                properties.addAttribute("error", "Email not updated in facebook account");
                properties.addAttribute("app_name", getString(R.string.app_name));
                properties.addAttribute("app_package", getPackageName());

                Bundle facebookParams = new Bundle();
                facebookParams.putString("type", "fail");
                facebookParams.putString("source", "facebook");
                facebookParams.putString("error", "Email not updated in facebook account");
                AppController.logFacebookEvent(facebookParams, "login");
                MoEHelper.getInstance(getApplicationContext()).trackEvent("login", properties);
                Dialogs dialog = new Dialogs(context);
                dialog.showErrorDialog(context, getResources().getString(R.string.emalinotfound_error_message));
            }

            Timber.d("JSON OBJECT : %s ", loginData.keySet());
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.error_in_login_by_social), Toast.LENGTH_LONG).show();
            Timber.e("SOCIAL LOGIN ERROR: %s", e.getLocalizedMessage());
            e.printStackTrace();
            Properties properties = new Properties();
            properties.addAttribute("type", "fail");
            properties.addAttribute("source", "facebook");
            properties.addAttribute("error", e.getLocalizedMessage());
            properties.addAttribute("app_name", getString(R.string.app_name));
            properties.addAttribute("app_package", getPackageName());

            Bundle facebookParams = new Bundle();
            facebookParams.putString("type", "fail");
            facebookParams.putString("source", "facebook");
            facebookParams.putString("error", e.getLocalizedMessage());
            AppController.logFacebookEvent(facebookParams, "login");
            MoEHelper.getInstance(getApplicationContext()).trackEvent("login", properties);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, so the user cannot interact until onActivityResult
     * dismisses it, then launches Google's sign-in screen under RC_SIGN_IN.
     */
    private void signIn() {
        social_progress = new ProgressDialog(context);
        social_progress.setMessage("Please wait....");
        social_progress.setCancelable(false);
        social_progress.show();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Posts the social map as a form to the shared Facebook/Google endpoint behind a
     * non-cancelable dialog. On a true status the response data's "type" field decides the event
     * name: "login" logs a login, any other value logs a signup. The session header is then stored
     * and getProfileCard continues.
     */
    private void loginFromSocial(Map<String, String> map) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.loggin_in));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false)
                .create(ApiInterface.class);
        Call<String> call = apiInterface.makePostRequestForm("/api/v2/auth/loginsignup/fb/go/st1", map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Every response, success or not, logs a "SocialLogin" Google Analytics event and,
                // when a Facebook app ID is stored, the same Facebook app event.
                AppController application = (AppController) getApplication();
                Tracker mTracker = application.getDefaultTracker();

                mTracker.setScreenName("Login");
                mTracker.enableAdvertisingIdCollection(true);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("SocialLogin")
                        .setLabel(getPackageName())
                        .build());
                SharedPreferences analyticsEssentialsSp = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE);
                String fbAppId = analyticsEssentialsSp.getString("fb_app_id", null);
                if (fbAppId != null) {
                    try {
                        FacebookSdk.setApplicationId(fbAppId);
                        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                        AppEventsLogger.newLogger(getApplication().getApplicationContext()).logEvent("SocialLogin");
                    } catch (Exception e) {
                        Timber.e("Error in facebook analytics : %s", e.toString());
                    }
                }

                Timber.d("Response login social: %s", response.body());
                Timber.d("Social Login response:   %s", response.body());
                com.app.EdugorillaTest1.Modals.Response modal = ApiClient.getResponseModal(response.body());
                Properties properties = null;
                try {
                    // result.data is parsed as JSON before the status is checked, so a non-JSON
                    // data field on either outcome ends in the generic reload toast.
                    JSONObject jsonObject = new JSONObject(modal.getResult().getData());
                    if (modal.getStatus()) {

                        properties = new Properties();
                        properties.addAttribute("type", "success");
                        properties.addAttribute("source", social_login_source);
                        properties.addAttribute("app_name", getString(R.string.app_name));
                        properties.addAttribute("app_package", getPackageName());
                        Bundle facebookParams = new Bundle();
                        facebookParams.putString("type", "success");
                        facebookParams.putString("source", social_login_source);
                        if (jsonObject.get("type").toString().equals("login")) {
                            AppController.logFacebookEvent(facebookParams, "login");
                            MoEHelper.getInstance(getApplicationContext()).trackEvent("login", properties);
                        } else {
                            AppController.logFacebookEvent(facebookParams, "signup");
                            MoEHelper.getInstance(getApplicationContext()).trackEvent("signup", properties);
                        }
                        String newCookie = response.headers().get("X-Device-Logged-In-Auth");
                        Timber.d("cookies received: %s", newCookie != null);
                        if (newCookie != null) {
                            Prefs.putString("cookie", newCookie);
                            Prefs.putBoolean("is_logged_in", true);
                        }
                        getProfileCard();
                    } else {
                        Toast.makeText(context, modal.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                } finally {
                    // The dialog is dismissed only while the activity is not finishing and the
                    // dialog is still showing.
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call,
                                  Throwable t) {
                // Network failure dismisses the dialog and puts the error text in a snackbar on
                // the login button.
                progressDialog.dismiss();
                Utils.showSnackBarLong(login, t.getLocalizedMessage() + " Please try again!");
                Timber.e("Social Login Error %s", t.getLocalizedMessage());
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are identified by RC_SIGN_IN; all other requests belong to the Facebook
        // SDK.
        if (requestCode == RC_SIGN_IN) {
            social_progress.dismiss();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A successful result goes on to the server login. Among failures, only DEVELOPER_ERROR
     * produces a visible dialog; other failure codes are only logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Timber.d("handleSignInResult: %s", result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            loginFromGoogle(account);
        } else {
            Timber.d("Google response: %s  %s", result.getStatus().getStatusMessage(), result.getStatus().getStatusCode());
            if (result.getStatus().getStatusCode() == CommonStatusCodes.DEVELOPER_ERROR) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
                customAlertDialog.setBody(getString(R.string.google_signin_is_not_available_now));
                customAlertDialog.setButton3(getString(R.string.text_ok),
                        view -> customAlertDialog.dismiss()
                );
                customAlertDialog.show();
            }

        }
    }

    /**
     * Copies the Google account into the shared social form, including the ID token requested in
     * setUpSocialLogin. A missing photo URL becomes the text "null" through String.valueOf.
     * Exceptions record a failed Google login and suggest email login instead.
     */
    private void loginFromGoogle(GoogleSignInAccount account) {
        Map<String, String> loginData = new TreeMap<>();
        try {
            loginData.put("from", "google");
            loginData.put("id", account.getId());
            loginData.put("name", account.getDisplayName());
            loginData.put("email", account.getEmail());
            loginData.put("idToken", account.getIdToken());
            loginData.put("imgURL", String.valueOf(account.getPhotoUrl()));
            // Set before loginFromSocial so its response handler labels the event "google".
            social_login_source = "google";
            loginFromSocial(loginData);
            Timber.d("JSON OBJECT : %s ", loginData.keySet());
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.error_in_login_please_Login_by_email), Toast.LENGTH_LONG).show();
            Timber.e("SOCIAL LOGIN ERROR: %s", e.getLocalizedMessage());
            e.printStackTrace();
            Properties properties = new Properties();
            properties.addAttribute("type", "fail");
            properties.addAttribute("source", "google");
            properties.addAttribute("error", e.getLocalizedMessage());
            properties.addAttribute("app_name", getString(R.string.app_name));
            properties.addAttribute("app_package", getPackageName());

            Bundle facebookParams = new Bundle();
            facebookParams.putString("type", "fail");
            facebookParams.putString("source", "google");
            facebookParams.putString("error", e.getLocalizedMessage());
            AppController.logFacebookEvent(facebookParams, "login");
            MoEHelper.getInstance(getApplicationContext()).trackEvent("login", properties);
        }
    }
}
