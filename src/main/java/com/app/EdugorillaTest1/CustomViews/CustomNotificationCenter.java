/*
 * Lists the MoEngage inbox in a vertical RecyclerView by reusing the adapter InboxManager holds,
 * not one made here. Each resume refreshes the list and shows the empty-state label when the inbox
 * has no messages, and the adapter is detached again when the screen is destroyed.
 */
package com.app.EdugorillaTest1.CustomViews;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.R;
import com.moengage.addon.inbox.InboxManager;

/** Notification centre: the MoEngage inbox, listed through the adapter the app set (NotificationCenterAdapter). */
public class CustomNotificationCenter extends AppCompatActivity {

    ImageView iv_close;
    TextView title_page;
    RecyclerView rv_notifications;
    TextView tv_no_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_notification_center);
        iv_close = findViewById(R.id.iv_close);
        title_page = findViewById(R.id.title_page);
        rv_notifications = findViewById(R.id.rv_notifications);
        tv_no_notification = findViewById(R.id.tv_no_notification);

        title_page.setText(getString(R.string.text_notifications));
        // The close icon behaves exactly like the back button.
        iv_close.setOnClickListener(v -> onBackPressed());

        rv_notifications.setLayoutManager(new LinearLayoutManager(this));
        rv_notifications.setAdapter(InboxManager.getInstance().getInboxAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up messages that arrived while the screen was in the
        // background; getAdapter is non-null here because onCreate always sets it.
        rv_notifications.getAdapter().notifyDataSetChanged();
        tv_no_notification.setVisibility(InboxManager.getInstance().getMessages().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The adapter outlives this screen (AppController keeps it in the InboxManager).
        rv_notifications.setAdapter(null);
        super.onDestroy();
    }
}
