/*
 * Drives the app's start, language, intro and account screens under Robolectric against a local
 * test server. Each test launches real activities, fills fields and clicks, then checks the latest
 * toast, dialog or started activity, the stored preferences, and the server's user and session
 * records. toastAfter clicks and reads the newest toast after settle; started names the next
 * started activity; loggedIn maps the stored cookie to the server's session user. Route overrides
 * on the server change single replies, such as a failing login or a dropped profile request.
 */
package com.app.EdugorillaTest1;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Views.*;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import standin.AuthRoutes;
import standin.StandInServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, language, intro and accounts: log in, sign up, passwords, social login, log out. */
public class AccountsTest extends AppTest {
    /**
     * Email of the user the login tests sign in as, also the key into the server's users and
     * sessions.
     */
    private static final String ASHA = "asha@example.com";

    /**
     * Looks the view up in a dialog or an activity alike; the cast also holds for EditText, which
     * extends TextView.
     */
    private static void type(Object in, int id, String text) {
        ((TextView) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id))).setText(text);
    }

    /**
     * Click, then read, so the result is the toast raised by that click or by work it queued.
     */
    private static String toastAfter(View button) {
        button.performClick();
        return toast();
    }

    private static String toast() {
        // settle runs first so that replies handled after the click can raise their toast before
        // it is read.
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String started(Activity from) {
        // Throws if nothing was started, so a test using it also asserts that a screen was opened.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private String loggedIn() {
        // Null when the server holds no session for the cookie stored in preferences.
        return server.sessions.get(Prefs.getString("cookie", ""));
    }

    private Activity loginScreen() {
        // With no logged-in user, the splash leads on to the login screen.
        deviceReady(null);
        return next(launch(Splash.class, new Intent()));
    }

    @Test
    public void splashOffersANewerVersionThenGoesOnAndCachesKeys() {
        AuthRoutes.latestVersion = "01.02.0";
        deviceReady(null);
        Activity splash = launch(Splash.class, new Intent());
        assertEquals("Version 01.02.0 is available", ((TextView) dialog().findViewById(R.id.tv_update_version)).getText().toString());
        dialog().findViewById(R.id.btn_update_now).performClick();
        // Update now opens the store page for this package.
        assertEquals("market://details?id=" + splash.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
        // A fresh splash, this time declining the update, must go on to login and have cached the
        // keys the server sent.
        splash = launch(Splash.class, new Intent());
        dialog().findViewById(R.id.btn_update_later).performClick();
        assertEquals(LoginActivity.class, next(splash).getClass());
        assertEquals("1234567890123456", splash.getSharedPreferences("AnalyticsEssentials", Context.MODE_PRIVATE).getString("fb_app_id", null));
        assertEquals("हि", splash.getSharedPreferences("2", Context.MODE_PRIVATE).getString("lang_code", null));
    }

    @Test
    public void chosenLanguageSwitchesTheLocaleAndGoesOn() {
        Activity language = next(launch(Splash.class, new Intent()));
        ((ListView) language.findViewById(R.id.language_list)).performItemClick(null, 1, 1);
        assertEquals(2, Prefs.getInt("lang_default", 0));
        assertEquals("hi", language.getResources().getConfiguration().locale.getLanguage());
        assertEquals(SliderActivity.class, next(language).getClass());
        // Opened from settings, a pick returns to settings instead of going to the intro slides.
        language = launch(LanguageActivity.class, new Intent().putExtra("from_settings", true));
        ((ListView) language.findViewById(R.id.language_list)).performItemClick(null, 0, 1);
        assertEquals(1, Prefs.getInt("lang_default", 0));
        assertEquals(SettingsActivity.class.getName(), started(language));
    }

    @Test
    public void slidesPageThroughToSignUp() {
        Prefs.putBoolean("is_lang_default_set", true);
        Activity slider = next(launch(Splash.class, new Intent()));
        // Two next clicks reach page index 2, the last, where next is hidden.
        click(slider, R.id.btn_slider_next);
        click(slider, R.id.btn_slider_next);
        assertEquals(2, ((ViewPager) slider.findViewById(R.id.slider_pager)).getCurrentItem());
        assertEquals(View.INVISIBLE, slider.findViewById(R.id.btn_slider_next).getVisibility());
        click(slider, R.id.btn_slider_signup);
        assertEquals(SignUpActivity.class, next(slider).getClass());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordThenOpensTheExamChoice() {
        Activity login = loginScreen();
        View button = login.findViewById(R.id.btn_login);
        // Checks run in order: empty email, then empty password, then the server's verdict.
        assertEquals(login.getString(R.string.enter_email), toastAfter(button));
        // A mobile number is accepted in the email field.
        type(login, R.id.editText_email, "9876543210");
        assertEquals(login.getString(R.string.enter_password), toastAfter(button));
        type(login, R.id.editText_password, "secret12");
        assertEquals(login.getString(R.string.wrong_credentials), toastAfter(button));
        // A refused password creates no session.
        assertNull(loggedIn());
        type(login, R.id.editText_password, "secret123");
        assertEquals("Welcome Asha Verma", toastAfter(button));
        assertEquals(ASHA, loggedIn());
        assertEquals(AllExamsPopularExamsForNewDesign.class.getName(), started(login));
    }

    @Test
    public void loginWritesNoSessionCookieToTheLog() {
        Activity login = loginScreen();
        type(login, R.id.editText_email, ASHA);
        type(login, R.id.editText_password, "secret123");
        assertEquals("Welcome Asha Verma", toastAfter(login.findViewById(R.id.btn_login)));
        // No log line may contain the session cookie that was just stored.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains(Prefs.getString("cookie", "")));
    }

    @Test
    public void aLoginAfterSignUpThatTheServerFailsIsToldAndOpensNothing() {
        Activity login = loginScreen();
        click(login, R.id.ll_signup);
        SignUpActivity s = (SignUpActivity) next(login);
        // The login route answers not found; the screen shows the connection message and opens
        // nothing.
        server.override("POST", "/api/v1/auth/login", ex -> StandInServer.Reply.notFound());
        s.TestLoginA(ASHA, "secret123");
        assertEquals(s.getString(R.string.no_int_connections), toast());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void chosenLanguageGoesBackToTheDeviceLanguageWhenNoDefaultIsSet() {
        LocaleHelper.onAttach(RuntimeEnvironment.getApplication(), "hi");
        LocaleHelper.setDefaultLang(RuntimeEnvironment.getApplication());
        // With no default stored, setDefaultLang goes back to the device language, English here,
        // even after attaching hi.
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void signUpLinksTermsChecksFieldsInOrderThenCreatesTheAccountAndLogsIn() {
        Activity login = loginScreen();
        click(login, R.id.ll_signup);
        Activity s = next(login);
        TextView terms = s.findViewById(R.id.tv_terms_and_privacy);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[1].onClick(terms);
        Activity page = next(s);
        assertEquals("Privacy Policy", text(page, R.id.title_page));
        assertEquals("https://portal.example/privacy-policy-2/", shadowOf((WebView) page.findViewById(R.id.app_web_view)).getLastLoadedUrl());

        // Step i satisfies refusal i, so each press walks one check further: name, missing mobile,
        // invalid mobile, email, missing password, too short, birth date, class, coaching,
        // father's name, agreement.
        Runnable[] fill = {() -> type(s, R.id.et_full_name, "Ravi Kumar"), () -> type(s, R.id.et_mobile, "91"),
                () -> type(s, R.id.et_email, "ravi@example") /* with a valid mobile: */, () -> type(s, R.id.et_email, "ravi@example.com"),
                () -> type(s, R.id.et_password, "ravi1"), () -> type(s, R.id.et_password, "ravi12"),
                () -> {
                    // The picker month is zero-based, so (2005, 4, 17) is stored as 2005-05-17.
                    click(s, R.id.date_picker_layout);
                    ((DatePickerDialog) dialog()).updateDate(2005, 4, 17);
                    ((DatePickerDialog) dialog()).getButton(BUTTON_POSITIVE).performClick();
                    settle();
                },
                () -> ((Spinner) s.findViewById(R.id.class_name_spinner)).setSelection(2),
                () -> type(s, R.id.et_coaching_name_signup, "Star Classes"), () -> type(s, R.id.et_father_name_signup, "Mohan"),
                () -> s.findViewById(R.id.checkbox_user_agreement).performClick()};
        int[] refusals = {R.string.text_missing_name, R.string.text_mobile_missing, R.string.invalid_mobile_no,
                R.string.text_email_not_valid, R.string.text_password_missing, R.string.too_short, R.string.missing_dob,
                R.string.missing_class, R.string.missing_coaching, R.string.missing_father_name, R.string.terms_conditions_not_accepted};
        for (int i = 0; i < fill.length; i++) {
            // Trace: the press at i = 4 finds no password; "ravi1" (five characters) then draws
            // too short at i = 5, and "ravi12" (six) passes.
            assertEquals(s.getString(refusals[i]), toastAfter(s.findViewById(R.id.btn_password)));
            fill[i].run();
            // After step 2 types a bad email, the mobile is made valid, so the next press must
            // fail on the email; this shows the email check comes after the mobile check.
            if (i == 2) type(s, R.id.et_mobile, "9123456789");
        }
        assertEquals("Welcome Ravi Kumar", toastAfter(s.findViewById(R.id.btn_password)));
        // The created record must hold every entered field; class position 2 is stored as Class
        // 10.
        JsonObject ravi = server.users.get("ravi@example.com");
        for (String[] kv : new String[][]{{"phone", "9123456789"}, {"password", "ravi12"}, {"dob", "2005-05-17"},
                {"classOfStudents", "Class 10"}, {"coachingName", "Star Classes"}, {"fatherName", "Mohan"}})
            assertEquals(kv[1], ravi.get(kv[0]).getAsString());
        assertEquals("ravi@example.com", loggedIn());
        assertEquals(AllExamsPopularExamsForNewDesign.class.getName(), started(s));
    }

    @Test
    @Config(qualifiers = "mcc901") // the white-label build
    public void whiteLabelSignUpNeedsTheEmailAndVerifiesItsOtpThenLogsIn() {
        Activity login = loginScreen();
        click(login, R.id.ll_signup);
        Activity s = next(login);
        type(s, R.id.et_full_name, "Ravi Kumar");
        type(s, R.id.et_mobile, "9123456789");
        // With name and mobile filled, the missing email is refused in this build.
        assertEquals(s.getString(R.string.emailisempty), toastAfter(s.findViewById(R.id.btn_password)));
        type(s, R.id.et_email, "ravi@example.com");
        type(s, R.id.et_password, "ravi12");
        type(s, R.id.et_dob_signup, "2005-05-17");
        ((Spinner) s.findViewById(R.id.class_name_spinner)).setSelection(2);
        type(s, R.id.et_coaching_name_signup, "Star Classes");
        type(s, R.id.et_father_name_signup, "Mohan");
        click(s, R.id.btn_password); // no agreement to tick
        // Sign-up here sends a code to the email and shows a dialog to enter it.
        Dialog otp = dialog();
        String code = AuthRoutes.lastOtp("ravi@example.com");
        type(otp, R.id.et_otp, code + "0");
        assertEquals("Invalid OTP", toastAfter(otp.findViewById(R.id.btn_verify)));
        // A wrong code creates no account.
        assertNull(server.users.get("ravi@example.com"));
        type(otp, R.id.et_otp, code);
        assertEquals("Welcome Ravi Kumar", toastAfter(otp.findViewById(R.id.btn_verify)));
        assertEquals("ravi@example.com", loggedIn());
    }

    @Test
    @Config(qualifiers = "mcc901") // the white-label build
    public void verifiedOtpLeavesNoProgressShownWhenTheProfileCannotBeHad() {
        // Only the profile card request is dropped, so only the step after verification fails.
        server.override("GET", "/api/v2/mytests/profilecard", ex -> StandInServer.Reply.drop());
        Activity s = launch(SignUpActivity.class, new Intent());
        int[] ids = {R.id.et_full_name, R.id.et_mobile, R.id.et_email, R.id.et_password, R.id.et_dob_signup, R.id.et_coaching_name_signup, R.id.et_father_name_signup};
        String[] values = {"Ravi Kumar", "9123456789", "ravi@example.com", "ravi12", "2005-05-17", "Star Classes", "Mohan"};
        for (int i = 0; i < ids.length; i++) type(s, ids[i], values[i]);
        ((Spinner) s.findViewById(R.id.class_name_spinner)).setSelection(2);
        click(s, R.id.btn_password);
        Dialog otp = dialog();
        type(otp, R.id.et_otp, AuthRoutes.lastOtp("ravi@example.com"));
        assertEquals("Something went wrong", toastAfter(otp.findViewById(R.id.btn_verify)));
        // The latest dialog must be dismissed, not left showing after the failure.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsOtpAndThenLogsIn() {
        Activity login = loginScreen();
        click(login, R.id.tv_forget_password);
        Dialog ask = dialog();
        // Submitting without a mobile is refused before any request.
        assertEquals(login.getString(R.string.enter_mobile_first), toastAfter(ask.findViewById(R.id.btn_submit)));
        type(ask, R.id.et_mobile, "9876543210");
        ask.findViewById(R.id.btn_submit).performClick();
        settle();
        Activity verify = next(login);
        // Resend asks for a new code, which the test reads back from the server.
        assertEquals("OTP sent", toastAfter(verify.findViewById(R.id.tv_resend_otp)));
        String otp = AuthRoutes.lastOtp("9876543210");
        type(verify, R.id.et_otp, otp + "0");
        assertEquals("Invalid OTP", toastAfter(verify.findViewById(R.id.btn_verify)));
        type(verify, R.id.et_otp, otp);
        click(verify, R.id.btn_verify);
        Dialog change = dialog();
        type(change, R.id.et_new_password, "newpass1");
        type(change, R.id.et_new_confirm_password, "newpass1");
        assertEquals(login.getString(R.string.password_change_success_fully_), toastAfter(change.findViewById(R.id.save_password)));
        // Saving the new password closes the verification screen, leaving the login screen.
        assertTrue(verify.isFinishing());
        type(login, R.id.editText_email, ASHA);
        type(login, R.id.editText_password, "newpass1");
        assertEquals("Welcome Asha Verma", toastAfter(login.findViewById(R.id.btn_login)));
    }

    /** SignUpActivity.openVerificationActivity, which nothing in the app calls yet, with a direct sign-up's token. */
    @Test
    public void signUpOtpOpenedAsTheAppBuildsItVerifiesTheMobileThenLogsIn() throws Exception {
        Activity s = launch(SignUpActivity.class, new Intent());
        type(s, R.id.et_email, "ravi@example.com");
        type(s, R.id.et_password, "ravi12");
        // The sign-up route is called directly over HTTP to take the token from its
        // X-Device-Signup-Auth header.
        String token = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url("http://127.0.0.1:" + StandInServer.PORT + "/api/v2/auth/signup/st1")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        "{full_name: 'Ravi Kumar', email: 'ravi@example.com', phone: '9123456789', password: 'ravi12'}"))
                .build()).execute().header("X-Device-Signup-Auth");
        // The private method is reached through reflection.
        Method open = SignUpActivity.class.getDeclaredMethod("openVerificationActivity", String.class, String.class);
        open.setAccessible(true);
        open.invoke(s, "9123456789", token);
        Activity verify = next(s);
        type(verify, R.id.et_otp, AuthRoutes.lastOtp("9123456789") + "0");
        assertEquals("Invalid OTP", toastAfter(verify.findViewById(R.id.btn_verify)));
        type(verify, R.id.et_otp, AuthRoutes.lastOtp("9123456789"));
        click(verify, R.id.btn_verify);
        // Verifying the code marks the phone as verified on the server record and logs in.
        assertTrue(server.users.get("ravi@example.com").get("phone_verified").getAsBoolean());
        assertEquals("ravi@example.com", loggedIn());
        assertEquals(AllExamsPopularExamsForNewDesign.class.getName(), started(verify));
    }

    private void readyWithExam() {
        deviceReady(ASHA);
        // Stores a logged-in user and a chosen exam, so screens that need both open directly.
        CommonMethods.setNewExam(RuntimeEnvironment.getApplication(), 10, "CTET");
    }

    @Test
    public void changePasswordInSettingsChecksFieldsAndOldPasswordThenTakesEffect() {
        readyWithExam();
        Activity settings = launch(SettingsActivity.class, new Intent());
        click(settings, R.id.tv_change_password);
        Dialog d = dialog();
        // Rows pair with answers by index, each satisfying one more check; e.g. row 4 has matching
        // new passwords "abc", three characters, refused for length, row 5 a wrong old password,
        // and row 6 succeeds.
        String[][] tries = {{"", "", ""}, {"x", "", ""}, {"x", "abc", ""}, {"x", "abc", "abd"}, {"x", "abc", "abc"},
                {"x", "newpass1", "newpass1"}, {"secret123", "newpass1", "newpass1"}};
        int[] answers = {R.string.enter_old_Password_, R.string.enter_new_passwrd_, R.string.please_confirm_password,
                R.string.passwords_do_not_match, R.string.password_must_be_6_digits, R.string.old_Password_wrong,
                R.string.password_change_success};
        for (int i = 0; i < tries.length; i++) {
            type(d, R.id.et_old_password, tries[i][0]);
            type(d, R.id.et_new_password, tries[i][1]);
            type(d, R.id.et_new_confirm_password, tries[i][2]);
            assertEquals(settings.getString(answers[i]), toastAfter(d.findViewById(R.id.save_password)));
        }
        // The change reaches the server record.
        assertEquals("newpass1", server.users.get(ASHA).get("password").getAsString());
    }

    @Test
    public void googleSignInResultCreatesTheAccountAndLogsIn() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.login_google);
        // The sign-in intent the button started is answered with a built account.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{id:'g7',email:'meera@example.com',displayName:'Meera Rao',"
                + "tokenId:'t',expirationTime:'0',obfuscatedIdentifier:'o',grantedScopes:[]}"); // the SDK's own parser
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals("Welcome Meera Rao", toast());
        // The server creates the user under the Google id.
        assertEquals("g7", server.users.get("meera@example.com").get("google_id").getAsString());
        assertEquals("meera@example.com", loggedIn());
    }

    @Test
    public void facebookProfileLogsInWithoutEmailIsRefusedNoKeysNoButtons() throws Exception {
        Activity login = loginScreen();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_facebook).getVisibility());
        // getFacebookData turns a profile JSON into the Bundle that loginFromFacebook logs in
        // with; both are private and called through reflection.
        Method data = LoginActivity.class.getDeclaredMethod("getFacebookData", JSONObject.class); // the Graph /me answer
        Method loginFrom = LoginActivity.class.getDeclaredMethod("loginFromFacebook", Bundle.class, String.class);
        data.setAccessible(true);
        loginFrom.setAccessible(true);
        JSONObject me = new JSONObject("{id:'f1',first_name:'Asha',last_name:'Verma'}");
        loginFrom.invoke(login, data.invoke(login, me), "token");
        // Without an email the login is refused with an alert.
        assertEquals(login.getString(R.string.emalinotfound_error_message), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        loginFrom.invoke(login, data.invoke(login, me.put("email", ASHA)), "token");
        assertEquals("Welcome Asha Verma", toast());
        assertEquals(ASHA, loggedIn());
        // With no social keys from the server, the social login block is hidden.
        AuthRoutes.socialKeys = null;
        assertEquals(View.GONE, launch(LoginActivity.class, new Intent()).findViewById(R.id.ll_content_social_login).getVisibility());
    }

    @Test
    public void logoutFromSettingsOrTheDrawerReturnsToLogin() {
        // The same flow runs from the settings screen and the dashboard drawer, each with a fresh
        // logged-in user.
        for (Class<?> screen : new Class<?>[]{SettingsActivity.class, MainDashboard.class}) {
            readyWithExam();
            Activity from = launch(screen.asSubclass(Activity.class), new Intent());
            from.findViewById(R.id.tv_logout).performClick();
            ((AlertDialog) dialog()).getButton(BUTTON_POSITIVE).performClick();
            assertEquals("", Prefs.getString("cookie", ""));
            // Two hops: the screen opened on logout leads on to login.
            assertEquals(LoginActivity.class, next(next(from)).getClass());
        }
    }
}
