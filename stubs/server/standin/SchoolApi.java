package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/** Backend stand-in: each school's module configuration and icons, and the services bought for a child. */
public class SchoolApi {

    public static void register(final Backend b) {
        // ?schoolId= -> {applicationCode, data:[{id, categoryName, categoryIcon, categoryLocation, categoryMode, categoryId}]}
        b.get("/edu/api/v1/schoolmodule/config", (call, m) -> {
            JsonObject school = b.find("schoolModules", "schoolId", call.query("schoolId"));
            if (school == null) {
                return null;
            }
            JsonObject out = new JsonObject();
            out.add("applicationCode", school.get("applicationCode"));
            out.add("data", school.get("data"));
            return out;
        });
        // /{icon} -> the icon's PNG
        b.get("/edu/api/v1/schoolmodule/icon/([\\w-]+)", (call, m) -> {
            File icon = new File("stubs/server/files/icons", m.group(1) + ".png");
            return icon.isFile() ? icon : null;
        });
        // ?userId=&studentId= -> {code:200, data:[service...]} for a child of that parent
        b.get("/edu/api/v1/servicesvc/services/bought", (call, m) -> {
            JsonObject user = b.find("users", "ID", call.query("userId"));
            JsonObject child = b.find("children", "uid", call.query("studentId"));
            if (user == null || child == null || !user.has("children") || !user.getAsJsonArray("children").contains(child.get("account"))) {
                return Backend.fail("没有这个孩子");
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("servicesBought")) {
                if (e.getAsJsonObject().get("studentId").equals(child.get("uid"))) {
                    data.add(e);
                }
            }
            return Backend.ok(data);
        });
    }
}
