/*
 * Starts MainActivity under Robolectric and checks the browse rows: their count, the number of
 * items in each row, the first focused card, and the exact header names. It then drives the
 * fragment's click listener directly. A course card must start DetailsActivity with the course as
 * "Movie" and the row header as "title". The about row's item must start AboutActivity.
 */
package com.vallaria.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.ui.about.AboutActivity;
import com.vallaria.tv.ui.videodetail.DetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void mainScreenShowsTheCourseRowsAndOpensCourseAndAbout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows are added through the main looper, so it is idled before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment fragment = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        ObjectAdapter rows = fragment.getAdapter();
        // Six rows are expected; the about row is last and holds one item.
        assertEquals(6, rows.size());
        int[] sizes = {4, 4, 3, 9, 12, 1};
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(sizes[i], ((ListRow) rows.get(i)).getAdapter().size());
        }
        VerticalGridView grid = fragment.getRowsFragment().getVerticalGridView();
        // A laid-out grid is needed before any card can hold focus.
        assertTrue(grid.getChildCount() > 0);
        View focused = activity.getWindow().getDecorView().findFocus();
        // Focus must start on a card, the first course of the first row.
        assertTrue(focused instanceof ImageCardView);
        assertEquals("HIIT全身燃脂适应性训练", ((ImageCardView) focused).getTitleText().toString());
        ListRow first = (ListRow) rows.get(0);
        // The header name is stored with its trailing "\n\t", and the intent extra below must
        // carry it unchanged.
        assertEquals("HIIT全身燃脂系列\n\t", first.getHeaderItem().getName());
        ListRow about = (ListRow) rows.get(5);
        assertEquals("关于", about.getHeaderItem().getName());

        CourseInfo course = (CourseInfo) first.getAdapter().get(0);
        Presenter presenter = first.getAdapter().getPresenter(course);
        // A bare FrameLayout is only a parent for creating the card view.
        Presenter.ViewHolder card = presenter.onCreateViewHolder(new FrameLayout(activity));
        presenter.onBindViewHolder(card, course);
        assertEquals("HIIT全身燃脂适应性训练", ((ImageCardView) card.view).getTitleText().toString());

        // The click is sent straight to the listener, and the activity's shadow records the
        // started intent.
        fragment.getOnItemViewClickedListener().onItemClicked(card, course, null, first);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(course.id, ((CourseInfo) details.getSerializableExtra("Movie")).id);
        assertEquals("HIIT全身燃脂系列\n\t", details.getStringExtra("title"));

        Object aboutItem = about.getAdapter().get(0);
        // The about item is clicked with a null view holder, so its branch of the listener must
        // not need one.
        fragment.getOnItemViewClickedListener().onItemClicked(null, aboutItem, null, about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
