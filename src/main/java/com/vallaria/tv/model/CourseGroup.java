/*
 * Builds a titled group of courses from a JSON object, turning each element of its "course" array
 * into a CourseInfo.
 */
package com.vallaria.tv.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseGroup {
    public String title;
    public ArrayList<CourseInfo> courseInfos;

    public CourseGroup() {
    }

    public CourseGroup(JSONObject jsonObject) {
        title = jsonObject.optString("title");
        JSONArray jsonArray = jsonObject.optJSONArray("course");
        // courseInfos stays null, not empty, when "course" is missing or has no elements, so
        // readers must check for null.
        if (jsonArray != null && jsonArray.length() > 0) {
            courseInfos = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    // An element that is not a JSON object is skipped with its stack trace
                    // printed, and the other elements still load.
                    courseInfos.add(new CourseInfo(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
