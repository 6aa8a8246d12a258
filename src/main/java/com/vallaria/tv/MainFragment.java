/*
 * Builds the TV home screen: each course group from CourseList becomes a horizontal row of course
 * cards, and one final row holds a single tile that opens AboutActivity. onCreate sets the title
 * and header state, then onActivityCreated attaches the background, fills the rows adapter and
 * registers the listeners. Clicks are routed by item type: the String item starts AboutActivity,
 * and any other item is opened as a CourseInfo in DetailsActivity with a shared-element image
 * transition.
 */
package com.vallaria.tv;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.vallaria.tv.model.CourseGroup;
import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.ui.about.AboutActivity;
import com.vallaria.tv.ui.videodetail.DetailsActivity;

import java.util.ArrayList;

public class MainFragment extends BrowseFragment {

    private static final String TAG = "MainFragment";



    /**
     * Evaluated once, when the class loads, from the SC_W at that moment; on a 1920-pixel-wide
     * screen a card is 1920 / 6 = 320 wide and 320 / 2 + 90 = 250 tall, and the About tile is 320
     * x 320.
     */
    private static final int GRID_ITEM_WIDTH =TvApp.getInstance().SC_W / 6;
    private static final int GRID_ITEM_HEIGHT = GRID_ITEM_WIDTH / 2 + 90;

    private ArrayObjectAdapter mRowsAdapter;
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private BackgroundManager mBackgroundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and header state are set here, before the view exists; HEADERS_DISABLED hides the
        // left header column, so each row's title is drawn above the row instead.
        setupUIElements();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);

        prepareBackgroundManager();

        loadRows();

        setupEventListeners();
    }


    private void loadRows() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        // One card presenter is shared by every course row, so all course cards get the same size.
        CardPresenter cardPresenter = new CardPresenter(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT);


        ArrayList<CourseGroup> data = CourseList.setUpCourse();

        for (CourseGroup group : data) {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

            for (CourseInfo c : group.courseInfos) {
                listRowAdapter.add(c);
            }

            // The header text gets a trailing newline and tab, and that same header name is later
            // passed to DetailsActivity as its title.
            mRowsAdapter.add(new ListRow(new HeaderItem(group.title + "\n\t"), listRowAdapter));
        }


        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(new GridItemPresenter());

        // The About row holds a single empty String, and ItemViewClickedListener relies on it
        // being the only String in any row.
        gridRowAdapter.add("");
        mRowsAdapter.add(new ListRow(new HeaderItem("关于"), gridRowAdapter));


        setAdapter(mRowsAdapter);
    }

    private void prepareBackgroundManager() {

        mBackgroundManager = BackgroundManager.getInstance(getActivity());

        // attach binds the manager to the activity window, so the drawable set below is painted
        // behind the browse UI.
        mBackgroundManager.attach(getActivity().getWindow());

        mDefaultBackground = getResources().getDrawable(R.mipmap.bg);

        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        mBackgroundManager.setDrawable(mDefaultBackground);
    }

    private void setupUIElements() {


        setTitle(getString(R.string.browse_title));

        setHeadersState(HEADERS_DISABLED);

    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            Log.d(TAG, "Item: " + item.toString());
            // Every item that is not a String is cast to CourseInfo, so any other item type in a
            // row would throw ClassCastException here.
            if (item instanceof String) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            } else {
                CourseInfo courseInfo = (CourseInfo) item;
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra(DetailsActivity.COURSE_INFO, courseInfo);
                intent.putExtra(DetailsActivity.TITLE, row.getHeaderItem().getName());
                // The cast requires course cards to be ImageCardView; their main image is the
                // shared element that animates into DetailsActivity under SHARED_ELEMENT_NAME.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        DetailsActivity.SHARED_ELEMENT_NAME).toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                RowPresenter.ViewHolder rowViewHolder, Row row) {

        }
    }

    private class GridItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The tile ignores its item and always inflates the same About layout, square at
            // GRID_ITEM_WIDTH per side and focusable so the D-pad can select and click it; binding
            // therefore has nothing to do.
            View view = getActivity().getLayoutInflater().inflate(R.layout.card_about, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_WIDTH));
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(getResources().getColor(R.color.ss_color));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }


}
