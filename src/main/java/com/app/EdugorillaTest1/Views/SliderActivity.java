/*
 * Runs an intro pager whose pages come from two parallel string arrays, with next, login and
 * sign-up buttons. SliderAdapter builds one page per title and reads the text at the same index,
 * so slider_texts needs at least as many entries as slider_titles. The page listener hides the
 * next button on the last page. Login and sign-up forward the launching Intent's extras to the
 * next screen.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.R;

/** First-launch intro: a few pages about the app, then log in or sign up. */
public class SliderActivity extends AppCompatActivity {

    @BindView(R.id.slider_pager)
    ViewPager slider_pager;
    @BindView(R.id.btn_slider_next)
    Button btn_next;
    @BindView(R.id.btn_slider_login)
    Button btn_login;
    @BindView(R.id.btn_slider_signup)
    Button btn_signup;

    private String[] titles;
    private String[] texts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);
        ButterKnife.bind(this);

        titles = getResources().getStringArray(R.array.slider_titles);
        texts = getResources().getStringArray(R.array.slider_texts);
        slider_pager.setAdapter(new SliderAdapter());
        slider_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager does not call onPageSelected for the initial page, so the next button
                // starts visible; with a single title it stays visible there.
                btn_next.setVisibility(position == titles.length - 1 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // ViewPager clamps an index past the last page, so a tap there changes nothing.
        btn_next.setOnClickListener(v -> slider_pager.setCurrentItem(slider_pager.getCurrentItem() + 1));
        btn_login.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class).putExtras(getIntent())));
        btn_signup.setOnClickListener(v -> startActivity(new Intent(this, SignUpActivity.class).putExtras(getIntent())));
    }

    private class SliderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.slider_page, container, false);
            ((TextView) page.findViewById(R.id.slide_title)).setText(titles[position]);
            ((TextView) page.findViewById(R.id.slide_text)).setText(texts[position]);
            // The adapter has to attach the page to the container itself; returning it alone would
            // leave it off screen.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key object is the view added in instantiateItem, so it can be cast and removed
            // directly.
            container.removeView((View) object);
        }
    }
}
