package com.vallaria.tv.http;

import com.vallaria.tv.model.CourseInfo;
import com.vallaria.tv.model.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Api网络请求
 */
public interface ApiService {
    /**
     * 获取课程信息
     */
    @GET("/TVCourse/getCourseInfo")
    Observable<HttpResult<CourseInfo>> getCourseInfo(@Query("course_id") int course_id);


}
