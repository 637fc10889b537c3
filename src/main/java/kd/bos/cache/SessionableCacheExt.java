/*
 * Registry of session ids: add with an account id, remove in bulk, check existence and count.
 */
package kd.bos.cache;

/**
 * session登记
 */
public interface SessionableCacheExt {
    void addSessionId(String sessionId, String accountid);

    void removeSessionId(String... sessionId);

    boolean existsSession(String sessionId);

    int getSessionCount();
}
