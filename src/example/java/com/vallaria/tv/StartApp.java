/*
 * Starts the app as a launcher would and prints what its screens show, driving each step on the
 * main looper. It resolves the leanback launcher intent to this package's activity, builds that
 * activity, and then reads the row adapter of its browse fragment. A card click made while walking
 * the rows queues an intent on the activity's shadow. That intent is read back afterwards to build
 * the course screen. The play step works the same way: it reads the intent the course screen
 * starts, or else the toast it shows.
 */
package com.vallaria.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.ui.videodetail.DetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Example start under Robolectric, the app's host here (not a test): the launcher activity that
 * the manifest declares is created, after TvApp, its main looper runs, and what the main screen
 * shows is printed. With -Dcourse=ID it then chooses that course's card, as a user would, and
 * prints the course screen once the course server has answered; with -Dplay it also presses the
 * play button and prints the player's intent. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app's own activities, so get(0) picks its launcher;
        // if nothing resolves, get(0) throws IndexOutOfBoundsException.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its layout and fragment
        // exist before the looper runs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks queued on the main looper so that the rows posted during startup are in
        // the adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the layout's main_browse_fragment is a MainFragment; the platform
        // fragment manager is used, not the support one.
        MainFragment main = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        System.out.println("== " + activity.getTitle() + " (" + RuntimeEnvironment.getApplication().getClass().getSimpleName() + ")");
        ObjectAdapter rows = main.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            // trim() drops the trailing whitespace that headers can carry, such as the "\n\t" that
            // CatalogueTest expects on the first header.
            System.out.println("[" + row.getHeaderItem().getName().trim() + "]");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                Object item = row.getAdapter().get(j);
                // Any item that is not a CourseInfo is printed as "About".
                System.out.println("    " + (item instanceof CourseInfo ? ((CourseInfo) item).title : "About"));
                // Without -Dcourse, getProperty returns null and equals is false, so nothing is
                // clicked; for -Dcourse=50 only a card whose id is 50 matches.
                if (item instanceof CourseInfo && String.valueOf(((CourseInfo) item).id).equals(System.getProperty("course"))) {
                    // The listener takes a view holder, so one is created from the item's own
                    // presenter; the row view holder is passed as null.
                    main.getOnItemViewClickedListener().onItemClicked(
                            row.getAdapter().getPresenter(item).onCreateViewHolder(new FrameLayout(activity)), item, null, row);
                }
            }
        }
        // This is null when no card was clicked, and then the course screen is skipped.
        Intent details = shadowOf(activity).getNextStartedActivity();
        if (details != null) {
            DetailsActivity course = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
            Button play = course.findViewById(R.id.bt_play);
            TextView remark = course.findViewById(R.id.tvcontent);
            // Waits until the remark text has arrived or a toast (the error path) has appeared.
            FakeCourseServer.idleUntil(() -> remark.length() > 0 || ShadowToast.getTextOfLatestToast() != null);
            System.out.println("== " + details.getStringExtra("title").trim() + ": " + remark.getText() + " [" + play.getText() + "]"
                    + (ShadowToast.getTextOfLatestToast() != null ? " toast: " + ShadowToast.getTextOfLatestToast() : ""));
            if (System.getProperty("play") != null) {
                play.performClick();
                // Waits for either the player's intent or the download error toast, so both
                // outcomes end the wait.
                FakeCourseServer.idleUntil(() -> shadowOf(course).peekNextStartedActivity() != null || "下载出错".equals(ShadowToast.getTextOfLatestToast()));
                Intent player = shadowOf(course).getNextStartedActivity();
                // When no player was started, the latest toast is printed instead of the player's
                // class and videoPath.
                System.out.println("== play: " + (player == null ? "toast " + ShadowToast.getTextOfLatestToast()
                        : player.getComponent().getShortClassName() + " videoPath=" + player.getStringExtra("videoPath")) + " [" + play.getText() + "]");
            }
        }
    }
}
