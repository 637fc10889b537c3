/*
 * String-valued store scoped by session id: its methods read, write, remove and list fields within
 * one session, while remove(sessionId) and expireAfter act on the session as a whole.
 */
package kd.bos.cache;

import java.util.List;
import java.util.Map;

/**
 * 基于session的分布式缓存，每个session一个Hash
 */
public interface DistributeSessionableCache {
    void put(String sessionId, String key, String value);

    void put(String sessionId, Map<String, String> keyValues);

    String get(String sessionId, String key);

    List<String> get(String sessionId, String[] keys);

    Map<String, String> getAll(String sessionId);

    void remove(String sessionId, String key);

    void remove(String sessionId, String[] keys);

    void remove(String sessionId);

    boolean contains(String sessionId, String key);

    void expireAfter(String sessionId, int second);

    List<String> getKeys(String sessionId);

    List<String> getKeysWithPrefix(String sessionId, String prefix);
}
