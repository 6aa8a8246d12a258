/*
 * Binds a CourseInfo into a leanback details description: its title, a subtitle joining the
 * exercised body part and calories, and the remark rendered from HTML.
 */
package com.vallaria.tv.ui.videodetail;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.text.Html;

import com.vallaria.tv.model.CourseInfo;

public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object itemData) {
        CourseInfo courseInfo = (CourseInfo) itemData;

        // A null item leaves the views unchanged.
        if (courseInfo != null) {
            viewHolder.getTitle().setText(courseInfo.title);
            viewHolder.getSubtitle().setText("锻炼部位:"+courseInfo.site +" 卡路里"+courseInfo.calorie);
           
            viewHolder.getBody().setText(Html.fromHtml(courseInfo.remark));
           
        }
    }
}
