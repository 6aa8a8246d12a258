/*
 * Drives a course detail screen. It fetches a course's details with RxJava on an io thread, hands
 * them to the view on the main thread, then downloads the course archive with OkHttp inside an
 * AsyncTask, extracts it and reports the extracted folder. The courseInfo field links these steps:
 * the request stores its result there, and downloadCourse, isSaveCourse and start all read it, so
 * it must first be set through setCourseInfo or a finished request. isDownLoading, set and cleared
 * by the task's main-thread callbacks, blocks a second download, and stop cancels both the request
 * and the task.
 */
package com.vallaria.tv.ui.videodetail;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.vallaria.tv.http.HttpManger;
import com.vallaria.tv.http.ServerResultFunc2;
import com.vallaria.tv.http.exception.ApiException;
import com.vallaria.tv.http.exception.ServerException;
import com.vallaria.tv.log.Logger;
import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.model.HttpResult;
import com.vallaria.tv.util.FileUtil;
import com.vallaria.tv.util.Zip;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CourseDownloadPresenter implements CourseDownloadContract.Presenter {


    /**
     * These codes are negative so they can travel through publishProgress alongside the
     * percentages 0 to 100 without being taken for progress.
     */
    public static final int ERROR_CODE_REQ = -10;
    public static final int ERROR_CODE_DOWN = -11;
    public static final int ERROR_CODE_UNZIP = -12;

    private CourseInfo courseInfo;
    private CourseDownloadContract.View view;
    private boolean isDownLoading = false;
    private DownlaodTask downlaodTask = null;
    private Subscription subscription = null;

    public CourseDownloadPresenter(CourseDownloadContract.View view) {
        this.view = view;
    }

    @Override
    public boolean isDownloading() {
        return isDownLoading;
    }

    @Override
    public void downloadCourse() {
        // execute runs onPreExecute on this thread before it returns, so isDownLoading is already
        // true for any later call and a repeated press is ignored.
        if (!isDownLoading && courseInfo != null) {
            final int id = courseInfo.id;
            downlaodTask = new DownlaodTask(new CourseDownloadContract.Presenter.DownloadCallback() {
                @Override
                public void downloadSuccess(String s) {
                    Logger.e("下载成功");
                }

                @Override
                public void onUnZipSuccess(String filePath) {
                    Logger.e("解压成功:" + filePath + File.separator + id);
                    view.onUnZipSuccess(200, filePath + File.separator + id);
                    view.updateCourseStatus(isSaveCourse());
                }
            });
            downlaodTask.execute(courseInfo);
        }
    }

    @Override
    public boolean isSaveCourse() {
        return isSaveCourse(courseInfo.id);
    }

    private boolean isSaveCourse(int id) {
        File jsonfile = new File(FileUtil.getCourseUnzipDir(view.getContent()) + File.separator + id + "/info.json");
        return FileUtil.fileIsExit(jsonfile);
    }

    @Override
    public void loadCourceinfo(int courceid) {
        if (view != null) {
            view.showProgress();
            // subscribeOn runs the request on an io thread, and observeOn delivers onNext,
            // onCompleted and onError on the main thread.
            subscription = HttpManger.getInstance().createApiService().getCourseInfo(courceid)
                    .map(new ServerResultFunc2<CourseInfo>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io()).subscribe(new Subscriber<HttpResult<CourseInfo>>() {
                @Override
                public void onCompleted() {
                    view.hidenProgress();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    view.loadCourseSuccess(getCourseInfo());
                    view.updateCourseStatus(isSaveCourse());
                }

                @Override
                public void onError(Throwable e) {

                    view.hidenProgress();
                    if (e instanceof ApiException) {
                        view.onError(ERROR_CODE_REQ, ((ApiException) e).getDisplayMessage());
                    } else if (e instanceof ServerException) {
                        view.onError(ERROR_CODE_REQ, ((ServerException) e).getMsg());
                    } else {
                        view.onError(ERROR_CODE_REQ, "请求出错");
                    }
                }

                @Override
                public void onNext(HttpResult<CourseInfo> courseInfoHttpResult) {
                    // The reply is shown and then stored, which gives downloadCourse and start a
                    // course to work on; its saved state is not refreshed here.
                    Log.e("http", courseInfoHttpResult.data.toString() + "[][][][][]");
                    view.loadCourseSuccess(courseInfoHttpResult.data);
                    setCourseInfo(courseInfoHttpResult.data);
                }
            });
        }
    }

    @Override
    public void startPlayCourse(String path) {

    }

    @Override
    public void start() {
        if (courseInfo != null) {
            loadCourceinfo(courseInfo.getId());
            view.updateCourseStatus(isSaveCourse());
        }
    }

    @Override
    public void stop() {
        // start() requests the course again
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            view.hidenProgress();
        }
        if (downlaodTask != null && isDownLoading) {
            // Passing true interrupts the worker thread. A cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, and onCancelled is where isDownLoading gets cleared.
            downlaodTask.cancel(true);
        }
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public class DownlaodTask extends AsyncTask<CourseInfo, Integer, File> {
        /**
         * Starts at -2, which matches no percentage and no error code, so the first published
         * value always reaches the view.
         */
        private int currentValues = -2;
        private CourseDownloadContract.Presenter.DownloadCallback callback;

        public DownlaodTask(CourseDownloadContract.Presenter.DownloadCallback callback) {
            this.callback = callback;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isDownLoading = true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isDownLoading = false;
        }

        @Override
        protected File doInBackground(CourseInfo... params) {
            CourseInfo courseInfo = params[0];
            File downloadFile = null;
            // An empty zip_url returns null with no progress published, so onPostExecute shows the
            // download error.
            if (TextUtils.isEmpty(courseInfo.zip_url)) {
                return null;
            } else {

                try {
                    downloadFile = new File(FileUtil.getCourseDownloadPath(view.getContent(), courseInfo.id));
                    // download again unless a non-trivial archive is already on disk
                    if (downloadFile == null || !downloadFile.exists() || downloadFile.length() <= 999) {
                        Request request = new Request.Builder()
                                .url(courseInfo.zip_url)
                                .build();
                        OkHttpClient client = new OkHttpClient();
                        Response execute = client.newCall(request).execute();
                        ResponseBody body = execute.body();
                        if (!execute.isSuccessful()) {
                            body.close();
                            throw new IOException("HTTP " + execute.code());
                        }
                        long contentLength = body.contentLength();
                        BufferedSource source = body.source();
                        BufferedSink buffer = Okio.buffer(Okio.sink(downloadFile));
                        try {
                            long total = 0;
                            int value;
                            // Each read moves at most 2048 bytes into the sink's buffer and
                            // publishes total*100/contentLength. For example, 512000 of 1024000
                            // bytes gives 50.
                            for (long i = 0; (i = source.read(buffer.buffer(), 2048)) != -1; ) {
                                total += i;
                                value = (int) ((total * 100) / contentLength);
                                publishProgress(value);
                            }
                            buffer.writeAll(source);
                            // flush writes whatever the sink still holds to the file, and close in
                            // the finally block then releases the file and the response.
                            buffer.flush();
                        } finally {
                            buffer.close();
                            body.close();
                        }
                    } else {
                        // A reused archive moves the progress straight to 100.
                        publishProgress(100);
                    }
                    if (callback != null) {
                        callback.downloadSuccess(downloadFile.getAbsolutePath());
                    }
                    String outdir = FileUtil.getCourseUnzipDir(view.getContent());
                    // Extraction is skipped when info.json for this id already exists, but the
                    // unzip root is returned either way.
                    if (!isSaveCourse(courseInfo.id)) {
                        Logger.e("开始解压。。。。" + downloadFile.getAbsolutePath());
                        Zip.unZipFiles(downloadFile, outdir);
                    } else {
                        Logger.e("之前解压过开始解压。。。。");
                    }
                    return new File(outdir);
                } catch (IOException e) {
                    e.printStackTrace();
                    // a partial or broken archive is not kept, so the next press downloads it again
                    if (downloadFile != null) {
                        downloadFile.delete();
                    }
                    // Any IOException in this block ends up here, whether it comes from the
                    // request, the copy or a later step. The error code goes through progress so
                    // the view hears of it on the main thread.
                    publishProgress(ERROR_CODE_DOWN);
                    return null;
                }
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int now = values[0];
            // Repeated values are dropped. With 2048-byte reads, a 1 MB file gives 512 updates,
            // but only the 101 distinct percentages 0 to 100 reach the view.
            if (currentValues != now) {
                if (now == ERROR_CODE_DOWN) {
                    view.onError(ERROR_CODE_DOWN, "下载出错");
                } else if (now == ERROR_CODE_UNZIP) {
                    view.onError(ERROR_CODE_UNZIP, "解压出错");
                    isDownLoading = false;
                } else {
                    view.updateDownloadProgress(now);
                }
                currentValues = now;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Runs on the main thread after any finish that was not a cancel, so the flag is
            // cleared after both success and failure.
            isDownLoading = false;
            if (file == null) {
                // an I/O error has already been shown through onProgressUpdate
                if (currentValues != ERROR_CODE_DOWN) {
                    view.onError(ERROR_CODE_DOWN, "下载出错");
                }
            } else {
                if (callback != null) {
                    callback.onUnZipSuccess(file.getAbsolutePath());
                }
            }
        }
    }
}
