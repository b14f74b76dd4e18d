/*
 * Sets up the daily news screen: a title and a close icon that goes back, with no other behaviour.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.R;

/** Daily news: the server has no call for it, so the screen says it is not available yet. */
public class DailyNewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_news);
        ImageView iv_close = findViewById(R.id.iv_close);
        TextView title_page = findViewById(R.id.title_page);

        // The title is read through the Context returned by LocaleHelper.onAttach instead of this
        // activity's own resources directly.
        title_page.setText(LocaleHelper.onAttach(this).getResources().getString(R.string.daily_news));
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
