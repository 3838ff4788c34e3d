package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in: login and the parent's children. */
public class AccountApi {

    public static void register(final Backend b) {
        // POST {userId, userPw, userType} -> {status:"1", userInfo{...}} or {status:"fail"}
        b.post("/edu/api/v1/mianyang/login/mobile", (call, m) -> {
            JsonObject in = call.json();
            JsonObject user = b.find("users", "Account", in.get("userId").getAsString());
            JsonObject out = new JsonObject();
            if (user == null || !user.get("password").getAsString().equals(in.get("userPw").getAsString())) {
                out.addProperty("status", "fail");
                out.addProperty("msg", "用户名或密码错误");
                return out;
            }
            JsonObject info = new JsonObject();
            for (java.util.Map.Entry<String, JsonElement> e : user.entrySet()) {
                if (!e.getKey().equals("password") && !e.getKey().equals("children")) {
                    info.add(e.getKey(), e.getValue());
                }
            }
            out.addProperty("status", "1");
            out.add("userInfo", info);
            return out;
        });
        // GET ?account= -> {code:1, data:[child...]}; a parent without children gets code 0
        b.get("/api/Parent/getChildrenSchoolClass", (call, m) -> {
            JsonObject user = b.find("users", "Account", call.query("account"));
            JsonArray children = new JsonArray();
            if (user != null && user.has("children")) {
                for (JsonElement id : user.getAsJsonArray("children")) {
                    children.add(b.find("children", "account", id.getAsString()));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", children.size() > 0 ? 1 : 0);
            out.addProperty("msg", children.size() > 0 ? "ok" : "未绑定小孩");
            out.add("data", children);
            return out;
        });
    }
}
