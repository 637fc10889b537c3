// Stand-in for the platform's kd.bos.trace.Tracer: opens a span (no trace server here).
package kd.bos.trace;

public class Tracer {
    public static TraceSpan create(String name, String operation) {
        return new TraceSpan();
    }
}
