/*
 * Lists the courses of the group named by the hosting activity's title extra as a headerless
 * browse list, one row per course, each holding a single card. Clicking a card passes that course
 * to DetailsActivity.switchCourse, so the host activity must be a DetailsActivity. The most recent
 * selection is remembered so the activity can bring focus back to that card through
 * updatecurrentView when the user presses left.
 */
package com.vallaria.tv.ui.videolist;

import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;

import com.vallaria.tv.CardPresenter;
import com.vallaria.tv.CourseList;
import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.ui.videodetail.DetailsActivity;

import java.util.ArrayList;

/**
 * @Description:右侧列表
 */

public class RightSelectFragment extends BrowseFragment {
    private static final String TAG = "MainFragment";

    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Last item view selected in the list; null until the first selection, and read by
     * updatecurrentView.
     */
    public Presenter.ViewHolder selectedViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUIElements();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        // Rows are built only once the activity exists, because the group name comes from its
        // intent.
        loadRows();
        setupEventListeners();
    }

    private void loadRows() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        CardPresenter cardPresenter = new CardPresenter(480,260);
        // Requires the TITLE extra on the activity's intent; newline-tab pairs are stripped from
        // it before the group lookup.
        ArrayList<CourseInfo>course= CourseList.getCouresByGroup(getActivity().getIntent().getStringExtra(DetailsActivity.TITLE).replace("\n\t",""));
        // If no course list comes back, no adapter is set and the list stays empty.
        if (course!=null){
            for (CourseInfo courseInfo:course){
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                listRowAdapter.add(courseInfo);
                // Each course gets its own row with an empty header, so the list moves vertically
                // one card per row.
                mRowsAdapter.add(new ListRow(  new HeaderItem(""), listRowAdapter));
            }
            setAdapter(mRowsAdapter);
        }

    }

    private void setupUIElements() {

        // Hides the header column so only the rows are shown.
        setHeadersState(HEADERS_DISABLED);



    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new RightSelectFragment.ItemViewSelectedListener());
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            selectedViewHolder=itemViewHolder;
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d(TAG, "Item: " + item.toString());
            // The cast relies on loadRows adding only CourseInfo items, and the following cast
            // relies on the host being a DetailsActivity.
            CourseInfo courseInfo = (CourseInfo) item;
            ((DetailsActivity)getActivity()).switchCourse(courseInfo);
        }
    }

    public void updatecurrentView(){
        // Does nothing before any item has been selected.
        if (selectedViewHolder!=null){
            selectedViewHolder.view.requestFocus();
        }
    }



}
