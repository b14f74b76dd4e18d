/*
 * Binds inbox rows for the MoEngage InboxAdapter base: bindData fills each holder and sets a tap
 * listener on the whole row. A tap first reports the message through onMessageClicked and then, if
 * the message carries details, opens MainDashboard with each detail key copied in as a string
 * extra.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.moengage.addon.inbox.InboxManager;

import java.util.Iterator;

/** The MoEngage inbox's rows: title (bold while unread), text and when it came; a tap opens the message like its push. */
public class NotificationCenterAdapter extends InboxManager.InboxAdapter<NotificationCenterAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_center_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindData(ViewHolder holder, InboxManager.InboxMessage message) {
        holder.tv_notification_title.setText(message.title);
        // isClicked picks the weight, and both cases are set so a recycled row that was bold turns
        // normal.
        holder.tv_notification_title.setTypeface(null, message.isClicked ? Typeface.NORMAL : Typeface.BOLD);
        holder.tv_notification_message.setText(message.message);
        // Relative text such as "5 minutes ago", measured from the moment of binding, so it only
        // changes when the row is bound again.
        holder.tv_notification_time.setText(DateUtils.getRelativeTimeSpanString(message.receivedAt));
        holder.itemView.setOnClickListener(v -> {
            // Runs on every tap, with or without details.
            onMessageClicked(message);
            // With null or empty details the tap ends after reporting the click.
            if (message.details != null && message.details.length() > 0) {
                // Open the dashboard with the push's data, as tapping the push itself does.
                Context context = v.getContext();
                Intent intent = new Intent(context, MainDashboard.class);
                for (Iterator<String> it = message.details.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // optString turns every value into a string, so a number 5 arrives as the
                    // extra "5".
                    intent.putExtra(key, message.details.optString(key));
                }
                // CLEAR_TOP: if MainDashboard is already in the task, the activities above it are
                // closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_notification_title;
        TextView tv_notification_message;
        TextView tv_notification_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_notification_title = itemView.findViewById(R.id.tv_notification_title);
            tv_notification_message = itemView.findViewById(R.id.tv_notification_message);
            tv_notification_time = itemView.findViewById(R.id.tv_notification_time);
        }
    }
}
