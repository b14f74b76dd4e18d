/*
 * Sets up process-wide services when the app process starts: Facebook event logging, Google
 * Analytics, shared-preference stores, Paper storage, a connectivity broadcast receiver, a default
 * font injected through ViewPump, a silent notification channel, and MoEngage with an inbox
 * adapter. onCreate then checks a stored flag and version code to report either an install or an
 * update to MoEngage. The static context and logger fields set in onCreate are read by
 * logFacebookEvent, so that method depends on onCreate having run. getDefaultTracker and
 * getMoEngageInstance build their objects lazily while holding the instance lock.
 */
package com.app.EdugorillaTest1.Application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.app.EdugorillaTest1.Adapter.NotificationCenterAdapter;
import com.app.EdugorillaTest1.BuildConfig;
import com.app.EdugorillaTest1.Helpers.InternetConnection;
import com.app.EdugorillaTest1.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.addon.inbox.InboxManager;
import com.moengage.core.MoEngage;
import com.moengage.core.Properties;
import com.moengage.core.model.AppStatus;
import com.pixplicity.easyprefs.library.Prefs;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.paperdb.Paper;

import java.util.Date;

public class AppController extends Application {
    /**
     * Public so that code posting notifications can target the channel that
     * createNotificationChannel registers under this id.
     */
    public static final String CHANNEL_ID = "eg_sticky_notification";
    private static Tracker sTracker;
    public static Context context;
    private static GoogleAnalytics sAnalytics;
    private static AppEventsLogger logger;
    private MoEngage moEngage=null;

    @Override
    public void onCreate() {
        super.onCreate();
        logger = AppEventsLogger.newLogger(this);
        createNotificationChannel();
        context = this;
        sAnalytics = GoogleAnalytics.getInstance(this);
        AppEventsLogger.activateApp(this);
        new Prefs.Builder().setContext(this).setMode(MODE_PRIVATE).setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true).build();
        // Counts process starts: the first start reads the default -1 and stores 0, the next
        // stores 1, and so on.
        Prefs.putInt("countRemind", Prefs.getInt("countRemind", -1) + 1);
        Paper.init(context);

        InternetConnection mReceiver = new InternetConnection();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, intentFilter);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/roboto_regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // MoEngage must be initialised here because the install/update block below calls
        // MoEHelper.
        intializeMoEngage();

        Context appContext = getApplicationContext();
        SharedPreferences pref = appContext.getSharedPreferences("appStats", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Defaults to true when the key is absent, so a fresh install or cleared app data takes
        // the first branch; that branch stores false plus the current version code, and later
        // starts fall through to the version check.
        boolean first_install = pref.getBoolean("first_install", true);
        if (first_install) {
            MoEHelper.getInstance(getApplicationContext()).setAppStatus(AppStatus.INSTALL);
            editor.putBoolean("first_install", false);
            editor.putInt("last_app_version_code", BuildConfig.VERSION_CODE);
            editor.apply();
            logFacebookEvent(new Bundle(), "first_open");
            Properties properties = new Properties();
            properties.addAttribute("firstOpenDate", new Date());
            properties.addAttribute("app_name", getString(R.string.app_name));
            properties.addAttribute("app_package", getPackageName());
            MoEHelper.getInstance(appContext).trackEvent("first_open", properties);
        } else {
            int last_app_version_code = pref.getInt("last_app_version_code", 0);
            // Example: stored 41 and build 42 reports UPDATE and stores 42, and the next start
            // matches and reports nothing. A missing key reads as 0, which differs from any
            // nonzero version code.
            if (last_app_version_code != BuildConfig.VERSION_CODE) {
                MoEHelper.getInstance(getApplicationContext()).setAppStatus(AppStatus.UPDATE);
                editor.putInt("last_app_version_code", BuildConfig.VERSION_CODE);
                editor.apply();
            }
        }
    }

    static {
        // Runs when the class loads, before onCreate, so AppCompat views can load vector drawables
        // from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Creates the tracker from the XML config on the first call only. Synchronized so that
     * concurrent first callers cannot create two trackers. Relies on sAnalytics having been set in
     * onCreate.
     */
    public synchronized Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            sTracker.enableExceptionReporting(true);
            sTracker.enableAdvertisingIdCollection(true);
        }
        return sTracker;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Sticky notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            // A null sound makes notifications on this channel silent. The system fixes channel
            // settings once the channel is created, so changing the sound later needs a new
            // channel id.
            channel.setSound(null,null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Usually returns the instance built in onCreate and rebuilds it only if the field is still
     * null.
     */
    public synchronized MoEngage getMoEngageInstance(){
        if(moEngage == null){
            intializeMoEngage();
        }
        return moEngage;
    }

    private void intializeMoEngage(){
        moEngage= new MoEngage.Builder(this,getString(R.string.moEngage_APP_ID))
                .setNotificationSmallIcon(R.drawable.gorilla_white)
                .setNotificationLargeIcon(R.drawable.gorilla_red).build();
        NotificationCenterAdapter notificationCenterAdapter = new NotificationCenterAdapter();
        InboxManager.getInstance().setInboxAdapter(notificationCenterAdapter);
        // The builder only assembles configuration, using the app id from string resources and
        // both notification icons. The SDK is not set up until this call.
        MoEngage.initialise(moEngage);
    }

    /**
     * Adds platform, app name, package and the current date as text to the caller's bundle before
     * logging, so the bundle passed in is modified and must not be null.
     */
    public static void logFacebookEvent(Bundle parameters, String event) {
        parameters.putString("Platform", "android");
        parameters.putString("AppName", context.getString(R.string.app_name));
        parameters.putString("AppPackage", context.getPackageName());
        parameters.putString("Date", new Date().toString());

        logger.logEvent(event, parameters);
    }


}
