package kd.bos.cache.redis;

import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.bos.audit.Audit;
import kd.bos.audit.Auditable;
import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.SessionlessHaListener;
import kd.bos.cache.redis.backendcheck.RedisBackendCheckService;
import kd.bos.cache.redis.lua.LuaManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ha.component.ComponentStatusManager;
import kd.bos.ha.component.KeepAliveService;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

import redis.clients.jedis.ListPosition;
import redis.clients.jedis.commands.MultiKeyCommands;

/**
 * Redis实现的sessionless服务化缓存
 * 详情参考{@link kd.bos.cache.DistributeSessionlessCache}
 */
public class RedisSessionlessCache extends AbstractRedisSessionCache implements DistributeSessionlessCache{
    
    /**
     * Comma-separated audit names passed as the first argument of every Audit.audit call in this
     * class.
     */
    private static final String AUDIT_NAMES = "redis,redis_sessionless";
	/**
	 * Span name shared by every Tracer.create call here; the second argument carries the
	 * operation.
	 */
	private static final String TRACE_NAME = "RedisSessionlessCache";
	private static final String VALUE = "value";
    /**
     * Operation labels reused for both span and audit entries so the two always match; VALUE,
     * VALUES and INDEX are only trace tag names.
     */
    private static final String REMOVE_STR = "remove";
    private static final String CONTAINS_STR = "contains";
    private static final String GET_KEYS_WITH_PREFIX = "getKeysWithPrefix";
    private static final String VALUES = "values";
    private static final String INDEX = "index";
    private static final String INCRBY_STR = "incrBy";
    private static final String ADD_TO_SET = "addToSet";

	 /**
     * 定时任务更新过期key的map，底层是concurrentHashMap
     */
    private static Map<String, RedisSessionlessTimerExpire> timerMap = new ConcurrentHashMap<>();

    /**
     * 默认的缓存时间，1 hour
     */
    private final String DEFAULT_TIMEOUT_KEY = "redis.defaulttimeout";
    /**
     * 3600 seconds, returned by getDefaultTimeout when redis.defaulttimeout is unset or does not
     * parse as an integer.
     */
    private final int DEFAULT_TIMEOUT = 60 * 60;
    /**
     * Read once per instance with Boolean.getBoolean, so it is true only when the property is
     * "true" in any case; when true, hash and list writes use plain commands followed by
     * _expireKey instead of one LuaManager call.
     */
    private final boolean NOT_LUA = Boolean.getBoolean("redis.notLua");


    /**
     * Entry threshold for the map put: a map of 121 entries goes through hmset plus _expireKey,
     * while one of 120 can still use the Lua script.
     */
    private final int MAP_SIZE = 120;
    private static Log log = LogFactory.getLog(RedisSessionlessCache.class);

    /**
     * Normalised to "" in the constructor, so it is never null and getRedisUrl's fallback depends
     * only on whether the region property was found.
     */
    private String region;
    /**
     * Shared per URL through timerMap and assigned by getRedisUrl; _expireKey dereferences it, so
     * getRedisUrl must have run first, which the constructor ensures.
     */
    private RedisSessionlessTimerExpire timerExpire;
    /**
     * Per-region limiter that encodes keys and checks value sizes before any connection is
     * borrowed, so oversized values fail without a Redis round trip.
     */
    private final CacheValueLimiter cacheValueLimiter;
    
    /**
     * When this system property is true, eval throws its forbidden exception; otherwise eval only
     * logs that exception and goes on to run the script.
     */
    private static final String EVAL_ENABLE_KEY = "redisCache.eval.enable";
    
    public RedisSessionlessCache(String region) {
        //给region赋默认值
        this.region = region == null ? "" : region;
        // Looked up after normalisation, so a null region and an empty region share the same
        // limiter.
        cacheValueLimiter = CacheValueLimiter.getLimiter(this.region);
        
        // Besides resolving the URL, this call creates or fetches the shared
        // RedisSessionlessTimerExpire and stores it in timerExpire, which every later expiring
        // write needs.
        String url = this.getRedisUrl();
        // The keep-alive hookup only happens when the ha.component.enable property is true.
        if (Boolean.getBoolean("ha.component.enable")) {
            // Short-circuit order matters: listenUrl is called only when isUrlListened reports
            // false, and a listener is registered only when listenUrl returns true.
            if (!isUrlListened() && listenUrl()) {
                KeepAliveService.registerKeepAliveListener(new SessionlessHaListener(url));
            }
        }
        // Passes ten times the default timeout, 36000 when redis.defaulttimeout is unset or
        // invalid.
        RedisBackendCheckService.register(url, getDefaultTimeout() * 10);
        
    }

    /**
     * The isBroken flag is accepted but not used; the client is just closed when non-null, and
     * every operation calls this in finally so the client is returned even when the command
     * throws.
     */
    protected void release(JedisClient jedis, boolean isBroken) {
        if (jedis != null) {
            jedis.close();
        }
    }

    /**
     * 获取默认超时时间（秒）
     *
     * @return
     */
    private int getDefaultTimeout() {
        // Read on each call, so a changed property applies to the next operation; " 600 " trims to
        // 600, while "10m" logs an error and yields 3600, and zero or negative parsed values are
        // returned unchanged.
        String s = System.getProperty(DEFAULT_TIMEOUT_KEY);
        if (s != null) {
            try {
                return Integer.parseInt(s.trim());
            } catch (Exception t) {
                log.error("redis.defaulttimeout is not legal integer: "+ s);
                return DEFAULT_TIMEOUT;
            }
        } else {
            return DEFAULT_TIMEOUT;
        }
    }
   

    /**
     * 不是基于session的缓存，只需要region
     *
     * @return url
     */
    @Override
    protected final String getRedisUrl() {
        //从配置文件获取connection
        String configKey = CacheConfigKeys.getSessionlessConfigKey(this.region);
        // Tries the region-specific key first.
        String url = System.getProperty(configKey);
        // Since region is never null, this fallback to the shared sessionless key runs whenever
        // the region key has no value.
        if (url == null && this.region != null) {
            configKey = CacheConfigKeys.getSessionlessConfigKey(null);
            url = System.getProperty(configKey);
        }
        // Fast path skips the lock once the URL is known and this instance holds its timer; the
        // URL must be non-null here because ConcurrentHashMap throws NullPointerException for null
        // keys.
        if (!timerMap.containsKey(url) || this.timerExpire == null) {
            //加锁
            synchronized (timerMap) {
                // Checked again under the lock so concurrent constructors for the same URL create
                // only one RedisSessionlessTimerExpire.
                if (!timerMap.containsKey(url)) {
                    // The first instance that reaches a URL is the one handed to the timer; later
                    // instances with the same URL reuse that object.
                    timerMap.put(url, new RedisSessionlessTimerExpire(url, this));
                }
            }
            //获取要定时任务更新过期key的map
            this.timerExpire = timerMap.get(url);
        }
        // createJedisClient and isAvailable call this method too, so each also re-reads the
        // properties and rebinds timerExpire if needed.
        return url;
    }

    /**
     * Redis实现是否为基于session的
     * eg: 其他类似于HttpRequest物理缓存可能是session缓存
     *
     * @return false
     */
    @Override
    boolean isSessionable() {
        return false;
    }

    /**
     * Redis实现的基础缓存
     * 往基础缓存里面存一个kv 即k:v （注意这里的基础缓存和一个type下的key-value是不同的） 这个和put type下面的kv是不同的
     * @param key
     * @param value
     */
    @Override
    public void put(String key, String value) {
        // The availability check runs here before the default timeout is looked up, and the
        // delegated put repeats it.
        checkRedisUrl();
        //存一个kv
        this.put(key, value, getDefaultTimeout());
    }

    /**
     * 往缓存里面存一个kv，同时超时时间为timeout
     * 往基础缓存里面存入一个kv ,同时添加过期时间
     *
     * @param key
     * @param value
     * @param timeout
     * @param timeUnit 时间单位
     */
    @Override
    public void put(String key, String value, int timeout, TimeUnit timeUnit) {
        // Availability is checked before any encoding, so a faulty server fails the call before
        // size checks run.
        checkRedisUrl();
        // Converts to seconds: 5 MINUTES gives 300, -1 SECONDS gives the default 3600, and 0 gives
        // 0, which selects the write without expiry below.
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        // Both resources are closed after the inner finally has released the client, so span and
        // audit cover the whole command.
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "put");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "put", key });) {
            tracespan.addTag("key", key);
            tracespan.addTag(VALUE, TruncateUtils.truncateValue(value));
            tracespan.addTag("timeout", String.valueOf(timeoutSeconds));
            // Key and value are encoded and the value is size-checked before borrowing a
            // connection; checkAndEncodeStringValue is the point that rejects an oversized value.
            byte[] bkey = cacheValueLimiter.encode(key);
            byte[] bvalue = cacheValueLimiter.checkAndEncodeStringValue(key, value);
            CacheLimiter.checkCountTotalSize(value);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // 超时时间大于0时带过期时间写入
                if (timeoutSeconds > 0) {
                    // SETEX writes the value and TTL in one command; this string put does not go
                    // through _expireKey, so timerExpire does not record the key.
                    jedis.setex(bkey, timeoutSeconds, bvalue);
                } else {
                    // With a zero timeout a plain SET is used; SET also discards any TTL the key
                    // already had.
                    jedis.set(bkey, bvalue);
                }
            } catch (Exception e) {
                isBroken = true;
                //处理异常
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "set", key, timeoutSeconds, value);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 读取基础缓存
     * 根据key获取基础缓存的value
     *
     * @param key
     * @return
     */
    @Override
    public String get(String key) {
        checkRedisUrl();
        // Reads go through checkCount, while writes instead report their payload through
        // checkCountTotalSize.
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "get");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "get", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Returns null when the key does not exist.
                return jedis.get(key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "get", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 根据类型和一系列key批量查询对应的value
     *
     * @param type Hash的key
     * @param keys Hash中的所有key
     * @return
     */
    @Override
    public List<String> get(String type, String[] keys) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "get");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "get", type, keys });) {
            // Keys are truncated for the tag so large batches do not bloat the span.
            tracespan.addTag("keys", TruncateUtils.truncateKeys(keys));
            tracespan.addTag("type", type);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // HMGET returns one entry per requested field in the same order, null where a
                // field is absent: fields [a, b] with only a stored give [va, null].
                return jedis.hmget(type, keys);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hmget", type, keys);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 往缓存中插入一个map
     *
     * @param type Hash的key
     * @param keyValues Hash的map
     */
    @Override
    public void put(String type, Map<String, String> keyValues) {
        // Uses the default timeout from getDefaultTimeout for the whole hash.
        this.put(type, keyValues, getDefaultTimeout());
    }
   
    /**
     * 执行lua脚本
     * @param lua 脚本
     * @param key 脚本中的key
     * @param params 脚本中的参数
     * @return
     */
    @Override
    @Deprecated
    public Object eval(String lua, String key, List<String> params) {
        // The exception is built before the property check so the same object is either thrown or
        // logged.
        KDException ex = new KDException(BosErrorCode.redisWrite, "The method of RedisSessionlessCache.eval is forbidden!");
        if (Boolean.getBoolean(EVAL_ENABLE_KEY)) {
            throw ex;
        } else {
            // Logging does not stop the call; execution falls through and the script still runs.
            log.error(ex);
        }
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "eval");
            Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "eval", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Runs the script with exactly one key and the given argument list on the borrowed
                // client.
                return jedis.eval(lua, key, params);
            } catch (Exception t) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(t, "eval", key);
                throw new KDException(t, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
     }
    /**
     * 往缓存在中添加一个map
     * eg： ->  key : {k1: 1, k2: 2, k3,3 ...}
     * @param type Hash的key
     * @param keyValues Hash的map
     * @param timeout
     * @param timeUnit
     */
    @Override
    public void put(String type, Map<String, String> keyValues, int timeout, TimeUnit timeUnit) {
        checkRedisUrl();
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "put");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "put", type });) {
            // Span and audit are opened before the empty check, so even a no-op call is traced.
            tracespan.addTag("type", type);
            tracespan.addTag("keyValue", TruncateUtils.truncateValues(keyValues));
            // A null or empty map returns without touching Redis: no hash is created and no expiry
            // is set or recorded.
            if (null == keyValues || keyValues.isEmpty()) {
                return;
            }
            // The hash key is encoded directly as UTF-8 rather than through the limiter.
            byte[] byteType = type.getBytes(StandardCharsets.UTF_8);
            // Validates every entry against the region limits and builds the byte map used only on
            // the plain path; the Lua path is given the original string map.
            Map<byte[], byte[]> byteKeyValuesMap = cacheValueLimiter.checkAndEncodeMapValue(type, keyValues);
            CacheLimiter.checkCountTotalSize(keyValues);

            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Plain commands are chosen when NOT_LUA is set, when the map has more than
                // MAP_SIZE entries, or in lightweight deployment; e.g. 200 entries always take
                // hmset. The null test is always true here after the early return.
                if ((NOT_LUA || (keyValues != null && keyValues.size() > MAP_SIZE)) || Instance.isLightWeightDeploy()) {
                    // HMSET and the following expiry are separate commands, and _expireKey only
                    // sends EXPIRE the first time it sees this type.
                    jedis.hmset(byteType, byteKeyValuesMap);
                    _expireKey(jedis, type, timeoutSeconds);
                } else {
                    // The script receives the string map and timeout together, so write and expiry
                    // travel in one call.
                    LuaManager.hmset(jedis, type, keyValues, timeoutSeconds);
                }
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hmset", type, keyValues);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 移除一个key
     *
     * @param key
     */
    @Override
    public void remove(String key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, REMOVE_STR);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { REMOVE_STR, key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // DEL on a missing key is not an error.
                jedis.del(key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "del", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 移除一个keys
     *
     * @param keys
     */
    @Override
    public void remove(String[] keys) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, REMOVE_STR);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { REMOVE_STR, keys });) {
            tracespan.addTag("keys", TruncateUtils.truncateKeys(keys));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // When the client supports multi-key commands all keys go in one DEL; otherwise
                // each key is deleted in its own command, so a failure part-way leaves earlier
                // keys already deleted.
                if (jedis instanceof MultiKeyCommands) {
                    //转成MultiKeyCommand批量删除
                    ((MultiKeyCommands) jedis).del(keys);
                    // The return inside try still runs the finally block that releases the client.
                    return;
                }
                //否则逐条删除
                for (String key : keys) {
                    jedis.del(key);
                }
            } catch (Exception e) {
                isBroken = true;
                // An empty string stands in the key position because this call has no single key
                // to report.
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "del", "", keys);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 根据类型和key删除
     * -> key : {k1: 1, k2: 2}
     * hdel key
     * @param type
     * @param keys
     */
    @Override
    public void remove(String type, String[] keys) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, REMOVE_STR);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { REMOVE_STR, keys });) {
            tracespan.addTag("type", type);
            tracespan.addTag("keys", TruncateUtils.truncateKeys(keys));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Removes only the listed fields; Redis deletes the hash itself once its last
                // field is gone.
                jedis.hdel(type, keys);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hdel", type, keys);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * exists 判断一个key是否存在
     * @param key
     * @return
     */
    @Override
    public boolean contains(String key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, CONTAINS_STR);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { CONTAINS_STR, key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // True only when the key exists, whatever its Redis type.
                return jedis.exists(key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "exists", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 往Hash中存入一个kv
     * ->key : {k1: 1, k2: 2, ...}
     * @param type Hash的key
     * @param key
     * @param value
     */
    @Override
    public void put(String type, String key, String value) {
        // Delegates with the default timeout, so a single-field write still gets an expiry.
        this.put(type, key, value, getDefaultTimeout());
    }

    /**
     * 往Hash中存入一个kv，同时添加timeout
     * @param type
     * @param key
     * @param value
     * @param timeout
     * @param timeUnit
     */
    @Override
    public void put(String type, String key, String value, int timeout, TimeUnit timeUnit) {
        checkRedisUrl();
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "put");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "put", type, key });) {
            tracespan.addTag("key", key);
            tracespan.addTag(VALUE, TruncateUtils.truncateValue(value));
            tracespan.addTag("type", type);

            // Hash key, field and value all go through the limiter's encoding here, unlike the map
            // put, which encodes the hash key directly.
            byte[] byteType = cacheValueLimiter.encode(type);
            byte[] byteKey = cacheValueLimiter.encode(key);
            byte[] byteValue = cacheValueLimiter.encode(value);
            // Checks the single field and value against the region's per-item limit before any
            // connection is borrowed.
            cacheValueLimiter.checkByteMapItemValue(type, byteKey, byteValue);
            // Field name and value are counted separately in the size totals.
            CacheLimiter.checkCountTotalSize(key);
            CacheLimiter.checkCountTotalSize(value);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // No size threshold applies to a single field, so only NOT_LUA or lightweight
                // deployment selects the plain path.
                if (NOT_LUA || Instance.isLightWeightDeploy()) {
                    // HSET and the expiry are two commands on the plain path.
                    jedis.hset(byteType, byteKey, byteValue);
                    _expireKey(jedis, type, timeoutSeconds);
                } else {
                    // The Lua path is given the string forms, not the encoded bytes from above.
                    LuaManager.hset(jedis, type, key, value , timeoutSeconds);
                }
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hset", type, key, value);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 根据Hash的key获取对应的value
     * ->key : {k1: 1, k2: 2, ...}
     * hget key k1  =>  1
     * @param type Hash的key
     * @param key
     * @return
     */
    @Override
    public String get(String type, String key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "get");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "get", type, key });) {
            tracespan.addTag("key", key);
            tracespan.addTag("type", type);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Returns null when either the hash or the field is missing.
                return jedis.hget(type, key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hget", type, key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 根据Hash的key和里面的某一个key删除
     * hdel key k1 -> key : {k2: 2}
     * @param type
     * @param key
     */
    @Override
    public void remove(String type, String key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, REMOVE_STR);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { REMOVE_STR, type, key });) {
            tracespan.addTag("key", key);
            tracespan.addTag("type", type);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Deleting a missing field or from a missing hash is not an error.
                jedis.hdel(type, key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hdel", type, key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 判断Hash的key是否存在并且其Hash的key下面的key是否存在
     * hexist key k1  -> true
     * @param type
     * @param key
     * @return
     */
    @Override
    public boolean contains(String type, String key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, CONTAINS_STR);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { CONTAINS_STR, type, key });) {
            tracespan.addTag("key", key);
            tracespan.addTag("type", type);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // False both when the field is missing and when the hash does not exist.
                return jedis.hexists(type, key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hexists", type, key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 删除Hash的key
     * del key
     * @param type
     */
    @Override
    public void removeType(String type) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "removeType");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "removeType", type });) {
            tracespan.addTag("type", type);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // DEL is type-agnostic, so this removes the key even if it holds a list, set or
                // string.
                jedis.del(type);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "del", type);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 获取一个hash的key下面的所有key和value的值
     * hgetAll key -> {k1: 1, k2: 2}
     * @param type Hash的key
     * @return
     */
    @Override
    public Map<String, String> getAll(String type) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "getAll");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "getAll", type });) {

            tracespan.addTag("type", type);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // A missing hash yields an empty map rather than null from Redis.
                return jedis.hgetAll(type);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hgetAll", type);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 获取对应hash key下面的所有keys
     * hkeys key  -> [k1, k2]
     * @param type Hash的key
     * @return
     */
    @Override
    public List<String> getKeys(String type) {
        // A null prefix makes getKeysWithPrefix return every field of the hash.
        return getKeysWithPrefix(type, null);
    }

    /**
     * 获取对应hash key下面的所有以prefix开头的keys
     * hkeys key  -> [a1, a2, b1, b2] getKeysWithPrefix(type, prefix = 'a') -> [a1, a2]
     * @param type Hash的key
     * @param prefix 模糊匹配开头
     * @return
     */
    @Override
    public List<String> getKeysWithPrefix(String type, String prefix) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, GET_KEYS_WITH_PREFIX);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "getKyesWithPrefix", type, prefix });) {
            tracespan.addTag("type", type);
            // The prefix tag is only added when a prefix was given.
            if (prefix != null) {
                tracespan.addTag("prefix", prefix);
            }
            JedisClient jedis = getJedis();
            List<String> result = null;
            boolean isBroken = false;
            try {
                // HKEYS fetches every field name and filtering happens on the client, so the cost
                // grows with the whole hash, not with the matches.
                Set<String> set = jedis.hkeys(type);
                // A null set gives an immutable empty list; any other result is a new mutable
                // ArrayList, even when nothing matched.
                if (set == null) {
                    result = Collections.emptyList();
                } else {
                    result = new ArrayList<>();
                    if (prefix == null) {
                        result.addAll(set);
                    } else {
                        // Fields {a1, a2, b1} with prefix "a" give [a1, a2], in the set's
                        // iteration order.
                        for (String key : set) {
                            if (key.startsWith(prefix)) {
                                result.add(key);
                            }
                        }
                    }
                }
                return result;
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hkeys", type);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 获取以prefix开头的所有keys
     * @param prefix 模糊匹配开头
     * @return
     */
    @Override
    public List<String> getKeysWithPrefix(String prefix) {
        // Unlike the other reads, this one does not call CacheLimiter.checkCount.
        checkRedisUrl();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, GET_KEYS_WITH_PREFIX);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { GET_KEYS_WITH_PREFIX, prefix });) {
            ArrayList<String> resultList;
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // KEYS scans the whole keyspace with a glob, so *, ? or [ inside the prefix act as
                // pattern characters, and a null prefix becomes the pattern "null*" through string
                // concatenation.
                Set<String> set = jedis.keys(prefix + "*");
                // No match returns an immutable empty list; otherwise Guava copies the set into a
                // mutable list.
                if (set == null || set.isEmpty()) {
                    return Collections.emptyList();
                }
                resultList = Lists.newArrayList(set);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "keys", prefix + '*');
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
            // Reached only when the try completed, after the client has been released.
            return resultList;
        }
    }

    /**
     * expire设置key的过期时间
     * @param keyOrType 可能是非基于session的key 也可能是基于Hash的type
     * @param timeout
     * @param timeUnit
     */
    @Override
    public void expireAfter(String keyOrType, int timeout, TimeUnit timeUnit) {
        // Goes through _expireKey, so EXPIRE is sent only on the first touch of the key; later
        // calls only update the timeout recorded in timerExpire.
        checkRedisUrl();
        CacheLimiter.checkCount();
        //转成s
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        // No span, audit or KDException wrapping here; the client is closed by try-with-resources
        // and Redis errors propagate as thrown.
        try (JedisClient jedis = getJedis()) {
            _expireKey(jedis, keyOrType, timeoutSeconds);
        }
    }

    /**
     * 直接调用expire设置过期时间
     * @param keyOrType
     * @param timeout
     * @param timeUnit
     */
    @Override
    public void expireAfterImmediateEffect(String keyOrType, int timeout, TimeUnit timeUnit) {
        // Skips checkRedisUrl and timerExpire entirely and sends EXPIRE on every call; a timeout
        // of 0 seconds makes Redis delete the key at once.
        CacheLimiter.checkCount();
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (JedisClient jedis = getJedis()) {
            jedis.expire(keyOrType, timeoutSeconds);
        }

    }

    /**
     * 调用jedis去设置过期时间
     * @param key key或者type
     * @param timeoutSeconds 超时时间 秒
     */
    private void _expireKey(JedisClient jedis, String key, int timeoutSeconds) {
        // A zero timeout, meaning no expiry, returns before anything is recorded.
        if (timeoutSeconds <= 0) {
            return;
        }
        //首次记录该key时才立即设置过期时间
        if (timerExpire.touchTimestampMap.putIfAbsent(key, System.currentTimeMillis()) == null) {
            // putIfAbsent keeps the first timestamp, so repeated writes do not move it; if two
            // threads race on a new key, only one sees null and sends EXPIRE.
            jedis.expire(key, timeoutSeconds);
        }
        //把key和过期的秒存入到map中
        timerExpire.cacheKeyExpried.put(key, timeoutSeconds);
    }

    /**
     * Byte-key writes bypass timerExpire and send EXPIRE on every write with a positive timeout,
     * so each write restarts the TTL.
     */
    private void expireByteKey(JedisClient jedis, byte[] key, int timeoutSeconds) {
        if (timeoutSeconds > 0) {
            jedis.expire(key, timeoutSeconds);
        }
    }

    /**
     * checkTtl runs before the append so an existing list without a TTL can be rejected; a missing
     * key passes because Redis reports -2 for it.
     */
    @Override
    public int addList(String key, String[] values) {
        checkTtl("addList", key);
        return addList(key, values, getDefaultTimeout());
    }

    /**
     * Appends to a list and returns its new length, handling expiry through _expireKey.
     */
    @Override
    public int addList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        checkRedisUrl();
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "addList");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "addList", key });) {
            tracespan.addTag("key", key);
            tracespan.addTag(VALUES, TruncateUtils.truncateValues(values));

            // The list key is encoded directly as UTF-8 while elements go through the limiter's
            // per-item check.
            byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);
            byte[][] byteValues = cacheValueLimiter.checkAndEncodeListValue(key, values);
            CacheLimiter.checkCountTotalSize(values);

            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // RPUSH appends at the tail and returns the new length: a list of 2 plus 3 values
                // gives 5.
                Long rst = jedis.rpush(byteKey, byteValues);
                // The expiry step follows the push, so a failing push never records the key in
                // timerExpire.
                _expireKey(jedis, key, timeoutSeconds);
                return rst.intValue();
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "rpush", key, values);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * Only CacheLimiter's total is checked here; cacheValueLimiter is not consulted for the
     * values.
     */
    @Override
    public int resetList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        checkRedisUrl();
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "resetList");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "resetList", key });) {
            tracespan.addTag("key", key);
            tracespan.addTag(VALUES, TruncateUtils.truncateValues(values));

            CacheLimiter.checkCountTotalSize(values);
            JedisClient jedis = getJedis();

            boolean isBroken = false;
            try {
                // Starts at 0 so a plain-path reset with no values reports length 0.
                Long rst = 0L;
                // Plain path: DEL first, then RPUSH only for a non-empty array, so null or empty
                // values leave the key deleted with nothing recorded in timerExpire.
                if (NOT_LUA || Instance.isLightWeightDeploy()) {
                    jedis.del(key);
                    if (values != null && values.length > 0) {
                        rst = jedis.rpush(key, values);
                        _expireKey(jedis, key, timeoutSeconds);
                    }
                } else {
                    // The Lua path hands delete, push and expiry to one script call and returns
                    // the count it reports.
                    rst = LuaManager.resetList(jedis, key, values, timeoutSeconds);
                }
                return rst.intValue();
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "rpush", key, values);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * Inserts values before the element at index and returns how many were inserted, not the new
     * list length.
     */
    @Override
    public int insertList(String key, int index, String[] values) {
        checkRedisUrl();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "insertList");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "insertList", key, index });) {
            tracespan.addTag("key", key);
            tracespan.addTag(VALUES, TruncateUtils.truncateValues(values));
            tracespan.addTag(INDEX, String.valueOf(index));
            /*取出指定索引数据，然后将新数据插入到该索引前面*/
            byte[] byteKey = cacheValueLimiter.encode(key);
            // Values are checked and encoded before a connection is borrowed.
            byte[][] byteValues = cacheValueLimiter.checkAndEncodeListValue(key, values);
            CacheLimiter.checkCountTotalSize(values);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // LINDEX counts negative indexes from the tail and returns null when the index is
                // outside the list or the key is missing.
                byte[] byteS = jedis.lindex(byteKey, index);
                if (byteS == null) {
                    // This exception is thrown inside the try, so the catch below rewraps it as a
                    // KDException.
                    throw new IndexOutOfBoundsException("index:" + index);
                }
                // 该位置先置为占位值，逐个插入到占位值之前，保持values原有顺序，再换回原值，以免插到前面相同的值之前
                byte[] payload = ("${ins}" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
                // Replacing the element with a unique marker gives LINSERT an exact pivot, since
                // LINSERT targets the first match and the original value may occur earlier.
                jedis.lset(byteKey, index, payload);
                // Worked case: [a, b, c], index 1, values [x, y] becomes [a, P, c], then [a, x, y,
                // P, c] after this loop, then [a, x, y, b, P, c], and finally [a, x, y, b, c] once
                // the marker is removed.
                for (int i = 0; i < byteValues.length; i++) {
                    // Each insert lands just before the marker, which stays after everything
                    // inserted, so the values keep their order.
                    jedis.linsert(byteKey, ListPosition.BEFORE, payload, byteValues[i]);
                }
                // The original element goes back in front of the marker, right after the inserted
                // values.
                jedis.linsert(byteKey, ListPosition.BEFORE, payload, byteS);
                // Count 1 removes the first marker from the head, the only one this call created.
                jedis.lrem(byteKey, 1, payload);
                return values.length;
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "lindex|linsert", key, index, values);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * Asking for Integer.MAX_VALUE elements from 0 covers the whole list because Redis clips
     * ranges that run past the end.
     */
    @Override
    public String[] getList(String key) {
        return getList(key, 0, Integer.MAX_VALUE);
    }

    @Override
    public String[] getList(String key, int index, int length) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "getList");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "getList", key, index, length });) {

            tracespan.addTag("key", key);
            tracespan.addTag(INDEX, String.valueOf(index));
            tracespan.addTag("length", String.valueOf(length));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // The end is inclusive and computed in long: index 2, length 3 gives 2..4, and
                // index 5, length Integer.MAX_VALUE gives 2147483651 without int overflow; length
                // 0 with a non-negative index gives an empty range.
                List<String> result = jedis.lrange(key, index, (long) index + length - 1);
                // Passes a null result through as a null array.
                if (result == null) {
                    return null;
                }
                return result.toArray(new String[result.size()]);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "lrange", key, index, (long) index + length - 1);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void setListObject(String key, int index, String value) {
        checkRedisUrl();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "setListObject");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "setListObject", key, index });) {
            tracespan.addTag("key", key);
            tracespan.addTag(VALUE, TruncateUtils.truncateValue(value));
            tracespan.addTag(INDEX, String.valueOf(index));

            // The list key is encoded as UTF-8 while the value gets the limiter's string size
            // check.
            byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);
            byte[] byteValue = cacheValueLimiter.checkAndEncodeStringValue(key, value);
            CacheLimiter.checkCountTotalSize(value);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // LSET fails in Redis when the index is out of range or the key is missing, and
                // that error is rewrapped below; no expiry is touched.
                jedis.lset(byteKey, index, byteValue);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "lset", key, index, value);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public String getListObject(String key, int index) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "getListObject");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "getListObject", key, index });) {

            tracespan.addTag("key", key);
            tracespan.addTag(INDEX, String.valueOf(index));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Returns null when the index is outside the list; negative indexes count from the
                // tail.
                return jedis.lindex(key, index);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "lindex", key, index);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void removeListObject(String key, int index) {
        // Removes exactly one element at the index.
        this.removeListObjects(key, index, 1);
    }

    @Override
    public void removeListObjects(String key, int index, int length) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "removeListObjects");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "removeListObjects", key, index, length });) {
            tracespan.addTag("key", key);
            tracespan.addTag(INDEX, String.valueOf(index));
            tracespan.addTag("length", String.valueOf(length));
            JedisClient jedis = getJedis();
            // Elements to remove are first overwritten with this marker so LREM can delete them by
            // value.
            String payload = "${del}";
            boolean isBroken = false;
            try {
                // A missing key means nothing to remove and no commands beyond EXISTS.
                if (jedis.exists(key)) {
                    try {
                        // 替换
                        for (int i = 0; i < length; i++) {
                            // Worked case: [a, b, c, d], index 1, length 2 becomes [a, marker,
                            // marker, d], then LREM with count 2 leaves [a, d]; the inner finally
                            // runs LREM even when an LSET fails past the end, clearing markers
                            // already set before the error propagates.
                            jedis.lset(key, i + index, payload);
                        }
                    } finally {
                        //删除
                        jedis.lrem(key, length, payload);
                    }
                }
            } catch (Exception e) {
                isBroken = true;
                // One label covers all three commands, since the failing step is not tracked.
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "exists|lset|lrem", key, index, length);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public int getListLength(String key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "getListLength");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "getListLength", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // LLEN returns 0 for a missing key; the long is narrowed with intValue.
                Long rst = jedis.llen(key);
                return rst.intValue();
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "llen", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public long inc(String key, int timeout, TimeUnit timeUnit) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "inc");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "inc", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // INCR treats a missing key as 0, so the first call returns 1; the expiry is
                // handled afterwards by _expireKey.
                long v = jedis.incr(key);
                _expireKey(jedis, key, timeoutSeconds);
                return v;
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "incr", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * No timeout handling here, and INCR keeps whatever TTL the key already had.
     */
    @Override
    public long inc(String key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "inc");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "inc", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Redis rejects a value that is not an integer, and that error is rewrapped as a
                // KDException.
                return jedis.incr(key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "incr", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public long incrBy(String key, int amount) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, INCRBY_STR);
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { INCRBY_STR, key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // A negative amount decreases the value; a result beyond the 64-bit range is
                // rejected by Redis and rewrapped.
                return jedis.incrBy(key, amount);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, INCRBY_STR, key, amount);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public long decr(String key, int timeout, TimeUnit timeUnit) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        int timeoutSeconds = toExpireTime(timeout, timeUnit);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "decr");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "decr", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // A missing key is treated as 0, so the first decrement returns -1.
                long v = jedis.decr(key);
                _expireKey(jedis, key, timeoutSeconds);
                return v;
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "decr", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public long decr(String key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "decr");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "decr", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Leaves any existing TTL as it is and records nothing in timerExpire.
                return jedis.decr(key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "decr", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    /**
     * 往集合中添加values，使用默认超时时间
     * @param key
     * @param values
     * @return
     */
    @Override
    public int addToSet(String key, String[] values) {
        // checkTtl runs before delegating, so an existing set without a TTL is rejected when
        // redis.key.checkTtl is on.
        checkTtl(ADD_TO_SET, key);
        return addToSet(key, values, getDefaultTimeout());
    }

    /**
     * set时检查ttl是否正常
     * @param methodName
     * @param key
     */
    private void checkTtl(String methodName, String key) {
        // Active only when the redis.key.checkTtl property is true; otherwise no connection is
        // borrowed.
        if (Boolean.getBoolean("redis.key.checkTtl")) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // TTL -1 means the key exists without expiry; -2 for a missing key passes the
                // check.
                Long ttl = jedis.ttl(key);
                if (ttl == -1) {
                    // This KDException is caught by the catch below and rewrapped with methodName
                    // plus "_ttl", e.g. "addList_ttl", as the command name.
                    throw new KDException(BosErrorCode.redisWrite, "not set ttl for key :" + key);
                }
            } catch (Exception t) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(t, methodName + "_ttl", key);
                throw new KDException(t, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    private int toExpireTime(int timeout, TimeUnit timeUnit) {
        // toSeconds truncates, so 1500 MILLISECONDS gives 1 and 999 gives 0, meaning no expiry;
        // the int cast also narrows very large durations.
        int expire = (int) timeUnit.toSeconds(timeout);
        //如果小于0，则给默认超时时间
        if (expire < 0) {
            // Any negative result is replaced by the default, e.g. -1 SECONDS becomes 3600.
            expire = getDefaultTimeout();
        }
        return expire;
    }

    @Override
    public int addToSet(String key, String[] values, int timeout, TimeUnit timeUnit){
        checkRedisUrl();
        int timeoutSeconds = toExpireTime( timeout, timeUnit);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "addToSet");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "addToSet", key });) {
            tracespan.addTag("key", key);
            tracespan.addTag(VALUES, TruncateUtils.truncateValues(values));
            byte[] byteKey = cacheValueLimiter.encode(key);
            byte[][] byteValues = cacheValueLimiter.checkAndEncodeListValue(key, values);
            CacheLimiter.checkCountTotalSize(values);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // SADD returns how many members were new: adding [a, b, b] to {a} returns 1.
                Long rst =jedis.sadd(byteKey, byteValues);
                _expireKey(jedis, key, timeoutSeconds);
                return rst.intValue();
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "sadd", key, values);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void removeSetValues(String key, String[] values){
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "removeSetValues");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "removeSetValues", key });) {
            tracespan.addTag("key", key);
            tracespan.addTag(VALUES, TruncateUtils.truncateValues(values));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Members that are not in the set are ignored by SREM.
                jedis.srem(key, values);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "srem", key, values);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public int getSetLength(String key){
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "getSetLength");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "getSetLength", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // SCARD returns 0 for a missing key.
                Long rst = jedis.scard(key);
                return rst.intValue();
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "scard", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public String[] getSetValues(String key){
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "getSetValues");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "getSetValues", key });) {
            tracespan.addTag("key", key);
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // SMEMBERS returns an empty set for a missing key; the resulting array has no
                // defined order.
                Set<String> set = jedis.smembers(key);
                String[] rst = set.toArray(new String[set.size()]);
                return rst;
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "smembers", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

	@Override
	protected JedisClient createJedisClient() {
		// Resolves the URL again on each call, which also makes sure timerExpire is bound.
		return RedisFactory.getJedisClient(this.getRedisUrl());
	}

    public void put(byte[] key, byte[] value) {
        // Byte values use the default timeout as seconds.
        this.put(key, value, getDefaultTimeout());
    }

    @Override
    public void put(byte[] key, byte[] value, int timeout) {
        checkRedisUrl();
        // Size checks run before the span opens, so a rejected value leaves no trace or audit
        // entry.
        cacheValueLimiter.checkByteValue(key, value);
        CacheLimiter.checkCountTotalSize(key);
        CacheLimiter.checkCountTotalSize(value);
        //存一个kv
        int timeoutSeconds = toExpireTime(timeout, TimeUnit.SECONDS);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "putbyte");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "putbyte", key });) {
            tracespan.addTag("timeout", String.valueOf(timeoutSeconds));
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // 超时时间大于0时带过期时间写入
                if (timeoutSeconds > 0) {
                    // Same atomic value-plus-TTL write as the string put, also bypassing
                    // timerExpire.
                    jedis.setex(key, timeoutSeconds, value);
                } else {
                    jedis.set(key, value);
                }
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "putbyte", key, value, timeoutSeconds);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public byte[] get(byte[] key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "getbyte");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "getbyte", key });) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Returns null when the key does not exist.
                return jedis.get(key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "get", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void hset(String key, byte[] field, byte[] value) {
        // String-key wrapper: encodes the key as UTF-8 and uses the byte overload, which applies
        // the default timeout.
        hset(key.getBytes(StandardCharsets.UTF_8), field, value);
    }

    @Override
    public void hset(String key, byte[] field, byte[] value, int timeoutSeconds) {
        // The explicit timeout is passed as seconds to the byte overload.
        hset(key.getBytes(StandardCharsets.UTF_8), field, value, timeoutSeconds);
    }

    @Override
    public void hmset(String key, Map<byte[], byte[]> hash) {
        // Like the other wrappers, it shares the byte overload's limits, expiry and error
        // handling.
        hmset(key.getBytes(StandardCharsets.UTF_8), hash);
    }

    @Override
    public void hmset(String key, Map<byte[], byte[]> hash, int timeoutSeconds) {
        hmset(key.getBytes(StandardCharsets.UTF_8), hash, timeoutSeconds);
    }

    @Override
    public byte[] hget(String key, byte[] field) {
        // Reads the field from the UTF-8 encoded hash key.
        return hget(key.getBytes(StandardCharsets.UTF_8), field);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(String key) {
        // Returns the raw byte map of the UTF-8 encoded hash key.
        return hgetAll(key.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public List<byte[]> hmget(String key, byte[]... fields) {
        // Results stay aligned with fields, null where a field is missing.
        return hmget(key.getBytes(StandardCharsets.UTF_8), fields);
    }
    
    @Override
    public void put(String key, byte[] value) {
        // Writes with the default timeout through the byte put.
        this.put(key.getBytes(StandardCharsets.UTF_8), value);
    }

    @Override
    public void put(String key, byte[] value, int timeoutSeconds) {
        // The timeout is passed on as seconds.
        this.put(key.getBytes(StandardCharsets.UTF_8), value, timeoutSeconds);
    }

    @Override
    public byte[] getByteValue(String key) {
        // Reads the raw bytes stored under the UTF-8 form of the key.
        return this.get(key.getBytes(StandardCharsets.UTF_8));
    }

    public void hset(byte[] key, byte[] field, byte[] value) {
        // Applies the default timeout in seconds.
        hset(key, field, value, getDefaultTimeout());
    }

    /**
     * Limit checks happen before the span; each successful write resets the TTL through
     * expireByteKey.
     */
    public void hset(byte[] key, byte[] field, byte[] value, int timeoutSeconds) {
        checkRedisUrl();
        cacheValueLimiter.checkByteMapItemValue(key, field, value);
        CacheLimiter.checkCountTotalSize(field);
        CacheLimiter.checkCountTotalSize(value);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "hset");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "hset", key });) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                jedis.hset(key, field, value);
                expireByteKey(jedis, key, timeoutSeconds);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hset", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    public void hmset(byte[] key, Map<byte[], byte[]> hash) {
        // Applies the default timeout to the whole hash.
        hmset(key, hash, getDefaultTimeout());
    }

    public void hmset(byte[] key, Map<byte[], byte[]> hash, int timeoutSeconds) {
        checkRedisUrl();
        cacheValueLimiter.checkByteMapValue(key, hash);
        // Counts the byte size of the whole map as one total.
        CacheLimiter.checkCountTotalByteSize(hash);
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "hmset");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "hmset", key });) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // HMSET then EXPIRE as two commands; the TTL restarts on every call with a
                // positive timeout.
                jedis.hmset(key, hash);
                expireByteKey(jedis, key, timeoutSeconds);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hmset", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    public byte[] hget(byte[] key, byte[] field) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "hget");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "hget", key });) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Returns null for a missing field or hash.
                return jedis.hget(key, field);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hget", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    public Map<byte[], byte[]> hgetAll(byte[] key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "hgetAll");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "hgetAll", key });) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // Returns the raw field and value bytes of the hash.
                return jedis.hgetAll(key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hgetAll", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    public List<byte[]> hmget(byte[] key, byte[]... fields) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "hmget");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "hmget", key });) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // One result per field in request order, null where absent.
                return jedis.hmget(key, fields);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "hmget", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

    @Override
    public void remove(byte[] key) {
        checkRedisUrl();
        CacheLimiter.checkCount();
        try (TraceSpan tracespan = Tracer.create(TRACE_NAME, "removebyte");
                Auditable au = Audit.audit(AUDIT_NAMES, new Object[] { "removebyte", key });) {
            JedisClient jedis = getJedis();
            boolean isBroken = false;
            try {
                // DEL on a missing key is not an error.
                jedis.del(key);
            } catch (Exception e) {
                isBroken = true;
                Pair<ErrorCode, String> pair = buildJedisExceptionInfo(e, "del", key);
                throw new KDException(e, pair.getKey(), pair.getValue());
            } finally {
                release(jedis, isBroken);
            }
        }
    }

	@Override
	public boolean isAvailable() {
        // Asks ComponentStatusManager about the currently resolved URL, so a changed property is
        // picked up.
        return !ComponentStatusManager.isException(this.getRedisUrl());
	}
	
	/**
	 * Called at the start of most operations so they fail with redisNotAvailable before touching
	 * Redis.
	 */
	private void checkRedisUrl() {
	    // With HA off the check is a no-op and every call goes straight to Redis.
	    if (!Boolean.getBoolean("ha.component.enable")) {
	        return;
	    }
	    boolean available = isAvailable();
	    if (available) {
	        return;
	    }
	    // Reached only when HA is on and the component manager marks this URL as in exception.
	    throw new KDException(BosErrorCode.redisNotAvailable, "redis server broken");
	}
}
