/*
 * Binds a CourseInfo through DetailsDescriptionPresenter and checks the title, the subtitle built
 * from site and calorie, and the body rendered from the HTML remark.
 */
package com.vallaria.tv.ui.videodetail;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.vallaria.tv.model.CourseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsDescriptionPresenterTest {

    @Test
    public void showsTitleSiteCaloriesAndTheRemarkAsHtml() {
        DetailsDescriptionPresenter presenter = new DetailsDescriptionPresenter();
        // The parent carries the Leanback theme, so the presenter's views are inflated with that
        // theme.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.leanback.R.style.Theme_Leanback));
        AbstractDetailsDescriptionPresenter.ViewHolder holder = (AbstractDetailsDescriptionPresenter.ViewHolder) presenter.onCreateViewHolder(parent);
        CourseInfo course = new CourseInfo();
        course.title = "瘦腰训练";
        course.site = "腰部";
        course.calorie = 120;
        course.remark = "<b>核心</b>训练";
        presenter.onBindViewHolder(holder, course);
        assertEquals("瘦腰训练", holder.getTitle().getText().toString());
        // The subtitle is "锻炼部位:" followed by site, then " 卡路里" and the calorie number, which
        // gives "锻炼部位:腰部 卡路里120" here.
        assertEquals("锻炼部位:腰部 卡路里120", holder.getSubtitle().getText().toString());
        // The remark "<b>核心</b>训练" is shown as HTML, so the body text has no tags.
        assertEquals("核心训练", holder.getBody().getText().toString());
    }
}
