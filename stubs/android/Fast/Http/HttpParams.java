// Stand-in for the Fast framework's POST parameters (served by no registry): names to text or files.
package Fast.Http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String name, String value) { values.put(name, value); }
    public void put(String name, int value) { values.put(name, String.valueOf(value)); }
    public void put(String name, File file) { values.put(name, file); }

    boolean hasFile() {
        for (Object v : values.values()) if (v instanceof File) return true;
        return false;
    }
}
