/*
 * Runs the launch screen: it fires analytics and engagement events, sets up push topic
 * subscriptions and caches server settings, then asks the server for the latest app version before
 * routing the user onward. onCreate starts several independent background requests (topic refresh,
 * language list, analytics app id) and finally the version check, whose callback either shows an
 * update dialog or calls gotoNextActivity. gotoNextActivity picks the next screen from launch,
 * language and login flags kept in Prefs, then finishes this activity. The progressbar field must
 * be chosen in onCreate before the version check uses it.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.BuildConfig;
import com.app.EdugorillaTest1.CustomDialogs.AppUpdateAvailableDialog;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Helpers.Shuffle;
import com.app.EdugorillaTest1.Modals.Data;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;
import com.pixplicity.easyprefs.library.Prefs;
import com.tuyenmonkey.mkloader.MKLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Launch activity; it shows either the default-branded or the white-label logo and loader,
 * depending on CommonMethods.isWhiteLabelApp.
 */
public class Splash extends AppCompatActivity {

    private Data data;
    /**
     * Only read when the next Intent is built; nothing in this class assigns them, so each extra
     * carries the int default 0.
     */
    private int Students,Test_taken, Test_avail;
    @BindView(R.id.MKLoaderEdugorilla)
    MKLoader mkLoaderEdugorilla;
    @BindView(R.id.MKLoaderWhiteLabel)
    MKLoader mkLoaderWhiteLabel;
    /**
     * Alias for whichever of the two bound loaders is visible; it stays null until onCreate picks
     * one, so hitApiToCheckAppUpdate must not run before that.
     */
    MKLoader progressbar;
    @BindView(R.id.primary_logo)
    ImageView logo;
    @BindView(R.id.splash_container)
    ConstraintLayout splash_container;
    private Context context;
    /**
     * Analytics tracker taken from the application in onCreate; the lifecycle methods below
     * dereference it, so they rely on onCreate having run first.
     */
    private Tracker mTracker = null;
    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; it
        // runs once, when the class is loaded, before any view is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Written by the topic-subscription callback; getopicforsubscribe returns it right after
     * enqueuing the request, so that return holds whatever an earlier response stored.
     */
    String exam_key;

    long init_mili_time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records when launch started, before the layout is inflated.
        init_mili_time = System.currentTimeMillis();
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // Every launch subscribes to the shared general topic, whatever the exam-specific topics
        // are.
        topicSubscribe("eg_1_general_channel");
        context = this;
        // Refreshes exam topics only when due; the check and the request are asynchronous and do
        // not block routing.
        checkapicalldate();
        loadlanguage();
        // The default-branded build swaps in its own logo and background and shows its loader;
        // white-label builds keep the layout's logo and use the other loader.
        if (!CommonMethods.isWhiteLabelApp(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                logo.setImageDrawable(getDrawable(R.drawable.gorilla_white));
            }
            mkLoaderEdugorilla.setVisibility(View.VISIBLE);
            progressbar = mkLoaderEdugorilla;
            splash_container.setBackgroundColor(getResources().getColor(R.color.splash_background_edugorilla));
        } else {
            mkLoaderWhiteLabel.setVisibility(View.VISIBLE);
            progressbar = mkLoaderWhiteLabel;
        }

        // The tracker sends a screen view and an AppOpen event tagged with the package name on
        // each creation of this activity.
        mTracker = ((AppController) getApplication()).getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("Splash");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("AppOpen").setLabel(getPackageName()).build());

        /**
         * adding framework level properties for mo-engage
         *
         */
        Properties properties=new Properties();
        // Shared attributes for the engagement app_open event, so each launch is tagged with the
        // time, app name and package.
        properties.addAttribute("appOpenDate",new Date());
        properties.addAttribute("app_name",getString(R.string.app_name));
        properties.addAttribute("app_package",getPackageName());
        AppController.logFacebookEvent(new Bundle(), "app_open");
        /** tracking mo-engage event global **/
        MoEHelper.getInstance(context).trackEvent("app_open",properties);
        MoEHelper.getInstance(context).setUserAttribute("last_app_package_name",getPackageName());
        MoEHelper.getInstance(context).setUserAttribute("last_app_name",getString(R.string.app_name));
        MoEHelper.getInstance(context).setUserAttribute("last_app_version_name",BuildConfig.VERSION_NAME);
        MoEHelper.getInstance(context).setUserAttribute("last_app_version_code",BuildConfig.VERSION_CODE);

        /** special attribute for single exam app **/
        if (CommonMethods.isSingleApp(context)) {
            MoEHelper.getInstance(context).setUserAttribute("last_app_l2_id_used",getString(R.string.Exam_id));
        }

        // Registered on the application context, so the session-exit event fires when the whole
        // app goes to background, not just this screen.
        MoEHelper.getInstance(getApplicationContext()).registerAppBackgroundListener(() -> {
            /** publishing app session exit event for mo-engage */
            Properties properties1=new Properties();
            properties1.addAttribute("app_name",getString(R.string.app_name));
            properties1.addAttribute("app_package",getPackageName());
            AppController.logFacebookEvent(new Bundle(), "app_session_exit");
            MoEHelper.getInstance(getApplicationContext()).trackEvent("app_session_exit",properties1);
        });
        // Fetches and caches the analytics app id if none is stored yet; since the fetch is
        // asynchronous, an id fetched now is saved for a later launch rather than read just below.
        storeFacebookAppID();
        SharedPreferences pref = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE);
        String fbAppId = pref.getString("fb_app_id", null);
        // With no cached id, the analytics SDK keeps its default configuration and no AppOpen
        // event is logged here.
        if(fbAppId != null){
            try {
                FacebookSdk.setApplicationId(fbAppId);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                AppEventsLogger.newLogger(this).logEvent("AppOpen");
            }catch (Exception e){
                Timber.e("Error in facebook analytics : %s", e.toString());
                storeFacebookAppID();
            }

        }

        // These values are rewritten in Prefs on every launch, so changes to the resources take
        // effect on the next start.
        Prefs.putString("base_url", getString(R.string.BASE_URL));
        Prefs.putString("domain_salt", new Shuffle().getDomainSalt(context));
        String language = Locale.getDefault().getLanguage();
        Prefs.putString("package_name", "com.app.testseries.sampleinstitute");
        // -34 is a sentinel for "never set": the default is seeded from the device language (en=1,
        // hi=2, kn=3); any other device language leaves it unset, so it is checked again on the
        // next launch.
        if(Prefs.getInt("lang_default",-34)== -34){
            switch (language){
                case "en":
                    Prefs.putInt("lang_default",1);
                    break;
                case "hi":
                    Prefs.putInt("lang_default",2);
                    break;
                case "kn":
                    Prefs.putInt("lang_default",3);
                    break;
            }
        }else{
            // A stored default is applied to this context's locale through LocaleHelper; values
            // outside 1 to 3 leave the locale untouched.
            if(Prefs.getInt("lang_default",-24)==1){
                LocaleHelper.onAttach(context,"en");
            }
            else if (Prefs.getInt("lang_default", -24) == 2) {
                LocaleHelper.onAttach(context,"hi");
            }else if (Prefs.getInt("lang_default", -24) == 3) {
                LocaleHelper.onAttach(context,"kn");
            }
        }
        // Started last, because its callback leads to gotoNextActivity, which needs progressbar
        // and the Prefs values written above.
        hitApiToCheckAppUpdate();
    }

    @Override
    protected void onPause() {
        // Clearing the screen name stops later hits from being attributed to the splash screen
        // once it is no longer in front.
        mTracker.setScreenName(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTracker.setScreenName(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Splash");
    }


    /**
     * Decides whether exam topics need refreshing: on the first run (no "apicheck" record) it
     * always refreshes, otherwise only when the last successful fetch is at least three days old.
     */
    private void checkapicalldate(){
        SharedPreferences preferences = getSharedPreferences("apicheck", MODE_PRIVATE);
        boolean is_created = preferences.getBoolean("shared_is_created",false);

        if (is_created) {
            try{
                SimpleDateFormat myFormat = new SimpleDateFormat("dd MM yyyy");
                // The stored date is written in the same "dd MM yyyy" pattern by
                // getopicforsubscribe; a parse failure is caught below and skips the refresh for
                // this launch.
                String api_call_date = preferences.getString("api_call_date", "01/12/2020");
                String currentTimeStamp = myFormat.format(new Date());
                Date d1  = myFormat.parse(api_call_date);
                Date d2 = myFormat.parse(currentTimeStamp);
                //in milliseconds
                long diff = d2.getTime() - d1.getTime();
                // Both dates are truncated to midnight by the pattern, so whole-day arithmetic
                // works: a fetch stored three days ago gives 3 * 86,400,000 ms, which divides to 3
                // and triggers a refresh.
                long diffDays = diff / (24 * 60 * 60 * 1000);
                //DIFF IN DAYS
                if(diffDays >=3){
                    getopicforsubscribe();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else {
            getopicforsubscribe();
        }
    }
    /**
     * Always routes with an empty Data object; this is the single place where navigation is
     * started after the version check.
     */
    private void getAllData() {
        gotoNextActivity(new Data());
    }
    /**
     * Asks the server for the latest published version and either offers an update or moves
     * straight on.
     */
    private void hitApiToCheckAppUpdate() {
        // Shown until navigation hides it; on the dialog path nothing here hides it.
        progressbar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiService.makeGetRequest("/api/v1/android/app_update_version");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is unwrapped into the app's response model, whose result data holds a
                // JSON string with the features list, build number and latest version.
                com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                try {
                    JSONObject jsonObject = new JSONObject(responseModal.getResult().getData());
                    JSONArray featuresArray = jsonObject.getJSONArray("features_updated");
                    // The build number is only read, so a missing field throws and falls through
                    // to normal navigation.
                    jsonObject.getInt("build_number");
                    String versionName = jsonObject.getString("latest_version");
                    StringBuilder features = new StringBuilder();
                    // Builds a numbered, newline-separated list for the dialog: ["A","B"] becomes
                    // "1. A\n2. B"; an empty array gives an empty string.
                    for (int i = 0; i < featuresArray.length(); i++) {
                        if (i == 0) {
                            features.append(i + 1).append(". ").append(featuresArray.getString(i));
                        } else {
                            features.append("\n").append(i + 1).append(". ").append(featuresArray.getString(i));
                        }
                    }

                    // Both versions must have at least three dot-separated numeric parts; anything
                    // shorter or non-numeric throws and the catch below navigates on.
                    String[] currentlyInstalledVersionArray = BuildConfig.VERSION_NAME.split("\\.");
                    int currentlyInstalledVersionMajor=Integer.parseInt(currentlyInstalledVersionArray[0]);
                    int currentlyInstalledVersionMinor=Integer.parseInt(currentlyInstalledVersionArray[1]);
                    int currentlyInstalledVersionPatch=Integer.parseInt(currentlyInstalledVersionArray[2]);

                    String[] upcomingVersionArray=versionName.split("\\.");
                    int upcomingVersionMajor= Integer.parseInt(upcomingVersionArray[0]);
                    int upcomingVersionMinor=Integer.parseInt(upcomingVersionArray[1]);
                    int upcomingVersionPatch=Integer.parseInt(upcomingVersionArray[2]);

                    // Lexicographic compare by major, then minor, then patch: installed 1.4.2
                    // against latest 1.5.0 has equal majors and 4 < 5, so the dialog shows;
                    // installed 2.0.0 against 1.9.9 fails every clause and proceeds.
                    if(currentlyInstalledVersionMajor<upcomingVersionMajor ||
                            (currentlyInstalledVersionMajor == upcomingVersionMajor && currentlyInstalledVersionMinor<upcomingVersionMinor) ||
                            (currentlyInstalledVersionMajor == upcomingVersionMajor && currentlyInstalledVersionMinor == upcomingVersionMinor && currentlyInstalledVersionPatch<upcomingVersionPatch))
                    {
                        // The dialog path does not call getAllData here, so the splash stays on
                        // screen behind the dialog.
                        AppUpdateAvailableDialog appUpdateAvailableDialog=new AppUpdateAvailableDialog (Splash.this);
                        appUpdateAvailableDialog.show(versionName, features.toString());
                    }else{
                        getAllData();
                    }
                } catch (Exception e) {
                    // Any parse or format problem is treated as "no update" so the user is never
                    // stuck on the splash.
                    e.printStackTrace();
                    getAllData();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failure also proceeds to the next screen, with a toast telling the user
                // the server was unreachable.
                progressbar.setVisibility(View.GONE);
                getAllData();
                Toast.makeText(Splash.this,"Could not reach to server!",Toast.LENGTH_LONG).show();
                Timber.e(t.getLocalizedMessage());
            }
        });
    }
    /**
     * Chooses the next screen in order of precedence: each later check overrides the earlier one,
     * so logged-in beats missing language choice, which beats first launch, which beats the
     * single-app/login split.
     */
    private void gotoNextActivity(Data data){
        Intent intent;
        // A missing flag counts as a first launch, so a fresh install sees the slider screen.
        if (Prefs.getBoolean("is_first_launch", true))
        {
            intent = new Intent(Splash.this, SliderActivity.class);
        } else {
            if (CommonMethods.isSingleApp(context)) {
                intent = new Intent(Splash.this, IntroActivity.class);
            } else {
                intent = new Intent(Splash.this, LoginActivity.class);
            }
        }

        // Until a language choice has been saved, the language picker replaces whatever screen was
        // chosen above.
        if (!Prefs.getBoolean("is_lang_default_set", false)) {
            intent = new Intent(Splash.this, LanguageActivity.class);
        }
        // A logged-in user without a base exam id is sent to pick one; otherwise straight to the
        // dashboard.
        if (Prefs.getBoolean("is_logged_in", false)) {
            if(CommonMethods.getExamIDBase(context) == null){
                intent = new Intent(Splash.this, AllExamsPopularExamsForNewDesign.class);
            }else{
                intent = new Intent(Splash.this, MainDashboard.class);
            }
        }

        // Data must be passable as an Intent extra; the counters ride along as plain ints.
        intent.putExtra("data",data);
        intent.putExtra("student", Students);
        intent.putExtra("test_taken", Test_taken);
        intent.putExtra("test_avail", Test_avail);
        progressbar.setVisibility(View.GONE);
        logo.setVisibility(View.VISIBLE);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the next screen does not
        // return here; finish() also ends this activity.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
    /**
     * Only single-exam builds fetch topics; other builds just return the current exam_key without
     * any request.
     */
    private String getopicforsubscribe() {
        // The request takes the exam id and the L3_id resource as parameters.
        if(CommonMethods.isSingleApp(context)){
            String examId = String.valueOf(CommonMethods.getExamId(this));
            String L3 =  getResources().getString(R.string.L3_id);
            ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
            Call<String> call = apiInterface.getSubscribe(examId, L3);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Timber.d("Response: %s", response.body());
                    com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                    if(!responseModal.getStatus()) {
                        Timber.d(responseModal.getMsg());
                    } else {
                        try {

                            // On success the fetch date, a flag and the raw data are stored
                            // together, so checkapicalldate waits three days before the next
                            // refresh.
                            exam_key = responseModal.getResult().getData();
                            SimpleDateFormat myFormat = new SimpleDateFormat("dd MM yyyy");
                            String currentTimeStamp = myFormat.format(new Date());
                            SharedPreferences preferences = getSharedPreferences("apicheck", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("shared_is_created",true);
                            editor.putString("api_call_date", currentTimeStamp);
                            editor.putString("key", exam_key);
                            editor.commit();
                            // the data is a JSON-like list of topics; strip it down to space separated names
                            String topics = responseModal.getResult().getData();
                            // Turns a JSON-style array into space-separated names: ["t1","t2"]
                            // loses quotes, commas become spaces and brackets are removed, leaving
                            // "t1 t2", which subscribes to t1 and t2.
                            topics = topics.replace("\"","");
                            topics = topics.replace(",", " ");
                            topics = topics.replace("[", "");
                            topics = topics.replace("]", "");
                            for(String topic: topics.split(" ")){
                                topicSubscribe(topic);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Timber.e("Error profile card: %s", "failed"+t.getLocalizedMessage());
                }
            });
        }

        // The request is asynchronous, so this returns exam_key as it was before this call's
        // response arrives.
        return exam_key;
    }
    /**
     * Subscribes this device to a push topic; the success listener does nothing and failures are
     * not handled.
     */
    private void topicSubscribe(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });
    }
    /**
     * Caches a code for each language the server offers, one SharedPreferences file per language
     * name.
     */
    public void loadlanguage() {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call = apiInterface.getLanguages();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json=new JSONObject(response.body());
                    JSONObject obj;
                    // Each top-level key becomes a preferences file name:
                    // {"hindi":{"symbol":"hi"}} stores lang_code "hi" in the file "hindi"; a
                    // malformed body stops the loop at the first bad entry, keeping earlier
                    // writes.
                    for (int i=0;i<json.names().length();i++){
                        String lang=json.names().getString(i);
                        obj=json.getJSONObject(lang);
                        SharedPreferences languagesp = getApplicationContext().getSharedPreferences(lang, MODE_PRIVATE);
                        SharedPreferences.Editor editor = languagesp.edit();
                        editor.putString("lang_code", obj.getString("symbol"));
                        editor.apply();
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
    /**
     * Fetches the analytics app id only while none is cached, so once saved it is never requested
     * again.
     */
    private void storeFacebookAppID(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE);
        String fbAppId = pref.getString("fb_app_id", null);
        // A cached id short-circuits the network call entirely.
        if(fbAppId != null){
            return;
        }

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> getSocialResponse = apiInterface.getSocial();
        getSocialResponse.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.body() != null){
                    com.app.EdugorillaTest1.Modals.Response responsebodyModal = ApiClient.getResponseModal(response.body());
                    String facebookIds = responsebodyModal.getResult().getData();
                    // An empty JSON object means the server has no id for this app, so nothing is
                    // stored and the next launch asks again.
                    if (facebookIds.equals("{}")){
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(facebookIds);
                        // Only the fb_app_id key is read; other keys in the object are ignored and
                        // any value is stored as its string form.
                        if(jsonObject.has("fb_app_id")){
                            String newFbAppId = jsonObject.get("fb_app_id").toString();
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("AnalyticsEssentials", MODE_PRIVATE).edit();
                            editor.putString("fb_app_id", newFbAppId);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


}
