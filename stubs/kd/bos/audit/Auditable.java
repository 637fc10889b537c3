// Stand-in for the platform's kd.bos.audit.Auditable: closing throws nothing.
package kd.bos.audit;

public interface Auditable extends AutoCloseable {
    @Override
    void close();
}
