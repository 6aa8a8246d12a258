/*
 * Binds AboutActivity's three annotated fields to views found by id in the source, casting each
 * view to the field's declared type; unbind sets all three back to null.
 */
package com.vallaria.tv.ui.about;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.vallaria.tv.R;

public class AboutActivity$$ViewBinder<T extends com.vallaria.tv.ui.about.AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // These are required lookups, so a layout that lacks any of these ids fails here, with the
    // quoted field name in the message.
    view = finder.findRequiredView(source, R.id.bt_clear_cache, "field 'btClearCache'");
    target.btClearCache = finder.<Button>castView(view, R.id.bt_clear_cache, "field 'btClearCache'");
    view = finder.findRequiredView(source, R.id.activity_about, "field 'activityAbout'");
    target.activityAbout = finder.<LinearLayout>castView(view, R.id.activity_about, "field 'activityAbout'");
    view = finder.findRequiredView(source, R.id.iv_qr_code, "field 'ivQrCode'");
    target.ivQrCode = finder.<ImageView>castView(view, R.id.iv_qr_code, "field 'ivQrCode'");
  }

  @Override public void unbind(T target) {
    // After unbind the activity must not touch these fields until bind runs again.
    target.btClearCache = null;
    target.activityAbout = null;
    target.ivQrCode = null;
  }
}
