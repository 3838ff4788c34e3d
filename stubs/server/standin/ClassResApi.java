/*
 * Registers four GET routes that answer from the shared seed data in Backend: class resources
 * filtered by type and class, and optionally by subject, lesson and date; e-textbooks filtered by
 * the semicolon-separated "_s" conditions; a book's page file ids; and a class's lessons of one
 * day. A lesson's date is today's date minus its "day" count, and each resource row's url points
 * at the file download route.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Backend stand-in: class resources. Lessons of a class (a day given as days before today), the
 * resources of each lesson (courseware, exercises, class videos) with the file each points at,
 * e-textbooks and their pages. Files are served by FileApi's download route.
 */
public class ClassResApi {

    public static void register(final Backend b) {
        // ?classId&offset(page from 1)&limit&resType[&subjectCode][&lesson][&date=yyyy-MM-dd]
        b.get("/reslib/api/v1/ressvc/reses/byclass", (call, m) -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("classRes")) {
                JsonObject res = e.getAsJsonObject();
                JsonObject lesson = b.find("lessons", "lesson", res.get("lesson").getAsString());
                if (res.get("resType").getAsString().equals(call.query("resType"))
                        && lesson.get("classId").getAsString().equals(call.query("classId"))
                        && given(call.query("subjectCode"), lesson.get("subjectCode").getAsString())
                        && given(call.query("lesson"), res.get("lesson").getAsString())
                        && given(call.query("date"), date(lesson))) {
                    JsonObject row = lessonRow(lesson);
                    row.add("id", res.get("id"));
                    row.add("resId", res.get("id"));
                    row.add("fileName", res.get("fileName"));
                    row.addProperty("thumbUrl", "");
                    row.addProperty("url", call.base() + "file/download/" + res.get("fileId").getAsString());
                    found.add(row);
                }
            }
            return Backend.page(call, found);
        });
        // ?_s=subjectCode==x;phase==y;grade==z (or resCategorys.subject==...) &offset&limit; empty values match all
        b.get("/reslib/api/v1/ressvc/reses/etextbooks", (call, m) -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("etextbooks")) {
                boolean match = true;
                for (String cond : call.query("_s").split(";")) {
                    String[] kv = cond.replace("resCategorys.", "").replace("subject==", "subjectCode==").split("==", -1);
                    match &= kv.length < 2 || given(kv[1], e.getAsJsonObject().get(kv[0]).getAsString());
                }
                if (match) {
                    found.add(e);
                }
            }
            return Backend.page(call, found);
        });
        // /{bookId} -> data:[{srcFileId}] a page each
        b.get("/reslib/api/v1/ressvc/reses/bookpages/([\\w-]+)", (call, m) -> {
            JsonObject book = b.find("etextbooks", "id", m.group(1));
            if (book == null) {
                return Backend.fail("没有这本书");
            }
            JsonArray pages = new JsonArray();
            for (JsonElement id : book.getAsJsonArray("pages")) {
                JsonObject page = new JsonObject();
                page.add("srcFileId", id);
                pages.add(page);
            }
            return Backend.ok(pages);
        });
        // /{classId}?date&offset&limit -> the class's lessons of that day
        b.get("/reslib/api/v1/course/schedule/([\\w-]+)", (call, m) -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("lessons")) {
                JsonObject lesson = e.getAsJsonObject();
                if (lesson.get("classId").getAsString().equals(m.group(1)) && given(call.query("date"), date(lesson))) {
                    found.add(lessonRow(lesson));
                }
            }
            return Backend.page(call, found);
        });
    }

    /** An absent, empty or "null" condition matches every value. */
    private static boolean given(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals("null") || wanted.equals(value);
    }

    private static LocalDate day(JsonObject lesson) {
        return LocalDate.now().minusDays(lesson.get("day").getAsInt());
    }

    private static String date(JsonObject lesson) {
        return day(lesson).toString();
    }

    /** The lesson's fields every row carries, with ctime (s) at 9 o'clock of its day. */
    private static JsonObject lessonRow(JsonObject lesson) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"lesson", "phaseName", "gradeName", "subjectName", "unitName", "lessonName"}) {
            row.add(key, lesson.get(key));
        }
        row.addProperty("ctime", day(lesson).atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
        return row;
    }

}
