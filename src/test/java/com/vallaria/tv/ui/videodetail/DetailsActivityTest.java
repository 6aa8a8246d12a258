/*
 * Drives DetailsActivity under Robolectric against a FakeCourseServer that answers canned JSON by
 * request path and records every request URI it receives. Each test opens the activity on the
 * first course of CourseList.setUpCourse() and waits on the main looper until the screen or a
 * toast reflects the answer. The first test covers loading, the signed query, switching courses
 * from the right-hand list and D-pad focus. The second covers the three failure toasts: a server
 * errmsg, a stopped server and a proxy that never answers. setUp builds a fresh server for each
 * test and tearDown stops it.
 */
package com.vallaria.tv.ui.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;

import com.vallaria.tv.CourseList;
import com.vallaria.tv.FakeCourseServer;
import com.vallaria.tv.R;
import com.vallaria.tv.Utils;
import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.ui.videolist.RightSelectFragment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Recreated in setUp, so answers and recorded requests never carry over from one test to the
     * next.
     */
    private FakeCourseServer server;

    @Before
    public void setUp() throws Exception {
        server = new FakeCourseServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs create, start and resume, so the course request is already under way when this
     * returns; an answer must be registered before calling it.
     */
    static DetailsActivity open(CourseInfo course) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("Movie", course).putExtra("title", "HIIT全身燃脂系列\n\t");
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /**
     * Puts the answer into the map under the same key each time, so a later call replaces the
     * earlier answer, which is how the course switch below gets a different course.
     */
    static void answerCourse(FakeCourseServer server, String json) {
        server.answers.put("/TVCourse/getCourseInfo", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Keeps the last matching request rather than the first, so after a course switch it returns
     * the newer request; it returns null if none has arrived.
     */
    private Uri lastCourseRequest() {
        Uri last = null;
        for (URI uri : server.requests) {
            if (uri.getPath().equals("/TVCourse/getCourseInfo")) last = Uri.parse(uri.toString());
        }
        return last;
    }

    @Test
    public void loadsTheCourseFromItsServerAndSwitchesFromTheRightList() throws Exception {
        answerCourse(server, "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"id\":50,\"title\":\"t\",\"remark\":\"<b>热身</b>三个动作\"}}");
        DetailsActivity activity = open(CourseList.setUpCourse().get(0).courseInfos.get(0));
        // A ProgressDialog is showing while the request is in flight; the assertion at 87 checks
        // that it is dismissed once the answer is shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TextView content = activity.findViewById(R.id.tvcontent);
        FakeCourseServer.idleUntil(() -> content.getText().length() > 0);

        // The remark "<b>热身</b>三个动作" is rendered as HTML, so the tags are dropped and only the
        // text remains.
        assertEquals("热身三个动作", content.getText().toString());
        Button play = activity.findViewById(R.id.bt_play);
        assertTrue(play.isFocused());
        assertEquals("下载课程", play.getText().toString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        Uri request = lastCourseRequest();
        assertEquals("50", request.getQueryParameter("course_id"));
        // The sign is the MD5 of the keys os, sk, t, token and v, each followed by its value, then
        // the constant suffix; the literal fixes os as tv and v as 1.0, and sk and t are read back
        // from the request itself.
        assertEquals(Utils.getMd5("ostvsk" + request.getQueryParameter("sk") + "t" + request.getQueryParameter("t")
                + "tokenv1.0APP_SALT_PLACEHOLDER"), request.getQueryParameter("sign"));

        RightSelectFragment list = (RightSelectFragment) activity.getFragmentManager().findFragmentById(R.id.right_sel_fragment);
        // The right-hand list holds four rows, and the second row is the one clicked below.
        assertEquals(4, list.getAdapter().size());
        ListRow second = (ListRow) list.getAdapter().get(1);
        // The new answer is set before the click so that the second request returns course 52.
        answerCourse(server, "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"id\":52,\"title\":\"t\",\"remark\":\"波比跳\"}}");
        // Calls the listener directly with null view holders, so only the item and the row carry
        // data into the handler.
        list.getOnItemViewClickedListener().onItemClicked(null, second.getAdapter().get(0), null, second);
        FakeCourseServer.idleUntil(() -> content.getText().toString().equals("波比跳"));
        assertEquals("52", lastCourseRequest().getQueryParameter("course_id"));

        VerticalGridView grid = list.getRowsFragment().getVerticalGridView();
        assertTrue(grid.getChildCount() > 0);
        // Selects row 1 without animation, then idles the looper so that selectedViewHolder refers
        // to the new row before it is read.
        list.setSelectedPosition(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.selectedViewHolder.view;
        assertEquals("HIIT全身燃脂中级训练", ((ImageCardView) card).getTitleText().toString());
        // DPAD_RIGHT from the list moves focus to the play button, and DPAD_LEFT returns it to the
        // selected card.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(play.isFocused());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(card.isFocused());
    }

    @Test
    public void toastsTheServersErrmsgAndARequestError() throws Exception {
        // An errno of 2 makes the activity toast errmsg word for word.
        answerCourse(server, "{\"errno\":2,\"errmsg\":\"course 50 not found\",\"data\":null}");
        open(CourseList.setUpCourse().get(0).courseInfos.get(0));
        FakeCourseServer.idleUntil(() -> "course 50 not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("course 50 not found", ShadowToast.getTextOfLatestToast());

        // With the server stopped the connection fails, and the activity shows its generic "请求出错"
        // toast instead.
        server.stop();
        open(CourseList.setUpCourse().get(0).courseInfos.get(0));
        FakeCourseServer.idleUntil(() -> "请求出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请求出错", ShadowToast.getTextOfLatestToast());

        // The socket is bound but never accepted from, so connections sit in its backlog of 50 and
        // get no reply. Pointing http.proxyPort at it sends the app's request there.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            // Clears the earlier "请求出错" toast so that the wait below cannot be satisfied by the
            // previous case.
            ShadowToast.reset();
            open(CourseList.setUpCourse().get(0).courseInfos.get(0));
            FakeCourseServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("请求出错", ShadowToast.getTextOfLatestToast());
        }
    }
}
