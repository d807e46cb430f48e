// Stand-in for the Fast framework's JSON helper (served by no registry): hands on to Gson. A String
// field also takes a JSON array/object (as its JSON text), so list payloads may come either way.
// Bad JSON leaves the target as it was (an empty instance / no items).
package Fast.Helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class JsonHelper {
    private static final TypeAdapter<String> STRING = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) throws IOException { out.value(value); }

        @Override
        public String read(JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL: in.nextNull(); return null;
                case BEGIN_ARRAY:
                case BEGIN_OBJECT: return JsonParser.parseReader(in).toString();
                case BOOLEAN: return String.valueOf(in.nextBoolean());
                default: return in.nextString();
            }
        }
    };
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(String.class, STRING)
            .disableHtmlEscaping().create();

    /** Fills target's fields with those the JSON object gives. */
    public static void JSON(Object target, String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (!e.isJsonObject()) return;
            JsonObject o = e.getAsJsonObject();
            Object parsed = gson.fromJson(o, target.getClass());
            for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || !o.has(f.getName())) continue;
                    f.setAccessible(true);
                    f.set(target, f.get(parsed));
                }
            }
        } catch (RuntimeException | IllegalAccessException e) {
            // bad JSON: target unchanged
        }
    }

    public static <T> T JSON(Class<T> cls, String json) {
        T t = null;
        try {
            t = gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            // bad JSON: an empty instance below
        }
        return t != null ? t : gson.fromJson("{}", cls);
    }

    /** Adds the items of a JSON array to list. */
    public static <T> void JSON(List<T> list, Class<T> cls, String json) {
        list.addAll(JSONArray(cls, json));
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> JSONArray(Class<T> cls, String json) {
        List<T> list = null;
        try {
            list = (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (RuntimeException e) {
            // bad JSON: no items
        }
        return list != null ? list : new ArrayList<T>();
    }

    public static String ToJSON(Object src) { return gson.toJson(src); }
}
