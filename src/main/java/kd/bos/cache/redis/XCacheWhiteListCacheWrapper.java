/*
 * Sends each cache operation for one region either to an XCacheSessionlessCache delegate or to the
 * Redis-backed parent class. The choice is made per key, or per type name, from the region's
 * enable flag and the shared matcher held by XCacheConfigManager. Most methods run the same test
 * and then delegate. Mode switching, syncAndReturn and isAvailable have no key to test, so they go
 * to xcache as a whole only in match-all mode. Bulk remove and prefix key listing split the work
 * across both backends, run both even when one fails, and merge the failures into one KDException.
 */
package kd.bos.cache.redis;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.XCacheConfigManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

import redis.clients.jedis.util.SafeEncoder;

/**
 * 检查缓存类型以判断是否放入xcache中
 * - 检查所有可用性
 * - xcache全部关键字/xcache指定匹配key
 */
@SuppressWarnings("deprecation")
public class XCacheWhiteListCacheWrapper extends RedisSessionlessCache implements DistributeSessionlessCache {
    /**
     * Region name checked against XCacheConfigManager on every call, so routing is evaluated each
     * time rather than fixed when the object is built.
     */
    private final String region;
    /**
     * Delegate that receives the operations whose key or type the matcher selects; every other
     * operation goes to the Redis implementation inherited through super.
     */
    private final DistributeSessionlessCache xcache;

    /**
     * The parent Redis cache is built first, then the xcache delegate for the same region, and
     * finally the region is registered with the config manager.
     */
    public XCacheWhiteListCacheWrapper(String region) {
        super(region);
        this.region = region;
        this.xcache = new XCacheSessionlessCache(region);
        XCacheConfigManager.register(region);
    }

    /**
     * Decides in three steps. A disabled region always yields false, whatever the matcher says.
     * Match-all yields true without looking at the key. Otherwise the matcher's verdict on this
     * key is used. For example, a disabled region with a match-all matcher still routes to Redis.
     */
    private boolean isXCache(String key) {
        if (!XCacheConfigManager.isXCacheEnabled(region)) {
            return false;
        }
        if (XCacheConfigManager.getMatcher().isMatchAll()) {
            return true;
        }

        return XCacheConfigManager.getMatcher().isMatch(key);
    }

    @Override
    public void pipelinedMode() {
        // With no key to test, pipelined mode moves to xcache only when every key would go there.
        // In partial-match mode only the Redis side is switched, and the xcache delegate's mode is
        // left as it was.
        if (XCacheConfigManager.isXCacheEnabled(region) && XCacheConfigManager.getMatcher().isMatchAll()) {
            xcache.pipelinedMode();
        } else {
            super.pipelinedMode();
        }
    }

    @Override
    public void singleMode() {
        // Uses exactly the same condition as pipelinedMode, so the backend that entered pipelined
        // mode is the one that leaves it.
        if (XCacheConfigManager.isXCacheEnabled(region) && XCacheConfigManager.getMatcher().isMatchAll()) {
            xcache.singleMode();
        } else {
            super.singleMode();
        }
    }

    @Override
    public List<Object> syncAndReturn() {
        // Results come from one backend only, chosen by the same condition as the mode switches,
        // so the queued commands and their replies stay on one side.
        return XCacheConfigManager.isXCacheEnabled(region) && XCacheConfigManager.getMatcher().isMatchAll() ?
                xcache.syncAndReturn() : super.syncAndReturn();
    }

    @Override
    public int addList(String key, String[] values) {
        // List operations route on the list key alone; the values and index take no part in the
        // choice.
        return isXCache(key) ? xcache.addList(key, values) : super.addList(key, values);
    }

    @Override
    public int addList(String key, String[] values, int timeoutSeconds) {
        return isXCache(key) ? xcache.addList(key, values, timeoutSeconds) : super.addList(key, values, timeoutSeconds);
    }

    @Override
    public int addList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        return isXCache(key) ? xcache.addList(key, values, timeout, timeUnit) : super.addList(key, values, timeout, timeUnit);
    }

    @Override
    public int resetList(String key, String[] values, int timeoutSeconds) {
        return isXCache(key) ? xcache.resetList(key, values, timeoutSeconds) : super.resetList(key, values, timeoutSeconds);
    }

    @Override
    public int resetList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        return isXCache(key) ? xcache.resetList(key, values, timeout, timeUnit) : super.resetList(key, values, timeout, timeUnit);
    }

    @Override
    public int insertList(String key, int index, String[] values) {
        // Insert, set and remove by index all route on the key, so one list is never split across
        // backends.
        return isXCache(key) ? xcache.insertList(key, index, values) : super.insertList(key, index, values);
    }

    @Override
    public void setListObject(String key, int index, String value) {
        if (isXCache(key)) {
            xcache.setListObject(key, index, value);
        } else {
            super.setListObject(key, index, value);
        }
    }

    @Override
    public String[] getList(String key) {
        return isXCache(key) ? xcache.getList(key) : super.getList(key);
    }

    @Override
    public String[] getList(String key, int index, int length) {
        return isXCache(key) ? xcache.getList(key, index, length) : super.getList(key, index, length);
    }

    @Override
    public String getListObject(String key, int index) {
        return isXCache(key) ? xcache.getListObject(key, index) : super.getListObject(key, index);
    }

    @Override
    public void removeListObject(String key, int index) {
        if (isXCache(key)) {
            xcache.removeListObject(key, index);
        } else {
            super.removeListObject(key, index);
        }
    }

    @Override
    public void removeListObjects(String key, int index, int length) {
        if (isXCache(key)) {
            xcache.removeListObjects(key, index, length);
        } else {
            super.removeListObjects(key, index, length);
        }
    }

    @Override
    public int getListLength(String key) {
        return isXCache(key) ? xcache.getListLength(key) : super.getListLength(key);
    }

    @Override
    public int addToSet(String key, String[] values) {
        // Set operations follow the same key-only routing as lists.
        return isXCache(key) ? xcache.addToSet(key, values) : super.addToSet(key, values);
    }

    @Override
    public int addToSet(String key, String[] values, int timeoutSeconds) {
        return isXCache(key) ? xcache.addToSet(key, values, timeoutSeconds) : super.addToSet(key, values, timeoutSeconds);
    }

    @Override
    public int addToSet(String key, String[] values, int timeout, TimeUnit timeUnit) {
        return isXCache(key) ? xcache.addToSet(key, values, timeout, timeUnit) : super.addToSet(key, values, timeout, timeUnit);
    }

    @Override
    public void removeSetValues(String key, String[] values) {
        if (isXCache(key)) {
            xcache.removeSetValues(key, values);
        } else {
            super.removeSetValues(key, values);
        }
    }

    @Override
    public String[] getSetValues(String key) {
        return isXCache(key) ? xcache.getSetValues(key) : super.getSetValues(key);
    }

    @Override
    public int getSetLength(String key) {
        return isXCache(key) ? xcache.getSetLength(key) : super.getSetLength(key);
    }

    @Override
    public void put(String key, byte[] value) {
        // A plain value routes on its key, and the value bytes are passed on unchanged.
        if (isXCache(key)) {
            xcache.put(key, value);
        } else {
            super.put(key, value);
        }
    }

    @Override
    public void put(String key, byte[] value, int timeoutSeconds) {
        if (isXCache(key)) {
            xcache.put(key, value, timeoutSeconds);
        } else {
            super.put(key, value, timeoutSeconds);
        }
    }

    @Override
    public byte[] getByteValue(String key) {
        return isXCache(key) ? xcache.getByteValue(key) : super.getByteValue(key);
    }

    @Override
    public void hset(String key, byte[] field, byte[] value) {
        // Hash operations route on the outer key only; the field bytes never affect which backend
        // stores the hash.
        if (isXCache(key)) {
            xcache.hset(key, field, value);
        } else {
            super.hset(key, field, value);
        }
    }

    @Override
    public void hset(String key, byte[] field, byte[] value, int timeoutSeconds) {
        if (isXCache(key)) {
            xcache.hset(key, field, value, timeoutSeconds);
        } else {
            super.hset(key, field, value, timeoutSeconds);
        }
    }

    @Override
    public void hmset(String key, Map<byte[], byte[]> hash) {
        if (isXCache(key)) {
            xcache.hmset(key, hash);
        } else {
            super.hmset(key, hash);
        }
    }

    @Override
    public void hmset(String key, Map<byte[], byte[]> hash, int timeoutSeconds) {
        if (isXCache(key)) {
            xcache.hmset(key, hash, timeoutSeconds);
        } else {
            super.hmset(key, hash, timeoutSeconds);
        }
    }

    @Override
    public byte[] hget(String key, byte[] field) {
        return isXCache(key) ? xcache.hget(key, field) : super.hget(key, field);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(String key) {
        return isXCache(key) ? xcache.hgetAll(key) : super.hgetAll(key);
    }

    @Override
    public List<byte[]> hmget(String key, byte[]... fields) {
        return isXCache(key) ? xcache.hmget(key, fields) : super.hmget(key, fields);
    }

    @Override
    @Deprecated
    public Object eval(String lua, String key, List<String> params) {
        // The Lua script runs wholly on whichever backend the single key argument selects; it is
        // never split across the two.
        return isXCache(key) ? xcache.eval(lua, key, params) : super.eval(lua, key, params);
    }

    @Override
    public boolean isAvailable() {
        // When the region is disabled, only Redis counts. In match-all mode only xcache counts,
        // since no key reaches Redis. In partial-match mode both must report available; for
        // example, Redis up and xcache down gives false.
        if (!XCacheConfigManager.isXCacheEnabled(region)) {
            return super.isAvailable();
        }

        return XCacheConfigManager.getMatcher().isMatchAll() ?
                xcache.isAvailable() : (super.isAvailable() && xcache.isAvailable());
    }

    @Override
    public void put(String key, String value) {
        if (isXCache(key)) {
            xcache.put(key, value);
        } else {
            super.put(key, value);
        }
    }

    @Override
    public void put(String key, String value, int timeoutSeconds) {
        if (isXCache(key)) {
            xcache.put(key, value, timeoutSeconds);
        } else {
            super.put(key, value, timeoutSeconds);
        }
    }

    @Override
    public void put(String key, String value, int timeout, TimeUnit timeUnit) {
        if (isXCache(key)) {
            xcache.put(key, value, timeout, timeUnit);
        } else {
            super.put(key, value, timeout, timeUnit);
        }
    }

    @Override
    public long inc(String key, int timeoutSeconds) {
        return isXCache(key) ? xcache.inc(key, timeoutSeconds) : super.inc(key, timeoutSeconds);
    }

    @Override
    public long decr(String key, int timeout, TimeUnit timeUnit) {
        return isXCache(key) ? xcache.decr(key, timeout, timeUnit) : super.decr(key, timeout, timeUnit);
    }

    @Override
    public long decr(String key, int timeoutSeconds) {
        return isXCache(key) ? xcache.decr(key, timeoutSeconds) : super.decr(key, timeoutSeconds);
    }

    @Override
    public long inc(String key, int timeout, TimeUnit timeUnit) {
        return isXCache(key) ? xcache.inc(key, timeout, timeUnit) : super.inc(key, timeout, timeUnit);
    }

    @Override
    public long inc(String key) {
        return isXCache(key) ? xcache.inc(key) : super.inc(key);
    }

    @Override
    public long incrBy(String key, int amount) {
        return isXCache(key) ? xcache.incrBy(key, amount) : super.incrBy(key, amount);
    }

    @Override
    public long decr(String key) {
        return isXCache(key) ? xcache.decr(key) : super.decr(key);
    }

    @Override
    public void put(String type, Map<String, String> keyValues) {
        // Map puts route on the type name, so all entries of one type land in the same backend
        // regardless of their individual keys.
        if (isXCache(type)) {
            xcache.put(type, keyValues);
        } else {
            super.put(type, keyValues);
        }
    }

    @Override
    public void put(String type, Map<String, String> keyValues, int timeoutSeconds) {
        if (isXCache(type)) {
            xcache.put(type, keyValues, timeoutSeconds);
        } else {
            super.put(type, keyValues, timeoutSeconds);
        }
    }

    @Override
    public void put(String type, Map<String, String> keyValues, int timeout, TimeUnit timeUnit) {
        if (isXCache(type)) {
            xcache.put(type, keyValues, timeout, timeUnit);
        } else {
            super.put(type, keyValues, timeout, timeUnit);
        }
    }

    @Override
    public void put(String type, String key, String value) {
        if (isXCache(type)) {
            xcache.put(type, key, value);
        } else {
            super.put(type, key, value);
        }
    }

    @Override
    public void put(String type, String key, String value, int timeoutSeconds) {
        if (isXCache(type)) {
            xcache.put(type, key, value, timeoutSeconds);
        } else {
            super.put(type, key, value, timeoutSeconds);
        }
    }

    @Override
    public void put(String type, String key, String value, int timeout, TimeUnit timeUnit) {
        if (isXCache(type)) {
            xcache.put(type, key, value, timeout, timeUnit);
        } else {
            super.put(type, key, value, timeout, timeUnit);
        }
    }

    @Override
    public String get(String key) {
        return isXCache(key) ? xcache.get(key) : super.get(key);
    }

    @Override
    public String get(String type, String key) {
        // Typed reads route on the type, matching how typed puts stored the entries.
        return isXCache(type) ? xcache.get(type, key) : super.get(type, key);
    }

    @Override
    public List<String> get(String type, String[] keys) {
        return isXCache(type) ? xcache.get(type, keys) : super.get(type, keys);
    }

    @Override
    public Map<String, String> getAll(String type) {
        return isXCache(type) ? xcache.getAll(type) : super.getAll(type);
    }

    @Override
    public void remove(String key) {
        if (isXCache(key)) {
            xcache.remove(key);
        } else {
            super.remove(key);
        }
    }

    /**
     * 仅保证remove分别执行, 无回滚
     */
    @Override
    public void remove(String[] keys) {
        // A null or empty array returns at once without touching either backend.
        if (keys == null || keys.length == 0) {
            return;
        }

        // When disabled, the whole array goes to Redis and the matcher is not consulted.
        if (!XCacheConfigManager.isXCacheEnabled(region)) {
            super.remove(keys);
            return;
        }

        List<String> redisKeys = new ArrayList<>();
        List<String> xcacheKeys = new ArrayList<>();
        for (String key : keys) {
            // Partitions with isMatch directly instead of isXCache, because the enable check has
            // already passed above.
            if (XCacheConfigManager.getMatcher().isMatch(key)) {
                xcacheKeys.add(key);
            } else {
                redisKeys.add(key);
            }
        }

        // When all keys fall on one side, a single call is made and any exception it throws
        // propagates as is, without being wrapped.
        if (redisKeys.isEmpty() || xcacheKeys.isEmpty()) {
            if (xcacheKeys.isEmpty()) {
                super.remove(redisKeys.toArray(new String[redisKeys.size()]));
            } else {
                xcache.remove(xcacheKeys.toArray(new String[xcacheKeys.size()]));
            }
            return;
        }

        // When both sides hold keys, each remove is tried even if the first one throws. Nothing is
        // rolled back, so the Redis keys may be gone while the xcache keys remain.
        Exception redisException = null;
        Exception xcacheException = null;
        try {
            super.remove(redisKeys.toArray(new String[redisKeys.size()]));
        } catch (Exception e) {
            redisException = e;
        }

        try {
            xcache.remove(xcacheKeys.toArray(new String[xcacheKeys.size()]));
        } catch (Exception e) {
            xcacheException = e;
        }

        // The failed counts report the whole partition size of the failing side, not how many keys
        // actually failed. For example, with 5 keys split 3 to Redis and 2 to xcache and only
        // Redis failing, the message reads total 5, redisFailed 3, xcacheFailed 0.
        if (redisException != null || xcacheException != null) {
            String optErrorMessage = String.format("Error occurred when remove keys(total: %s; redisFailed: %s; xcacheFailed: %s)",
                    keys.length, redisException != null ? redisKeys.size() : 0, (xcacheException != null) ? xcacheKeys.size() : 0);
            throw combineException(redisException, xcacheException, optErrorMessage);
        }
    }

    /**
     * Callers pass at least one non-null exception. The error code comes from the Redis exception
     * if it is a KDException, then from the xcache exception if it is one, and otherwise defaults
     * to jedisDataException.
     */
    private static KDException combineException(Exception redisException, Exception xcacheException, String optErrorMessage) {
        ErrorCode errorCode = BosErrorCode.jedisDataException;
        if (redisException instanceof KDException) {
            errorCode = ((KDException)redisException).getErrorCode();
        } else if (xcacheException instanceof KDException) {
            errorCode = ((KDException)xcacheException).getErrorCode();
        }

        // When both failed, the Redis exception becomes the cause unless only the xcache one is a
        // KDException, and the other exception is attached as suppressed. For example, a Redis
        // RuntimeException with an xcache KDException gives xcache as the cause and its code, with
        // the Redis error suppressed.
        if (redisException != null && xcacheException != null) {
            Exception casue = redisException;
            Exception suppressed = xcacheException;
            if (!(redisException instanceof KDException) && (xcacheException instanceof KDException)) {
                casue = xcacheException;
                suppressed = redisException;
            }

            KDException exception = new KDException(casue, errorCode, optErrorMessage);
            exception.addSuppressed(suppressed);
            return exception;
        } else {
            // When only one side failed, that exception becomes the cause and nothing is
            // suppressed.
            KDException exception = new KDException(redisException != null ? redisException : xcacheException,
                    errorCode, optErrorMessage);
            return exception;
        }
    }

    @Override
    public void remove(String type, String key) {
        if (isXCache(type)) {
            xcache.remove(type, key);
        } else {
            super.remove(type, key);
        }
    }

    @Override
    public void remove(String type, String[] keys) {
        // The whole key array routes on the type, unlike remove(String[]), which splits the keys
        // one by one.
        if (isXCache(type)) {
            xcache.remove(type, keys);
        } else {
            super.remove(type, keys);
        }
    }

    @Override
    public void removeType(String type) {
        // Dropping a type happens only on the backend the type name selects.
        if (isXCache(type)) {
            xcache.removeType(type);
        } else {
            super.removeType(type);
        }
    }

    @Override
    public boolean contains(String key) {
        return isXCache(key) ? xcache.contains(key) : super.contains(key);
    }

    @Override
    public boolean contains(String type, String key) {
        return isXCache(type) ? xcache.contains(type, key) : super.contains(type, key);
    }

    @Override
    public List<String> getKeys(String type) {
        // Key listing for a type queries a single backend, the same one typed puts write to.
        return isXCache(type) ? xcache.getKeys(type) : super.getKeys(type);
    }

    @Override
    public List<String> getKeysWithPrefix(String type, String prefix) {
        return isXCache(type) ? xcache.getKeysWithPrefix(type, prefix) : super.getKeysWithPrefix(type, prefix);
    }

    /**
     * 仅保证分别获取无回滚
     */
    @Override
    public List<String> getKeysWithPrefix(String prefix) {
        // A disabled region or a match-none matcher reads Redis only, and match-all reads xcache
        // only. Any other matcher queries both backends because matched keys may live on either
        // side.
        if (!XCacheConfigManager.isXCacheEnabled(region)) {
            return super.getKeysWithPrefix(prefix);
        }
        if (XCacheConfigManager.getMatcher().isMatchAll()) {
            return xcache.getKeysWithPrefix(prefix);
        } else if (XCacheConfigManager.getMatcher().isMatchNone()) {
            return super.getKeysWithPrefix(prefix);
        } else {
            // Redis keys are appended first and xcache keys after them; duplicates across the two
            // backends are not removed.
            List<String> result = new LinkedList<>();
            Exception redisException = null;
            Exception xcacheException = null;

            try {
                result.addAll(super.getKeysWithPrefix(prefix));
            } catch (Exception e) {
                redisException = e;
            }

            try {
                result.addAll(xcache.getKeysWithPrefix(prefix));
            } catch (Exception e) {
                xcacheException = e;
            }

            // If either query fails, the keys already collected are dropped and a combined
            // exception is thrown instead, even when the other side succeeded.
            if (redisException == null && xcacheException == null) {
                return result;
            }

            String optErrorMessage = String.format("Error occurred when get key with prefix: %s", prefix);
            throw XCacheWhiteListCacheWrapper.combineException(redisException, xcacheException, optErrorMessage);
        }
    }

    @Override
    public void expireAfter(String keyOrType, int second) {
        // The argument may be a plain key or a type name, and it is routed the same way as both
        // kinds of operation, so the expiry reaches the backend that holds the entry.
        if (isXCache(keyOrType)) {
            xcache.expireAfter(keyOrType, second);
        } else {
            super.expireAfter(keyOrType, second);
        }
    }

    @Override
    public void expireAfter(String keyOrType, int timeout, TimeUnit timeUnit) {
        if (isXCache(keyOrType)) {
            xcache.expireAfter(keyOrType, timeout, timeUnit);
        } else {
            super.expireAfter(keyOrType, timeout, timeUnit);
        }
    }

    @Override
    public void expireAfterImmediateEffect(String keyOrType, int timeout, TimeUnit timeUnit) {
        if (isXCache(keyOrType)) {
            xcache.expireAfterImmediateEffect(keyOrType, timeout, timeUnit);
        } else {
            super.expireAfterImmediateEffect(keyOrType, timeout, timeUnit);
        }
    }

    @Override
    public void put(byte[] key, byte[] value, int timeout) {
        // The byte key is decoded to a String with SafeEncoder only so the matcher can test it;
        // the original bytes are what get passed on to the chosen backend.
        if (isXCache(SafeEncoder.encode(key))) {
            xcache.put(key, value, timeout);
        } else {
            super.put(key, value, timeout);
        }
    }

    @Override
    public byte[] get(byte[] key) {
        return isXCache(SafeEncoder.encode(key)) ? xcache.get(key) : super.get(key);
    }

    @Override
    public void remove(byte[] key) {
        // Byte-key removal decodes the key the same way as put and get, so it reaches the same
        // backend that stored the entry.
        if (isXCache(SafeEncoder.encode(key))) {
            xcache.remove(key);
        } else {
            super.remove(key);
        }
    }
}
