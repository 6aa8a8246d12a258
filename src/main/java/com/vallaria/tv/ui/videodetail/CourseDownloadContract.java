package com.vallaria.tv.ui.videodetail;

import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.ui.base.BasePresenter;
import com.vallaria.tv.ui.base.BaseView;

public interface CourseDownloadContract {
    interface View extends BaseView<Presenter> {

        /**
         * 显示进度条
         */
        void showProgress();

        /**
         * 关闭进度条
         */
        void hidenProgress();

        /**
         * 加载课程
         *
         * @param info
         */
        void loadCourseSuccess(CourseInfo info);

        /**
         * 课程加载出错
         *
         * @param code
         * @param error
         */
        void onError(int code, String error);

        /**
         * 下载进度变化
         *
         * @param now
         */
        void updateDownloadProgress(int now);

        /**
         * 课程解压成功
         *
         * @param code
         * @param dir  课程文件夹
         */
        void onUnZipSuccess(int code, String dir);

        /**
         * 更新保存状态
         *
         * @param isSave
         */
        void updateCourseStatus(boolean isSave);

    }

    interface Presenter extends BasePresenter {

        interface DownloadCallback {

            void downloadSuccess(String s);

            void onUnZipSuccess(String filePath);
        }

        /**
         * 是否正在保存课程
         *
         * @return
         */
        boolean isDownloading();

        /**
         * 开始下载课程
         */
        void downloadCourse();

        /**
         * 是保存过课程
         *
         * @return
         */
        boolean isSaveCourse();

        /**
         * 加载课程details
         *
         * @param courceid
         */
        void loadCourceinfo(int courceid);

        /**
         * 开始播放课程
         *
         * @param path
         */
        void startPlayCourse(String path);

    }
}
