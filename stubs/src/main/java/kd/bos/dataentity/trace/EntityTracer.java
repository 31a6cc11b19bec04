// Stand-in for the host platform's EntityTracer: opens spans and puts tags on the current one; nothing else.
package kd.bos.dataentity.trace;

public class EntityTracer {
    private static final ThreadLocal<EntityTraceSpan> CURRENT = new ThreadLocal<>();

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        EntityTraceSpan span = new EntityTraceSpan();
        CURRENT.set(span);
        return span;
    }

    public static void addLocaleTag(String key, Object value) {
        EntityTraceSpan span = CURRENT.get();
        if (span != null) {
            span.addLocaleTag(key, value);
        }
    }

    static void end(EntityTraceSpan span) {
        if (CURRENT.get() == span) {
            CURRENT.remove();
        }
    }
}
