/*
 * Looks up each of the fragment's ten annotated views by id and stores it in the matching field,
 * and clears the same fields again in unbind. ButterKnife.bind in onCreateView creates this
 * binding with the inflated layout as the source, so the fields are usable only after that call.
 */
package com.app.EdugorillaTest1.Fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.EdugorillaTest1.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public class MyTestFragment_ViewBinding implements Unbinder {
  private MyTestFragment target;

  public MyTestFragment_ViewBinding(MyTestFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.free_test_layout = Utils.findRequiredViewAsType(source, R.id.free_test_layout, "field 'free_test_layout'", LinearLayout.class);
    target.tv_test_available = Utils.findRequiredViewAsType(source, R.id.tv_test_available, "field 'tv_test_available'", TextView.class);
    target.tv_test_taken = Utils.findRequiredViewAsType(source, R.id.tv_test_taken, "field 'tv_test_taken'", TextView.class);
    target.tv_students = Utils.findRequiredViewAsType(source, R.id.tv_students, "field 'tv_students'", TextView.class);
    target.test_details_container = Utils.findRequiredViewAsType(source, R.id.test_details_container, "field 'test_details_container'", LinearLayout.class);
    target.free_Test_placeholder = Utils.findRequiredViewAsType(source, R.id.free_Test_placeholder, "field 'free_Test_placeholder'", ShimmerFrameLayout.class);
    target.paid_test_placeholder = Utils.findRequiredViewAsType(source, R.id.paid_test_placeholder, "field 'paid_test_placeholder'", ShimmerFrameLayout.class);
    target.test_scroll_arrow_left = Utils.findRequiredViewAsType(source, R.id.test_scroll_arrow_left, "field 'test_scroll_arrow_left'", ImageView.class);
    target.test_scroll_arrow_right = Utils.findRequiredViewAsType(source, R.id.test_scroll_arrow_right, "field 'test_scroll_arrow_right'", ImageView.class);
    target.swipe_test_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_test_refresh_layout, "field 'swipe_test_refresh_layout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MyTestFragment target = this.target;
    // The target is cleared first, so a second unbind call fails here instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the fragment no longer holds the views of the old layout.
    target.free_test_layout = null;
    target.tv_test_available = null;
    target.tv_test_taken = null;
    target.tv_students = null;
    target.test_details_container = null;
    target.free_Test_placeholder = null;
    target.paid_test_placeholder = null;
    target.test_scroll_arrow_left = null;
    target.test_scroll_arrow_right = null;
    target.swipe_test_refresh_layout = null;
  }
}
