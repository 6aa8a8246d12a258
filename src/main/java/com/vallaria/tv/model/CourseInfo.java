/*
 * Holds one course's metadata as public fields with matching getters, filled by the JSON
 * constructor or left at defaults by the empty one. CourseDownloadPresenter reads id to name the
 * course's folders and zip_url to fetch its archive.
 */
package com.vallaria.tv.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseInfo extends BaseModel implements Serializable {
    public int id;
    public String title;/*课程标题*/
    public String info_thumb;/*课程海报图 url*/
    public String site; /* 课程数据所有站点标识 喜马拉雅fm:xma ，口袋少儿:kdsjt，bb4：mclc，喜马拉雅fm vip：xmpt_vip，儿童网:etw， beva：bv5，妙趣宝盒：mqbh，K8：k8*/
    public int motion_cnt; /*课程动作总数*/
    public int level;/*难度级别*/
    public int elapsed;/*预计花费时间*/
    public int calorie; /*消耗卡路里 (大卡)*/
    public String remark;/*备注*/
    public String zip_url; /*课程资源下载url*/
    public String zip_size;/*课程压缩包大小*/


    public CourseInfo() {
    }

    /**
     * Only id, title, info_thumb, site, level and zip_url are read here, so motion_cnt, elapsed,
     * calorie, remark and zip_size keep 0 or null. org.json's optInt and optString return 0 and ""
     * for absent keys, so a missing zip_url becomes empty and the download task later reports an
     * error instead of this constructor throwing.
     */
    public CourseInfo(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        title = jsonObject.optString("title");
        info_thumb = jsonObject.optString("info_thumb");
        site = jsonObject.optString("site");
        level = jsonObject.optInt("level");
        zip_url = jsonObject.optString("zip_url");
    }

    @Override
    public String toString() {
        return "CourseInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", info_thumb='" + info_thumb + '\'' +
                ", site='" + site + '\'' +
                ", motion_cnt=" + motion_cnt +
                ", level=" + level +
                ", elapsed=" + elapsed +
                ", calorie=" + calorie +
                ", zip_url='" + zip_url + '\'' +
                ", zip_size='" + zip_size + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo_thumb() {
        return info_thumb;
    }

    public String getSite() {
        return site;
    }

    public int getMotion_cnt() {
        return motion_cnt;
    }

    public int getLevel() {
        return level;
    }

    public int getElapsed() {
        return elapsed;
    }

    public int getCalorie() {
        return calorie;
    }

    public String getRemark() {
        return remark;
    }

    public String getZip_url() {
        return zip_url;
    }

    public String getZip_size() {
        return zip_size;
    }
}
