package com.app.EdugorillaTest1;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.StartApp;
import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What every test of the app shares: the stand-in server, fresh for each test, and ways to follow the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        // Runs after start so that each test begins from the same server state, whatever an
        // earlier test changed.
        server.reset();
    }

    /**
     * Static so that the static show() can record screens; emptied after every test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Leaves the screens a test opened, as a user leaving the app would, so that what they run while shown (the
     * dashboard's unread count every second) stops instead of laying out views, and moving the clock, in later tests.
     */
    @After
    public void leaveScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                // Throws RuntimeException when the app already finished the screen; such a screen
                // is skipped.
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        screens.clear();
    }

    /** Builds and shows a screen, to be left when the test ends. */
    protected static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, as when a user opens
        // it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Handles the server's answers that arrive in the next moment. */
    protected static void settle() {
        StartApp.settle(1500);
    }

    /** Marks this device as having chosen English, seen the intro and, if email is given, logged in as that account. */
    protected void deviceReady(String email) {
        Prefs.putBoolean("is_lang_default_set", true);
        Prefs.putInt("lang_default", 1);
        Prefs.putBoolean("is_first_launch", false);
        if (email != null) {
            // The cookie is a real session on the server, so screens that need a login take this
            // one. A null email leaves the device logged out.
            Prefs.putString("cookie", server.login(email));
            Prefs.putBoolean("is_logged_in", true);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = show(type, intent).get();
        settle();
        return activity;
    }

    /** The screen the given one started last, launched as the app would. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        try {
            // Launched with the started intent itself, so its extras reach the new screen.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The server answers the call with reply only once the latch is opened, and answers nothing else meanwhile. */
    protected CountDownLatch held(String method, String path, StandInServer.Reply reply) {
        CountDownLatch latch = new CountDownLatch(1);
        server.override(method, path, ex -> {
            // The wait gives up after 5 seconds, and the reply is sent anyway.
            latch.await(5, TimeUnit.SECONDS);
            return reply;
        });
        return latch;
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }
}
