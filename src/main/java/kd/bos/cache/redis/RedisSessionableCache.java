/*
 * Stores per-session attribute hashes in Redis and keeps a separate index of which sessions exist
 * and which account each belongs to. Every session's attributes live in one hash named by a fixed
 * prefix plus the session id, read and written through the standard hash commands. The index is
 * split into 16 hash-chosen buckets times 24 two-digit hour suffixes, filled by addSessionId and
 * emptied by removeSessionId. getPartSessionIdsWithAccountId walks one bucket per call, rotating
 * through a shared static position, and skips hour slots that are still inside the session
 * timeout. Each operation borrows a client, wraps it in a trace span and an audit record, turns
 * Redis failures into KDException, and closes the client in finally.
 */
package kd.bos.cache.redis;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.audit.Audit;
import kd.bos.audit.Auditable;
import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.DistributeSessionableCache;
import kd.bos.cache.SessionableCacheExt;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ha.component.ComponentStatusManager;
import kd.bos.ha.component.KeepAliveListener;
import kd.bos.ha.component.KeepAliveService;
import kd.bos.instance.Instance;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.SafeLogUtils;

import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

public class RedisSessionableCache extends AbstractRedisSessionCache implements DistributeSessionableCache,
    SessionableCacheExt {
    /**
     * Component names passed to every Audit.audit call, so each operation is recorded under both
     * names.
     */
    private static final String AUDIT_NAMES = "redis,redis_sessionable";
    private static final String TRACE_NAME = "RedisSessionableCache";
    /**
     * Base name of the session index hashes; the cluster name is part of it, so clusters with
     * different names write to separate index keys on the same server.
     */
    private static final String SESSION_MANAGER_MAP_KEY = "allsessionidswithtenant" + Instance.getClusterName();
    private static final String SESSION_ID = "sessionId";
    private final static String REMOVE_STR = "remove";
    /**
     * Maps a session id to one of the 16 base index keys; built once in the static block from
     * sessionSplitKeyList.
     */
    private final static ConsistentHashingBucket hashBucket;

    /**
     * Prefix for the per-session attribute hash, so session "abc" is stored under "Session-abc".
     */
    private static String sessionKeyPrefix = "Session-";

    // 每次拉取数据的位置
    private static AtomicInteger bucketGetPos = new AtomicInteger(0);

    /**
     * Number of base index buckets; the index spreads over sessionSplits × 24 hashes in total (16
     * × 24 = 384).
     */
    public static final int sessionSplits = 16;

    /**
     * Hour suffix used when a session id does not end in a valid hour 00–23.
     */
    private static final String defaultSessionSuffixTime = "02";// 默认按2点来进行分区，超过的归类到默认

    // 旧版本分区数据是否已清理
    private static final AtomicBoolean hasCleanOldSessionSplitKey = new AtomicBoolean(false);

    /**
     * The 16 base keys without an hour suffix; they name the buckets and are also the keys deleted
     * once per process before the first partial scan.
     */
    private static final List<String> sessionSplitKeyList;

    static {
        // Builds the base keys, hands them to the hash bucket, then seeds the rotating scan
        // position from the clock.
        sessionSplitKeyList = new ArrayList<String>(sessionSplits);
        for (int i = 0; i < sessionSplits; i++) {
            sessionSplitKeyList.add(SESSION_MANAGER_MAP_KEY + i);
        }
        hashBucket = new ConsistentHashingBucket(sessionSplitKeyList);
        try {
            int sleepSeconds = Integer.getInteger("sessionmanager.sleepsecond", 5);
            // 周期*数量
            long slot = System.currentTimeMillis() / 1000 % (sessionSplits * sleepSeconds);
            int pos = (int) slot / sleepSeconds;
            bucketGetPos = new AtomicInteger(pos < 0 ? 0 : pos);
        } catch (Throwable e) {
            // A failure here only logs; bucketGetPos keeps its initial value of 0.
            SafeLogUtils.error(RedisSessionableCache.class, "set bucket Pos error", e);
        }
    }

    /**
     * Registers a keep-alive listener only when the system property ha.component.enable is true,
     * isUrlListened() is false and listenUrl() is true. The listener class is loaded by name, and
     * any failure to load or build it leaves the cache working without it and without a log entry.
     */
    public RedisSessionableCache() {
        // 当心跳开关为一开, 且url没有接入监听, 却需要监听时
        if (Boolean.getBoolean("ha.component.enable") && !isUrlListened() && listenUrl()) {
            try {
                String className = "kd.bos.cache.database.SessionCacheKeepListener";
                Constructor<?> declaredConstructor = Class.forName(className).getDeclaredConstructor();
                KeepAliveListener sessionCacheKeepListener = (KeepAliveListener)declaredConstructor.newInstance();
                KeepAliveService.registerKeepAliveListener(sessionCacheKeepListener);
            } catch (Exception ignored) {
                return;
            }
        }
    }

    /**
     * Picks the index hash for a session: hash bucket plus the id's last two characters when they
     * parse to 0–23. An id ending in "07" goes to bucket + "07", while one ending in "ab" or "31"
     * goes to bucket + "02". addSessionId and removeSessionId both call this, so the same id
     * always resolves to the same hash.
     */
    private String getSessionMapKey(String sessionid) {
        String time = sessionid.substring(sessionid.length() - 2);
        try {
            int i = Integer.parseInt(time);
            if (i >= 0 && i <= 23) {
                return hashBucket.getBucket(sessionid) + time;
            }
        } catch (Exception ex) {
            // A non-numeric suffix is an expected case, so the parse failure is passed to
            // SafeLogUtils.none and control falls through to the default slot.
            SafeLogUtils.none(RedisSessionableCache.class, "", ex);
        }
        // 不在数量范围内的划入02区
        return hashBucket.getBucket(sessionid) + defaultSessionSuffixTime;
    }

    /**
     * Shortens trace tag values: a 150-character string becomes its first 100 characters plus
     * "......" (106 in total). Null and short values are returned as they are.
     */
    private static String truncateValue(String value) {
        if (value != null && value.length() > 100) {
            return value.substring(0, 100) + "......";
        }
        else {
            return value;
        }
    }

    /**
     * Closes the client when one was obtained; every operation calls this in finally, whether or
     * not the command failed.
     */
    protected void release(JedisClient jedis, boolean isBroken) {
        if (jedis != null) {
            jedis.close();
        }
    }

    @Override
    protected JedisClient createJedisClient() {
        // Clients are created from the URL held in the sessionable config property.
        return RedisFactory.getJedisClient(getRedisUrl());
    }

    @Override
    public String getRedisUrl() {
        // Returns null when the property is not set.
        return System.getProperty(CacheConfigKeys.getSessionableConfigKey());
    }

    @Override
    boolean isSessionable() {
        return true;
    }

    @Override
    public int getSessionCount() {
        // Adds up HLEN over all 16 buckets × 24 hour suffixes, which is 384 round trips on one
        // client. A session id maps to exactly one index hash, so each indexed session is counted
        // once.
        int hlen = 0;
        try (TraceSpan span = Tracer.create(TRACE_NAME, "getSessionCount");
             Auditable audit = Audit.audit(AUDIT_NAMES, "getSessionCount");) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // 遍历所有的 key值
                for (String sessionManagerKey : hashBucket.getBuckets()) {
                    for (int i = 0; i < 24; i++) {
                        // The hour is zero-padded to two digits to match the keys written by
                        // getSessionMapKey, giving "…00" to "…23".
                        hlen += jedis.hlen(sessionManagerKey + (i <= 9 ? "0" + i : "" + i));
                    }
                }
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "getSessionCount");
                // Any Redis error aborts the whole count; no partial total is returned.
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
        return hlen;
    }

    public Set<String> getSessionIds() {
        // Collects the field names, which are session ids, of all 384 index hashes into one set.
        // This loads the whole index into memory.
        Set<String> set = new HashSet<String>();
        try (TraceSpan span = Tracer.create(TRACE_NAME, "getSessionIds");
             Auditable audit = Audit.audit(AUDIT_NAMES, "getSessionIds");) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                for (String sessionManagerKey : hashBucket.getBuckets()) {
                    for (int i = 0; i < 24; i++) {
                        set.addAll(jedis.hkeys(sessionManagerKey + (i <= 9 ? "0" + i : "" + i)));
                    }
                }
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "getSessionIds");
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
        return set;
    }

    /**
     * Advances the shared position with wraparound and returns the new value; from 15 with 16
     * buckets it goes to 0. The first call after start-up returns the seeded position plus one.
     */
    private int getNextBucketPos() {
        int max = hashBucket.getBuckets().size();
        return bucketGetPos.updateAndGet(pos -> pos + 1 >= max ? 0 : pos + 1);
    }

    public Map<String, String> getPartSessionIdsWithAccountId() {

        // Returns sessionId → accountId pairs for just one bucket per call, limited to hour slots
        // older than the session timeout. Repeated calls cycle through all 16 buckets.
        Map<String, String> m = new HashMap<>();
        try (TraceSpan span = Tracer.create(TRACE_NAME, "getPartSessionIdsWithAccountId");
             Auditable audit = Audit.audit(AUDIT_NAMES, "getPartSessionIdsWithAccountId");) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {

                if (sessionSplitKeyList != null && sessionSplitKeyList.size() > 0) {
                    try {
                        // compareAndSet lets only the first caller in this JVM delete the
                        // unsuffixed base keys. If the deletion fails the error is logged and the
                        // flag stays true, so it is not retried.
                        if (hasCleanOldSessionSplitKey.compareAndSet(false, true)) {
                            // 需要从最后一个key开始删除旧版本session分区数据
                            for (int i = sessionSplitKeyList.size() - 1; i >= 0; i--) {
                                jedis.del(sessionSplitKeyList.get(i));
                            }
                        }
                    } catch (Exception ex) {
                        SafeLogUtils.error(getClass(), "remove old sessionsplitkey error ", ex);
                    }
                }
                Map<String, String> bucketMap = new HashMap<String, String>();
                // Each call moves the shared position, so concurrent callers scan different
                // buckets.
                String bucketKey = hashBucket.getBuckets().get(getNextBucketPos());
                ScanParams scanParams = new ScanParams();
                // 这个基本上是 扫描最大数量
                scanParams.count(1000);
                // 按小时分区检查，跳过尚未超时的时间段
                boolean[] needCheck = getNeedCheckTimeArea();
                for (int i = 0; i < needCheck.length; i++) {
                    if (needCheck[i]) {
                        String key = bucketKey + (i <= 9 ? "0" + i : "" + i);
                        scanBucket(jedis, scanParams, key, bucketMap);
                    }
                }
                if (bucketMap != null) {
                    m.putAll(bucketMap);
                }

            } catch (final Exception ex) {
                isBroken = true;
                // Errors from getJedis, getNextBucketPos or the hour calculation land here; hscan
                // errors inside scanBucket are logged there instead and do not reach this point.
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "getPartSessionIdsWithAccountId");
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
        return m;
    }

    /**
     * Copies one index hash into bucketMap. A hash larger than session.bucket.max (default 50000)
     * is deleted whole and contributes nothing. An empty one is skipped without scanning.
     */
    private void scanBucket(JedisClient jedis, ScanParams scanParams, String bucketKey,
                            Map<String, String> bucketMap) {
        Long len = jedis.hlen(bucketKey);
        // 超过一定的数量一次性全删除掉,防止数量过多(此处要注意，当最后数据存取最频繁的那张单可能被删除，
        // 其他时刻的单影响不大，主要是最后那个单的微小延迟）
        if (len > Integer.getInteger("session.bucket.max", 50000)) {
            jedis.del(bucketKey);
            SafeLogUtils.info(getClass(), "sessionbucket " + bucketKey + " over maxsize and to del,size is " + len);
            return;
        }
        if (len == 0) {
            return;
        }
        try {
            String cursor = ScanParams.SCAN_POINTER_START;
            ScanResult<Map.Entry<String, String>> scanResult = null;
            // HSCAN may return the same field more than once; writing into a map makes repeats
            // harmless.
            do {
                scanResult = jedis.hscan(bucketKey, cursor, scanParams);
                cursor = scanResult.getCursor();
                scanResult.getResult().forEach(e -> bucketMap.put(e.getKey(), e.getValue()));
            } while (scanResult.isCompleteIteration() == false);
        } catch (Exception ex) {
            SafeLogUtils.error(getClass(), "hscan error ", ex);
        }
    }

    /**
     * Marks which of the 24 hour slots to scan. session.timeout is in seconds (default 28800 = 8
     * hours) and is cut down to whole hours, so 5400 becomes 1 and anything under 3600 becomes 0,
     * which checks every slot.
     */
    private boolean[] getNeedCheckTimeArea() {
        // 配置的是时长 要修成小时
        int sessionTimeoutHour = Integer.getInteger("session.timeout", 8 * 3600) / 3600;
        boolean[] timeAreas = new boolean[24];
        Arrays.fill(timeAreas, true);
        if (sessionTimeoutHour >= 24) {// 超时不小于一天时全部检查
            return timeAreas;
        }
        int curHourOfDay = getHourOfDay();
        // Excludes the current hour and the (timeout − 1) hours before it. At hour 3 with 8 hours,
        // slots 3, 2, 1, 0, 23, 22, 21 and 20 are false, and the other 16 are scanned.
        for (int i = 0; i < sessionTimeoutHour; i++) {
            int index = curHourOfDay - i;
            // 跨天时回绕到前一天
            if (index < 0) {
                index += 24;
            }
            timeAreas[index] = false;
        }
        return timeAreas;
    }

    /**
     * Hour of day in UTC, taken from epoch milliseconds modulo one day. The cast applies to
     * timeOfDay before the division, which is safe because the remainder is below 86,400,000 and
     * fits in an int.
     */
    private static int getHourOfDay() {
        long curTime = System.currentTimeMillis();
        long timeOfDay = curTime % 86400000L;
        int hour = (int)timeOfDay / (3600 * 1000);
        return hour;
    }

    private String getKey(String sessionId) {
        return sessionKeyPrefix + sessionId;
    }

    @Override
    public void put(String sessionId, String key, String value) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "put");
             Auditable audit = Audit.audit(AUDIT_NAMES, "put", sessionId, key)) {
            // 入参按序
            span.addTag(SESSION_ID, sessionId);
            span.addTag("key", key);
            span.addTag("value", value);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                jedis.hset(getKey(sessionId), key, value);
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo =
                    buildJedisExceptionInfo(ex, "hset", getKey(sessionId), key, value);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void put(String sessionId, Map<String, String> keyValues) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "put");
             Auditable audit = Audit.audit(AUDIT_NAMES, "put", sessionId)) {
            span.addTag(SESSION_ID, sessionId);
            // 大map截断后记录
            span.addTag("keyValues", truncateValue(keyValues.toString()));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                jedis.hmset(getKey(sessionId), keyValues);
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo =
                    buildJedisExceptionInfo(ex, "hmset", getKey(sessionId), keyValues);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public String get(String sessionId, String key) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "get");
             Auditable audit = Audit.audit(AUDIT_NAMES, "get", sessionId, key)) {
            // 入参按序
            span.addTag(SESSION_ID, sessionId);
            span.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            String value;
            try {
                value = jedis.hget(getKey(sessionId), key);
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "hget", getKey(sessionId), key);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
            return value;
        }
    }

    @Override
    public void remove(String sessionId, String key) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "remove");
             Auditable audit = Audit.audit(AUDIT_NAMES, "remove", sessionId, key)) {
            // 入参按序
            span.addTag(SESSION_ID, sessionId);
            span.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                jedis.hdel(getKey(sessionId), key);
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "hdel", getKey(sessionId), key);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public boolean contains(String sessionId, String key) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "contains");
             Auditable audit = Audit.audit(AUDIT_NAMES, "contains", sessionId, key)) {
            // 入参按序
            span.addTag(SESSION_ID, sessionId);
            span.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            boolean value;
            try {
                // contains操作使用hexists命令判断key是否存在,只返回存不存在,不会获取全部值
                value = jedis.hexists(getKey(sessionId), key);
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "hexists", getKey(sessionId), key);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
            return value;
        }
    }

    @Override
    public void remove(String sessionId) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "remove");
             Auditable audit = Audit.audit(AUDIT_NAMES, REMOVE_STR, sessionId)) {
            // 入参按序
            span.addTag(SESSION_ID, sessionId);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                jedis.del(getKey(sessionId));
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "del", getKey(sessionId));
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public Map<String, String> getAll(String sessionId) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "getAll");
             Auditable audit = Audit.audit(AUDIT_NAMES, "getAll", sessionId)) {
            span.addTag(SESSION_ID, sessionId);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            Map<String, String> sessionMap;
            try {
                sessionMap = jedis.hgetAll(getKey(sessionId));
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "hgetAll", getKey(sessionId));
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
            return sessionMap;
        }
    }

    @Override
    public List<String> get(String sessionId, String[] keys) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "get");
             Auditable audit = Audit.audit(AUDIT_NAMES, "get", sessionId, keys)) {
            span.addTag(SESSION_ID, sessionId);
            // keys个数较多使用简洁模式
            span.addTag("keys", truncateValue(Arrays.toString(keys)));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            List<String> values;
            try {
                values = jedis.hmget(getKey(sessionId), keys);
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "hmget", getKey(sessionId), keys);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }

            return values;
        }
    }

    @Override
    public void expireAfter(String sessionId, int second) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "expireAfter");
             Auditable audit = Audit.audit(AUDIT_NAMES, "expireAfter", sessionId, second)) {
            span.addTag(SESSION_ID, sessionId);
            span.addTag("second", String.valueOf(second));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                jedis.expire(getKey(sessionId), second);
            } catch (final Exception ex) {
                // ignore
                isBroken = true;
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void remove(String sessionId, String[] keys) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "remove");
             Auditable audit = Audit.audit(AUDIT_NAMES, REMOVE_STR, sessionId, keys)) {
            span.addTag(SESSION_ID, sessionId);
            // keys个数较多使用简洁模式
            span.addTag("keys", truncateValue(Arrays.toString(keys)));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                jedis.hdel(getKey(sessionId), keys);
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "hdel", getKey(sessionId), keys);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * Null prefix means no filtering, so all field names are returned.
     */
    @Override
    public List<String> getKeys(String sessionId) {
        return getKeysWithPrefix(sessionId, null/* prefix */);
    }

    @Override
    public List<String> getKeysWithPrefix(String sessionId, String prefix) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "getKeys");
             Auditable audit = Audit.audit(AUDIT_NAMES, "getKeysWithPrefix", sessionId, prefix)) {
            span.addTag(SESSION_ID, sessionId);
            // keys个数较多,且属性名尽量都是有固定前缀的,直接用prefix
            if (prefix != null) {
                span.addTag("prefix", prefix);
            }
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            List<String> keyList;
            try {
                Set<String> set = jedis.hkeys(getKey(sessionId));
                if (set == null || set.size() == 0) {
                    // The empty result is an immutable list; the finally block still closes the
                    // client on this early return.
                    return Collections.emptyList();
                }
                keyList = null;
                if (prefix == null) {
                    keyList = new ArrayList<String>(set);
                } else {
                    // 一般来说,保存的key不会多,这里估计大小
                    keyList = new ArrayList<String>(5);
                    for (String key : set) {
                        if (key.startsWith(prefix)) {
                            keyList.add(key);
                        }
                    }
                }
                return keyList;
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "hkeys", getKey(sessionId));
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void addSessionId(String sessionId, String accountid) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "addSessionId");
             Auditable audit = Audit.audit(AUDIT_NAMES, "addSessionId", sessionId, accountid)) {
            span.addTag(SESSION_ID, sessionId);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                String key = getSessionMapKey(sessionId);
                jedis.hset(key, sessionId, accountid);
                jedis.expire(key, 172800);
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "addSessionId", sessionId, accountid);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void removeSessionId(String... sessionId) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "removeSessionId");
             Auditable audit = Audit.audit(AUDIT_NAMES, "removeSessionId", sessionId)) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                for (String id : sessionId) {
                    jedis.hdel(getSessionMapKey(id), id);
                }
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "removeSessionId", sessionId);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public boolean existsSession(String sessionId) {
        try (TraceSpan span = Tracer.create(TRACE_NAME, "existsSession");
             Auditable audit = Audit.audit(AUDIT_NAMES, "existsSession", sessionId)) {
            span.addTag(SESSION_ID, sessionId);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                return jedis.exists(getKey(sessionId));
            } catch (final Exception ex) {
                isBroken = true;
                Pair<ErrorCode, String> exceptionInfo = buildJedisExceptionInfo(ex, "existsSession", sessionId);
                throw new KDException(ex, exceptionInfo.getKey(), exceptionInfo.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * Availability is judged only by ComponentStatusManager's recorded state for the sessionable
     * Redis URL; no command is sent to Redis.
     */
    public boolean isAvailable() {
        return !ComponentStatusManager.isException(this.getRedisUrl());
    }
}
