/*
 * Pairs a view with its presenter and exposes a Context, which CourseDownloadPresenter uses to
 * build file paths.
 */
package com.vallaria.tv.ui.base;

import android.content.Context;

public interface BaseView<T> {
    /**
     * 设置该view的操作入口
     *
     * @param presenter view对应的Presenter，这里可为泛型，不一定要为相应的某个Presenter
     */
    void setPresenter(T presenter);

    Context getContent();
}
