// Stand-in for the platform's kd.bos.audit.Audit: opens an audit scope (no audit server here).
package kd.bos.audit;

public class Audit {
    public static Auditable audit(String names, Object... args) {
        return () -> { };
    }
}
