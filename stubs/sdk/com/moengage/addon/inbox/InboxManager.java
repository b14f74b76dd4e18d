/*
 * Stand-in for MoEngage's inbox add-on, com.moengage.addon.inbox.InboxManager (the kept push messages and the
 * app's adapter that lists them); the MoEngage SDK is not served by any registry here. Messages are kept in
 * memory, newest first; a message counts as unread until it is marked clicked.
 */
package com.moengage.addon.inbox;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InboxManager {

    /** One inbox message: title, text, the push payload, when it came, and whether the user opened it. */
    public static class InboxMessage {
        private static long nextId = 1;

        public final long id;
        public final String title;
        public final String message;
        public final JSONObject details;
        public final long receivedAt;
        public boolean isClicked;

        public InboxMessage(String title, String message, JSONObject details) {
            synchronized (InboxMessage.class) {
                id = nextId++;
            }
            this.title = title;
            this.message = message;
            this.details = details;
            this.receivedAt = System.currentTimeMillis();
        }
    }

    /**
     * The app's list adapter for the inbox: a RecyclerView adapter over the kept messages. The app creates its
     * view holders (onCreateViewHolder) and fills one from a message (bindData).
     */
    public abstract static class InboxAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        public abstract void bindData(VH holder, InboxMessage message);

        @Override
        public void onBindViewHolder(VH holder, int position) {
            bindData(holder, getMessage(position));
        }

        @Override
        public int getItemCount() {
            return InboxManager.getInstance().getMessages().size();
        }

        public InboxMessage getMessage(int position) {
            return InboxManager.getInstance().getMessages().get(position);
        }

        /** Marks the message read (e.g. when the user taps it) and redraws the list. */
        public void onMessageClicked(InboxMessage message) {
            InboxManager.getInstance().markMessageClicked(message);
            notifyDataSetChanged();
        }
    }

    private static InboxManager instance;

    private final List<InboxMessage> messages = new ArrayList<>();
    private InboxAdapter<?> inboxAdapter;

    public static synchronized InboxManager getInstance() {
        if (instance == null) {
            instance = new InboxManager();
        }
        return instance;
    }

    public synchronized void setInboxAdapter(InboxAdapter<?> adapter) {
        inboxAdapter = adapter;
    }

    public synchronized InboxAdapter<?> getInboxAdapter() {
        return inboxAdapter;
    }

    /** A push message arrived. */
    public synchronized void addMessage(InboxMessage message) {
        messages.add(0, message);
    }

    public synchronized List<InboxMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void markMessageClicked(InboxMessage message) {
        message.isClicked = true;
    }

    public synchronized int getUnreadMessagesCount() {
        int unread = 0;
        for (InboxMessage message : messages) {
            if (!message.isClicked) unread++;
        }
        return unread;
    }

    public synchronized void clearMessages() {
        messages.clear();
    }
}
