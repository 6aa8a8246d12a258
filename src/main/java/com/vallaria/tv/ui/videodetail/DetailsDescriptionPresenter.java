package com.vallaria.tv.ui.videodetail;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.text.Html;

import com.vallaria.tv.model.CourseInfo;

public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object itemData) {
        // itemData must be a CourseInfo; a null item leaves all three views unchanged.
        CourseInfo video = (CourseInfo) itemData;

        if (video != null) {
            viewHolder.getTitle().setText(video.title);
            viewHolder.getSubtitle().setText("锻炼部位:"+video.site +" 卡路里"+video.calorie);
           
            viewHolder.getBody().setText(Html.fromHtml(video.remark));
           
        }
    }
}
