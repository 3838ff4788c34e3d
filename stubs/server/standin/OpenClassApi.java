/*
 * Answers the open-class routes from the shared seed data held by Backend, which the POST routes
 * also change in place. Course lists pick courses by kind and by the query's filters. Each row is
 * a copy with a startTime in epoch seconds, taken from today plus its "day" offset at its "at"
 * time; prevue rows also carry the caller's application id, or null. An application is accepted
 * only for a prevue course with accessType 0, and only once per user. Comments are listed on one
 * side of a given addTime, newest first, and cut to the limit. A media comment needs its content
 * uploaded first, under the id the upload returns and the save reuses; a thumb is accepted only
 * after the content. Uploads are stored as files in FileApi's folder.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in: open classes (reslib). Book versions and sync books for the filter; courses
 * (seed "openCourses": kind live/prevue/unicast, scheduled "day" days from today at "at") listed
 * by kind, filter and page (offset = page number from 1); applications kept per user; course
 * comments and replies kept, media comments uploaded first (content, then thumb) under an id the
 * save then takes.
 */
public class OpenClassApi {
    private static final String[] FILTERS = {"phase", "subjectCode", "grade", "term", "bookVersion"};

    public static void register(final Backend b) {
        // the pages go as text, which keeps their nulls
        b.get("/reslib/api/v2/bookversionsvc/bookversions", (call, m) -> Backend.page(call, b.data.getAsJsonArray("bookVersions")).toString());
        b.get("/reslib/api/v2/syncbooksvc/mobile/books/search", (call, m) -> Backend.page(call, b.data.getAsJsonArray("syncBooks")).toString());
        // today's live courses
        b.get("/reslib/api/v1/course/opencourses/today", (call, m) -> Backend.page(call, courses(b, call, "live", 0)).toString());
        // coming courses, each with the asking user's application id or null
        b.get("/reslib/api/v1/course/prevuecourse", (call, m) -> {
            JsonArray rows = courses(b, call, "prevue", null);
            for (JsonElement e : rows) {
                JsonObject apply = application(b, e.getAsJsonObject().get("id").getAsString(), call.query("applyUid"));
                e.getAsJsonObject().add("applyCourseId", apply == null ? JsonNull.INSTANCE : apply.get("id"));
            }
            return Backend.page(call, rows).toString();
        });
        b.get("/reslib/api/v1/course/unicastcourses", (call, m) -> {
            JsonArray rows = courses(b, call, "unicast", null);
            for (JsonElement e : rows) {
                e.getAsJsonObject().add("courseName", e.getAsJsonObject().get("name"));
                e.getAsJsonObject().add("courseLecturer", e.getAsJsonObject().get("lecturer"));
            }
            return Backend.page(call, rows).toString();
        });
        // details: {data:[{name, lecturer, ctime, description, url}]}
        b.get("/reslib/api/v1/course/(?:course|unicastcourses)/([\\w-]+)", (call, m) -> {
            JsonObject course = b.find("openCourses", "id", m.group(1));
            if (course == null) {
                return Backend.fail("没有这个课程");
            }
            JsonObject out = course(course);
            out.add("ctime", out.get("startTime"));
            out.addProperty("url", call.base() + "reslib/media/" + course.get("courseId").getAsString() + ".mp4");
            JsonArray data = new JsonArray();
            data.add(out);
            return Backend.ok(data);
        });
        // {courseId, applyUid, applyDesc} -> data:[the application]
        b.post("/reslib/api/v1/course/applycourse", (call, m) -> {
            JsonObject in = call.json();
            JsonObject course = b.find("openCourses", "id", in.get("courseId").getAsString());
            if (course == null || !"prevue".equals(course.get("kind").getAsString()) || course.get("accessType").getAsInt() != 0) {
                return Backend.fail("该课程不能报名");
            }
            if (application(b, in.get("courseId").getAsString(), in.get("applyUid").getAsString()) != null) {
                return Backend.fail("已经报过名了");
            }
            JsonArray all = b.data.getAsJsonArray("courseApplications");
            in.addProperty("id", "ap-" + System.nanoTime());
            all.add(in);
            JsonArray data = new JsonArray();
            data.add(in);
            return Backend.ok(data);
        });
        b.post("/reslib/api/v1/course/revokecourse/([\\w-]+)", (call, m) -> {
            JsonObject apply = b.find("courseApplications", "id", m.group(1));
            if (apply == null) {
                return Backend.fail("没有这个报名");
            }
            b.data.getAsJsonArray("courseApplications").remove(apply);
            return Backend.ok(null);
        });

        // ?courseId&type=after&date=0 (newest) or type=before&date=<addTime> (older), &limit; newest first
        b.get("/reslib/api/v2/coursecommentsvc/mobile/find/comments", (call, m) -> {
            long date = Long.parseLong(call.query("date"));
            boolean before = "before".equals(call.query("type"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : b.data.getAsJsonArray("courseComments")) {
                JsonObject c = e.getAsJsonObject();
                long t = c.get("addTime").getAsLong();
                if (c.get("courseId").getAsString().equals(call.query("courseId")) && (before ? t < date : t > date)) {
                    found.add(comment(b, call, c));
                }
            }
            found.sort((x, y) -> Long.compare(y.get("addTime").getAsLong(), x.get("addTime").getAsLong()));
            JsonArray out = new JsonArray();
            found.stream().limit(Integer.parseInt(call.query("limit"))).forEach(out::add);
            return Backend.ok(out);
        });
        b.get("/reslib/api/v2/coursecommentsvc/mobile/find/replys/([\\w-]+)", (call, m) -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("courseReplies")) {
                if (e.getAsJsonObject().get("toCommentId").getAsString().equals(m.group(1))) {
                    data.add(e);
                }
            }
            return Backend.ok(data);
        });
        // a text comment, or (with the id of an upload) a picture, voice or video comment
        b.post("/reslib/api/v2/coursecommentsvc/save", (call, m) -> {
            JsonObject in = call.json();
            boolean media = !"TEXT".equals(in.get("contentType").getAsString());
            if (media ? !in.has("id") || !upload(in.get("id").getAsString(), "content").exists()
                    : in.get("textContent").getAsString().trim().isEmpty()) {
                return Backend.fail(media ? "请先上传" : "评论内容为空");
            }
            if (!in.has("id")) {
                in.addProperty("id", "cm-" + System.nanoTime());
            }
            in.addProperty("addTime", System.currentTimeMillis());
            b.data.getAsJsonArray("courseComments").add(in);
            return Backend.ok(null);
        });
        b.post("/reslib/api/v2/coursecommentsvc/comment/reply", (call, m) -> {
            JsonObject in = call.json();
            if (b.find("courseComments", "id", in.get("toCommentId").getAsString()) == null
                    || in.get("textContent").getAsString().trim().isEmpty()) {
                return Backend.fail("回复失败");
            }
            in.addProperty("id", "rp-" + System.nanoTime());
            in.addProperty("addTime", System.currentTimeMillis());
            b.data.getAsJsonArray("courseReplies").add(in);
            return Backend.ok(null);
        });
        // ?type=content (new id) or type=thumb&commentId=, the bytes as the body -> {success, commentId}
        b.post("/reslib/api/down/v1/downloadres/coursecomment/upload", (call, m) -> {
            String id = call.query("commentId");
            boolean content = "content".equals(call.query("type"));
            if (content && id.isEmpty()) {
                id = "cm-" + System.nanoTime();
            }
            JsonObject out = new JsonObject();
            out.addProperty("success", call.body.length > 0 && (content || upload(id, "content").exists()));
            if (out.get("success").getAsBoolean()) {
                try (FileOutputStream os = new FileOutputStream(upload(id, call.query("type")))) {
                    os.write(call.body);
                }
                out.addProperty("commentId", id);
            }
            return out;
        });
        b.get("/reslib/api/down/v1/downloadres/coursecomment/download", (call, m) -> {
            File file = upload(call.query("commentId"), call.query("type"));
            return file.exists() ? file : null;
        });
    }

    /** The courses of the kind (on the day, if given) that pass the asked filters, as the lists show them. */
    private static JsonArray courses(Backend b, Backend.Call call, String kind, Integer day) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : b.data.getAsJsonArray("openCourses")) {
            JsonObject c = e.getAsJsonObject();
            boolean pass = kind.equals(c.get("kind").getAsString()) && (day == null || day == c.get("day").getAsInt());
            for (String f : FILTERS) {
                String want = call.query(f);
                pass &= want == null || want.isEmpty() || want.equals(c.get(f).getAsString());
            }
            if (pass) {
                rows.add(course(c));
            }
        }
        return rows;
    }

    /** A copy of the course with startTime (seconds) from its day and time. */
    private static JsonObject course(JsonObject c) {
        JsonObject out = new JsonParser().parse(c.toString()).getAsJsonObject();
        out.addProperty("startTime", LocalDate.now().plusDays(c.get("day").getAsInt()).atTime(LocalTime.parse(c.get("at").getAsString()))
                .atZone(ZoneId.systemDefault()).toEpochSecond());
        return out;
    }

    private static JsonObject application(Backend b, String courseId, String uid) {
        for (JsonElement e : b.data.getAsJsonArray("courseApplications")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("courseId").getAsString().equals(courseId) && a.get("applyUid").getAsString().equals(uid)) {
                return a;
            }
        }
        return null;
    }

    /** A copy of the comment with its reply count and the addresses of its uploads. */
    private static JsonObject comment(Backend b, Backend.Call call, JsonObject c) {
        JsonObject out = new JsonParser().parse(c.toString()).getAsJsonObject();
        int replies = 0;
        for (JsonElement e : b.data.getAsJsonArray("courseReplies")) {
            replies += e.getAsJsonObject().get("toCommentId").equals(c.get("id")) ? 1 : 0;
        }
        out.addProperty("replyCount", replies);
        String id = c.get("id").getAsString();
        for (String type : new String[]{"content", "thumb"}) {
            if (upload(id, type).exists()) {
                out.addProperty(type.equals("content") ? "mediaURL" : "thumbURL",
                        call.base() + "reslib/api/down/v1/downloadres/coursecomment/download?type=" + type + "&commentId=" + id);
            }
        }
        return out;
    }

    private static File upload(String commentId, String type) {
        return new File(FileApi.folder(), "comment-" + commentId + "." + type);
    }


}
