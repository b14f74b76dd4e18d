/*
 * Stand-in for MoEngage's com.moe.pushlibrary.MoEHelper (event tracking, user attributes, inbox count); the
 * MoEngage SDK is not served by any registry here. Events and user attributes are kept in memory and can be
 * read back; the unread count comes from the stand-in InboxManager.
 */
package com.moe.pushlibrary;

import android.content.Context;

import com.moengage.addon.inbox.InboxManager;
import com.moengage.core.MoEngage;
import com.moengage.core.Properties;
import com.moengage.core.model.AppStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {

    public interface AppBackgroundListener {
        void goingToBackground();
    }

    /** A tracked event: its name and attributes. */
    public static class Event {
        public final String name;
        public final Properties properties;

        Event(String name, Properties properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private static MoEHelper instance;

    private MoEngage moEngage;
    private AppStatus appStatus;
    private final List<Event> events = new ArrayList<>();
    private final Map<String, Object> userAttributes = new LinkedHashMap<>();
    private final List<AppBackgroundListener> backgroundListeners = new ArrayList<>();

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper();
        }
        return instance;
    }

    /** A fresh state for a newly started application (MoEngage.initialise). */
    public synchronized void reset(MoEngage moEngage) {
        this.moEngage = moEngage;
        appStatus = null;
        events.clear();
        userAttributes.clear();
        backgroundListeners.clear();
        InboxManager.getInstance().clearMessages();
    }

    /**
     * Events only go into the in-memory list read back by getTrackedEvents; MoEngage's SDK records
     * them for sending to its servers.
     */
    public synchronized void trackEvent(String name, Properties properties) {
        events.add(new Event(name, properties));
    }

    /**
     * Attributes are only kept in this map, while MoEngage's SDK sets them on the user's profile
     * on its servers.
     */
    public synchronized void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
    }

    public synchronized void setUserAttribute(String name, int value) {
        userAttributes.put(name, value);
    }

    public void setUniqueId(int id) {
        setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", id);
    }

    public void setNumber(String number) {
        setUserAttribute("USER_ATTRIBUTE_USER_MOBILE", number);
    }

    public void setFullName(String name) {
        setUserAttribute("USER_ATTRIBUTE_USER_NAME", name);
    }

    public void setFirstName(String name) {
        setUserAttribute("USER_ATTRIBUTE_USER_FIRST_NAME", name);
    }

    public void setLastName(String name) {
        setUserAttribute("USER_ATTRIBUTE_USER_LAST_NAME", name);
    }

    public void setEmail(String email) {
        setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", email);
    }

    public synchronized void setAppStatus(AppStatus status) {
        appStatus = status;
    }

    public synchronized void registerAppBackgroundListener(AppBackgroundListener listener) {
        backgroundListeners.add(listener);
    }

    /** The app's last activity went to the background. */
    public void onAppBackground() {
        List<AppBackgroundListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(backgroundListeners);
        }
        for (AppBackgroundListener listener : listeners) {
            listener.goingToBackground();
        }
    }

    public int getUnreadMessagesCount() {
        return InboxManager.getInstance().getUnreadMessagesCount();
    }

    public synchronized List<Event> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, Object> getUserAttributes() {
        return new LinkedHashMap<>(userAttributes);
    }

    public synchronized AppStatus getAppStatus() {
        return appStatus;
    }

    public synchronized MoEngage getMoEngage() {
        return moEngage;
    }
}
