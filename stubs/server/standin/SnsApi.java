package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in: the SNS calls of the contacts, answered {code:1, msg, data} (code 1 = success)
 * from "follows", "visits" and "groups" in seed/contacts.json and the people of the other seeds:
 * followings, followers, visitors, the groups an account joined and their members, user search.
 */
public class SnsApi {

    public static void register(final Backend b) {
        // ?account=&page=&limit= -> {data:{data:[person...]}}
        b.get("/api/user/myFollowing", (call, m) -> sns(page(call, related(b, call, "follows", "from", "to"))));
        b.get("/api/user/myFollower", (call, m) -> sns(page(call, related(b, call, "follows", "to", "from"))));
        b.get("/api/user/getZoneVisitorList", (call, m) -> sns(page(call, related(b, call, "visits", "owner", "visitor"))));
        // ?type=join&account= -> {data:{data:[{id, name, logo, type, school:{school_name}}]}}, the groups with the account as a member
        b.get("/api/Group/groups", (call, m) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (members(g).contains(call.query("account"))) {
                    JsonObject one = new JsonObject();
                    one.add("id", g.get("id"));
                    one.add("name", g.get("name"));
                    one.add("type", g.get("type"));
                    one.addProperty("logo", call.base() + "user/avatar?account=qz_" + g.get("id").getAsString() + "&show=1");
                    if (g.has("school")) {
                        JsonObject school = new JsonObject();
                        school.add("school_name", g.get("school"));
                        one.add("school", school);
                    }
                    out.add(one);
                }
            }
            JsonObject data = new JsonObject();
            data.add("data", out);
            return sns(data);
        });
        // ?gid= -> {data:{type, parent:[...], teacher:[...], child:[...]}}
        b.get("/api/group/myGroupMember", (call, m) -> {
            JsonObject g = b.find("groups", "id", call.query("gid"));
            if (g == null) {
                return null;
            }
            JsonObject data = new JsonObject();
            data.add("type", g.get("type"));
            for (String role : new String[]{"parent", "teacher", "child"}) {
                JsonArray list = new JsonArray();
                if (g.getAsJsonObject("members").has(role)) {
                    for (JsonElement account : g.getAsJsonObject("members").getAsJsonArray(role)) {
                        list.add(person(b, call, account.getAsString()));
                    }
                }
                data.add(role, list);
            }
            return sns(data);
        });
        // ?keyword= (or k=, with t= a role) &page=&limit= -> {data:{totalPages, nowPage, data:[person...]}};
        // the keyword is found in the account, the name or the nickname
        b.get("/api/search/user", (call, m) -> {
            String key = (call.query("keyword") != null ? call.query("keyword") : call.query("k")).toLowerCase();
            String role = call.query("t");
            List<JsonObject> found = new ArrayList<>();
            for (String array : new String[]{"users", "people"}) {
                for (JsonElement e : b.data.getAsJsonArray(array)) {
                    JsonObject u = e.getAsJsonObject();
                    String text = (str(u, "Account") + " " + str(u, "DisplayName") + " " + str(u, "NickName")).toLowerCase();
                    if (text.contains(key) && (role == null || role.isEmpty() || role.equals(str(u, "UserRoles")))) {
                        found.add(person(b, call, str(u, "Account")));
                    }
                }
            }
            return sns(page(call, found));
        });
    }

    /** The people on the other side of the account's relations, e.g. follows from=account -> to. */
    private static List<JsonObject> related(Backend b, Backend.Call call, String array, String mine, String theirs) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.data.getAsJsonArray(array)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get(mine).getAsString().equals(call.query("account"))) {
                out.add(person(b, call, r.get(theirs).getAsString()));
            }
        }
        return out;
    }

    private static List<String> members(JsonObject group) {
        List<String> out = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonElement> role : group.getAsJsonObject("members").entrySet()) {
            for (JsonElement account : role.getValue().getAsJsonArray()) {
                out.add(account.getAsString());
            }
        }
        return out;
    }

    /** A user, another person or a child, with every field the SNS lists carry. */
    private static JsonObject person(Backend b, Backend.Call call, String account) {
        JsonObject u = UserApi.user(b, "Account", account);
        JsonObject c = u == null ? b.find("children", "account", account) : null;
        String uid = u != null ? str(u, "ID") : str(c, "uid");
        String name = u != null ? str(u, "DisplayName") : str(c, "name");
        String nick = u == null ? str(c, "uname") : u.has("NickName") ? str(u, "NickName") : name;
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("user_guid", uid);
        p.addProperty("visitor_uid", uid);
        p.addProperty("account", account);
        p.addProperty("uname", nick);
        p.addProperty("qm_uname", nick);
        p.addProperty("realname", name);
        p.addProperty("name", name);
        p.addProperty("avatar_small", call.base() + "user/avatar?account=" + account + "&show=1");
        p.addProperty("email", str(u, "Email"));
        p.addProperty("location", str(u, "location"));
        p.addProperty("sex", str(u, "sex"));
        return p;
    }

    /** One page of the list (page from 1, limit default all) with totalPages and nowPage. */
    private static JsonObject page(Backend.Call call, List<JsonObject> all) {
        int page = Math.max(1, call.query("page") == null ? 1 : Integer.parseInt(call.query("page")));
        int limit = call.query("limit") == null ? Math.max(1, all.size()) : Integer.parseInt(call.query("limit"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalPages", Math.max(1, (all.size() + limit - 1) / limit));
        data.addProperty("nowPage", page);
        data.add("data", list);
        return data;
    }

    private static JsonObject sns(JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 1);
        out.addProperty("msg", "ok");
        out.add("data", data);
        return out;
    }


    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsString() : "";
    }
}
