// Stand-in for the platform's kd.bos.trace.TraceSpan: keeps its tags; closing throws nothing.
package kd.bos.trace;

import java.util.HashMap;
import java.util.Map;

public class TraceSpan implements AutoCloseable {
    private final Map<String, String> tags = new HashMap<>();

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    @Override
    public void close() {
        tags.clear();
    }
}
