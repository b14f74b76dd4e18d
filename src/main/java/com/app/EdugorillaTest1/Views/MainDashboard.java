package com.app.EdugorillaTest1.Views;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;
import static com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.DashBoardAdapter;
import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.CustomDialogs.CustomAlertDialog;
import com.app.EdugorillaTest1.CustomDialogs.PlayStoreRatingDialog;
import com.app.EdugorillaTest1.CustomViews.ContactUsBottomSheet;
import com.app.EdugorillaTest1.CustomViews.CustomNotificationCenter;
import com.app.EdugorillaTest1.CustomViews.NonSwipeableViewPager;
import com.app.EdugorillaTest1.Fragments.HomeFragment;
import com.app.EdugorillaTest1.Fragments.MainQuizEngine;
import com.app.EdugorillaTest1.Fragments.MyPackages;
import com.app.EdugorillaTest1.Fragments.MyTestFragment;
import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.Helpers.JavaScriptInterface;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Helpers.Utils;
import com.app.EdugorillaTest1.Modals.ContactDetails;
import com.app.EdugorillaTest1.Modals.Data;
import com.app.EdugorillaTest1.Modals.ProfileCardModal;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * This is the main screen: a side drawer plus a four-tab bottom bar backed by a non-swipeable
 * ViewPager. The tabs are built only after the feature-status request answers, so tab selections
 * requested through intent extras are applied again by checkIntentExtraForTabSwitchingAndSwitch.
 */
public class MainDashboard extends EduGorillaBaseAppCompatActivity {

    private Toolbar toolbar;
    @BindView(R.id.drawer_layout) DrawerLayout drawer;
    @BindView(R.id.imageView3) ImageView imageView3;
    @BindView(R.id.header_background) ImageView header_background;
    @BindView(R.id.drawer_icon) ImageView drawer_icon;
    @BindView(R.id.nav_view) NavigationView nav_view;
    @BindView(R.id.vp_dashbord) NonSwipeableViewPager vp_dashbord;
    @BindView(R.id.tl_bottom_nav) TabLayout tl_bottom_nav;
    @BindView(R.id.user_image) CircleImageView profile_image;
    @BindView(R.id.user_name) TextView user_name;
    @BindView(R.id.tv_my_profile) TextView tv_my_profile;
    @BindView(R.id.tv_share) TextView tv_share;
    @BindView(R.id.tv_rate) TextView rate_us;
    @BindView(R.id.tv_contact_us) TextView tv_contact_us;
    @BindView(R.id.tv_logout) TextView logout;
    @BindView(R.id.tv_settings) TextView tv_settings;
    @BindView(R.id.tv_attemted_test) TextView tv_attemted_test;
    @BindView(R.id.tv_promo_code) TextView tv_promo_code;
    @BindView(R.id.tv_enquiry) TextView tv_enquiry;
    @BindView(R.id.rl_notification) RelativeLayout rl_notification;
    @BindView(R.id.unread_notification) TextView unread_notification;
    private ImageView imageView_menubar;

    private ActionBarDrawerToggle toggle;
    private boolean doubleBackToExitPressedOnce = false;
    private View view_Selected;
    public LinearLayout ll_home;
    public LinearLayout ll_my_tset;
    public LinearLayout ll_my_quiz;
    public LinearLayout ll_my_package;
    private TextView tv_home, tv_mytest, tv_quiz, tv_mypack;
    private SharedPreferences sharedPreferences;
    private Boolean traverseFlag;
    Boolean to_be_show = false;
    String activity_data=""; String fire_base_exam_data="";
    public static String image_url;
    public static String profile_user_name;
    private Context context;
    String keydata;
    public ProfileCardModal profileCardModal;
    String result;
    private ScheduledExecutorService service;
    private Tracker mTracker = null;
    private DashBoardAdapter dashBoardAdapter;
    /**
     * This counts down fragment attaches; setTablayout sets it to the tab count.
     */
    private int countOfFragmentsToAttach=0;
    public Data data;
    /**
     * These feature flags start false and can only be turned on by the feature-status response.
     */
    public Boolean about_exam_availability=false;
    public Boolean quiz_availability=false;
    public Boolean daily_news_and_current_affairs_availability=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);
        context = this;
        ButterKnife.bind(this);
        sendToPopularExamsIfExamIdNotSet();

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Main Dashboard");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // This starts the feature-status request, and its callback builds the tabs.
        setBottomNavigationIconsAndSetContactDetails();
        imageView_menubar = findViewById(R.id.menu_bar);
        imageView_menubar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isDrawerVisible is true even while the drawer is only partly open, so a tap
                // during a slide closes it.
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }

            }
        });

        if (!CommonMethods.isWhiteLabelApp(context)) {
            drawer_icon.setImageResource(R.drawable.drawer_icon);
            header_background.setImageResource(R.drawable.nav_header_image);
            nav_view.setBackgroundColor(getResources().getColor(R.color.navigation_drawer_background));
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The content is moved and scaled in onDrawerSlide instead of being dimmed, so there is no
        // scrim color and no drawer shadow.
        drawer.setScrimColor(Color.TRANSPARENT);
        drawer.setDrawerElevation(0);
        sharedPreferences = getSharedPreferences("ShowCase", MODE_PRIVATE);
        traverseFlag = sharedPreferences.getBoolean("MainDasboard-traverse", true);

        if (getIntent().getExtras() != null && getIntent().getStringExtra("activity_data") != null) {

            to_be_show = getIntent().getBooleanExtra("to_be_show", false);
            activity_data = getIntent().getStringExtra("activity_data");
            fire_base_exam_data = getIntent().getStringExtra("firebase_exam_data");

        }

        // The adapter-backed tabs are built only in the feature-status callback, and that callback
        // runs on the main thread after onCreate returns. So getTabAt(3) normally finds nothing
        // here. checkIntentExtraForTabSwitchingAndSwitch applies this selection again once the
        // fragments attach.
        if (getIntent().getBooleanExtra("show_bought_packages", false)) {
            TabLayout.Tab tab = tl_bottom_nav.getTabAt(3);
            if (tab != null) {
                tab.select();
            }
        }


        rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainDashboard.this, CustomNotificationCenter.class));
            }
        });

        toggle = new ActionBarDrawerToggle(MainDashboard.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content slides right by the drawer header's width times slideOffset and
                // shrinks from scale 1.0 toward 0.9 as the drawer opens. At offset 0.5 with a 300
                // px header it moves 150 px and scales to 0.95.
                int slideX = (int) (drawerView.findViewById(R.id.main_header_rl).getWidth() * slideOffset);
                findViewById(R.id.main_container).setX(slideX);
                float scaleFactor = 1 - (slideOffset * (1 - 0.9f));
                findViewById(R.id.main_container).setScaleX(scaleFactor);
                findViewById(R.id.main_container).setScaleY(scaleFactor);
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // The toggle's own indicator is off; the menu_bar image opens and closes the drawer, and
        // the toggle is kept for its slide callback.
        toggle.setDrawerIndicatorEnabled(false);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The locale name is captured once here, so the share text and its "lang" tag follow the
        // locale at creation time, not at the moment of sharing.
        String currentLanguage = Locale.getDefault().getDisplayName();

        tv_share.setOnClickListener(v -> {
            LocaleHelper.onAttach(context);
            String appPackageName = context.getPackageName();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.try_this));
            Properties properties = new Properties();
            String shareBody;
            Bundle params = new Bundle();
            // The default locale's display name is compared with two literal names. The matching
            // branch tags the share as "hi" or "kn"; any other locale gets the English text and
            // "en". The same tag goes to both analytics calls below.
            if (currentLanguage.equals("\u0939\u093f\u0928\u094d\u0926\u0940")) {
                properties.addAttribute("lang", "hi");
                params.putString("lang","hi");
                shareBody = "\u0905\u092a\u0928\u0947 " + getString(R.string.app_name) + " \u0938\u094d\u0915\u094b\u0930 \u0915\u094b \u092c\u0947\u0939\u0924\u0930 \u092c\u0928\u093e\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f, StudyMate " + getString(R.string.app_name) + " \u0910\u092a \u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u0915\u0930\u0947\u0902\u0964 \u0939\u092e \u0906\u092a\u0915\u094b " + getString(R.string.app_name) + " \u0915\u0947 \u0932\u093f\u090f \u0906\u092a\u0915\u0940 \u0924\u0948\u092f\u093e\u0930\u0940 \u092e\u0947\u0902 \u0938\u0939\u093e\u092f\u0924\u093e \u0915\u0930\u0928\u0947 \u0939\u0947\u0924\u0941 " + getString(R.string.app_name) + " \u092e\u0949\u0915 \u091f\u0947\u0938\u094d\u091f, \u0905\u0928\u0941\u092d\u093e\u0917\u0940\u092f \u092a\u0930\u0940\u0915\u094d\u0937\u0923 \u0914\u0930 \u092a\u093f\u091b\u0932\u0947 \u0935\u0930\u094d\u0937\u094b\u0902 \u0915\u0947 \u092a\u094d\u0930\u0936\u094d\u0928\u092a\u0924\u094d\u0930 \u0915\u093e \u092a\u094d\u0930\u0926\u093e\u0928 \u0915\u0930\u0924\u0947 \u0939\u0948\u0902\u0964\n  https://play.google.com/store/apps/details?id=" + appPackageName;
            } else if (currentLanguage.equals("\u0c95\u0ca8\u0ccd\u0ca8\u0ca1")) {
                properties.addAttribute("lang", "kn");
                params.putString("lang","kn");
                shareBody = "\u0ca8\u0cbf\u0cae\u0ccd\u0cae  \u0cb8\u0ccd\u0c95\u0ccb\u0cb0\u0ccd \u0cb8\u0cc1\u0ca7\u0cbe\u0cb0\u0cbf\u0cb8\u0cb2\u0cc1 ,StudyMate \n" + getString(R.string.app_name) + "\u0c85\u0caa\u0ccd\u0cb2\u0cbf\u0c95\u0cc7\u0cb6\u0ca8\u0ccd \u0ca1\u0ccc\u0ca8\u0ccd\u200c\u0cb2\u0ccb\u0ca1\u0ccd \u0cae\u0cbe\u0ca1\u0cbf\u0c95\u0cca\u0ca1\u0cbf \u0ca8\u0cbe\u0cb5\u0cc1 \u0ca8\u0cbf\u0cae\u0c97\u0cc6 \u0cb8\u0cae\u0cb0\u0ccd\u0ca7\u0cbf\u0caf\u0ca8\u0ccd\u0ca8\u0cc1 \u0c92\u0ca6\u0c97\u0cbf\u0cb8\u0cc1\u0ca4\u0ccd\u0ca4\u0cb5\u0cc6" + getString(R.string.app_name) + "\u0ca8\u0cbf\u0cae\u0ccd\u0cae  ";
                shareBody += "\u0ca4\u0caf\u0cbe\u0cb0\u0cbf\u0c95\u0cc6\u0caf\u0cb2\u0ccd\u0cb2\u0cbf \u0ca8\u0cbf\u0cae\u0c97\u0cc6 \u0cb8\u0cb9\u0cbe\u0caf \u0cae\u0cbe\u0ca1\u0cb2\u0cc1 \u0c85\u0ca3\u0c95\u0cc1 \u0caa\u0cb0\u0cc0\u0c95\u0ccd\u0cb7\u0cc6\u0c97\u0cb3\u0cc1 ,"+getString(R.string.app_name) + " \u0cb5\u0cbf\u0cad\u0cbe\u0c97\u0caf \u0caa\u0cb0\u0cc0\u0c95\u0ccd\u0cb7\u0cc6\u0c97\u0cb3\u0cc1 \u0cae\u0ca4\u0ccd\u0ca4\u0cc1\u0cb9\u0cbf\u0c82\u0ca6\u0cbf\u0ca8 \u0cb5\u0cb0\u0ccd\u0cb6\u0ca6 \u0caa\u0ca4\u0ccd\u0cb0\u0cbf\u0c95\u0cc6\u0c97\u0cb3\u0cc1.\n  https://play.google.com/store/apps/details?id=" + appPackageName;
            } else {
                properties.addAttribute("lang", "en");
                params.putString("lang","en");
                shareBody = "To improve your" + getString(R.string.app_name) + " score, download the StudyMate" + getString(R.string.app_name) + " App.\n We provide you with a plethora of " + getString(R.string.app_name) + " mock tests, sectional tests and previous year papers to aid you in your preparation for " + getString(R.string.app_name) + "\n  https://play.google.com/store/apps/details?id=" + appPackageName;
            }
            properties.addAttribute("app_name", context.getString(R.string.app_name));
            properties.addAttribute("app_package", context.getPackageName());
            AppController.logFacebookEvent(params,"share_app");
            MoEHelper.getInstance(context.getApplicationContext()).trackEvent("share_app", properties);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via_text)));

        });

        tv_contact_us.setOnClickListener(view -> {

            ContactUsBottomSheet bottomSheet=new ContactUsBottomSheet();
            bottomSheet.show(getSupportFragmentManager(),"Contact Us");
            closeDrawer();

        });
        // The BASE_URL resource is written to Prefs on every creation, overwriting any value
        // stored before.
        Prefs.putString("base_url", getString(R.string.BASE_URL));

        String examName = CommonMethods.getExamName(this);
        TextView coiText = findViewById(R.id.exam_name);
        coiText.setText(examName);

        LinearLayout openCoiActivity = findViewById(R.id.open_coi_activity);
        openCoiActivity.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), CoiView.class));
        });

        logout.setOnClickListener(view -> {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
            customAlertDialog.setBody(getString(R.string.text_do_u_really_want_logout));
            customAlertDialog.setButton1(getString(R.string.text_no), view1 -> customAlertDialog.dismiss());
            customAlertDialog.setButton3(getString(R.string.text_logout), view1 -> {
                customAlertDialog.dismiss();
                initiateLogoutProcess();
            });
            customAlertDialog.show();
        });

        rate_us.setOnClickListener(view -> {
            closeDrawer();
            PlayStoreRatingDialog playStoreRatingDialog = new PlayStoreRatingDialog(context);
            playStoreRatingDialog.show("");
        });

        tv_settings.setOnClickListener((View v) -> {
            Intent i = new Intent(context, SettingsActivity.class);
            startActivity(i);
            closeDrawer();
            // Settings replaces this screen, which is finished after the new one starts.
            finish();
        });

        tv_promo_code.setOnClickListener(view -> {
            startActivity(new Intent(context, ActivationKeyActivity.class).putExtra("show", true));
            closeDrawer();
        });

        tv_my_profile.setOnClickListener(view -> {
            Intent intent = new Intent(context, EditProfile.class);
            // profileCardModal stays null until the profile request first succeeds, so this extra
            // may carry null.
            intent.putExtra("profile_card", profileCardModal);
            startActivity(intent);
            closeDrawer();
        });

        // Check if white label app then don't show the Get Enquiry?
        if (CommonMethods.isWhiteLabelApp(context)) {
            tv_enquiry.setVisibility(View.GONE);
        } else {
            tv_enquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,LeadsActivity.class);
                    startActivity(intent);
                }
            });
        }

        tv_attemted_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(context, Attmpted_test_activty.class);
                startActivity(ii);
                closeDrawer();
            }
        });

        // Check intent has bundle extra data and that data is notification data
        if (getIntent().getExtras() != null && getIntent().getStringExtra("extra_data") != null) {

            // Check if user is logged in or not?
            if (Prefs.getBoolean("is_logged_in", false)) {
                // Parse the fireBase json
                parseFirebasejson(getIntent().getStringExtra("extra_data"));

            } else {
                // Logged-out users are sent to IntroActivity with the payload under the same keys
                // this method reads at the top (to_be_show, firebase_exam_data, activity_data),
                // and this screen finishes.
                Intent i = new Intent(context, IntroActivity.class);
                i.putExtra("to_be_show", true);
                i.putExtra("firebase_exam_data", getIntent().getStringExtra("extra_data"));
                i.putExtra("activity_data", "none");
                startActivity(i);
                finish();
            }
        } else if (to_be_show && !fire_base_exam_data.equalsIgnoreCase("")) {
            // Parse the fireBase json
            parseFirebasejson(fire_base_exam_data);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The poller is restarted on every resume and shut down in onPause, so the unread badge
        // refreshes only while this screen is in front. Any existing executor is shut down first,
        // so two pollers never run at once. The count is read on the executor thread and posted to
        // the UI thread, which is the only thread that may touch the TextView.
        try {
            Runnable periodicUpdate = new Runnable() {
                @Override
                public void run() {
                    int unreadCount = MoEHelper.getInstance(MainDashboard.this.getApplicationContext()).getUnreadMessagesCount();
                    runOnUiThread(() -> unread_notification.setText(String.valueOf(unreadCount)));
                }
            };
            // Get count of unread notifications every 1 second
            if (service != null) service.shutdownNow();
            service = Executors.newSingleThreadScheduledExecutor();
            // The first run happens immediately, then every 1 second at a fixed rate.
            service.scheduleAtFixedRate(periodicUpdate,0,1, TimeUnit.SECONDS);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        //Remove Background
        drawer.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // The profile card is fetched again on every resume, so the header shows changes made on
        // other screens once this one is back in front.
        setViewLogin();
        mTracker.setScreenName("Main Dashboard");

        // On the first resume the tabs are not built yet, and
        // checkIntentExtraForTabSwitchingAndSwitch applies these extras again later. These extras
        // are never removed, so every later resume selects the tab again.
        if (getIntent().getBooleanExtra("attemptTest", false)) {
            tl_bottom_nav.selectTab(tl_bottom_nav.getTabAt(1));
        }
        if (getIntent().getBooleanExtra("attemptQuiz", false)) {
            tl_bottom_nav.selectTab(tl_bottom_nav.getTabAt(2));
        }
    }

    @Override
    public void onBackPressed() {
        // If selected tab isn't home
        if (tl_bottom_nav.getSelectedTabPosition() != 0) {
            tl_bottom_nav.selectTab(tl_bottom_nav.getTabAt(0));
        } else {
            // Check if the back was pressed only once
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return;
            }

            // Set the back button pressed flag to true
            this.doubleBackToExitPressedOnce = true;


            Toast.makeText(this, context.getString(R.string.tap_back_message), Toast.LENGTH_SHORT).show();

            // Reset flag after 2 seconds on main thread
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    private void closeDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    public void setViewLogin() {

        if (Prefs.getBoolean("is_logged_in", false)) {
            ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
            apiInterface.getProfileCard().enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    String responseString = response.body();

                    Gson gson = new Gson();

                    com.app.EdugorillaTest1.Modals.Response response_result = ApiClient.getResponseModal(responseString);

                    try {

                        Timber.d("response profile card:  %s", responseString);

                        // Any exception while reading the profile card is treated as an invalid
                        // session: the user is logged out and told they are logged in elsewhere.
                        profileCardModal = gson.fromJson(response_result.getResult().getData(), ProfileCardModal.class);
                        Prefs.putString("full_name", profileCardModal.getName());
                        Prefs.putString("email", profileCardModal.getEmail());
                        Prefs.putString("mobile", profileCardModal.getPhoneNo());


                        // A null image leaves image_url at its previous value. image_url and
                        // profile_user_name are public static, so they can be read from anywhere
                        // and outlive this activity.
                        if (profileCardModal.getProfileImage() != null) {
                            image_url = profileCardModal.getProfileImage();
                        }

                        profile_user_name = profileCardModal.getName();

                        Utils.LoadImage(context, profile_image, profileCardModal.getProfileImage());
                        user_name.setText(profileCardModal.getName());

                    } catch (Exception e) {
                        initiateLogoutProcess();
                        Toast.makeText(context, getString(R.string.logged_in_somewhere_else), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Timber.e("Error profilecard: %s",t.getLocalizedMessage());

                }
            });
        } else {
            // Logged-out users get a placeholder avatar and greeting, and no request is sent.
            profile_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_balance_black_24dp));
            user_name.setText(getString(R.string.heythere));
        }
    }

    public void inAppUpdateController() {

        // Only an immediate update is started, and only when Play reports one as available and
        // allowed for this install.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        // Request the current update info from Play
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Start an immediate update if one is available and allowed
        appUpdateInfoTask.addOnFailureListener(Throwable::printStackTrace);
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                try {
                    // Request code 1212 routes the result to onActivityResult, which only logs it;
                    // nothing else here reacts to the outcome.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, IMMEDIATE, this, 1212);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("*****In Result %s",data);
    }

    /**
     * The same payload is parsed twice. The first pass builds the analytics action:
     * ga_analytics_code "abc" gives "abc_Open", and a missing key or bad JSON falls back to
     * "NotificationOpen". The second pass shows the popup, but only when "updated_test_popup_html"
     * is present.
     */
    private void parseFirebasejson(String extra_data) {

        try {
            JSONObject jsonObj = new JSONObject(extra_data);
            keydata = jsonObj.getString("ga_analytics_code") + "_Open";
        } catch (Exception e) {
            keydata = "NotificationOpen";
        }
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(keydata)
                .setLabel(getPackageName())
                .build());

        try {
            JSONObject jsonObj = new JSONObject(extra_data);
            String package_html_data = jsonObj.getString("updated_test_popup_html");
            try {
                // The HTML arrives URL-encoded: "%3Cb%3EHi%3C%2Fb%3E" decodes to "<b>Hi</b>", and
                // "+" becomes a space. UTF-8 is always supported, so the catch below is not
                // reached in practice; if it were, result would keep its previous value.
                result = URLDecoder.decode(package_html_data, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            showPackageDetailDialog(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showPackageDetailDialog(String packagesHtmlData) {
        AlertDialog dialog_package_details;
        View view_alert_package_details = LayoutInflater.from(this).inflate(R.layout.fire_base_dialog, null);
        AlertDialog.Builder builder_package_details = new AlertDialog.Builder(this);
        dialog_package_details = builder_package_details.create();
        dialog_package_details.setView(view_alert_package_details);
        WebView webView = view_alert_package_details.findViewById(R.id.html_text);
        ImageView cancel = view_alert_package_details.findViewById(R.id.cancel_dailog_btn);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The window background is transparent, so only the dialog layout's own background shows.
        dialog_package_details.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.loadData(packagesHtmlData, "text/html; charset=utf-8", null);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        JavaScriptInterface jsi = new JavaScriptInterface(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts in the loaded page reach this JavaScriptInterface object as window.JSInterface.
        webView.addJavascriptInterface(jsi, "JSInterface");
        dialog_package_details.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_package_details.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        try {
            // service is assigned in onResume, which always runs before onPause.
            service.shutdownNow();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The screen name is cleared so that hits sent while another screen is showing are not
        // tagged "Main Dashboard"; onResume sets it again.
        mTracker.setScreenName(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            service.shutdownNow();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mTracker.setScreenName(null);
        // Destroying this screen resets "notification_value" in the "notification" preferences to
        // false.
        SharedPreferences preferences = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_value", false);
        editor.apply();
    }
    /**
     * Each tab fragment is expected to call this once when it attaches. setTablayout sets the
     * counter to the tab count (4), so the intent-driven tab switch runs on the fourth call
     * (4→3→2→1→0). Any call after that also triggers the switch, as does a call made before
     * setTablayout has run (counter 0 → −1).
     */
    public void callBackFromFragmentOnAttach() {
        if (--countOfFragmentsToAttach < 1) {
            checkIntentExtraForTabSwitchingAndSwitch();
        }
    }
    /**
     * Later selections win: show_bought_packages picks index 3, then attemptTest picks 1, then
     * attemptQuiz picks 2, and a "tab" extra overrides all of them.
     */
    public void checkIntentExtraForTabSwitchingAndSwitch() {

        // The tabs exist only now (onCreate/onResume ran before app_feature_status answered)
        if (getIntent().getBooleanExtra("show_bought_packages", false)) tl_bottom_nav.selectTab(tl_bottom_nav.getTabAt(3));
        if (getIntent().getBooleanExtra("attemptTest", false)) tl_bottom_nav.selectTab(tl_bottom_nav.getTabAt(1));
        if (getIntent().getBooleanExtra("attemptQuiz", false)) tl_bottom_nav.selectTab(tl_bottom_nav.getTabAt(2));
        try {
            if (getIntent().getExtras() != null && getIntent().getStringExtra("tab") != null) {
                String tabNumberToSwitch = getIntent().getStringExtra("tab");
                // The "tab" extra is a 1-based number held in a string: "1" selects Home (index 0)
                // and "4" selects packages (index 3). Values outside 1..tab count are ignored. A
                // non-numeric value throws NumberFormatException, which is caught below, and in
                // that case the extra is not removed.
                int tabNumInt = Integer.parseInt(tabNumberToSwitch)-1;
                if (tabNumInt >= 0 & tabNumInt < tl_bottom_nav.getTabCount()) {
                    tl_bottom_nav.selectTab(tl_bottom_nav.getTabAt(tabNumInt));
                }
                // The extra is removed after one use, so a later call to this method does not
                // switch tabs again.
                getIntent().removeExtra("tab");
            }else {
                // The main_dashboard event is logged only when no "tab" extra is present.
                Properties properties = new Properties();
                properties.addAttribute("app_name", this.getString(R.string.app_name));
                properties.addAttribute("app_package", this.getPackageName());
                AppController.logFacebookEvent(new Bundle(),"main_dashboard");
                MoEHelper.getInstance(this.context).trackEvent("main_dashboard", properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void setBottomNavigationIconsAndSetContactDetails()
    {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.getAppFeatureStatus().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                try {

                    Gson gson=new Gson();
                    com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());

                    if (responseModal.getStatus()){
                        String personal_data = responseModal.getResult().getData();
                        if (personal_data != null) {
                            JSONObject jsonObject = new JSONObject(personal_data);
                            // The data is round-tripped through ContactDetails, so only the fields
                            // that class maps are stored under "contact_details_value" in the
                            // "contact_details" preferences.
                            ContactDetails contactDetails=gson.fromJson(String.valueOf(jsonObject),ContactDetails.class);
                            String jsonString = gson.toJson(contactDetails);
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("contact_details", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("contact_details_value", jsonString);
                            editor.apply();
                            // Current affairs needs both flags to be true; optBoolean treats a
                            // missing key as false. These flags are only ever set to true, never
                            // reset.
                            if (jsonObject.optBoolean("ft_show_news_and_current_affairs") && jsonObject.optBoolean("active_current_affairs")) daily_news_and_current_affairs_availability=true;
                            if (jsonObject.optBoolean("ft_show_quizes")) quiz_availability=true;
                            if (jsonObject.optBoolean("ft_allow_l2_single")) about_exam_availability=true;
                            setTablayout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This covers a false status, null data, or an exception thrown before
                // setTablayout is reached. In each case the tabs are still built once, with the
                // availability flags left at false, so the quiz tab is hidden. setTablayout
                // assigns dashBoardAdapter first, so a build that already happened is never
                // repeated here.
                if (dashBoardAdapter == null) setTablayout(); // without the features' status the tabs keep their defaults
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                t.printStackTrace();
                Toast.makeText(context, context.getString(R.string.no_int_connections), Toast.LENGTH_SHORT).show();
                setTablayout();
            }
        });

    }

    /**
     * The fragment order here fixes the tab indices used everywhere else: 0 Home, 1
     * MyTestFragment, 2 MainQuizEngine, 3 MyPackages. tabBehaviourClick, onPageSelected and the
     * index-based selections in onCreate, onResume and checkIntentExtraForTabSwitchingAndSwitch
     * all depend on this order.
     */
    private void setTablayout(){
        dashBoardAdapter =new DashBoardAdapter(getSupportFragmentManager());
        dashBoardAdapter.addFragment(new HomeFragment(),"ONE");
        dashBoardAdapter.addFragment(new MyTestFragment(),"Two");
        dashBoardAdapter.addFragment(new MainQuizEngine(),"Three");
        dashBoardAdapter.addFragment(new MyPackages(),"Four");
        vp_dashbord.setAdapter(dashBoardAdapter);
        tl_bottom_nav.setupWithViewPager(vp_dashbord);

        //TabLayout Icons
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_bottom_nav, null, false);
        ViewGroup relativeLayout = layout.findViewById(R.id.rl_root);
        TransitionManager.beginDelayedTransition(relativeLayout);

        try {
            Runnable periodicUpdate = new Runnable() {
                @Override
                public void run() {
                    int unreadCount = MoEHelper.getInstance(MainDashboard.this.getApplicationContext()).getUnreadMessagesCount();
                    runOnUiThread(() -> unread_notification.setText(String.valueOf(unreadCount)));
                }
            };
            // Get count of unread notifications every 1 second
            if (service != null) service.shutdownNow();
            service = Executors.newSingleThreadScheduledExecutor();
            service.scheduleAtFixedRate(periodicUpdate,0,1, TimeUnit.SECONDS);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        ll_home = layout.findViewById(R.id.home);
        tv_home = layout.findViewById(R.id.tv_home);
        tv_mytest = layout.findViewById(R.id.tv_mytest);
        tv_quiz = layout.findViewById(R.id.tv_quiz);
        tv_mypack = layout.findViewById(R.id.tv_mypack);
        // The in-app update check runs 1000 ms after the tabs are built, every time this method
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                inAppUpdateController();
            }
        }, 1000);

        TransitionManager.beginDelayedTransition(ll_home, new TransitionSet().addTransition(new ChangeBounds()));
        ll_my_tset = layout.findViewById(R.id.my_test);
        TransitionManager.beginDelayedTransition(ll_my_tset, new TransitionSet().addTransition(new ChangeBounds()));
        ll_my_quiz = layout.findViewById(R.id.my_quiz);
        TransitionManager.beginDelayedTransition(ll_my_quiz, new TransitionSet().addTransition(new ChangeBounds()));
        ll_my_package = layout.findViewById(R.id.my_package);
        TransitionManager.beginDelayedTransition(ll_my_package, new TransitionSet().addTransition(new ChangeBounds()));
        Objects.requireNonNull(tl_bottom_nav.getTabAt(0)).setCustomView(ll_home);
        Objects.requireNonNull(tl_bottom_nav.getTabAt(1)).setCustomView(ll_my_tset);
        Objects.requireNonNull(tl_bottom_nav.getTabAt(2)).setCustomView(ll_my_quiz);
        Objects.requireNonNull(tl_bottom_nav.getTabAt(3)).setCustomView(ll_my_package);
       // The quiz tab is only hidden, not removed. It keeps index 2, still counts in getTabCount
       // (4), and can still be selected by index, for example by a "tab" extra of "3".
       if (!quiz_availability){
           Objects.requireNonNull(tl_bottom_nav.getTabAt(2)).view.setVisibility(View.GONE);
       }
        tabBehaviourClick();
        // A limit of 4 covers every page (3 off-screen pages would already be enough), so the
        // pager creates and keeps all four fragments. The countdown in
        // callBackFromFragmentOnAttach relies on all of them attaching.
        vp_dashbord.setOffscreenPageLimit(4);
        countOfFragmentsToAttach = tl_bottom_nav.getTabCount();
        TransitionManager.beginDelayedTransition(vp_dashbord);
        TransitionManager.beginDelayedTransition(tl_bottom_nav);
    }

    private void tabBehaviourClick() {
        tl_bottom_nav.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each tab's custom view must contain the icon and label ids for its own position;
                // a missing view throws here.
                view_Selected = tab.getCustomView();
                if (tab.getPosition() == 0) {
                    ImageView ic_home = view_Selected.findViewById(R.id.ic_home);
                    TextView text_home = view_Selected.findViewById(R.id.tv_home);
                    ic_home.setImageDrawable(getResources().getDrawable(R.drawable.home));
                    text_home.setTextColor(getResources().getColor(R.color.edugorilla_red));

                    Properties properties = new Properties();
                    properties.addAttribute("app_name", getString(R.string.app_name));
                    properties.addAttribute("app_package", getPackageName());
                    AppController.logFacebookEvent(new Bundle(),"main_dashboard");
                    MoEHelper.getInstance(context).trackEvent("main_dashboard", properties);

                } else if (tab.getPosition() == 1) {
                    ImageView ic_assessment = view_Selected.findViewById(R.id.ic_assessment);
                    TextView text_mytest = view_Selected.findViewById(R.id.tv_mytest);
                    ic_assessment.setImageDrawable(getResources().getDrawable(R.drawable.tests));
                    text_mytest.setTextColor(getResources().getColor(R.color.edugorilla_red));

                    Properties properties = new Properties();
                    properties.addAttribute("action", "tab click");
                    properties.addAttribute("app_name", getString(R.string.app_name));
                    properties.addAttribute("app_package", getPackageName());

                    Bundle params = new Bundle();
                    params.putString("action","tab click");
                    AppController.logFacebookEvent(params,"my_tests");
                    MoEHelper.getInstance(getApplicationContext()).trackEvent("my_tests", properties);

                } else if (tab.getPosition() == 2) {
                    ImageView ic_my_quiz = view_Selected.findViewById(R.id.ic_my_quiz);
                    TextView text_quiz = view_Selected.findViewById(R.id.tv_quiz);
                    ic_my_quiz.setImageDrawable(getResources().getDrawable(R.drawable.quiz));
                    text_quiz.setTextColor(getResources().getColor(R.color.edugorilla_red));

                    Properties properties = new Properties();
                    properties.addAttribute("action", "tab click");
                    properties.addAttribute("app_name", getString(R.string.app_name));
                    properties.addAttribute("app_package", getPackageName());
                    Bundle params = new Bundle();
                    params.putString("action","tab click");
                    AppController.logFacebookEvent(params,"quiz");
                    MoEHelper.getInstance(getApplicationContext()).trackEvent("quiz", properties);

                } else if (tab.getPosition() == 3) {
                    ImageView ic_my_package = view_Selected.findViewById(R.id.ic_my_package);
                    TextView text_mypack = view_Selected.findViewById(R.id.tv_mypack);
                    ic_my_package.setImageDrawable(getResources().getDrawable(R.drawable.my_packages));
                    text_mypack.setTextColor(getResources().getColor(R.color.edugorilla_red));

                    Properties properties = new Properties();
                    properties.addAttribute("action", "tab click");
                    properties.addAttribute("app_name", getString(R.string.app_name));
                    properties.addAttribute("app_package", getPackageName());
                    Bundle params = new Bundle();
                    params.putString("action","tab click");
                    AppController.logFacebookEvent(params,"my_packages");
                    MoEHelper.getInstance(getApplicationContext()).trackEvent("my_packages", properties);


                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Unselected tabs go back to the "_1" icon variant and light gray text.
                View view = tab.getCustomView();
                if (tab.getPosition() == 0) {
                    ImageView ic_home = view.findViewById(R.id.ic_home);
                    TextView text_home = view.findViewById(R.id.tv_home);
                    ic_home.setImageDrawable(getResources().getDrawable(R.drawable.home_1));
                    text_home.setTextColor(getResources().getColor(R.color.light_gray));
                } else if (tab.getPosition() == 1) {
                    ImageView ic_assessment = view.findViewById(R.id.ic_assessment);
                    TextView text_mytest = view.findViewById(R.id.tv_mytest);
                    ic_assessment.setImageDrawable(getResources().getDrawable(R.drawable.tests_1));
                    text_mytest.setTextColor(getResources().getColor(R.color.light_gray));
                } else if (tab.getPosition() == 2) {
                    ImageView ic_my_quiz = view.findViewById(R.id.ic_my_quiz);
                    TextView text_quiz = view.findViewById(R.id.tv_quiz);
                    ic_my_quiz.setImageDrawable(getResources().getDrawable(R.drawable.quiz_1));
                    text_quiz.setTextColor(getResources().getColor(R.color.light_gray));
                } else if (tab.getPosition() == 3) {
                    ImageView ic_my_package = view.findViewById(R.id.ic_my_package);
                    TextView text_mypack = view.findViewById(R.id.tv_mypack);
                    ic_my_package.setImageDrawable(getResources().getDrawable(R.drawable.my_packages_1));
                    tv_mypack.setTextColor(getResources().getColor(R.color.light_gray));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        vp_dashbord.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page selection reloads the fragment at that position, and the casts depend
                // on the order set in setTablayout. Only the reload for the tests page is wrapped
                // in a try.
                if (position==1) {
                    try {
                        MyTestFragment mytest=(MyTestFragment)dashBoardAdapter.getItem(position);
                        mytest.reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (position==0){
                    HomeFragment homeFragment=(HomeFragment)dashBoardAdapter.getItem(position);
                    homeFragment.reload();
                }
                if (position==2){
                    MainQuizEngine mainQuizEngine=(MainQuizEngine) dashBoardAdapter.getItem(position);
                    mainQuizEngine.reload();
                }
                if (position==3){
                    MyPackages myPackages=(MyPackages)dashBoardAdapter.getItem(position);
                    myPackages.reload();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
