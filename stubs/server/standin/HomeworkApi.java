/*
 * Serves a parent's homework feedback from the shared seed data. The GET route lists the matching
 * feedbacks, with each attachment id replaced by its stored resource. The feedback POST creates a
 * feedback or overwrites one after checking the homework, each attachment and any given id. The
 * savefeedbackres route registers a resource for an uploaded file, but only when that file is
 * finished and its md5 matches the one sent.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Backend stand-in: a parent's feedback on a homework (text, and the resources of uploaded
 * pictures, recordings or a video), and the resources registered for uploaded files.
 */
public class HomeworkApi {

    public static void register(final Backend b) {
        // ?homeworkId=&parentUid=&studentUid= -> data:[{homeworkId, homeworkFeedbacks:[{..., attachs:[res]}]}]
        b.get("/edu/api/v1/hwfeedbacksvc/feedback/byparent", (call, m) -> {
            JsonArray data = new JsonArray();
            if (homework(b, call.query("homeworkId")) == null) {
                return Backend.ok(data);
            }
            JsonArray feedbacks = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("hwFeedbacks")) {
                JsonObject f = e.getAsJsonObject();
                if (is(f, "homeworkId", call.query("homeworkId")) && is(f, "receiverUid", call.query("parentUid"))
                        && is(f, "childrenUid", call.query("studentUid"))) {
                    JsonObject out = new JsonObject();
                    for (Map.Entry<String, JsonElement> field : f.entrySet()) {
                        out.add(field.getKey(), field.getValue());
                    }
                    JsonArray attachs = new JsonArray();
                    for (JsonElement id : f.getAsJsonArray("attachmentMongoids")) {
                        attachs.add(b.find("feedbackRes", "resId", id.getAsString()));
                    }
                    out.add("attachs", attachs);
                    feedbacks.add(out);
                }
            }
            JsonObject one = new JsonObject();
            one.addProperty("homeworkId", call.query("homeworkId"));
            one.add("homeworkFeedbacks", feedbacks);
            data.add(one);
            return Backend.ok(data);
        });
        // {homeworkId, feedbackType, receiverUid, childrenUid, feedbackStatus, content, attachmentMongoids, id?}
        b.post("/edu/api/v1/hwfeedbacksvc/feedback", (call, m) -> {
            JsonObject in = call.json();
            if (homework(b, in.get("homeworkId").getAsString()) == null) {
                return Backend.fail("作业不存在");
            }
            for (JsonElement id : in.getAsJsonArray("attachmentMongoids")) {
                if (b.find("feedbackRes", "resId", id.getAsString()) == null) {
                    return Backend.fail("附件不存在");
                }
            }
            JsonObject f = in.has("id") ? b.find("hwFeedbacks", "id", in.get("id").getAsString()) : null;
            if (f == null && in.has("id")) {
                return Backend.fail("反馈不存在");
            }
            if (f == null) {
                f = new JsonObject();
                f.addProperty("id", "fb-" + (b.data.getAsJsonArray("hwFeedbacks").size() + 1));
                b.data.getAsJsonArray("hwFeedbacks").add(f);
            }
            for (String key : new String[]{"homeworkId", "feedbackType", "receiverUid", "childrenUid", "feedbackStatus",
                    "content", "attachmentMongoids"}) {
                f.add(key, in.get(key));
            }
            f.add("lastModifyUserId", in.get("receiverUid"));
            return Backend.ok(f);
        });
        // {srcFileName, srcFileId, srcFileMd5, createUserId, ...}: an uploaded file as a resource -> data:[resId]
        b.post("/reslib/api/v1/ressvc/reses/savefeedbackres", (call, m) -> {
            JsonObject in = call.json();
            JsonObject file = b.find("files", "fileId", in.get("srcFileId").getAsString());
            if (file == null || !file.get("finished").getAsBoolean()
                    || !file.get("md5").getAsString().equalsIgnoreCase(in.get("srcFileMd5").getAsString())) {
                return Backend.fail("文件未上传");
            }
            JsonObject res = new JsonObject();
            res.addProperty("resId", "res-" + (b.data.getAsJsonArray("feedbackRes").size() + 1));
            for (String key : new String[]{"srcFileId", "srcFileName", "srcFileMd5", "createUserId", "fileSuffix"}) {
                res.add(key, in.get(key));
            }
            b.data.getAsJsonArray("feedbackRes").add(res);
            JsonArray data = new JsonArray();
            data.add(res.get("resId"));
            return Backend.ok(data);
        });
    }

    private static JsonObject homework(Backend b, String id) {
        return Backend.find(b.data.getAsJsonObject("records").getAsJsonArray("homework"), "id", id);
    }

    private static boolean is(JsonObject o, String field, String value) {
        return o.get(field).getAsString().equals(value);
    }
}
