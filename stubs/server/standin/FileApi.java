package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Backend stand-in: the file service. A file is announced by its md5 (check), saved as a record
 * (save), sent in numbered chunks that are joined and checked against the md5 when all have come,
 * and downloaded by its id. Files live under target/backend-files; seeded ones to download under
 * stubs/server/files/download.
 */
public class FileApi {
    static final int CHUNK_SIZE = 64 * 1024;

    public static File folder() {
        File dir = new File("target/backend-files");
        dir.mkdirs();
        return dir;
    }

    public static void register(final Backend b) {
        // /{md5} -> unknown: {success:false, chunkSize}; known: {success:true, fileId, finished, chunkSize, chunkNoList}
        b.get("/file/check/(\\w+)", (call, m) -> {
            JsonObject file = b.find("files", "md5", m.group(1));
            JsonObject out = new JsonObject();
            out.addProperty("chunkSize", CHUNK_SIZE);
            out.addProperty("success", file != null);
            out.addProperty("finished", file != null && file.get("finished").getAsBoolean());
            if (file != null) {
                out.add("fileId", file.get("fileId"));
                out.add("chunkNoList", file.get("chunks"));
            }
            return out;
        });
        // ?fileName=&fileSize=&md5= -> {success, fileId}
        b.post("/file/save", (call, m) -> {
            JsonObject file = b.find("files", "md5", call.query("md5"));
            if (file == null) {
                file = new JsonObject();
                file.addProperty("fileId", "f" + (b.data.getAsJsonArray("files").size() + 1) + "-" + call.query("md5").substring(0, 8));
                file.addProperty("fileName", call.query("fileName"));
                file.addProperty("fileSize", Long.parseLong(call.query("fileSize")));
                file.addProperty("md5", call.query("md5"));
                file.addProperty("finished", false);
                file.add("chunks", new JsonArray());
                b.data.getAsJsonArray("files").add(file);
            }
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.add("fileId", file.get("fileId"));
            return out;
        });
        // /{fileId}/{chunk} with the bytes -> {success, fileId, finished}
        b.post("/file/chunk/([\\w-]+)/(\\d+)", (call, m) -> {
            JsonObject file = b.find("files", "fileId", m.group(1));
            if (file == null) {
                return null;
            }
            int count = (int) Math.max(1, (file.get("fileSize").getAsLong() + CHUNK_SIZE - 1) / CHUNK_SIZE);
            int chunk = Integer.parseInt(m.group(2));
            JsonObject out = new JsonObject();
            out.add("fileId", file.get("fileId"));
            out.addProperty("success", chunk < count);
            if (chunk < count) {
                try (FileOutputStream os = new FileOutputStream(new File(folder(), m.group(1) + "." + chunk))) {
                    os.write(call.body);
                }
                JsonElement no = new com.google.gson.JsonPrimitive(chunk);
                if (!file.getAsJsonArray("chunks").contains(no)) {
                    file.getAsJsonArray("chunks").add(no);
                }
                // voice clips come as one chunk of any size (UploadFileRunnable), so count bytes, not chunks
                long have = 0;
                for (JsonElement c : file.getAsJsonArray("chunks")) {
                    have += new File(folder(), m.group(1) + "." + c.getAsInt()).length();
                }
                if (have == file.get("fileSize").getAsLong()) {
                    file.addProperty("finished", join(file, count));
                }
            }
            out.add("finished", file.get("finished"));
            return out;
        });
        // /{fileId}, or /{fileId}/test as audio and video are asked for; else a seeded file by name
        b.get("/file/download/([\\w.-]+)(/test)?", (call, m) -> {
            JsonObject file = b.find("files", "fileId", m.group(1));
            if (file == null) {
                File seeded = new File("stubs/server/files/download", m.group(1));
                return seeded.isFile() ? seeded : null;
            }
            return file.get("finished").getAsBoolean() ? new File(folder(), m.group(1)) : null;
        });
    }

    /** Joins the chunks into the file; true when its md5 is the announced one. */
    private static boolean join(JsonObject file, int count) throws Exception {
        String id = file.get("fileId").getAsString();
        File whole = new File(folder(), id);
        try (FileOutputStream os = new FileOutputStream(whole)) {
            for (int i = 0; i < count; i++) {
                File part = new File(folder(), id + "." + i);
                if (part.exists()) {
                    os.write(Files.readAllBytes(part.toPath()));
                    part.delete();
                }
            }
        }
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(whole.toPath()))) {
            md5.append(String.format("%02x", x));
        }
        return md5.toString().equalsIgnoreCase(file.get("md5").getAsString());
    }
}
