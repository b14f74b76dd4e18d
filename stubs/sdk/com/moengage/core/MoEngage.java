/*
 * Stand-in for MoEngage's com.moengage.core.MoEngage (SDK set-up: app id and notification icons); the MoEngage
 * SDK is not served by any registry here. initialise() starts a fresh in-memory MoEHelper state for the
 * application and watches its activities so that MoEHelper can tell its background listeners when the app
 * goes to the background.
 */
package com.moengage.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.moe.pushlibrary.MoEHelper;

/**
 * Keeps the app id and the notification icons set through Builder; initialise() resets the
 * MoEHelper state for the application, then counts started activities so that MoEHelper's
 * onAppBackground() runs each time that count falls back to zero.
 */
public class MoEngage {

    private final Application application;
    private final String appId;
    private final int notificationSmallIcon;
    private final int notificationLargeIcon;

    private MoEngage(Builder builder) {
        application = builder.application;
        appId = builder.appId;
        notificationSmallIcon = builder.smallIcon;
        notificationLargeIcon = builder.largeIcon;
    }

    public static void initialise(MoEngage moEngage) {
        MoEHelper helper = MoEHelper.getInstance(moEngage.application);
        helper.reset(moEngage);
        moEngage.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--started == 0) {
                    helper.onAppBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public String getAppId() {
        return appId;
    }

    public int getNotificationSmallIcon() {
        return notificationSmallIcon;
    }

    public int getNotificationLargeIcon() {
        return notificationLargeIcon;
    }

    public static class Builder {
        private final Application application;
        private final String appId;
        private int smallIcon;
        private int largeIcon;

        public Builder(Application application, String appId) {
            this.application = application;
            this.appId = appId;
        }

        public Builder setNotificationSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setNotificationLargeIcon(int icon) {
            largeIcon = icon;
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
