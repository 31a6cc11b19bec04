// Stand-in for the host platform's EntityTraceSpan: keeps the tags and the failure of one traced call.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTraceSpan implements AutoCloseable {
    private final Map<String, Object> tags = new LinkedHashMap<>();
    private Throwable exception;

    public void addLocaleTag(String key, Object value) {
        tags.put(key, value);
    }

    public void throwException(Throwable e) {
        this.exception = e;
    }

    @Override
    public void close() {
        EntityTracer.end(this);
    }
}
