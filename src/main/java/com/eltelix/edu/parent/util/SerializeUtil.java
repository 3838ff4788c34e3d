/*
 * Converts a Serializable object graph to a single-line Base64 string and back, using Java object
 * streams. Both directions must use NO_WRAP.
 */
package com.eltelix.edu.parent.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字符串（Base64 编码的 Java 序列化）互转，用于存进 SharedPreferences
 */
public class SerializeUtil {

    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deSerialization(String str) throws IOException, ClassNotFoundException {
        // Reading needs the same classes on the classpath. A missing class gives
        // ClassNotFoundException, and a malformed string gives IllegalArgumentException from
        // Base64.decode or IOException from the object stream.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
