// Stand-in for the host platform's EntityTraceHint: how a trace span is linked to the monitoring; a marker here.
package kd.bos.dataentity.trace;

public class EntityTraceHint {
    public static EntityTraceHint getHintDisLinkAPM() {
        return new EntityTraceHint();
    }
}
