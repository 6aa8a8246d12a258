/*
 * Presents each CourseInfo as a focusable ImageCardView whose image size is fixed by the
 * constructor. On bind it sets the title and lets Glide load info_thumb into the card's image,
 * center-cropped, with default_background shown if the load fails. On unbind it clears the image
 * so a recycled card keeps no old picture.
 */
package com.vallaria.tv;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.vallaria.tv.model.CourseInfo;

/**
 * 课程卡片: an ImageCardView with the course's title and its info_thumb image.
 */
public class CardPresenter extends Presenter {

    /**
     * Passed to setMainImageDimensions for every card this presenter creates.
     */
    private final int width;
    private final int height;

    public CardPresenter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        // Both flags are set so the card can take focus from the D-pad and from touch.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setMainImageDimensions(width, height);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        CourseInfo course = (CourseInfo) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(course.title);
        // Glide loads asynchronously and binds to the card's context; a failed load shows
        // default_background.
        Glide.with(cardView.getContext())
                .load(course.info_thumb)
                .centerCrop()
                .error(R.drawable.default_background)
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Drops the drawable so a recycled card does not show the previous course's image.
        cardView.setMainImage(null);
    }
}
