package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/**
 * Backend stand-in: the "me" area and the class feed. Daily check-ins with their score and
 * experience, the user's avatar and profile, picture attachments and feed posts (kept as
 * class-space records of the poster's children's classes, which the class-space page lists).
 */
public class SnsMeApi {

    public static void register(final Backend b) {
        // ?account= -> {code:1, data{ischeck, con_num, total_num, credit{score, experience}}}
        b.get("/api/CheckIn/getCheckInfo", (call, m) -> checkInfo(b, call.query("account"), false));
        // once a day: today joins the account's days and the rule's points are added
        b.get("/api/CheckIn/setCheckInfo", (call, m) -> checkInfo(b, call.query("account"), true));
        // ?account=&fileId= -> {code:200, data:[{attach_id, fileId}]} for an uploaded file
        b.post("/edu/api/v1/uploadres/saveattach", (call, m) -> {
            JsonObject file = b.find("files", "fileId", call.query("fileId"));
            if (file == null || !file.get("finished").getAsBoolean()) {
                return Backend.fail("文件不存在");
            }
            JsonObject attach = new JsonObject();
            attach.addProperty("attach_id", String.valueOf(b.data.getAsJsonArray("attaches").size() + 1));
            attach.add("fileId", file.get("fileId"));
            attach.addProperty("account", call.query("account"));
            b.data.getAsJsonArray("attaches").add(attach);
            JsonArray data = new JsonArray();
            data.add(attach);
            return Backend.ok(data);
        });
        // /{uid}/{fileId}: the uploaded file becomes the user's avatar (served by UserApi)
        b.post("/edu/api/v1/uploadres/saveuseravatar/([^/]+)/([^/]+)", (call, m) -> {
            JsonObject user = b.find("users", "ID", m.group(1));
            JsonObject file = b.find("files", "fileId", m.group(2));
            if (user == null || file == null || !file.get("finished").getAsBoolean()) {
                return Backend.fail("用户或文件不存在");
            }
            user.add("avatarFile", file.get("fileId"));
            return Backend.ok(null);
        });
        // {account, DisplayName, Mobile, Email, avatar?: "data:image/...;base64,..."}: my info
        b.post("/user/profile", (call, m) -> {
            JsonObject in = call.json();
            JsonObject user = b.find("users", "Account", in.get("account").getAsString());
            if (user == null || in.get("DisplayName").getAsString().trim().isEmpty()) {
                return Backend.fail("姓名不能为空");
            }
            for (String key : new String[]{"DisplayName", "Mobile", "Email"}) {
                user.add(key, in.get(key));
            }
            if (in.has("avatar")) {
                String id = "avatar-" + user.get("ID").getAsString() + "-" + System.currentTimeMillis();
                String base64 = in.get("avatar").getAsString().replaceFirst("^data:[^,]*,", "");
                Files.write(new File(FileApi.folder(), id).toPath(), Base64.getDecoder().decode(base64));
                user.addProperty("avatarFile", id);
            }
            return Backend.ok(null);
        });
        // ?account=&content=&type=post|postimage&attach_id=a|b -> {code:1} or {code:0, msg}
        b.get("/api/weibo/publish", (call, m) -> {
            JsonObject user = b.find("users", "Account", call.query("account"));
            String content = call.query("content") == null ? "" : call.query("content").trim();
            JsonObject out = new JsonObject();
            out.addProperty("code", 0);
            if (user == null || content.isEmpty() || content.codePointCount(0, content.length()) > 140) {
                out.addProperty("msg", "内容为空或超过140字");
                return out;
            }
            JsonArray pictures = new JsonArray();
            if ("postimage".equals(call.query("type"))) {
                for (String id : call.query("attach_id").split("\\|")) {
                    JsonObject attach = b.find("attaches", "attach_id", id);
                    if (attach == null) {
                        out.addProperty("msg", "附件不存在");
                        return out;
                    }
                    pictures.add(new JsonPrimitive("file/download/" + attach.get("fileId").getAsString()));
                }
            }
            JsonArray feed = b.data.getAsJsonObject("records").getAsJsonArray("class-space");
            String id = "wb-" + (feed.size() + 1);
            for (String classId : classesOf(b, user)) {
                JsonObject post = new JsonObject();
                post.addProperty("id", id);
                post.addProperty("classId", classId);
                post.addProperty("title", content.length() > 20 ? content.substring(0, 20) + "…" : content);
                post.addProperty("content", content);
                post.add("teacher", user.get("DisplayName"));
                post.addProperty("cdate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                post.add("pictures", pictures);
                feed.add(post);
            }
            out.addProperty("code", 1);
            out.addProperty("msg", "发布成功");
            return out;
        });
    }

    /** The classes of the account's children, each once. */
    private static java.util.Set<String> classesOf(Backend b, JsonObject user) {
        java.util.Set<String> classes = new java.util.LinkedHashSet<>();
        if (user.has("children")) {
            for (JsonElement child : user.getAsJsonArray("children")) {
                classes.add(b.find("children", "account", child.getAsString()).get("class_id").getAsString());
            }
        }
        return classes;
    }

    private static JsonObject checkInfo(Backend b, String account, boolean checkIn) {
        JsonObject out = new JsonObject();
        if (b.find("users", "Account", account) == null) {
            out.addProperty("code", 0);
            out.addProperty("msg", "没有这个账号");
            return out;
        }
        JsonObject record = b.find("checkins", "account", account);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("account", account);
            record.add("days", new JsonArray());
            record.addProperty("score", 0);
            record.addProperty("experience", 0);
            b.data.getAsJsonArray("checkins").add(record);
        }
        JsonArray days = record.getAsJsonArray("days");
        JsonPrimitive today = new JsonPrimitive(LocalDate.now().toString());
        if (checkIn) {
            if (days.contains(today)) {
                out.addProperty("code", 0);
                out.addProperty("msg", "今天已经签到过了");
                return out;
            }
            days.add(today);
            JsonObject rule = b.data.getAsJsonObject("checkinRule");
            record.addProperty("score", record.get("score").getAsInt() + rule.get("score").getAsInt());
            record.addProperty("experience", record.get("experience").getAsInt() + rule.get("experience").getAsInt());
        }
        // consecutive days up to today, or up to yesterday while today has no check-in yet
        LocalDate day = days.contains(today) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int consecutive = 0;
        while (days.contains(new JsonPrimitive(day.toString()))) {
            consecutive++;
            day = day.minusDays(1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ischeck", days.contains(today) ? 1 : 0);
        data.addProperty("con_num", consecutive);
        data.addProperty("total_num", days.size());
        JsonObject credit = new JsonObject();
        credit.add("score", points(record.get("score"), "财富"));
        credit.add("experience", points(record.get("experience"), "经验"));
        data.add("credit", credit);
        out.addProperty("code", 1);
        out.addProperty("msg", checkIn ? "签到成功" : "ok");
        out.add("data", data);
        return out;
    }

    private static JsonObject points(JsonElement value, String alias) {
        JsonObject o = new JsonObject();
        o.add("value", value);
        o.addProperty("alias", alias);
        return o;
    }
}
