/*
 * Holds a fixed catalogue of workout course groups as a JSON string constant and turns it, on
 * first use, into a static list of CourseGroup objects that later calls reuse. setUpCourse parses
 * the constant only while the shared list is empty, so the first call of either public method pays
 * the parsing cost and later calls get the same list instance. getCouresByGroup builds on that: it
 * triggers the parse if needed, then scans the groups for one whose title equals the given string
 * and hands back that group's courseInfos. Nothing in this class clears or reassigns the list, but
 * callers receive the list itself and can change it.
 */
package com.vallaria.tv;

import com.vallaria.tv.model.CourseGroup;
import com.vallaria.tv.model.CourseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use it through the class without creating an instance.
 */
public class CourseList {

    /**
     * Shared cache of parsed groups, kept in the order they appear in the data array. Its
     * emptiness is the only sign of whether parsing has happened: both methods test isEmpty()
     * before parsing, so a parse that adds nothing leaves later calls to parse again.
     */
    private static ArrayList<CourseGroup> list = new ArrayList<>();

    /**
     * Parses data into CourseGroup objects on the first call and returns the cached list. The
     * returned value is the static list itself, so adding or removing through it changes what
     * later callers and getCouresByGroup see. With the shown constant, a successful parse leaves
     * five groups in the list.
     */
    public static ArrayList<CourseGroup> setUpCourse() {
        JSONArray courseArray = null;
        // This guard makes the parse run once. After one run that adds groups, the block is
        // skipped, and repeated calls return without touching the JSON.
        if (list.isEmpty()) {
            // new JSONObject(data) and the per-entry reads can all throw JSONException. One try
            // block covers them all, so any failure ends the whole loop rather than skipping a
            // single entry.
            try {
                // Only the top-level "data" array is read; the errno and errmsg fields of the
                // constant are not consulted here. org.json's optJSONArray returns null rather
                // than throwing when the key is missing or holds something other than an array.
                courseArray = new JSONObject(data).optJSONArray("data");
                // The length is read once into n. The loop walks entries from index 0 upward, so
                // group order in the list matches array order: the HIIT group comes first and the
                // 局部燃脂系列 group comes fifth.
                for (int i = 0, n = courseArray.length(); i < n; i++) {
                    // getJSONObject throws JSONException if an entry is not an object, which sends
                    // control to the catch below.
                    JSONObject object = courseArray.getJSONObject(i);
                    // Filling each group's fields, including the title and courseInfos that
                    // getCouresByGroup reads, is left to the CourseGroup constructor; this loop
                    // only collects the results.
                    CourseGroup course = new CourseGroup(object);
                    // Groups are appended one at a time. If a JSONException is thrown part-way,
                    // the groups added before it stay in the list, and because the list is then
                    // non-empty, later calls skip parsing and keep returning that partial list.
                    list.add(course);
                }
            } catch (JSONException e) {
                // The exception is printed and swallowed, so the method still returns the list,
                // which may be empty or partial. Callers get no other sign of the failure.
                e.printStackTrace();
            }
        }
        // This is returned whether or not parsing ran or succeeded. It is never null, since the
        // field is assigned at class load and no code in this class reassigns it.
        return list;
    }

    /**
     * Returns the course list of the first group whose title equals group, or null when none
     * matches. Matching is an exact equals comparison of each group's title against the argument.
     * For example, "活力燃脂系列" selects the fourth group, whose course array holds nine entries, ids
     * 68 through 114.
     */
    public static ArrayList<CourseInfo> getCouresByGroup(String group) {
        // null stays the result when no title matches, including when parsing produced no groups
        // at all.
        ArrayList<CourseInfo> courseInfos = null;
        // Callers can use this method without calling setUpCourse first, because the parse runs
        // here on first use.
        if (list.isEmpty()) setUpCourse();
        // The list can still be empty after the parse attempt if parsing failed before adding any
        // group. In that case the loop is skipped and null is returned.
        if (!list.isEmpty()) {
            // The scan runs linearly in data-array order, which decides which group wins when
            // titles repeat. The constant has two groups titled "Tabata燃脂系列", the second and
            // third. A lookup of that title stops at the second group, so the third group's three
            // courses (ids 82, 85, 86) cannot be reached by title through this method.
            for (CourseGroup courseGroup : list) {
                if (courseGroup.title.equals(group)) {
                    // The group's own courseInfos list is handed out, not a copy, so changes made
                    // through it show up in the cached group for every later caller.
                    courseInfos = courseGroup.courseInfos;
                    // Stopping at the first match keeps the earliest group in array order and
                    // skips the rest of the scan.
                    break;
                }
            }
        }
        // Callers must be ready for null here whenever the title is unknown or the catalogue
        // failed to load.
        return courseInfos;
    }

    /**
     * The embedded catalogue is a top-level object with errno, errmsg and a data array of groups.
     * Each group has a title and a course array whose entries carry id, title, info_thumb, level,
     * site and zip_url, all as quoted strings. The five groups hold 4, 4, 3, 9 and 12 courses, 32
     * in all. Within a group, entries are not sorted by level or id; the first group, for example,
     * lists levels 1, 3, 2, 4. Being public, static and final, the string can be read directly by
     * other code, but only setUpCourse parses it here.
     */
    public final static String data = "{\n" +
            "    \"errno\": 0, \n" +
            "    \"errmsg\": \"ok\", \n" +
            "    \"data\": [\n" +
            "        {\n" +
            "            \"title\": \"HIIT全身燃脂系列\", \n" +
            "            \"course\": [\n" +
            "                {\n" +
            "                    \"id\": \"50\", \n" +
            "                    \"title\": \"HIIT全身燃脂适应性训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454074641098177470812630.jpg\", \n" +
            "                    \"level\": \"1\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133833103226721412664.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"52\", \n" +
            "                    \"title\": \"HIIT全身燃脂中级训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454076960098177470809694.jpg\", \n" +
            "                    \"level\": \"3\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133787103226721412664.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"53\", \n" +
            "                    \"title\": \"HIIT全身燃脂初级训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454076808098177470815644.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133746103226721413620.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"54\", \n" +
            "                    \"title\": \"HIIT全身燃脂高级训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454078150098177470807821.jpg\", \n" +
            "                    \"level\": \"4\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133696103226721413620.zip\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }, \n" +
            "        {\n" +
            "            \"title\": \"Tabata燃脂系列\", \n" +
            "            \"course\": [\n" +
            "                {\n" +
            "                    \"id\": \"57\", \n" +
            "                    \"title\": \"Tabata燃脂适应性训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454324914098177470808392.jpg\", \n" +
            "                    \"level\": \"1\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133650103226721413620.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"58\", \n" +
            "                    \"title\": \"Tabata燃脂初级训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454325610098177470811704.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133614103226721413620.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"59\", \n" +
            "                    \"title\": \"Tabata燃脂中级训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454326420098177470807949.jpg\", \n" +
            "                    \"level\": \"3\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133579103226721413620.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"60\", \n" +
            "                    \"title\": \"Tabata燃脂高级训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454326736098177470812138.jpg\", \n" +
            "                    \"level\": \"4\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133541103226721413620.zip\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }, \n" +
            "        {\n" +
            "            \"title\": \"Tabata燃脂系列\", \n" +
            "            \"course\": [\n" +
            "                {\n" +
            "                    \"id\": \"82\", \n" +
            "                    \"title\": \"腹肌撕裂初级\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1458732246103226721413550.jpg\", \n" +
            "                    \"level\": \"1\", \n" +
            "                    \"site\": \"腹部 核心肌群\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466132147103226721413762.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"85\", \n" +
            "                    \"title\": \"腹肌撕裂中级\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1458735207103226721412630.jpg\", \n" +
            "                    \"level\": \"3\", \n" +
            "                    \"site\": \"腹部 核心肌群\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466132111103226721413762.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"86\", \n" +
            "                    \"title\": \"腹肌撕裂高级\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1458734786103226721412400.jpg\", \n" +
            "                    \"level\": \"4\", \n" +
            "                    \"site\": \"腹部 核心肌群\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466132068103226721413762.zip\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }, \n" +
            "        {\n" +
            "            \"title\": \"活力燃脂系列\", \n" +
            "            \"course\": [\n" +
            "                {\n" +
            "                    \"id\": \"68\", \n" +
            "                    \"title\": \"肌肉拉伸\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454418848098177470812020.jpg\", \n" +
            "                    \"level\": \"1\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133432103226721413620.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"70\", \n" +
            "                    \"title\": \"维密天使有氧训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454420171098177470811905.jpg\", \n" +
            "                    \"level\": \"3\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466132226103226721413762.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"105\", \n" +
            "                    \"title\": \"生理期低负荷训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1461033670103226721414196.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131809103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"106\", \n" +
            "                    \"title\": \"一字马横叉入门\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1460950974103226721412506.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"腿部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131775103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"107\", \n" +
            "                    \"title\": \"一字马横叉\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1460951529103226721413107.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"腿部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131746103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"108\", \n" +
            "                    \"title\": \"一字马竖叉入门\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1460959471103226721414084.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"腿部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131670103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"109\", \n" +
            "                    \"title\": \"一字马竖叉\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1460960133103226721412676.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"腿部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131638103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"113\", \n" +
            "                    \"title\": \"睡前瑜伽\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1464242606103226721413237.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131477103226721413025.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"114\", \n" +
            "                    \"title\": \"睡前瑜伽进阶\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1464244201103226721412628.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131445103226721413025.zip\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }, \n" +
            "        {\n" +
            "            \"title\": \"局部燃脂系列\", \n" +
            "            \"course\": [\n" +
            "                {\n" +
            "                    \"id\": \"67\", \n" +
            "                    \"title\": \"瘦腰训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1454415617098177470813730.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"腰部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466133482103226721413620.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"78\", \n" +
            "                    \"title\": \"瘦腿训练初级\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1457168641178090937527491.jpg\", \n" +
            "                    \"level\": \"1\", \n" +
            "                    \"site\": \"腿部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466132185103226721413762.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"93\", \n" +
            "                    \"title\": \"翘臀训练初级\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1459408010103226721414333.jpg\", \n" +
            "                    \"level\": \"1\", \n" +
            "                    \"site\": \"臀部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466132027103226721413762.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"94\", \n" +
            "                    \"title\": \"翘臀训练中级\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1459408141103226721414333.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"臀部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131990103226721413762.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"95\", \n" +
            "                    \"title\": \"瘦腿训练中级\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1459408248103226721414333.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"腿部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131952103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"96\", \n" +
            "                    \"title\": \"瘦腿训练高级\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1459408357103226721414333.jpg\", \n" +
            "                    \"level\": \"3\", \n" +
            "                    \"site\": \"腿部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131911103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"110\", \n" +
            "                    \"title\": \"核心区极限挑战\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1460968207103226721413056.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"全身\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131599103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"111\", \n" +
            "                    \"title\": \"腹部减脂+颈肩舒缓\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1460969375103226721413414.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"颈部 肩部 腹部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131565103226721413057.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"115\", \n" +
            "                    \"title\": \"弹力带胸部训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1464246684103226721412654.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"胸部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131409103226721413025.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"116\", \n" +
            "                    \"title\": \"弹力带手臂前侧训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1464247779103226721413272.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"手臂\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131383103226721413025.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"117\", \n" +
            "                    \"title\": \"弹力带手臂后侧训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1464248338103226721412600.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"手臂\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131337103226721413025.zip\"\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"id\": \"118\", \n" +
            "                    \"title\": \"小腿训练\", \n" +
            "                    \"info_thumb\": \"http://img.fitness-cdn.example/1464249143103226721413755.jpg\", \n" +
            "                    \"level\": \"2\", \n" +
            "                    \"site\": \"腿部\", \n" +
            "                    \"zip_url\": \"http://packs.fitness-cdn.example/1466131291103226721413025.zip\"\n" +
            "                }\n" +
            "            ]\n" +
            "        }\n" +
            "    ]\n" +
            "}";
}
