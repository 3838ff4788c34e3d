/*
 * Registers two attendance routes keyed by uid, both dating each seeded record daysAgo days before
 * today. The list groups records by day, newest first, and always includes today, even with no
 * records.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backend stand-in: a child's attendance. Seeded records (seed/attendance.json) name their day as days
 * before today, so the list always shows the last few days.
 */
public class AttendanceApi {

    public static void register(final Backend b) {
        // -> {code:200, msg, data:[{date, records:[{result, punctualTime}]}]}, newest day first, from today (records or none)
        b.get("/edu/api/v1/attendrecordsvc/records/parent/findbyuid/(\\w*)", (call, m) -> {
            Map<String, JsonArray> days = new TreeMap<>(Collections.reverseOrder());
            days.put(LocalDate.now().toString(), new JsonArray());
            for (JsonObject r : records(b, m.group(1))) {
                days.computeIfAbsent(date(r), d -> new JsonArray()).add(record(r));
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonArray> day : days.entrySet()) {
                JsonObject one = new JsonObject();
                one.addProperty("date", day.getKey());
                one.add("records", day.getValue());
                data.add(one);
            }
            return Backend.ok(data);
        });
        // one day (yyyy-MM-dd) -> {code:200, msg, data:[{result, punctualTime}]}
        b.get("/edu/api/v1/attendrecordsvc/records/parent/records/(\\w*)/([\\d-]+)", (call, m) -> {
            JsonArray data = new JsonArray();
            for (JsonObject r : records(b, m.group(1))) {
                if (date(r).equals(m.group(2))) {
                    data.add(record(r));
                }
            }
            return Backend.ok(data);
        });
    }

    private static List<JsonObject> records(Backend b, String uid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.data.getAsJsonArray("attendance")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static String date(JsonObject r) {
        return LocalDate.now().minusDays(r.get("daysAgo").getAsInt()).toString();
    }

    private static JsonObject record(JsonObject r) {
        JsonObject one = new JsonObject();
        one.add("result", r.get("result"));
        one.add("punctualTime", r.get("punctualTime"));
        return one;
    }
}
