/*
 * Shows one course's details and lets the user download and then play it, acting as the view side
 * of a course-download presenter contract. onCreate reads the course from the launch intent and
 * hands it to a CourseDownloadPresenter. It also wires the play button to the presenter's download
 * call. The presenter is started in onStart and stopped in onStop, and reports back through this
 * class's callbacks, which fill the description or background, relabel the button, or open the
 * player with the unzipped video path. A click in the side list calls switchCourse to change the
 * course shown.
 */
package com.vallaria.tv.ui.videodetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vallaria.tv.R;
import com.vallaria.tv.log.Logger;
import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.ui.videolist.RightSelectFragment;
import com.vallaria.tv.ui.videoplayer.ACVideoPlayer;
import com.vallaria.tv.util.transform.BlurTransformation;

/**
 * @Description:详情界面
 */

public class DetailsActivity extends Activity implements CourseDownloadContract.View{

    public static final String SHARED_ELEMENT_NAME = "hero";
    /**
     * Intent extra key under which the caller passes the Serializable CourseInfo that onCreate
     * reads.
     */
    public static final String COURSE_INFO = "Movie";

    /**
     * Intent extra key for the group title; RightSelectFragment reads the same extra from this
     * activity's intent to choose which courses to list.
     */
    public static final String TITLE  = "title";

    
    private TextView tvcontent;
  
    /**
     * Screen size, filled in prepareBackgroundManager and used as the target size of the blurred
     * background, so updateBackground depends on it being set first.
     */
    private DisplayMetrics mMetrics;

    private String title = "";
    private BackgroundManager mBackgroundManager;

    private Button bt_play;
    /**
     * Created in onCreate; onStart, onStop and the play-button listener all dereference it, so
     * they rely on onCreate having run.
     */
    private CourseDownloadPresenter presenter=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(TITLE);
        CourseInfo courseInfo = (CourseInfo) getIntent().getSerializableExtra(COURSE_INFO);

       bt_play= findViewById(R.id.bt_play);
        tvcontent= findViewById(R.id.tvcontent);
        // Runs before any background update can happen, since it sets mBackgroundManager and
        // mMetrics that updateBackground uses.
        prepareBackgroundManager();
        presenter=new CourseDownloadPresenter(this);
        // The course is given to the presenter before onStart calls presenter.start().
        presenter.setCourseInfo(courseInfo);
        bt_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               presenter.downloadCourse();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    /**
     * 加载背景
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(this);
        mBackgroundManager.attach(this.getWindow());
        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * Loads the image at uri, centre-cropped and blurred, sized to the full screen, and sets it as
     * the window background when ready; if loading fails, the default background drawable is used.
     */
    protected void updateBackground(String uri) {
        Glide.with(this)
                .load(uri)
                .centerCrop()
                .error(R.drawable.default_background)
                .bitmapTransform(new BlurTransformation(this))
                .into(new SimpleTarget<GlideDrawable>(mMetrics.widthPixels,
                        mMetrics.heightPixels) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mBackgroundManager.setDrawable(resource);
                    }
                });
    
    }

    /**
     * Called by RightSelectFragment when a card is clicked: replaces the presenter's course, then
     * asks it to load details by that course's id, with results returning through
     * loadCourseSuccess.
     */
    public void switchCourse(CourseInfo courseInfo) {
        presenter.setCourseInfo(courseInfo);
       presenter.loadCourceinfo(courseInfo.getId());
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Right moves focus to the play button and consumes the key; left first asks the list
        // fragment to refocus its last selected card, then falls through to the default handling.
        switch (keyCode ) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                bt_play.requestFocus();

                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:

                RightSelectFragment rightSelectFragment=(RightSelectFragment)getFragmentManager().findFragmentById(R.id.right_sel_fragment);
                if (rightSelectFragment!=null){
                    rightSelectFragment.updatecurrentView();
                    return super.onKeyDown(keyCode,event);
                }
                return super.onKeyDown(keyCode,event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPresenter(CourseDownloadContract.Presenter presenter) {

    }

    /**
     * Set by showProgress and cancelled by hidenProgress; each showProgress call creates a new
     * dialog and replaces this reference.
     */
    ProgressDialog dialog;

    @Override
    public void showProgress() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("loading");
        dialog.show();

    }

    @Override
    public void hidenProgress() {

        // Skips the case where no progress dialog was ever shown; an exception from cancel is
        // printed and swallowed.
        if (dialog != null) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadCourseSuccess(CourseInfo courseInfo) {
        if(courseInfo!=null) {

            // With no remark, only the blurred thumbnail background is loaded; otherwise the
            // remark is rendered from HTML and focus moves to the play button, and the background
            // is not changed.
            if (TextUtils.isEmpty(courseInfo.getRemark())){
                updateBackground(courseInfo.info_thumb);

            }else{

                tvcontent.setText(Html.fromHtml(courseInfo.remark));
                bt_play.setFocusableInTouchMode(true);
                bt_play.setFocusable(true);
                bt_play.requestFocus();

            }
        }
    }
    
    

    @Override
    public Context getContent() {
        return this;
    }

   
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void updateDownloadProgress(int pro) {
        // Only values from 0 to 100 change the label, e.g. 42 ends the text with 42%; anything
        // outside that range is ignored.
        if (pro>=0&&pro<=100){
            bt_play.setText("下载中"+pro+"%");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    presenter.stop();
    }

    @Override
    public void onError(int code, String msg) {
        Logger.e("onError"+code);
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        // After the toast, the button goes back to its download label.
        updateCourseStatus(false);



    }

    @Override
    public void onUnZipSuccess(int code, String msg) {
        Logger.e("onUnZipSuccess"+code);
        // On success msg carries the video path, which is passed to ACVideoPlayer under the
        // videoPath extra.
        hidenProgress();
        //跳转到播放界面
        Intent intent=new Intent(DetailsActivity.this,ACVideoPlayer.class);
        intent.putExtra("videoPath",msg);
        startActivity(intent);

    }

    @Override
    public void updateCourseStatus(boolean isSave) {

        // True labels the button to start the course and focuses it; false labels it for download.
        if (isSave){
            bt_play.requestFocus();
            bt_play.setText("开始课程");
        }else{
            bt_play.setText("下载课程");
        }
    }
}
