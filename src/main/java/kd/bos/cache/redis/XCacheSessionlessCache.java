/*
 * Implements a distributed cache over Redis in which each supported operation borrows a client for
 * the region's XCache URL, runs one or a few commands, and closes the client before returning.
 * Most operations follow one shape. They run CacheLimiter and CacheValueLimiter checks, open a
 * trace span and an audit record, and then pass a lambda to doJedisRequestAndReturn, which wraps
 * any failure in a KDException and releases the client in a finally block. Timeouts pass through
 * toExpireTime, which converts them to seconds and substitutes the system-property default for
 * negative values. String-keyed byte and hash overloads encode the key as UTF-8 and delegate to
 * byte-keyed versions. List insert and range removal use placeholder values to edit a list in
 * place.
 */
package kd.bos.cache.redis;

import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.audit.Audit;
import kd.bos.audit.Auditable;
import kd.bos.cache.CacheConfigKeys;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

import redis.clients.jedis.ListPosition;
import redis.clients.jedis.commands.MultiKeyCommands;

/**
 * session无关的缓存
 * 每次请求从连接池获取连接，用完即释放；不支持管道模式
 */
public class XCacheSessionlessCache implements DistributeSessionlessCache {

    /**
     * Name of the system property that getDefaultTimeout reads on every call; when it is unset or
     * not an integer, the one-hour DEFAULT_TIMEOUT applies.
     */
    private static final String DEFAULT_TIMEOUT_KEY = "redis.defaulttimeout";

    /**
     * Passed unchanged as the audit names to each Audit.audit call in this class.
     */
    private static final String AUDIT_NAMES = "xcache,xcache_sessionless";

    private static final String TRACE_NAME = "XCacheSessionlessCache";

    private static final String VALUE = "value";

    private static final String REMOVE_STR = "remove";

    private static final String CONTAINS_STR = "contains";

    private static final String GET_KEYS_WITH_PREFIX = "getKeysWithPrefix";

    private static final String VALUES = "values";

    private static final String INDEX = "index";

    private static final String INCRBY_STR = "incrBy";

    private static final String ADD_TO_SET = "addToSet";

    /**
     * Public operation names, used both as trace span names and as the first audit argument;
     * OPT_PUT_TYPE, for instance, labels both the map put and the single-field hash put.
     */
    public static final String OPT_PUT = "put";

    public static final String OPT_REMOVE_TYPE = "removeType";

    public static final String OPT_PUT_TYPE = "putType";

    public static final String OPT_GET_TYPE = "getType";

    /**
     * The region picks the Redis URL on each request and the value limiter once at construction;
     * keys are sent to Redis without any region prefix.
     */
    private final String region;

    /**
     * Limiter for this region; its encode and check methods run before any write command is sent,
     * and the byte arrays it returns are what the write commands actually send.
     */
    private final CacheValueLimiter cacheValueLimiter;

    /**
     * 默认超时（秒）
     */
    private static final int DEFAULT_TIMEOUT = (int) TimeUnit.HOURS.toSeconds(1);

    /**
     * A null region is replaced by the empty string, so getLimiter and getXCacheUrl never receive
     * null.
     */
    public XCacheSessionlessCache(String region) {
        this.region = region != null ? region : "";
        this.cacheValueLimiter = CacheValueLimiter.getLimiter(this.region);
    }

    @Override
    public void pipelinedMode() {
        // Pipelining is refused because each call runs on its own short-lived client, so there is
        // no connection on which to queue commands.
        throw unSupportedException("pipelinedMode");
    }

    /**
     * Nothing to switch here, because calls already execute one at a time.
     */
    @Override
    public void singleMode() {

    }

    @Override
    public List<Object> syncAndReturn() {
        // Commands are never queued in this class, so there is nothing to flush and the result is
        // always empty.
        return Collections.emptyList();
    }

    @Override
    public void put(String key, String value) {
        // Delegates with the default timeout to the int-timeout put overload inherited from
        // DistributeSessionlessCache, since this class declares no such overload.
        put(key, value, getDefaultTimeout());
    }

    /**
     * Adapts a void action to doJedisRequestAndReturn by returning null, so both kinds of request
     * share one error path and one release path.
     */
    private void doJedisRequest(Consumer<JedisClient> consumer, String opt, Object... args) {
        doJedisRequestAndReturn(jedis -> {
            consumer.accept(jedis);
            return null;
        }, opt, args);
    }

    /**
     * The URL is looked up from the region on every call, and the same URL is also fed into the
     * error message.
     */
    private <T> T doJedisRequestAndReturn(Function<JedisClient, T> function, String opt, Object... args) {
        String url = CacheConfigKeys.getXCacheUrl(region);
        // getJedis runs outside the try, so a failure to obtain a client propagates unwrapped and
        // release is skipped.
        JedisClient jedis = this.getJedis(url);
        boolean isBroken = false;
        try {
            return function.apply(jedis);
        } catch (Exception e) {
            isBroken = true;
            Pair<ErrorCode, String> exceptionInfo = RedisExceptionHelper.buildJedisExceptionInfo(e, opt, url, args);
            throw new KDException(e, exceptionInfo.getKey(), new Object[] {exceptionInfo.getValue()});
        } finally {
            // Runs on both success and failure; isBroken is true only when the lambda threw.
            release(jedis, isBroken);
        }
    }

    @Override
    public void put(String key, String value, int timeout, TimeUnit timeUnit) {
        // Converted before the span opens, so the span records the final seconds value; for
        // example, 2 MINUTES becomes 120.
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        // Try-with-resources closes the audit record and then the span, including when the request
        // throws.
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_PUT); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_PUT, key})) {
            trace.addTag("key", key);
            trace.addTag(VALUE, TruncateUtils.truncateValue(value));
            trace.addTag("timeout", timeoutSeconds + "");

            // If any of these checks or encodings throws, no client is borrowed and nothing is
            // written.
            byte[] bKey = this.cacheValueLimiter.encode(key);
            byte[] bValue = this.cacheValueLimiter.checkAndEncodeStringValue(key, value);
            CacheLimiter.checkCountTotalSize(value);

            // SETEX writes the value and its expiry in one command; the plain key, timeout and
            // String value are passed only for the error message.
            doJedisRequest(jedis -> jedis.setex(bKey, timeoutSeconds, bValue), "setex", key, timeoutSeconds, value);
        }
    }

    private JedisClient getJedis(String url) {
        return RedisFactory.getJedisClient(url);
    }

    @Override
    public String get(String key) {
        // The count check runs before the span and audit open, so a call stopped here leaves no
        // trace record.
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "get"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"get", key})) {
            trace.addTag("key", key);
            // The client's result for a missing key is returned as is; no default value is
            // substituted.
            return this.doJedisRequestAndReturn(jedis -> jedis.get(key), "get", key);
        }
    }

    @Override
    public List<String> get(String type, String[] keys) {
        CacheLimiter.checkCount();
        // The whole key array goes into the audit arguments, while the trace gets only a truncated
        // form.
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_GET_TYPE); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_GET_TYPE, type, keys})) {
            trace.addTag("keys", TruncateUtils.truncateKeys(keys));
            trace.addTag("type", type);
            // HMGET answers one entry per requested field, in request order, with null for each
            // field the hash lacks.
            return this.doJedisRequestAndReturn(jedis -> jedis.hmget(type, keys), "hmget", type, keys);
        }
    }

    @Override
    public void put(String type, Map<String, String> keyValues) {
        // Uses the default timeout through the inherited int-timeout overload, as the single-value
        // put does.
        this.put(type, keyValues, this.getDefaultTimeout());
    }

    @Override
    public Object eval(String lua, String key, List<String> params) {
        throw unSupportedException("eval");
    }

    @Override
    public void put(String type, Map<String, String> keyValues, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_PUT_TYPE); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_PUT_TYPE, type})) {
            trace.addTag("type", type);
            trace.addTag("keyValue", TruncateUtils.truncateValues(keyValues));
            // A null or empty map sends nothing and raises no error, although the span and audit
            // record are still created.
            if (null != keyValues && !keyValues.isEmpty()) {
                // The hash key is encoded directly as UTF-8 here, while the field map goes through
                // checkAndEncodeMapValue.
                byte[] bType = type.getBytes(StandardCharsets.UTF_8);
                Map<byte[], byte[]> bKeyValues = this.cacheValueLimiter.checkAndEncodeMapValue(type, keyValues);
                CacheLimiter.checkCountTotalSize(keyValues);

                // HMSET and EXPIRE run as two commands on the same client; a timeout of 0 leaves
                // the hash's existing TTL alone, because _expireKey skips it.
                doJedisRequest(jedis -> {
                    jedis.hmset(bType, bKeyValues);
                    this._expireKey(jedis, type, timeoutSeconds);
                }, "hmset", type, keyValues);
            }
        }
    }

    @Override
    public void remove(String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, REMOVE_STR); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{REMOVE_STR, key})) {
            trace.addTag("key", key);
            // DEL on a missing key is not an error, and the count of deleted keys is discarded.
            this.doJedisRequest(jedis -> jedis.del(key), "del", key);
        }
    }

    @Override
    public void remove(byte[] key) {
        CacheLimiter.checkCount();
        // The byte key is recorded in the audit but not tagged on the trace span.
        try (TraceSpan trace = Tracer.create(TRACE_NAME, REMOVE_STR + "byte"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{REMOVE_STR + "byte", key})) {
            this.doJedisRequest(jedis -> jedis.del(key), "del", key);
        }
    }

    @Override
    public void remove(String[] keys) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, REMOVE_STR); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{REMOVE_STR, keys})) {
            trace.addTag("keys", TruncateUtils.truncateKeys(keys));
            this.doJedisRequest(jedis -> {
                // Clients that support multi-key commands delete every key with one DEL; otherwise
                // one DEL is sent per key, so a failure part way leaves the earlier keys already
                // deleted.
                if (jedis instanceof MultiKeyCommands) {
                    ((MultiKeyCommands) jedis).del(keys);
                } else {
                    for (String key : keys) {
                        jedis.del(key);
                    }
                }

            }, "del", keys);
        }
    }

    @Override
    public void remove(String type, String[] keys) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_REMOVE_TYPE); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_REMOVE_TYPE, keys})) {
            trace.addTag("type", type);
            trace.addTag("keys", TruncateUtils.truncateKeys(keys));
            // HDEL removes the listed fields from the hash stored at type; Redis drops the hash
            // itself once its last field is gone.
            this.doJedisRequest(jedis -> jedis.hdel(type, keys), "hdel", type, keys);
        }
    }

    @Override
    public boolean contains(String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, CONTAINS_STR); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{CONTAINS_STR, key})) {
            trace.addTag("key", key);
            return this.doJedisRequestAndReturn(jedis -> jedis.exists(key), "exists", key);
        }
    }

    @Override
    public void put(String type, String key, String value) {
        this.put(type, key, value, this.getDefaultTimeout());
    }

    @Override
    public void put(String type, String key, String value, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_PUT_TYPE); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_PUT_TYPE, type, key})) {
            trace.addTag("key", key);
            trace.addTag(VALUE, TruncateUtils.truncateValue(value));
            trace.addTag("type", type);

            // All three parts are encoded through the limiter, and then the single field and value
            // are checked against the hash named type.
            byte[] bType = this.cacheValueLimiter.encode(type);
            byte[] bKey = this.cacheValueLimiter.encode(key);
            byte[] bValue = this.cacheValueLimiter.encode(value);
            this.cacheValueLimiter.checkByteMapItemValue(type, bKey, bValue);
            // The key and the value are counted separately.
            CacheLimiter.checkCountTotalSize(key);
            CacheLimiter.checkCountTotalSize(value);

            // The expiry applies to the whole hash and is reset on every field write. Writing any
            // field at time t with 3600 seconds makes the entire hash expire at t+3600, even if
            // other fields were written earlier with longer timeouts.
            doJedisRequest(jedis -> {
                jedis.hset(bType, bKey, bValue);
                this._expireKey(jedis, type, timeoutSeconds);
            }, "hset", type, key, value);
        }
    }

    @Override
    public String get(String type, String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_GET_TYPE); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_GET_TYPE, type, key})) {
            trace.addTag("key", key);
            trace.addTag("type", type);
            return this.doJedisRequestAndReturn(jedis -> jedis.hget(type, key), "hget", type, key);
        }
    }

    @Override
    public void remove(String type, String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_REMOVE_TYPE); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_REMOVE_TYPE, type, key})) {
            trace.addTag("key", key);
            trace.addTag("type", type);
            this.doJedisRequest(jedis -> jedis.hdel(type, key), "hdel", type, key);
        }
    }

    @Override
    public boolean contains(String type, String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, CONTAINS_STR); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{CONTAINS_STR, type, key})) {
            trace.addTag("key", key);
            trace.addTag("type", type);
            return this.doJedisRequestAndReturn(jedis -> jedis.hexists(type, key), "hexists", type, key);
        }
    }

    @Override
    public void removeType(String type) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_REMOVE_TYPE); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_REMOVE_TYPE, type})) {
            trace.addTag("type", type);
            // DEL removes the whole key, whatever Redis type is stored there, not only a hash.
            this.doJedisRequest(jedis -> jedis.del(type), "del", type);
        }
    }

    @Override
    public Map<String, String> getAll(String type) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "getAll"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"getAll", type})) {
            trace.addTag("type", type);
            return this.doJedisRequestAndReturn(jedis -> jedis.hgetAll(type), "hgetAll", type);
        }
    }

    @Override
    public List<String> getKeys(String type) {
        // A null prefix makes getKeysWithPrefix return every field without filtering.
        return this.getKeysWithPrefix(type, null);
    }

    @Override
    public List<String> getKeysWithPrefix(String type, String prefix) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, GET_KEYS_WITH_PREFIX); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{GET_KEYS_WITH_PREFIX, type, prefix})) {
            trace.addTag("type", type);
            // The prefix tag is added only when a prefix is given.
            if (prefix != null) {
                trace.addTag("prefix", prefix);
            }
            return this.doJedisRequestAndReturn(jedis -> {
                // HKEYS returns every field of the hash named type; filtering is done here in
                // Java, so the full field list is transferred even when few fields match.
                Set<String> set = jedis.hkeys(type);
                if (set == null) {
                    return Collections.emptyList();
                } else {
                    List<String> list = new ArrayList<>();
                    // Example: fields {a1, a2, b1} with prefix "a" yield a1 and a2, in the set's
                    // iteration order; an empty prefix matches every field.
                    if (prefix == null) {
                        list.addAll(set);
                    } else {
                        for (String key : set) {
                            if (key.startsWith(prefix)) {
                                list.add(key);
                            }
                        }
                    }
                    return list;
                }
            }, "hkeys", type);
        }
    }

    @Override
    public List<String> getKeysWithPrefix(String prefix) {
        // Unlike the hash variant, this method makes no CacheLimiter.checkCount call and adds no
        // trace tags.
        try (TraceSpan trace = Tracer.create(TRACE_NAME, GET_KEYS_WITH_PREFIX); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{GET_KEYS_WITH_PREFIX, prefix})) {
            return this.doJedisRequestAndReturn(jedis -> {
                // KEYS takes a glob pattern, so '*', '?' and '[' inside prefix act as wildcards,
                // and the command scans the server's whole keyspace.
                Set<String> set = jedis.keys(prefix + "*");
                if (set != null && !set.isEmpty()) {
                    // The set is copied into a new list whose order follows the set's iteration.
                    return Lists.newArrayList(set);
                } else {
                    return Collections.emptyList();
                }
            }, "keys", prefix + "*");
        }
    }

    @Override
    public void expireAfter(String keyOrType, int timeout, TimeUnit timeUnit) {
        // Both expiry methods behave the same here, since each call already goes straight to
        // Redis.
        this.expireAfterImmediateEffect(keyOrType, timeout, timeUnit);
    }

    @Override
    public void expireAfterImmediateEffect(String keyOrType, int timeout, TimeUnit timeUnit) {
        CacheLimiter.checkCount();
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        // This path bypasses doJedisRequestAndReturn, so no trace or audit record is opened and a
        // failure propagates as thrown rather than as a KDException; try-with-resources closes the
        // client.
        try (JedisClient jedis = this.getJedis(CacheConfigKeys.getXCacheUrl(region))) {
            // Unlike _expireKey, this sends a timeout of 0 unchanged, and Redis deletes a key
            // whose expiry is set to 0.
            jedis.expire(keyOrType, timeoutSeconds);
        }
    }

    /**
     * Only positive timeouts are applied; 0 keeps whatever TTL the key already has.
     */
    private void _expireKey(JedisClient jedis, String key, int timeoutSeconds) {
        if (timeoutSeconds > 0) {
            jedis.expire(key, timeoutSeconds);
        }
    }

    /**
     * Same rule as _expireKey, but for the byte keys used by the byte hset and hmset paths.
     */
    private void expireByteKey(JedisClient jedis, byte[] key, int timeoutSeconds) {
        if (timeoutSeconds > 0) {
            jedis.expire(key, timeoutSeconds);
        }
    }

    @Override
    public int addList(String key, String[] values) {
        return this.addList(key, values, this.getDefaultTimeout());
    }

    @Override
    public int addList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "addList"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"addList", key})) {
            trace.addTag("key", key);
            trace.addTag(VALUES, TruncateUtils.truncateValues(values));

            // The key is encoded here as plain UTF-8, while the values pass through the limiter;
            // the later EXPIRE uses the String key.
            byte[] bKey = key.getBytes(StandardCharsets.UTF_8);
            byte[][] bValues = this.cacheValueLimiter.checkAndEncodeListValue(key, values);
            CacheLimiter.checkCountTotalSize(values);

            return this.doJedisRequestAndReturn(jedis -> {
                // RPUSH appends at the tail and returns the list length after the push; for
                // example, pushing two values onto a three-element list returns 5. The TTL
                // restarts on every append.
                Long size = jedis.rpush(bKey, bValues);
                this._expireKey(jedis, key, timeoutSeconds);
                return size.intValue();
            }, "rpush", key, values);
        }
    }

    @Override
    public int resetList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "resetList"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"resetList", key})) {
            trace.addTag("key", key);
            trace.addTag(VALUES, TruncateUtils.truncateValues(values));
            // Unlike addList, the values are not passed through cacheValueLimiter and are pushed
            // as Strings.
            CacheLimiter.checkCountTotalSize(values);

            return this.doJedisRequestAndReturn(jedis -> {
                Long size = 0L;
                // The old list is always deleted first, so null or empty values leave the key gone
                // and the method returns 0.
                jedis.del(key);
                if (values != null && values.length > 0) {
                    size = jedis.rpush(key, values);
                    this._expireKey(jedis, key, timeoutSeconds);
                }
                return size.intValue();
            }, "del|rpush", key, values);
        }
    }

    @Override
    public int insertList(String key, int index, String[] values) {
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "insertList"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"insertList", key, index})) {
            trace.addTag("key", key);
            trace.addTag(VALUES, TruncateUtils.truncateValues(values));
            trace.addTag(INDEX, index + "");

            byte[] bytesKey = this.cacheValueLimiter.encode(key);
            byte[][] bValues = this.cacheValueLimiter.checkAndEncodeListValue(key, values);
            CacheLimiter.checkCountTotalSize(values);

            return this.doJedisRequestAndReturn(jedis -> {
                // Reading the element proves the index exists and keeps the old value for
                // reinsertion. A missing key or an out-of-range index gives null, and the
                // resulting IndexOutOfBoundsException reaches the caller wrapped in a KDException.
                byte[] bytes = jedis.lindex(bytesKey, index);
                if (bytes == null) {
                    throw new IndexOutOfBoundsException(String.format("index: %s", index));
                } else {
                    // the slot becomes a placeholder, the values go before it, then the old value takes its place
                    byte[] payload = ("${ins}" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
                    // The random UUID makes the placeholder unique, so the LINSERT pivot and LREM
                    // match only this slot. Example: [a,b,c] at index 1 with [x,y] goes to
                    // [a,P,c], then [a,x,y,P,c], then [a,x,y,b,P,c], and finally [a,x,y,b,c].
                    jedis.lset(bytesKey, index, payload);
                    for (int i = 0; i < bValues.length; ++i) {
                        // Each value is inserted directly before the placeholder, so the values
                        // keep their array order.
                        jedis.linsert(bytesKey, ListPosition.BEFORE, payload, bValues[i]);
                    }
                    jedis.linsert(bytesKey, ListPosition.BEFORE, payload, bytes);
                    // A count of 1 removes only the first match from the head, which is the single
                    // placeholder.
                    jedis.lrem(bytesKey, 1L, payload);
                    // Returns how many values were inserted, not the new list length.
                    return values.length;
                }
            }, "lindex|linsert", key, index, values);
        }
    }

    @Override
    public String[] getList(String key) {
        // A length of Integer.MAX_VALUE reads to the end of the list; see the long arithmetic
        // below.
        return this.getList(key, 0, Integer.MAX_VALUE);
    }

    @Override
    public String[] getList(String key, int index, int length) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "getList"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"getList", key, index, length})) {
            trace.addTag("key", key);
            trace.addTag(INDEX, index + "");
            trace.addTag("length", length + "");

            // Computed in long so it cannot wrap. Index 5 with length Integer.MAX_VALUE gives
            // 2147483651, which would turn negative as an int, and Redis clamps a stop past the
            // end. getList(key) therefore asks for 0 to 2147483646.
            long stop = (long) index + length - 1;
            return this.doJedisRequestAndReturn(jedis -> {
                List<String> list = jedis.lrange(key, index, stop);
                // Redis returns an empty list for a missing key, so the result is then an empty
                // array.
                return list.toArray(new String[list.size()]);
            }, "lrange", key, index, stop);
        }
    }

    @Override
    public void setListObject(String key, int index, String value) {
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "setListObject"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"setListObject", key, index})) {
            trace.addTag("key", key);
            trace.addTag(VALUE, TruncateUtils.truncateValue(value));
            trace.addTag(INDEX, index + "");

            byte[] bKey = key.getBytes(StandardCharsets.UTF_8);
            // The value is checked and encoded by the limiter, and the key is plain UTF-8. LSET
            // fails on a missing key or an out-of-range index, and that failure surfaces as a
            // KDException.
            byte[] bValue = this.cacheValueLimiter.checkAndEncodeStringValue(key, value);
            CacheLimiter.checkCountTotalSize(value);

            doJedisRequest(jedis -> jedis.lset(bKey, index, bValue), "lset", key, index, value);
        }
    }

    @Override
    public String getListObject(String key, int index) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "getListObject"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"getListObject", key, index})) {
            trace.addTag("key", key);
            trace.addTag(INDEX, index + "");
            // Redis counts negative indexes from the tail, so -1 is the last element.
            return this.doJedisRequestAndReturn(jedis -> jedis.lindex(key, index), "lindex", key, index);
        }
    }

    @Override
    public void removeListObject(String key, int index) {
        // Delegates to the range removal with a length of 1.
        this.removeListObjects(key, index, 1);
    }

    @Override
    public void removeListObjects(String key, int index, int length) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "removeListObjects"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"removeListObjects", key, index, length})) {
            trace.addTag("key", key);
            trace.addTag(INDEX, index + "");
            trace.addTag("length", length + "");
            // mark the range with a placeholder, then remove all placeholders
            String ref = "${del}";
            doJedisRequest(jedis -> {
                // A missing key is a silent no-op, so no LSET error is raised for it.
                if (jedis.exists(key)) {
                    try {
                        // Example: [a,b,c,d] with index 1 and length 2 becomes
                        // [a,${del},${del},d], and LREM with count 2 then leaves [a,d].
                        for (int i = 0; i < length; ++i) {
                            jedis.lset(key, i + index, ref);
                        }
                    } finally {
                        // This is in finally so that placeholders already written are removed even
                        // when a later LSET fails, for instance when index+length runs past the
                        // end; that LSET error then propagates as a KDException.
                        jedis.lrem(key, length, ref);
                    }
                }
            }, "exists|lset|lrem", key, index, length);
        }
    }

    @Override
    public int getListLength(String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "getListLength"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"getListLength", key})) {
            trace.addTag("key", key);
            // LLEN is 0 for a missing key.
            return this.doJedisRequestAndReturn(jedis -> jedis.llen(key).intValue(), "llen", key);
        }
    }

    @Override
    public long inc(String key, int timeout, TimeUnit timeUnit) {
        CacheLimiter.checkCount();
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "inc"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"inc", key})) {
            trace.addTag("key", key);
            // INCR followed by EXPIRE on every call makes the TTL restart at each increment. A
            // counter left alone for timeoutSeconds disappears, and the next inc starts again from
            // 1.
            return this.doJedisRequestAndReturn(jedis -> {
                Long v = jedis.incr(key);
                this._expireKey(jedis, key, timeoutSeconds);
                return v;
            }, "incr", key);
        }
    }

    @Override
    public long inc(String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "inc"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"inc", key})) {
            trace.addTag("key", key);
            // No expiry is set here: a counter created by this call has no TTL, and INCR leaves an
            // existing TTL unchanged.
            return this.doJedisRequestAndReturn(jedis -> jedis.incr(key), "incr", key);
        }
    }

    @Override
    public long incrBy(String key, int amount) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, INCRBY_STR); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{INCRBY_STR, key})) {
            trace.addTag("key", key);
            // A negative amount decreases the value; as with inc(key), no expiry is set.
            return this.doJedisRequestAndReturn(jedis -> jedis.incrBy(key, amount), INCRBY_STR, key, amount);
        }
    }

    @Override
    public long decr(String key, int timeout, TimeUnit timeUnit) {
        CacheLimiter.checkCount();
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "decr"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"decr", key})) {
            trace.addTag("key", key);
            // Mirrors the timed inc: DECR on a missing key yields -1, and the TTL restarts on
            // every call.
            return this.doJedisRequestAndReturn(jedis -> {
                Long v = jedis.decr(key);
                this._expireKey(jedis, key, timeoutSeconds);
                return v;
            }, "decr", key);
        }
    }

    @Override
    public long decr(String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "decr"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"decr", key})) {
            trace.addTag("key", key);
            return this.doJedisRequestAndReturn(jedis -> jedis.decr(key), "decr", key);
        }
    }

    @Override
    public int addToSet(String key, String[] values) {
        return this.addToSet(key, values, this.getDefaultTimeout());
    }

    @Override
    public int addToSet(String key, String[] values, int timeout, TimeUnit timeUnit) {
        int timeoutSeconds = this.toExpireTime(timeout, timeUnit);
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "addToSet"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"addToSet", key})) {
            trace.addTag("key", key);
            trace.addTag(VALUES, TruncateUtils.truncateValues(values));
            byte[] bKey = this.cacheValueLimiter.encode(key);
            byte[][] bValues = this.cacheValueLimiter.checkAndEncodeListValue(key, values);
            CacheLimiter.checkCountTotalSize(values);

            return this.doJedisRequestAndReturn(jedis -> {
                // SADD returns only the number of newly added members; for example, adding [a,b]
                // to {a} returns 1.
                Long size = jedis.sadd(bKey, bValues);
                this._expireKey(jedis, key, timeoutSeconds);
                return size.intValue();
            }, "sadd", key, values);
        }
    }

    @Override
    public void removeSetValues(String key, String[] values) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "removeSetValues"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"removeSetValues", key})) {
            trace.addTag("key", key);
            trace.addTag(VALUES, TruncateUtils.truncateValues(values));
            // SREM ignores members that are absent, and the removed count is discarded.
            this.doJedisRequest(jedis -> jedis.srem(key, values), "srem", key, values);
        }
    }

    @Override
    public int getSetLength(String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "getSetLength"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"getSetLength", key})) {
            trace.addTag("key", key);
            return this.doJedisRequestAndReturn(jedis -> jedis.scard(key).intValue(), "scard", key);
        }
    }

    @Override
    public String[] getSetValues(String key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "getSetValues"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"getSetValues", key})) {
            trace.addTag("key", key);
            return this.doJedisRequestAndReturn(jedis -> {
                Set<String> set = jedis.smembers(key);
                // Redis gives set members in no defined order; they are copied into a new array.
                return set.toArray(new String[set.size()]);
            }, "smembers", key);
        }
    }

    /**
     * Byte-key put with the default timeout, which the public overload below treats as seconds.
     */
    private void put(byte[] key, byte[] value) {
        put(key, value, getDefaultTimeout());
    }

    @Override
    public void put(byte[] key, byte[] value, int timeout) {
        // For byte values the checks run before toExpireTime and before the span opens, so a call
        // stopped by them leaves no trace record.
        this.cacheValueLimiter.checkByteValue(key, value);
        CacheLimiter.checkCountTotalSize(key);
        CacheLimiter.checkCountTotalSize(value);

        int timeoutSeconds = this.toExpireTime(timeout, TimeUnit.SECONDS);
        try (TraceSpan trace = Tracer.create(TRACE_NAME, OPT_PUT + "byte"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{OPT_PUT + "byte", key})) {
            trace.addTag("timeout", timeoutSeconds + "");
            // The operation name used in error messages is "putbyte" rather than the Redis command
            // name.
            doJedisRequest(jedis -> jedis.setex(key, timeoutSeconds, value), OPT_PUT + "byte", key, value, timeoutSeconds);
        }
    }

    @Override
    public byte[] get(byte[] key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "getbyte"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"getbyte", key})) {
            return this.doJedisRequestAndReturn(jedis -> jedis.get(key), "get", key);
        }
    }

    @Override
    public void hset(String key, byte[] field, byte[] value) {
        // These String-key wrappers encode the key as UTF-8 and delegate to the byte[] methods
        // below, which perform the checks, tracing and request.
        this.hset(key.getBytes(StandardCharsets.UTF_8), field, value);
    }

    @Override
    public void hset(String key, byte[] field, byte[] value, int timeoutSeconds) {
        this.hset(key.getBytes(StandardCharsets.UTF_8), field, value, timeoutSeconds);
    }

    @Override
    public void hmset(String key, Map<byte[], byte[]> hash) {
        this.hmset(key.getBytes(StandardCharsets.UTF_8), hash);
    }

    @Override
    public void hmset(String key, Map<byte[], byte[]> hash, int timeoutSeconds) {
        this.hmset(key.getBytes(StandardCharsets.UTF_8), hash, timeoutSeconds);
    }

    @Override
    public byte[] hget(String key, byte[] field) {
        return this.hget(key.getBytes(StandardCharsets.UTF_8), field);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(String key) {
        return this.hgetAll(key.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public List<byte[]> hmget(String key, byte[]... fields) {
        return this.hmget(key.getBytes(StandardCharsets.UTF_8), fields);
    }

    @Override
    public void put(String key, byte[] value) {
        // Goes to the private byte put, which applies the default timeout.
        this.put(key.getBytes(StandardCharsets.UTF_8), value);
    }

    @Override
    public void put(String key, byte[] value, int timeoutSeconds) {
        this.put(key.getBytes(StandardCharsets.UTF_8), value, timeoutSeconds);
    }

    @Override
    public byte[] getByteValue(String key) {
        return this.get(key.getBytes(StandardCharsets.UTF_8));
    }

    private void hset(byte[] key, byte[] field, byte[] value) {
        hset(key, field, value, getDefaultTimeout());
    }

    private void hset(byte[] key, byte[] field, byte[] value, int timeoutSeconds) {
        // The checks run before the span opens, and only the field and value are counted, not the
        // key.
        this.cacheValueLimiter.checkByteMapItemValue(key, field, value);
        CacheLimiter.checkCountTotalSize(field);
        CacheLimiter.checkCountTotalSize(value);

        try (TraceSpan trace = Tracer.create(TRACE_NAME, "hset"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"hset", key})) {
            doJedisRequest(jedis -> {
                jedis.hset(key, field, value);
                // The expiry is set on the byte key and is skipped when timeoutSeconds is not
                // positive.
                this.expireByteKey(jedis, key, timeoutSeconds);
            }, "hset", key);
        }
    }

    public void hmset(byte[] key, Map<byte[], byte[]> hash) {
        hmset(key, hash, getDefaultTimeout());
    }

    public void hmset(byte[] key, Map<byte[], byte[]> hash, int timeoutSeconds) {
        // The whole map is checked and counted as bytes, unlike the String-map put, which counts
        // the original keyValues map.
        this.cacheValueLimiter.checkByteMapValue(key, hash);
        CacheLimiter.checkCountTotalByteSize(hash);

        try (TraceSpan trace = Tracer.create(TRACE_NAME, "hmset"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"hmset", key})) {
            doJedisRequest(jedis -> {
                jedis.hmset(key, hash);
                this.expireByteKey(jedis, key, timeoutSeconds);
            }, "hmset", key);
        }
    }

    public byte[] hget(byte[] key, byte[] field) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "hget"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"hget", key})) {
            return this.doJedisRequestAndReturn(jedis -> jedis.hget(key, field), "hget", key);
        }
    }

    public Map<byte[], byte[]> hgetAll(byte[] key) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "hgetAll"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"hgetAll", key})) {
            return this.doJedisRequestAndReturn(jedis -> jedis.hgetAll(key), "hgetAll", key);
        }
    }

    public List<byte[]> hmget(byte[] key, byte[]... fields) {
        CacheLimiter.checkCount();
        try (TraceSpan trace = Tracer.create(TRACE_NAME, "hmget"); Auditable audit = Audit.audit(AUDIT_NAMES, new Object[]{"hmget", key})) {
            return this.doJedisRequestAndReturn(jedis -> jedis.hmget(key, fields), "hmget", key);
        }
    }

    /**
     * Protected, so a subclass can change how a client is given back; here it only closes a
     * non-null client.
     */
    protected void release(JedisClient jedis, boolean isBroken) {
        if (jedis != null) {
            jedis.close();
        }
    }

    /**
     * Builds the exception with the method name in its message; callers throw it themselves.
     */
    private static UnsupportedOperationException unSupportedException(String method) {
        return new UnsupportedOperationException(String.format("XCache not supported this method[%s]", method));
    }

    private int toExpireTime(int timeout, TimeUnit timeUnit) {
        // Example: 90 MINUTES becomes 5400. A value of 0 stays 0, which the hash, list, set and
        // counter writes treat as leaving the expiry unchanged, and a negative result falls back
        // to the default.
        int expireTime = (int) timeUnit.toSeconds(timeout);
        if (expireTime < 0) {
            expireTime = this.getDefaultTimeout();
        }
        return expireTime;
    }

    private int getDefaultTimeout() {
        // Integer.getInteger reads the system property on each call and returns 3600 when it is
        // absent or not a parsable integer.
        return Integer.getInteger(DEFAULT_TIMEOUT_KEY, DEFAULT_TIMEOUT);
    }
}
