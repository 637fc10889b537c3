// Stand-in for the platform's kd.bos.ha.component.KeepAliveListener: a component check that KeepAliveService runs.
package kd.bos.ha.component;

public interface KeepAliveListener {
    /** the component's url, the key under which ComponentStatusManager records the outcome */
    String getUrl();

    /** throws when the component is not available */
    void check() throws Exception;
}
