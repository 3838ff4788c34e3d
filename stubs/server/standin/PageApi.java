package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in: what the app's web pages (assets www_v2, www) read and post. */
public class PageApi {

    public static void register(final Backend b) {
        // the records of a kind that concern a child: of its class, of its school, its own, or everyone's
        b.get("/page/records/([\\w-]+)", (call, m) -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : kind(b, m.group(1))) {
                JsonObject r = e.getAsJsonObject();
                if (matches(r, "classId", call.query("classId")) && matches(r, "schoolId", call.query("schoolId"))
                        && matches(r, "uid", call.query("uid"))) {
                    found.add(r);
                }
            }
            return Backend.ok(found);
        });
        b.get("/page/records/([\\w-]+)/([^/]+)", (call, m) -> {
            JsonObject r = Backend.find(kind(b, m.group(1)), "id", m.group(2));
            return r == null ? null : Backend.ok(r);
        });
        // {account, password} and either the old password or the account's mobile
        b.post("/page/password", (call, m) -> {
            JsonObject in = call.json();
            JsonObject user = b.find("users", "Account", in.get("account").getAsString());
            boolean known = user != null && (in.has("old") ? user.get("password").equals(in.get("old"))
                    : in.has("mobile") && user.get("Mobile").equals(in.get("mobile")));
            if (!known || in.get("password").getAsString().isEmpty()) {
                return Backend.fail("账号或验证信息不对");
            }
            user.add("password", in.get("password"));
            return Backend.ok(null);
        });
        // {account, child}: the child's account joins the parent's children
        b.post("/page/bind", (call, m) -> {
            JsonObject in = call.json();
            JsonObject user = b.find("users", "Account", in.get("account").getAsString());
            JsonElement child = in.get("child");
            if (user == null || b.find("children", "account", child.getAsString()) == null) {
                return Backend.fail("没有这个孩子账号");
            }
            if (!user.has("children")) {
                user.add("children", new JsonArray());
            }
            if (!user.getAsJsonArray("children").contains(child)) {
                user.getAsJsonArray("children").add(child);
            }
            return Backend.ok(null);
        });
        // {account, name, mobile, password}: a new parent
        b.post("/page/register", (call, m) -> {
            JsonObject in = call.json();
            String account = in.get("account").getAsString();
            if (account.isEmpty() || b.find("users", "Account", account) != null) {
                return Backend.fail("账号已存在");
            }
            JsonObject user = new JsonObject();
            user.addProperty("ID", String.valueOf(10000 + b.data.getAsJsonArray("users").size() + 1));
            user.addProperty("Account", account);
            user.add("password", in.get("password"));
            user.add("DisplayName", in.get("name"));
            user.add("Mobile", in.get("mobile"));
            user.add("district", in.get("district"));
            user.addProperty("UserRoles", "parent");
            user.addProperty("Platform", "edu");
            user.add("children", new JsonArray());
            b.data.getAsJsonArray("users").add(user);
            return Backend.ok(null);
        });
    }

    private static JsonArray kind(Backend b, String kind) {
        JsonElement records = b.data.getAsJsonObject("records").get(kind);
        return records == null ? new JsonArray() : records.getAsJsonArray();
    }

    /** A record without the field concerns everyone; with it, it must be the asked value. */
    private static boolean matches(JsonObject record, String field, String value) {
        return !record.has(field) || record.get(field).getAsString().equals(value);
    }
}
