/*
 * Looks up each bound view of an ACVideoPlayer by resource id, assigns it to the matching field,
 * and attaches click handlers for the three clickable views; unbind clears the fields again.
 */
package com.vallaria.tv.ui.videoplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vallaria.tv.R;

// Generated code from Butter Knife. Do not modify!
public class ACVideoPlayer$$ViewBinder<T extends com.vallaria.tv.ui.videoplayer.ACVideoPlayer> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call carries a description naming the field and method, so a layout
   * lacking the id fails with a message saying which binding broke; castView then converts the
   * view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_current_img, "field 'ivCurrentImg'");
    target.ivCurrentImg = finder.castView(view, R.id.iv_current_img, "field 'ivCurrentImg'");
    view = finder.findRequiredView(source, R.id.tv_current_action, "field 'tvCurrentAction'");
    target.tvCurrentAction = finder.castView(view, R.id.tv_current_action, "field 'tvCurrentAction'");
    view = finder.findRequiredView(source, R.id.ll_video_action, "field 'llVideoAction' and method 'onVideoTipClick'");
    target.llVideoAction = finder.castView(view, R.id.ll_video_action, "field 'llVideoAction'");
    // DebouncingOnClickListener suppresses an immediate repeat click before forwarding to doClick,
    // which passes the clicked view on to onVideoTipClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVideoTipClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.player, "field 'mTutorialPlayer'");
    target.mTutorialPlayer = finder.castView(view, R.id.player, "field 'mTutorialPlayer'");
    view = finder.findRequiredView(source, R.id.rl_video_pause, "field 'pauseBack' and method 'play'");
    target.pauseBack = finder.castView(view, R.id.rl_video_pause, "field 'pauseBack'");
    // Both the pause overlay and the rest-time label resume playback, through play and replay
    // respectively; only play also cancels a running rest countdown.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_rest_content, "field 'restContent'");
    target.restContent = finder.castView(view, R.id.tv_rest_content, "field 'restContent'");
    view = finder.findRequiredView(source, R.id.tv_rest_time, "field 'mRestTime' and method 'replay'");
    target.mRestTime = finder.castView(view, R.id.tv_rest_time, "field 'mRestTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.replay();
      }
    });
  }

  /**
   * All seven view fields are set to null; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.ivCurrentImg = null;
    target.tvCurrentAction = null;
    target.llVideoAction = null;
    target.mTutorialPlayer = null;
    target.pauseBack = null;
    target.restContent = null;
    target.mRestTime = null;
  }
}
