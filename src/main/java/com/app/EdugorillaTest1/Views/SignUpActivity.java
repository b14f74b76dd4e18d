/*
 * Runs the sign-up screen, which checks the form and then registers the user in one of two ways.
 * Standard builds post the form as JSON through signUpViaApi; white-label builds request an e-mail
 * OTP in sendEmailOTP and confirm it in the showOtpPopup dialog. Both success paths call
 * TestLoginA, which stores the session header and hands off to getProfileCard; that method saves
 * the profile, sets analytics user attributes and opens the next screen in a fresh task. Facebook
 * and Google sign-in use keys taken from intent extras or fetched by getSocialSigningKeys;
 * setUpSocialLogin wires the buttons, onActivityResult routes provider results, and
 * loginFromSocial also ends in getProfileCard. While a request is in flight, the loader and the
 * sign-up button swap visibility, and each callback is responsible for restoring the button.
 */
package com.app.EdugorillaTest1.Views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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
import com.app.EdugorillaTest1.Modals.Response;
import com.app.EdugorillaTest1.Modals.SignUpModal;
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;
import com.pixplicity.easyprefs.library.Prefs;
import com.tuyenmonkey.mkloader.MKLoader;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * Holds the bound views plus the state that the form, the OTP dialog and the social-login
 * callbacks share. The network callbacks update views directly, so they assume the activity is
 * still attached when responses arrive.
 */
public class SignUpActivity extends EdugorillaAppCompatActivity {

    @BindView(R.id.et_coaching_name_signup)
    TextInputEditText et_coaching_name_signup;
    @BindView(R.id.et_father_name_signup)
    TextInputEditText et_father_name_signup;
    @BindView(R.id.date_picker_layout)
    LinearLayout date_picker_layout;
    @BindView(R.id.et_dob_signup)
    TextView et_dob_signup;
    @BindView(R.id.class_name_spinner)
    Spinner class_name_spinner;
    /**
     * The visibility of this container is the only switch for the optional fields: date of birth,
     * class, coaching and father name are validated and copied into the request only while it is
     * VISIBLE, and onCreate shows it for a single package alone.
     */
    @BindView(R.id.signup_extra_fields)
    LinearLayout signup_extra_fields;
    /**
     * Shown in place of the sign-up button while a sign-up, OTP or login request runs; every path
     * that ends the flow without leaving the screen must hide it again and make the button
     * visible.
     */
    @BindView(R.id.MKLoader)
    MKLoader mkLoader;
    @BindView(R.id.btn_password)
    Button sign_up;
    @BindView(R.id.et_email)
    EditText email;
    @BindView(R.id.link_to_login)
    LinearLayout link_to_login;
    @BindView(R.id.checkbox_user_agreement)
    CheckBox check_box_user_agreement;
    @BindView(R.id.et_password)
    EditText password;
    @BindView(R.id.et_mobile)
    EditText mobile;
    @BindView(R.id.et_full_name)
    EditText name;
    @BindView(R.id.tv_terms_and_privacy)
    TextView tv_terms_and_privacy;
    @BindView(R.id.terms_and_conditions_container)
    LinearLayout terms_and_conditions_container;
    @BindView(R.id.single_app_background_layout_signup)
    RelativeLayout single_app_background_layout_signup;
    @BindView(R.id.main_app_background_layout_signup)
    RelativeLayout main_app_background_layout_signup;
    @BindView(R.id.white_label_logo_signup)
    ImageView white_label_logo_signup;
    @BindView(R.id.root_container_signup)
    RelativeLayout root_container_signup;
    @BindView(R.id.ll_content_social_login)
    LinearLayout ll_content_social_login;

    private AlertDialog permission_alert;
    /**
     * Compared against the mobile field in its text watcher; the green tick appears only when the
     * typed number is non-empty and exactly equal to this value.
     */
    private String truecaller_number = "";
    private boolean mobile_verified;
    private Context context;
    private Dialog truecallerDialog;
    /**
     * Rebuilt on each submit that passes validation; showOtpPopup reads its e-mail, so the dialog
     * must only be opened after the submit handler has filled it.
     */
    private SignUpModal signUpModal;

    private ProfileCardModal profileCardModal;
    //Social

    @BindView(R.id.login_facebook)
    ImageButton login_facebook;
    @BindView(R.id.login_google)
    ImageButton login_google;
    /**
     * One progress dialog reused by the Facebook button, the Google signIn path and the OTP verify
     * button; each of them replaces the reference before showing, and onActivityResult dismisses
     * it for Google results, so signIn must have created it first.
     */
    private ProgressDialog social_progress;

    CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from results
     * meant for the Facebook callback manager.
     */
    private final int RC_SIGN_IN = 7;
    GoogleApiClient mGoogleApiClient;
    /**
     * Serializable payload from the launching intent, passed unchanged to the screen opened after
     * login; it may be null.
     */
    Data data = null;
    /**
     * Provider keys either come from the launching intent or are filled in by
     * getSocialSigningKeys; they are forwarded to LoginActivity so that screen does not have to
     * fetch them again.
     */
    String fb_key = "";
    String google_key = "";
    /**
     * These three values are read from the intent only when activity_data is present; otherwise
     * they keep these defaults, and getProfileCard forwards them in either case.
     */
    Boolean to_be_show = false;
    String activity_data = "";
    String fire_base_exam_data = "";

    Tracker mTracker = null;
    /**
     * Set by the Facebook or Google path just before loginFromSocial runs, and reported as the
     * source attribute in that method's analytics events.
     */
    String social_login_source = "";
    /**
     * Null means no real class is picked: spinner position 0 is a placeholder, and validation
     * rejects null while the extra fields are shown.
     */
    private String class_of_students = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because binding looks up every
        // annotated view in the content view; reversing the two calls leaves the fields unbound.
        setContentView(R.layout.activity_sign_up);
        context = this;
        ButterKnife.bind(this);

        // Records that the app has already been opened once, so later launches can skip
        // first-launch handling.
        Prefs.putBoolean("is_first_launch", false);

        AppController application = (AppController) getApplication();
        // Sends one screen-view hit on creation. onPause and onResume clear and restore the screen
        // name so later hits are attributed to the correct screen.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Sign-up");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // In white-label builds the e-mail hint changes, e-mail becomes mandatory, the terms
        // checkbox is skipped and sign-up goes through the e-mail OTP path instead of
        // signUpViaApi.
        if (CommonMethods.isWhiteLabelApp(context)){
            email.setHint(getResources().getString(R.string.email_whitelable));
            // Two specific packages show a rectangular logo above the form; every other
            // white-label package instead centres the root container within its parent.
            if (context.getPackageName().equals("com.app.testseries.mocktest247") || context.getPackageName().equals("com.app.testseries.englishtutoriallab")){
                white_label_logo_signup.setVisibility(View.VISIBLE);
                white_label_logo_signup.setImageResource(R.drawable.logo_rect);
            }
            else {
                // The layout params type here must match the parent of root_container_signup,
                // because a parent ignores or rejects params of a layout type it does not expect.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                root_container_signup.setLayoutParams(params);
            }
        }

        else {
            // Builds the agreement sentence with two tappable phrases. Each phrase must appear
            // verbatim in the full localized string, or indexOf returns -1 and setSpan throws on
            // the negative start.
            String allText = getString(R.string.by_signing_up_you_agree_our_terms_and_privacy_policy);
            String tncText = getString(R.string.terms_and_conditions);
            String ppText = getString(R.string.privacy_policy);

            SpannableString ss = new SpannableString(allText);
            // Example: for the sentence "By signing up you agree to our Terms and Conditions and
            // Privacy Policy", the phrase "Terms and Conditions" starts at 31 and has 20
            // characters, so its span covers 31 to 51.
            int tncStart = allText.indexOf(tncText);
            int tncEnd = tncStart + tncText.length();
            int ppStart = allText.indexOf(ppText);
            int ppEnd = ppStart + ppText.length();

            // Each span opens the in-app web view and passes the page title and address as extras;
            // getString is called at click time, so the title follows the current locale.
            ClickableSpan tncCl = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(context,AppWebView.class);
                    i.putExtra("title",getString(R.string.terms_and_conditions));
                    i.putExtra("url","https://portal.example/terms-and-conditions/");
                    startActivity(i);
                }
            };

            ClickableSpan ppCl = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(context,AppWebView.class);
                    i.putExtra("title",getString(R.string.privacy_policy));
                    i.putExtra("url","https://portal.example/privacy-policy-2/");
                    startActivity(i);
                }
            };

            // EXCLUSIVE_EXCLUSIVE keeps the spans from growing if text is inserted at either edge;
            // the text itself is fixed once set here.
            ss.setSpan(tncCl, tncStart, tncEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(ppCl, ppStart, ppEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_terms_and_privacy.setText(ss);
            // Without LinkMovementMethod the TextView does not route taps to its ClickableSpans,
            // so both links would be inert.
            tv_terms_and_privacy.setMovementMethod(LinkMovementMethod.getInstance());

            // This container is shown only in this non-white-label branch, which matches the
            // submit check that demands the agreement box only when the build is not white-label.
            terms_and_conditions_container.setVisibility(View.VISIBLE);

            if (CommonMethods.isSingleApp(context)){
                single_app_background_layout_signup.setVisibility(View.VISIBLE);
            }
            else {
                main_app_background_layout_signup.setVisibility(View.VISIBLE);
            }

        }

        // getSerializableExtra returns null when the extra is absent; the value is only passed
        // along later, never dereferenced here.
        data = (Data) getIntent().getSerializableExtra("data");

        // The three navigation extras are read only when activity_data is present, so a caller
        // must send activity_data for to_be_show and the exam data to take effect.
        if (getIntent().getExtras() != null){
            if (getIntent().getStringExtra("activity_data")!=null){
                to_be_show = getIntent().getBooleanExtra("to_be_show",false);
                activity_data = getIntent().getStringExtra("activity_data");
                fire_base_exam_data = getIntent().getStringExtra("firebase_exam_data");
            }
        }

        // When neither provider key is supplied, they are fetched from the server; otherwise the
        // supplied keys are used directly. setUpSocialLogin calls equals on both keys, so any
        // exception raised here is printed and onCreate carries on without social login.
        try {

            fb_key = getIntent().getStringExtra("fb");
            google_key = getIntent().getStringExtra("google");

            if (fb_key == null && google_key == null)
                getSocialSigningKeys();
            else setUpSocialLogin(getIntent().getStringExtra("fb"),getIntent().getStringExtra("google"));



        } catch (Exception e){
            System.out.print(e);
        }

        Utils.appInstalledOrNot("com.truecaller",context);


        // The extra profile fields, the date picker and the class spinner are set up for one
        // package only; every other build leaves them hidden, and validation skips them.
        if (context.getPackageName().equals("com.app.testseries.mymaxacademy")){

            signup_extra_fields.setVisibility(View.VISIBLE);

            // Today's date is split into numbers for the picker's initial position. For example,
            // in March the "MM" format gives "03", which parses to 3, and 3 - 1 = 2 is passed
            // because the picker counts months from zero.
            int current_year = Integer.parseInt((String) DateFormat.format("yyyy", Calendar.getInstance().getTime()));
            int current_month = Integer.parseInt((String) DateFormat.format("MM", Calendar.getInstance().getTime()));
            int current_day = Integer.parseInt((String) DateFormat.format("dd", Calendar.getInstance().getTime()));

            date_picker_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // DatePickerDialog months are zero-based
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int y, int m, int d) {

                            // Builds a Calendar from the picked values and formats it as
                            // yyyy-MM-dd; Locale.US keeps the digits ASCII on any device locale.
                            // Example: y, m = 0, d = 9 gives a date ending in "-01-09", since
                            // month 0 is January.
                            Calendar c = Calendar.getInstance();

                            SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            c.set(Calendar.YEAR, y);
                            c.set(Calendar.MONTH, m);
                            c.set(Calendar.DAY_OF_MONTH, d);
                            et_dob_signup.setText(formattedDate.format(c.getTime()));

                        }

                    }, current_year, current_month - 1, current_day);
                    datePickerDialog.getDatePicker().setMinDate(1970L);
                    // The upper bound is the current instant, so a date of birth in the future
                    // cannot be picked.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();

                }
            });


            // The class list comes from a string-array resource whose first entry acts as the
            // placeholder; the dropdown uses the platform's standard spinner item layout.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.class_spinner_name, android.R.layout.simple_list_item_1);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            class_name_spinner.setAdapter(adapter);

            class_name_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any real choice stores its label text. Position 0 resets the value to null
                    // so that submit is rejected, and greys the placeholder text so it reads as a
                    // hint.
                    if (i != 0) {
                        class_of_students = class_name_spinner.getSelectedItem().toString();
                    } else {
                        class_of_students = null;
                        ((TextView) view).setTextColor(Color.GRAY);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }


        // Checks the fields in a fixed order, and the first failing rule shows its toast and stops
        // the submit, so users see one message at a time. Only a form that passes every rule
        // reaches the request.
        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (name.getText().toString().isEmpty()) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.text_missing_name), Toast.LENGTH_SHORT).show();
                } else if (mobile.getText().toString().isEmpty()) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.text_mobile_missing), Toast.LENGTH_SHORT).show();
                } else if (mobile.getText().toString().length() < 4) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.invalid_mobile_no), Toast.LENGTH_SHORT).show();
                } else if (email.getText().toString().length() > 0 && !isValidEmail(email.getText().toString())) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.text_email_not_valid), Toast.LENGTH_SHORT).show();
                } else if (CommonMethods.isWhiteLabelApp(context) && email.getText().toString().isEmpty()){
                    Toast.makeText(SignUpActivity.this,getString(R.string.emailisempty),Toast.LENGTH_SHORT).show();
                } else if (password.getText().toString().isEmpty()) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.text_password_missing), Toast.LENGTH_SHORT).show();
                } else if (password.getText().toString().length() < 6) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.too_short), Toast.LENGTH_SHORT).show();
                } else if (et_dob_signup.getText().toString().isEmpty() && signup_extra_fields.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SignUpActivity.this, context.getString(R.string.missing_dob), Toast.LENGTH_SHORT).show();
                } else if (class_of_students == null && signup_extra_fields.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SignUpActivity.this, context.getString(R.string.missing_class), Toast.LENGTH_SHORT).show();
                } else if (et_coaching_name_signup.getText().toString().isEmpty() && signup_extra_fields.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SignUpActivity.this, context.getString(R.string.missing_coaching), Toast.LENGTH_SHORT).show();
                } else if (et_father_name_signup.getText().toString().isEmpty() && signup_extra_fields.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SignUpActivity.this, context.getString(R.string.missing_father_name), Toast.LENGTH_SHORT).show();
                } else if (!CommonMethods.isWhiteLabelApp(context) && check_box_user_agreement.isChecked() == false) {
                    Toast.makeText(application, getString(R.string.terms_conditions_not_accepted), Toast.LENGTH_SHORT).show();
                } else {

                    // The password is copied into both password and confirmation, because the form
                    // has a single password field.
                    signUpModal = new SignUpModal();
                    signUpModal.setFull_name(name.getText().toString());
                    signUpModal.setEmail(email.getText().toString());
                    signUpModal.setPhone(mobile.getText().toString());
                    signUpModal.setPassword(password.getText().toString());
                    signUpModal.setConf_pass(password.getText().toString());

                    // The optional profile values are attached only while the extra fields are
                    // visible; otherwise those properties are not set on the model.
                    if (signup_extra_fields.getVisibility() == View.VISIBLE){
                        signUpModal.setClassOfStudents(class_of_students);
                        signUpModal.setCoachingName(et_coaching_name_signup.getText().toString());
                        signUpModal.setDob(et_dob_signup.getText().toString());
                        signUpModal.setFatherName(et_father_name_signup.getText().toString());
                    }

                    // Hides and disables the button so a second tap cannot send a duplicate
                    // request. The request callbacks, or the OTP dialog's close button, make it
                    // visible and enabled again.
                    mkLoader.setVisibility(View.VISIBLE);
                    sign_up.setVisibility(View.INVISIBLE);
                    sign_up.setEnabled(false);
                    Utils.hideSoftKeyboard(context);

                    // Standard builds register straight away; white-label builds first need the
                    // e-mail OTP round trip.
                    if (!CommonMethods.isWhiteLabelApp(context)) signUpViaApi(signUpModal);
                    else {
                        sendEmailOTP(signUpModal);
                    }
                }
            }
        });

        link_to_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The provider keys are passed so that the login screen can skip fetching them.
                // REORDER_TO_FRONT brings an existing login instance forward instead of stacking a
                // new one, and this screen then finishes.
                Intent i = new Intent(context, LoginActivity.class);
                i.putExtra("fb", fb_key);
                i.putExtra("google", google_key);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                finish();
                finish();
            }
        });

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Timber.d("MOBILE ON TEXT CHANGED:--%s%s--", s, truecaller_number);


                // The tick and the mobile_verified flag follow every edit: an empty field, or any
                // difference from the stored number, clears both.
                if (!s.toString().equals("") && s.toString().equals(truecaller_number)){

                    mobile_verified = true;
                    mobile.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.green_tick), null);

                } else {
                    mobile_verified = false;
                    mobile.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    // Sends the sign-up details and requests an e-mail OTP
    private void sendEmailOTP(SignUpModal signUpModal){

        // Sends name, e-mail, phone and password as multipart form fields. The optional profile
        // fields are not included on this path.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("full_name",signUpModal.getFull_name())
                .addFormDataPart("email",signUpModal.getEmail())
                .addFormDataPart("phone",signUpModal.getPhone())
                .addFormDataPart("password",signUpModal.getPassword())
                .build();

        ApiInterface ai = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = ai.sendEmailOtp(requestBody);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                Response responseModal = ApiClient.getResponseModal(response.body());
                // The server returns a sign-up authorisation value in this response header;
                // showOtpPopup must send it back when verifying the code.
                String signupAuth = response.headers().get("X-Device-Signup-Auth");
                // On success only the loader is hidden; the button stays hidden and disabled until
                // the OTP dialog is closed or the flow leaves the screen.
                if (responseModal.getStatus()){
                    showOtpPopup(signupAuth);
                    mkLoader.setVisibility(View.INVISIBLE);
                }
                else {
                    Toast.makeText(SignUpActivity.this,responseModal.getMsg(),Toast.LENGTH_SHORT).show();
                    mkLoader.setVisibility(View.INVISIBLE);
                    sign_up.setVisibility(View.VISIBLE);
                    sign_up.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure restores the button without showing a message, so the user can
                // simply submit again.
                mkLoader.setVisibility(View.INVISIBLE);
                sign_up.setVisibility(View.VISIBLE);
                sign_up.setEnabled(true);
            }
        });
    }

    /**
     * The OTP dialog cannot be cancelled with back or an outside tap, so its close icon is the
     * only way out, and that icon also restores the sign-up button.
     */
    private void showOtpPopup(String signup_auth){
        final Dialog otp_dialog_box = new Dialog(context);
        otp_dialog_box.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otp_dialog_box.setCancelable(false);
        otp_dialog_box.setContentView(R.layout.email_otp_verification_layout);
        final Button btnOtp = otp_dialog_box.findViewById(R.id.btn_verify);
        ImageView close_dialog = otp_dialog_box.findViewById(R.id.iv_close);
        TextView tv_email = otp_dialog_box.findViewById(R.id.email_text);
        // Shows the address taken from signUpModal, the same address the OTP was sent to.
        tv_email.setText(getResources().getString(R.string.email_verification_paragraph)+" \n "+signUpModal.getEmail());
        final EditText edtOtp = otp_dialog_box.findViewById(R.id.et_otp);
        //Show the dialog
        otp_dialog_box.show();

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otp_dialog_box.dismiss();
                sign_up.setVisibility(View.VISIBLE);
                sign_up.setEnabled(true);
            }
        });

        // Each tap posts the e-mail and typed code, with the stored authorisation header echoed
        // back. On a wrong code the dialog stays open, so the user can retry.
        btnOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                social_progress = new ProgressDialog(context);
                social_progress.setMessage(getResources().getString(R.string.verifying_otp));
                social_progress.setCancelable(false);
                social_progress.show();

                String otp = edtOtp.getText().toString();

                MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("email",signUpModal.getEmail())
                        .addFormDataPart("otp",otp)
                        .build();
                ApiInterface ai = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Device-Signup-Auth", signup_auth);

                Call<String> call = ai.verifyOtp(headers,requestBody);

                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        Response responseModal = ApiClient.getResponseModal(response.body());
                        if (responseModal.getStatus()){
                            Toast.makeText(context,SignUpActivity.this.getString(R.string.text_success),Toast.LENGTH_SHORT).show();
                            social_progress.dismiss();
                            // After verification the user is logged in with the e-mail field,
                            // trimmed, and the password; TestLoginA then loads the profile and
                            // leaves the screen. The dialog is dismissed only after the login call
                            // has been started.
                            TestLoginA(email.getText().toString().trim(), password.getText().toString());
                            otp_dialog_box.dismiss();
                        }

                        else {
                            social_progress.dismiss();
                            Toast.makeText(context,responseModal.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        social_progress.dismiss();
                        Toast.makeText(context,SignUpActivity.this.getString(R.string.network_fail_message_one),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    @Override
    protected void onDestroy() {

        // Dismissing the dialog before the activity is destroyed keeps its window from outliving
        // the activity.
        if (truecallerDialog != null) {
            truecallerDialog.dismiss();
        }
        super.onDestroy();
        mTracker.setScreenName(null);
    }


    @Override
    protected void onPause() {
        // The screen name is cleared while paused and set again on resume, so hits sent by other
        // screens are not tagged as this one.
        mTracker.setScreenName(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Sign-up");
    }


    /**
     * Serialises the whole model to JSON with Gson and posts it. Gson skips null fields by
     * default, so optional values left unset are not sent as nulls.
     */
    private void signUpViaApi(SignUpModal signUpModal) {

        ApiInterface ai = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Gson gson = new Gson();
        RequestBody mRequestBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(signUpModal));

        Call<String> call = ai.SignUp(mRequestBody);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                // The sign-up event is sent for every HTTP response, before the status is checked,
                // so it counts attempts that got an answer rather than only successful sign-ups.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("EdugorillaSignUp")
                        .setLabel(getPackageName())
                        .build());

                // Facebook event logging runs only when an app id has been stored under this
                // preferences file. Failures there are logged and never stop the sign-up flow.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE);
                String id = prefs.getString("fb_app_id", null);

                if (id != null){

                    try {
                        AppEventsLogger logger;
                        FacebookSdk.setApplicationId(id);
                        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                        logger = AppEventsLogger.newLogger(getApplication().getApplicationContext());
                        logger.logEvent("EdugorillaSignUp");
                    } catch (Exception e) {
                        Timber.e("Error in facebook analytics : %s", e.toString());
                    }
                }

                // Restores the button before the status is read, because both the success and
                // failure branches leave the user on this screen until login completes.
                mkLoader.setVisibility(View.INVISIBLE);
                sign_up.setVisibility(View.VISIBLE);

                Timber.d("SignUp Response: %s", response.body());

                sign_up.setEnabled(true);
                Response responseModal = ApiClient.getResponseModal(response.body());

                // On success the phone number is saved, then the same credentials are used to log
                // in, and the result is reported to the Facebook and push-analytics services.
                if (responseModal.getStatus()) {

                    Toast.makeText(context, SignUpActivity.this.getString(R.string.text_success), Toast.LENGTH_SHORT).show();
                    Prefs.putString("mobile", signUpModal.getPhone());

                    TestLoginA(email.getText().toString().trim(), password.getText().toString());

                    Properties properties = new Properties();
                    properties.addAttribute("type", "success");
                    properties.addAttribute("source", "edugorilla");
                    properties.addAttribute("app_name", getString(R.string.app_name));
                    properties.addAttribute("app_package", getPackageName());

                    Bundle params = new Bundle();
                    params.putString("type", "success");
                    params.putString("source", "edugorilla");
                    AppController.logFacebookEvent(params, "signup");

                    MoEHelper.getInstance(getApplicationContext()).trackEvent("signup", properties);

                } else {
                    // On failure the server's message is shown in a long snackbar and the same
                    // analytics events are sent with type fail and the error text.
                    Utils.showSnackBarLong(sign_up, responseModal.getMsg());

                    Properties properties = new Properties();
                    properties.addAttribute("type", "fail");
                    properties.addAttribute("error", responseModal.getMsg());
                    properties.addAttribute("source", "edugorilla");
                    properties.addAttribute("app_name", getString(R.string.app_name));
                    properties.addAttribute("app_package", getPackageName());

                    Bundle params = new Bundle();
                    params.putString("type", "fail");
                    params.putString("error", responseModal.getMsg());
                    params.putString("source", "edugorilla");
                    AppController.logFacebookEvent(params, "signup");

                    MoEHelper.getInstance(getApplicationContext()).trackEvent("signup", properties);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // A transport failure restores the button and records the throwable's message as
                // the analytics error.
                mkLoader.setVisibility(View.INVISIBLE);
                sign_up.setVisibility(View.VISIBLE);
                sign_up.setEnabled(true);

                Timber.e("response error: %s", t.getLocalizedMessage());

                Properties properties = new Properties();
                properties.addAttribute( "type", "fail");
                properties.addAttribute( "error", t.getLocalizedMessage());
                properties.addAttribute( "source", "edugorilla");
                properties.addAttribute("app_name", getString(R.string.app_name));
                properties.addAttribute("app_package", getPackageName());

                Bundle params = new Bundle();
                params.putString("type", "fail");
                params.putString("error", t.getLocalizedMessage());
                params.putString("source", "edugorilla");
                AppController.logFacebookEvent(params, "signup");

                MoEHelper.getInstance(getApplicationContext()).trackEvent("signup",properties);

            }
        });

    }

    /**
     * Opens phone verification in sign-up mode with the mobile number, the authorisation header
     * value and the login credentials, so that screen can finish the account and log in itself.
     */
    private void openVerificationActivity(String mobile,String signupAuth){

        Intent verificationActivity = new Intent(context, VerificationActivity.class);
        verificationActivity.putExtra("mobile",mobile);
        verificationActivity.putExtra("X-Device-Signup-Auth",signupAuth);
        verificationActivity.putExtra("username",email.getText().toString());
        verificationActivity.putExtra("password",password.getText().toString());
        verificationActivity.putExtra("mode",VerificationActivity.MODE_SIGNUP);
        context.startActivity(verificationActivity);

    }

    private void showTruecallerDialog(){

        // Builds a title-less dialog with a transparent window background, so the layout's own
        // shape shows. The width is widened to the full screen while the height stays wrapped to
        // the content.
        truecallerDialog = new Dialog(context);
        truecallerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        truecallerDialog.setContentView(R.layout.truecaller_dialog_design);
        truecallerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(truecallerDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        truecallerDialog.getWindow().setAttributes(layoutParams);

        Button btn_truecaller = truecallerDialog.findViewById(R.id.btn_truecaller);
        Button btn_dismiss = truecallerDialog.findViewById(R.id.btn_dismiss);

        // Only the dismiss button gets a handler; the dialog is cancelable, so back also closes
        // it.
        btn_dismiss.setOnClickListener(view -> truecallerDialog.dismiss());

        truecallerDialog.show();

    }

    private void getSocialSigningKeys(){

        // Fetches the provider keys from the server. The social-login section is shown only when
        // at least one key is non-empty, and an empty "{}" payload leaves the layout unchanged.
        ApiInterface ai = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = ai.getSocial();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                if (response.body() != null) {

                    Timber.d("**social %s",response.body());

                    Response responseModal = ApiClient.getResponseModal(response.body());

                    String jsonData = responseModal.getResult().getData();

                    if (!jsonData.equals("{}")) {
                        try {

                            JSONObject object = new JSONObject(jsonData);

                            // These locals mirror the fields, so the assignments below qualify the
                            // fields with SignUpActivity.this. Example: a payload holding only
                            // fb_app_id leaves the Google key empty, so only the Facebook button
                            // is shown.
                            String fb_key="";
                            String google_key = "";

                            if (object.has("fb_app_id")){
                                fb_key = object.get("fb_app_id").toString();

                            }

                            if (object.has("google_client_id")){
                                google_key = object.get("google_client_id").toString();
                            }

                            if (!google_key.equals("") || !fb_key.equals("")){

                                ll_content_social_login.setVisibility(View.VISIBLE);
                                SignUpActivity.this.fb_key = fb_key;
                                SignUpActivity.this.google_key = google_key;
                                setUpSocialLogin(fb_key,google_key);

                            }

                        } catch (JSONException e) {

                            // A malformed payload, or a network failure below, hides the whole
                            // social-login section.
                            ll_content_social_login.setVisibility(View.GONE);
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

    private void setUpSocialLogin(String fb_key,String google_key) {

        Timber.d("social ids facebood:  %s \n Google: %s",fb_key,google_key);

        // The server supplies only the client-id prefix, and the fixed Google client-id domain is
        // appended here before it is used as the ID-token audience.
        if (!google_key.equals("")) {

            google_key = google_key + ".apps.googleusercontent.com";
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(google_key)
                    .build();
            // enableAutoManage ties the client's connection to this activity's lifecycle; if the
            // connection fails, a toast says Google sign-in is unavailable.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, connectionResult -> Toast.makeText(context, getString(R.string.google_sign_in_not_available), Toast.LENGTH_SHORT).show())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            login_google.setVisibility(View.VISIBLE);
        }


        // Each provider button becomes visible only when its key is non-empty, so a build with
        // neither key shows no provider buttons.
        if (!fb_key.equals("")) {

            FacebookSdk.setApplicationId(fb_key);
            login_facebook.setVisibility(View.VISIBLE);
        }

        // The callback manager is created even when no Facebook key is present; onActivityResult
        // forwards every non-Google result to it.
        callbackManager = CallbackManager.Factory.create();

        loginManager = LoginManager.getInstance();

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (social_progress != null)
                    social_progress.dismiss();

                // The access token is captured here because the profile request's callback needs
                // it later to build the login form.
                String token = loginResult.getAccessToken().getToken();

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    Timber.i("LoginActivity %s ", response.toString());
                    // Get facebook data from login
                    Bundle bFacebookData = getFacebookData(object);
                    loginFromFacebook(bFacebookData, token);
                });
                Bundle parameters = new Bundle();
                // These fields are requested from the Graph API. getFacebookData reads them
                // optionally, except for id, which it requires.
                parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                if (social_progress != null)
                    social_progress.dismiss();


            }

            @Override
            public void onError(FacebookException e) {
                if (social_progress != null)
                    social_progress.dismiss();
                System.out.println("onError");
                e.printStackTrace();
            }
        });

        login_facebook.setOnClickListener(v -> {
            // Shows a progress dialog, then asks Facebook for the e-mail permission. The
            // callback's success, cancel and error branches each dismiss the dialog.
            social_progress = new ProgressDialog(context);
            social_progress.setMessage(getString(R.string.getting_data_test));
            social_progress.show();
            loginManager.logInWithReadPermissions(SignUpActivity.this, Arrays.asList("email"));
    });



        login_google.setOnClickListener(v -> signIn());
    }

    /**
     * Copies the Facebook profile into a Bundle and builds the picture address from the user id.
     * Every field except id is optional. If id is missing, or the nested location lacks a name,
     * the method returns null, and loginFromFacebook's catch then shows the social-login error.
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
            if (object.has("location"))
                bundle.putString("location", object.getJSONObject("location").getString("name"));

            return bundle;

        } catch (Exception e) {
            Timber.d("Error while getting facebook data: %s",e.getLocalizedMessage());
        }
        return null;

    }

    private void loginFromFacebook(Bundle fbData, String access_token) {

        // The form values go into a TreeMap, so the parameters are sent sorted by key.
        Map<String, String> postParam = new TreeMap<>();

        try {

            postParam.put("from", "fb");
            postParam.put("id", fbData.getString("idFacebook"));
            postParam.put("name", fbData.getString("first_name") + " " + fbData.getString("last_name"));
            postParam.put("email", fbData.getString("email"));
            postParam.put("idToken", access_token);
            postParam.put("imgURL", fbData.getString("profile_pic"));


            // An e-mail is required to create or find the account. Without one, an error dialog is
            // shown and no request is sent.
            if (fbData.getString("email")!=null) {
                social_login_source = "facebook";
                loginFromSocial(postParam);
            }
            else{
                new Dialogs(context);
                Dialogs.showErrorDialog(context,getResources().getString(R.string.emalinotfound_error_message));
            }

        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.error_in_login_by_social), Toast.LENGTH_LONG).show();
            Timber.e( "SOCIAL LOGIN ERROR: %s", e.getLocalizedMessage());
            e.printStackTrace();

        }

    }

    /**
     * The non-cancelable progress dialog stays up until onActivityResult receives the RC_SIGN_IN
     * result and dismisses it.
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
     * Posts the provider data to a combined login-or-sign-up endpoint. The response's type field
     * decides whether analytics records a login or a sign-up. The session header is stored before
     * getProfileCard runs, so that request is authenticated.
     */
    private void loginFromSocial(Map<String, String> postParam) {


        ProgressDialog social_login_progress = new ProgressDialog(context);

        social_login_progress.setMessage(getString(R.string.loggin_in));
        social_login_progress.setCancelable(false);
        social_login_progress.show();


        ApiInterface ai = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = ai.makePostRequestForm("/api/v2/auth/loginsignup/fb/go/st1", postParam);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                Timber.d("Response login social: %s", response.body());

                social_login_progress.dismiss();

                Timber.d("Social Login response:   %s", response.body());
                Response responseModal = ApiClient.getResponseModal(response.body());

                try {
                    // The data payload is parsed as JSON before the status is checked; a non-JSON
                    // payload on either outcome falls into the catch and shows the generic reload
                    // message.
                    JSONObject object = new JSONObject(responseModal.getResult().getData());
                    boolean is_success = responseModal.getStatus();
                    if (is_success) {

                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("SocialLogin")
                                .setLabel(getPackageName())
                                .build());

                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE);
                        String id = prefs.getString("fb_app_id", null);

                        if (id != null){

                            try {
                                AppEventsLogger logger;
                                FacebookSdk.setApplicationId(id);
                                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                                logger = AppEventsLogger.newLogger(getApplication().getApplicationContext());
                                logger.logEvent("SoicalLogin");
                            } catch (Exception e) {
                                Timber.e("Error in facebook analytics : %s", e.toString());
                            }
                        }
                        Properties properties = new Properties();
                        properties.addAttribute( "type", "success");
                        properties.addAttribute( "source", social_login_source);
                        properties.addAttribute("app_name", getString(R.string.app_name));
                        properties.addAttribute("app_package", getPackageName());

                        Bundle params = new Bundle();
                        params.putString("type", "success");
                        params.putString("source", social_login_source);

                        // Any type other than "login" is treated as a new account and reported as
                        // a sign-up.
                        if (object.get("type").toString().equals("login")){
                            AppController.logFacebookEvent(params,"login");
                            MoEHelper.getInstance(getApplicationContext()).trackEvent("login",properties);
                        }


                        else {
                            AppController.logFacebookEvent(params,"signup");
                            MoEHelper.getInstance(getApplicationContext()).trackEvent("signup",properties);
                        }

                        String cookies = response.headers().get("X-Device-Logged-In-Auth");

                        // The session value and the logged-in flag are saved only when the header
                        // is present; getProfileCard is called either way.
                        if (cookies != null) {
                            Prefs.putString("cookie", cookies);
                            Prefs.putBoolean("is_logged_in", true);
                        }

                        getProfileCard();

                    } else {
                        Toast.makeText(context, responseModal.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The progress dialog is dismissed only while the activity is not finishing;
                // dismissing a dialog whose window is gone can throw.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (social_login_progress != null && social_login_progress.isShowing())
                        social_login_progress.dismiss();
                }

                Timber.e("Social Login Error %s", t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results are matched by request code, and everything else goes to Facebook's
        // callback manager. Both objects are created only in signIn and setUpSocialLogin
        // respectively, so this assumes those ran before any result arrives.
        if (requestCode == RC_SIGN_IN) {
            social_progress.dismiss();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {

        Timber.d("handleSignInResult: %s", result.isSuccess());

        // A failed or cancelled Google sign-in shows a one-button dialog and sends nothing to the
        // server.
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            loginFromGoogle(acct);
        } else {

            Timber.d("Google response: %s  %s", result.getStatus().getStatusMessage(), result.getStatus().getStatusCode());

            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setBody(getString(R.string.google_signin_is_not_available_now));
            dialog.setButton3(getString(R.string.text_ok), view -> dialog.dismiss());

            dialog.show();
        }
    }


    private void loginFromGoogle(GoogleSignInAccount googleData) {

        Map<String, String> postParam = new TreeMap<>();

        try {

            postParam.put("from", "google");
            postParam.put("id", googleData.getId());
            postParam.put("name", googleData.getDisplayName());
            postParam.put("email", googleData.getEmail());
            postParam.put("idToken", googleData.getIdToken());
            // String.valueOf turns a missing photo Uri into the text "null" instead of throwing.
            postParam.put("imgURL", String.valueOf(googleData.getPhotoUrl()));
            social_login_source = "google";
            loginFromSocial(postParam);

        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.error_in_login_please_Login_by_email), Toast.LENGTH_LONG).show();
            Timber.e("SOCIAL LOGIN ERROR: %s", e.getLocalizedMessage());
            e.printStackTrace();
        }

    }






    /**
     * Loads the logged-in user's profile and saves the name, e-mail and phone to Prefs. It then
     * sets the push-analytics user attributes and opens the next screen. Any exception while
     * parsing or using the profile restores the button and shows the network-failure toast.
     */
    public void getProfileCard() {
        ApiInterface ai = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = ai.getProfileCard();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                Gson gson = new Gson();
                Response responseModal = ApiClient.getResponseModal(response.body());

                try {
                    Timber.d("response profile card: " + response.body());
                    profileCardModal = gson.fromJson(responseModal.getResult().getData(), ProfileCardModal.class);

                    Prefs.putString("full_name", profileCardModal.getName());
                    Prefs.putString("email", profileCardModal.getEmail());
                    Prefs.putString("mobile", profileCardModal.getPhoneNo());

                    String full_name = profileCardModal.getName();
                    // The name is split only at the first space, so "first middle last" gives
                    // first name "first" and last name "middle last", and a single word gives an
                    // empty last name.
                    String[] nameSplit = full_name.split(" ", 2);
                    String firstName = "", lastName = "";

                    if (nameSplit.length == 1)
                        firstName = nameSplit[0];
                    else {
                        firstName = nameSplit[0];
                        lastName = nameSplit[1];
                    }

                    Context applicationContext = getApplicationContext();
                    MoEHelper.getInstance(applicationContext).setUniqueId(profileCardModal.getUserId().intValue());
                    MoEHelper.getInstance(applicationContext).setFullName(full_name);
                    MoEHelper.getInstance(applicationContext).setLastName(lastName);
                    MoEHelper.getInstance(applicationContext).setFirstName(firstName);
                    MoEHelper.getInstance(applicationContext).setNumber(profileCardModal.getPhoneNo());
                    MoEHelper.getInstance(applicationContext).setEmail(profileCardModal.getEmail());
                    MoEHelper.getInstance(applicationContext).setUserAttribute("address", profileCardModal.getAddress());

                    StringBuilder builder = new StringBuilder("");
                    // Joins the courses of interest with commas and then removes the trailing
                    // comma. For example, ["x", "y"] builds "x,y," and becomes "x,y"; an empty
                    // list stays "".
                    for (String coi:
                            profileCardModal.getCoi()) {
                        builder.append(coi).append(",");
                    }

                    String courses_of_interest = builder.toString();
                    if (courses_of_interest.length()>0){
                        courses_of_interest = courses_of_interest.substring(0, courses_of_interest.length() - 1);
                    }


                    MoEHelper.getInstance(applicationContext).setUserAttribute("coi",courses_of_interest);

                    Intent intent;
                    // The dashboard opens when the build is a single-exam app or an exam name is
                    // already stored; otherwise the user goes to the exam chooser first.
                    if (CommonMethods.isSingleApp(context) || !CommonMethods.getExamName(context).isEmpty()) {
                        intent = new Intent(context, MainDashboard.class);
                    } else {
                        intent = new Intent(context, AllExamsPopularExamsForNewDesign.class);
                    }
                    intent.putExtra("result", 1);
                    intent.putExtra("profile_card", profileCardModal);
                    intent.putExtra("data", data);
                    intent.putExtra("to_be_show", to_be_show);
                    intent.putExtra("activity_data", activity_data);
                    intent.putExtra("firebase_exam_data", fire_base_exam_data);

                    // NEW_TASK together with CLEAR_TASK empties the back stack, so back from the
                    // next screen cannot return to sign-up or login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    Toast.makeText(getApplicationContext(), context.getString(R.string.welcome_text) + " " + profileCardModal.getName(), Toast.LENGTH_LONG).show();


                } catch (Exception e) {
                    mkLoader.setVisibility(View.INVISIBLE);
                    sign_up.setVisibility(View.VISIBLE);
                    Toast.makeText(SignUpActivity.this, context.getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure restores the button and hides the loader, leaving the user
                // on the form.
                Toast.makeText(SignUpActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                sign_up.setVisibility(View.VISIBLE);
                Timber.e("Error profilecard: " + t.getLocalizedMessage());
                mkLoader.setVisibility(View.INVISIBLE);

            }

        });
    }


    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Logs in with a JSON username and password body. A result of 0 means wrong credentials and
     * stops there; 1 stores the session header. Every result other than 0 continues to
     * getProfileCard.
     */
    public void TestLoginA(String username, String userPassword) {

        mkLoader.setVisibility(View.VISIBLE);

        ApiInterface ai = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        LoginParameter loginParameter = new LoginParameter();
        loginParameter.setUsername(username);
        loginParameter.setPassword(userPassword);

        Gson gson = new Gson();

        RequestBody mRequestBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(loginParameter));
        Call<String> call = ai.Login(mRequestBody);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                mkLoader.setVisibility(View.INVISIBLE);

                Timber.d("Response success:   %s", response.body());

                Response responseModal = ApiClient.getResponseModal(response.body());
                // A response with no result is reported as a connection problem and ends the flow;
                // the sign-up button is not restored here.
                if (responseModal.getResult() == null) {
                    Toast.makeText(context, context.getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The data field is parsed as an integer, so it must hold a number; for example,
                // "0" shows the wrong-credentials toast and brings back the button.
                if (Integer.valueOf(responseModal.getResult().getData()) == 0) {

                    Toast.makeText( context, context.getString(R.string.wrong_user_name_password), Toast.LENGTH_SHORT).show();
                    sign_up.setVisibility(View.VISIBLE);
                    return;

                } else if (Integer.valueOf(responseModal.getResult().getData()) == 1) {

                    String cookies = response.headers().get("X-Device-Logged-In-Auth");

                    if (cookies != null) {
                        Prefs.putString("cookie", cookies);
                        Prefs.putBoolean("is_logged_in", true);
                    }

                }

                getProfileCard();

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // A transport failure only hides the loader; the button stays as the caller left
                // it.
                mkLoader.setVisibility(View.INVISIBLE);

            }
        });

    }





}
