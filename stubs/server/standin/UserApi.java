/*
 * Registers path handlers on the given Backend that answer profile, nickname and avatar lookups
 * from its "users" records, falling back to "people", and keep a "devices" list in which
 * registering a push device first removes any entry with the same userId and channelId.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

/** Backend stand-in: people's profiles, names and avatars, and the push devices of the accounts. */
public class UserApi {

    public static void register(final Backend b) {
        // ?account= -> {getUserByResult:{ID, Account, Email, DisplayName, Mobile, Platform}}
        b.get("/user/profile", (call, m) -> {
            JsonObject user = user(b, "Account", call.query("account"));
            if (user == null) {
                return null;
            }
            JsonObject out = new JsonObject();
            JsonObject profile = new JsonObject();
            for (String key : new String[]{"ID", "Account", "Email", "DisplayName", "Mobile", "Platform"}) {
                profile.add(key, user.get(key));
            }
            out.add("getUserByResult", profile);
            return out;
        });
        // ?accounts=a,b -> {data:[{account, nickname, realname}]} for the known ones
        b.get("/user/nickname", (call, m) -> {
            JsonArray data = new JsonArray();
            for (String account : call.query("accounts").split(",")) {
                JsonObject user = user(b, "Account", account);
                if (user != null) {
                    JsonObject one = new JsonObject();
                    one.addProperty("account", account);
                    one.add("nickname", user.has("NickName") ? user.get("NickName") : user.get("DisplayName"));
                    one.add("realname", user.get("DisplayName"));
                    data.add(one);
                }
            }
            JsonObject out = new JsonObject();
            out.add("data", data);
            return out;
        });
        // ?account= (or ?uid=) &show=1 -> the image; &size=middle -> the image's address as text
        b.get("/user/avatar", (call, m) -> {
            JsonObject user = call.query("uid") != null ? user(b, "ID", call.query("uid"))
                    : user(b, "Account", call.query("account"));
            if (call.query("show") == null) {
                return call.base() + call.path.substring(1) + "?account="
                        + (user == null ? call.query("account") : user.get("Account").getAsString()) + "&show=1";
            }
            if (user != null && user.has("avatarFile")) {
                return new File(FileApi.folder(), user.get("avatarFile").getAsString());
            }
            return new File("stubs/server/files/avatar.png");
        });
        // {userId, channelId, osType, pushPlatform, toAppId}: the account's device for pushes
        b.post("/push/device/register", (call, m) -> {
            JsonObject in = call.json();
            unregister(b, in);
            b.data.getAsJsonArray("devices").add(in);
            return Backend.ok(null);
        });
        b.post("/push/device/unregister", (call, m) -> {
            unregister(b, call.json());
            return Backend.ok(null);
        });
    }

    /** A user of the app ("users") or another person known to the servers ("people"), or null. */
    static JsonObject user(Backend b, String field, String value) {
        JsonObject user = b.find("users", field, value);
        return user != null ? user : b.find("people", field, value);
    }

    private static void unregister(Backend b, JsonObject in) {
        JsonArray devices = b.data.getAsJsonArray("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            JsonObject d = devices.get(i).getAsJsonObject();
            if (d.get("userId").equals(in.get("userId")) && d.get("channelId").equals(in.get("channelId"))) {
                devices.remove(i);
            }
        }
    }
}
