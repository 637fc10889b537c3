/*
 * Adapts a JedisClient to one of two modes chosen at construction. In single mode each forwarded
 * command goes straight to the given client. In pipelined mode the client is first passed through
 * RedisTracker.getOriginalObject and handed to the matching PipeLine implementation (common,
 * sharded, cluster or multi), which then receives the commands. Every forwarding method calls the
 * single field modeClient, so the mode fixes the route for all of them at once. The wrapper owns
 * the client's lifetime: close() releases it in single mode, while syncAndReturn() returns the
 * pipeline's results and releases it in either mode, after which isClosed() reports true.
 */
package kd.bos.cache.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.redis.pipeline.ClusterJedisPipeLine;
import kd.bos.cache.redis.pipeline.CommonJedisPipeLine;
import kd.bos.cache.redis.pipeline.MultiJedisPipeLine;
import kd.bos.cache.redis.pipeline.PipeLine;
import kd.bos.cache.redis.pipeline.ShardedJedisPipeLine;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisTracker;
import kd.bos.redis.wrapper.ClusterJedisClient;
import kd.bos.redis.wrapper.CommonJedisClient;
import kd.bos.redis.wrapper.MultiJedisClient;
import kd.bos.redis.wrapper.ShardedJedisClient;

import redis.clients.jedis.BitPosParams;
import redis.clients.jedis.GeoCoordinate;
import redis.clients.jedis.GeoRadiusResponse;
import redis.clients.jedis.GeoUnit;
import redis.clients.jedis.ListPosition;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.SortingParams;
import redis.clients.jedis.StreamConsumersInfo;
import redis.clients.jedis.StreamEntry;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.StreamGroupInfo;
import redis.clients.jedis.StreamInfo;
import redis.clients.jedis.StreamPendingEntry;
import redis.clients.jedis.StreamPendingSummary;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.params.GeoAddParams;
import redis.clients.jedis.params.GeoRadiusParam;
import redis.clients.jedis.params.GetExParams;
import redis.clients.jedis.params.LPosParams;
import redis.clients.jedis.params.RestoreParams;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.params.StrAlgoLCSParams;
import redis.clients.jedis.params.XAddParams;
import redis.clients.jedis.params.XAutoClaimParams;
import redis.clients.jedis.params.XClaimParams;
import redis.clients.jedis.params.XPendingParams;
import redis.clients.jedis.params.XTrimParams;
import redis.clients.jedis.params.ZAddParams;
import redis.clients.jedis.params.ZIncrByParams;
import redis.clients.jedis.resps.KeyedListElement;
import redis.clients.jedis.resps.LCSMatchResult;
import redis.clients.jedis.util.Slowlog;

/**
 * Holds no lock; the only field written after the constructor returns is closed, so the delegation
 * target never changes during the wrapper's life.
 */
public class JedisClientWrapper implements JedisClient {
    /**
     * Target of every forwarding call: the PipeLine in pipelined mode, the caller's client itself
     * in single mode; assigned only in the constructor.
     */
    private JedisClient modeClient;
    /**
     * The client exactly as passed in, before any RedisTracker unwrapping; close() and
     * syncAndReturn() close this reference, not the unwrapped object the pipeline was built from.
     */
    private JedisClient jedis;
    /**
     * volatile so a thread polling isClosed() sees the write made by close() or syncAndReturn() on
     * another thread; it starts false and nothing resets it.
     */
    private volatile boolean closed = false;
    /**
     * Fixed at construction; close() and syncAndReturn() branch on it to decide which of them
     * releases the client.
     */
    private RedisMode mode;
    /**
     * Stays null in single mode, and also in pipelined mode when the unwrapped client matches none
     * of the four instanceof checks.
     */
    private PipeLine pipeline;
    /**
     * Both fields are stored before the switch, so this.jedis keeps the caller's reference even
     * though the parameter is reassigned below. A null mode makes the enum switch throw
     * NullPointerException before any client is chosen.
     */
    public JedisClientWrapper(JedisClient jedis, RedisMode mode){
        this.jedis = jedis;
        this.mode = mode;
        // There is no default branch, so a mode other than pipelined or single leaves modeClient
        // null and every forwarding call would then throw NullPointerException.
        switch (mode){
            case pipelined:
                // Only the local parameter is replaced; the instanceof tests below therefore run
                // against whatever getOriginalObject returns rather than against the passed
                // reference, while the field keeps the passed one.
                jedis = (JedisClient) RedisTracker.getOriginalObject(jedis);
                // The tests run in this order and the first match wins, e.g. an unwrapped
                // ShardedJedisClient gets a ShardedJedisPipeLine. With no match, pipeline stays
                // null and so does modeClient.
                if(jedis instanceof CommonJedisClient){
                    pipeline = new CommonJedisPipeLine((CommonJedisClient)jedis);
                }
                else if(jedis instanceof ShardedJedisClient){
                    pipeline = new ShardedJedisPipeLine((ShardedJedisClient) jedis);
                }
                else if(jedis instanceof ClusterJedisClient){
                    pipeline = new ClusterJedisPipeLine((ClusterJedisClient) jedis);
                }
                else if(jedis instanceof MultiJedisClient){
                    pipeline = new MultiJedisPipeLine((MultiJedisClient) jedis);
                }
                // The PipeLine is assignable to JedisClient, so it serves directly as the
                // delegation target and the forwarding methods need no mode check of their own.
                modeClient = pipeline;
                break;
            case single:
                // Single mode uses the caller's reference unchanged, without unwrapping, and
                // leaves pipeline null.
                modeClient = jedis;
        }
    }

    /**
     * True only after close() in single mode or after syncAndReturn() in either mode.
     */
    public boolean isClosed(){
        return closed;
    }

    @Override
    public void close() {
        if(RedisMode.single == mode) {
            // The flag is set before jedis.close() so it already reads true if closing throws.
            closed = true;
            jedis.close();
        }
    }

    /**
     * In pipelined mode the result is the list from pipeline.syncAndReturn(); in single mode it is
     * null. Either way the finally block marks the wrapper closed and closes the client, even when
     * the sync throws, in which case that exception propagates and no list is returned.
     */
    public List<Object> syncAndReturn() {
        List<Object> ls = null;
        try {
            if(RedisMode.pipelined == mode){
               ls = pipeline.syncAndReturn();
            }
        } finally {
            // Runs on success and on failure alike, so a failed pipeline sync still releases the
            // caller's client.
            closed = true;
            jedis.close();
        }
        return ls;
    }

    /**
     * Lets callers pick the right ending: syncAndReturn() for pipelined, close() or
     * syncAndReturn() for single.
     */
    public RedisMode getCurrentMode(){
        return mode;
    }

    @Override
    public Long del(String key) {
        // The result is whatever modeClient returns: in single mode the client's reply, in
        // pipelined mode the PipeLine's immediate return, with the list later built by
        // syncAndReturn() coming from that same pipeline.
        return modeClient.del(key);
    }

    @Override
    public Long unlink(String key) {
        // UNLINK removes the key like DEL, but under Redis semantics the server reclaims the
        // memory in the background, so large values do not block the call.
        return modeClient.unlink(key);
    }

    @Override
    public Boolean exists(String key) {
        // Under Redis EXISTS a key holding an empty string still counts as existing.
        return modeClient.exists(key);
    }

    @Override
    public Long expire(String key, int second) {
        // The int and long overloads both forward unchanged; Java picks by the argument's static
        // type, e.g. expire(k, 60) takes this int form and expire(k, 60L) the long form.
        return modeClient.expire(key, second);
    }

    @Override
    public Long expire(String key, long seconds) {
        return modeClient.expire(key,seconds);
    }

    @Override
    public String get(String key) {
        // A missing key yields null under Redis GET, and a key of another type makes the server
        // reply an error.
        return modeClient.get(key);
    }

    public String getDel(String key) {
        return null;
    }

    public String getEx(String key, GetExParams getExParams) {
        return null;
    }

    @Override
    public Long hdel(String key, String... keys) {
        // The varargs parameter, named keys, holds the hash fields to remove from the hash at key;
        // the Redis HDEL reply counts only the fields that existed, e.g. removing a and z when
        // only a exists gives 1.
        return modeClient.hdel(key,keys);
    }

    @Override
    public Boolean hexists(String key, String field) {
        // Returns whether the field exists inside the hash, not whether the key itself exists.
        return modeClient.hexists(key, field);
    }

    @Override
    public String hget(String key, String field) {
        return modeClient.hget(key, field);
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        // An absent key yields an empty map under Redis HGETALL rather than null or an error.
        return modeClient.hgetAll(key);
    }

    public String hrandfield(String key) {
        return null;
    }

    public List<String> hrandfield(String key, long count) {
        return null;
    }

    public Map<String, String> hrandfieldWithValues(String key, long count) {
        return null;
    }

    @Override
    public Set<String> hkeys(String sessionManagerKey) {
        // sessionManagerKey is passed through as an ordinary hash key; nothing here restricts what
        // key it names.
        return modeClient.hkeys(sessionManagerKey);
    }

    @Override
    public Long hlen(String sessionManagerKey) {
        // Counts the fields of the hash; a missing key counts as 0.
        return modeClient.hlen(sessionManagerKey);
    }

    @Override
    public List<String> hmget(String key, String... keys) {
        // The reply lines up with the fields in argument order, with null for each missing field,
        // e.g. fields a, b where only b exists gives [null, valueOfB].
        return modeClient.hmget(key, keys);
    }

    @Override
    public String hmset(String key, Map<String, String> keyValues) {
        // Sets all given fields in one command; existing fields are overwritten and others left
        // alone.
        return modeClient.hmset(key, keyValues);
    }

    @Override
    public Long hset(String key, String field, String value) {
        // Under Redis HSET the reply is 1 when the field is new and 0 when an existing value was
        // overwritten.
        return modeClient.hset(key, field, value);
    }

    @Override
    public Long hset(String key, Map<String, String> hash) {
        // Map form writes every entry in one command; the count covers newly created fields only,
        // e.g. two entries where one field already existed gives 1.
        return modeClient.hset(key,hash);
    }

    @Override
    public Long incr(String key) {
        // Under Redis INCR a missing key counts as 0, so the first call yields 1; a value that is
        // not an integer makes the server reply an error.
        return modeClient.incr(key);
    }

    @Override
    public Set<String> keys(String pattern) {
        // The pattern is a glob, e.g. order:* matches order:1 and order:abc; KEYS scans the whole
        // keyspace on the server in one call.
        return modeClient.keys(pattern);
    }

    @Override
    public String lindex(String key, long index) {
        // A negative index counts from the tail, e.g. -1 is the last element; an index out of
        // range yields null.
        return modeClient.lindex(key, index);
    }

    @Override
    public Long linsert(String key, ListPosition where, String pivot, String value) {
        // Under LINSERT the reply is the new list length, -1 when the pivot is not found, or 0
        // when the key does not exist.
        return modeClient.linsert(key, where,pivot, value);
    }

    @Override
    public Long llen(String key) {
        return modeClient.llen(key);
    }

    @Override
    public List<String> lrange(String key, long index, long stop) {
        // The parameter named index is the start; both bounds are inclusive and may be negative,
        // so for list [a,b,c] lrange(k,0,-1) gives all three and lrange(k,1,1) gives [b].
        return modeClient.lrange(key, index, stop);
    }

    @Override
    public Long lrem(String key, long length, String payload) {
        // length is the LREM count: 2 removes the first two matches from the head, -2 the last two
        // from the tail, 0 every match.
        return modeClient.lrem(key, length, payload);
    }

    @Override
    public String lset(String key, long index, String value) {
        // An index outside the list makes the server reply an error instead of growing the list.
        return modeClient.lset(key, index, value);
    }

    @Override
    public Long rpush(String key, String... values) {
        // Values are appended left to right, so rpush(k, "a", "b") leaves b last; the reply is the
        // list length afterwards.
        return modeClient.rpush(key, values);
    }

    @Override
    public Long sadd(String key, String... values) {
        // Members already present are not counted, e.g. adding a, a, b to an empty set reports 2.
        return modeClient.sadd(key, values);
    }

    @Override
    public Long scard(String key) {
        // A missing key has cardinality 0.
        return modeClient.scard(key);
    }

    @Override
    public String set(String key, String value) {
        // Overwrites any existing value of any type and drops the key's previous expiry.
        return modeClient.set(key, value);
    }

    @Override
    public String set(String key, String value, SetParams setParams) {
        // SetParams can carry NX/XX and an expiry, so the value and its TTL are set in one atomic
        // command; with NX on an existing key the reply is null rather than OK.
        return modeClient.set(key, value, setParams);
    }

    @Override
    public String setex(String key, int timeoutSeconds, String value) {
        // Same int/long overload split as expire; the timeout is in seconds and the value and
        // expiry are written together.
        return modeClient.setex(key, timeoutSeconds, value);
    }

    @Override
    public String setex(String key, long seconds, String value) {
        return modeClient.setex(key, seconds, value);
    }

    @Override
    public Set<String> smembers(String key) {
        // A missing key yields an empty set.
        return modeClient.smembers(key);
    }

    @Override
    public Long srem(String key, String... values) {
        // Only members actually present count toward the reply.
        return modeClient.srem(key, values);
    }

    public Long append(String key, String value) {
        return null;
    }

    public Long bitcount(String key) {
        return null;
    }

    public Long bitcount(String key, long start, long end) {
        return null;
    }

    public List<Long> bitfield(String key, String... arguments) {
        return null;
    }

    public List<Long> bitfieldReadonly(String key, String... arguments) {
        return null;
    }

    public Long hstrlen(String key, String field) {
        return null;
    }

    public StreamEntryID xadd(String key, StreamEntryID id, Map<String, String> hash) {
        return null;
    }

    public StreamEntryID xadd(String key, StreamEntryID id, Map<String, String> hash, long maxLen, boolean approximateLength) {
        return null;
    }

    public StreamEntryID xadd(String key, Map<String, String> hash, XAddParams xAddParams) {
        return null;
    }

    public Long xlen(String key) {
        return null;
    }

    public List<StreamEntry> xrange(String key, StreamEntryID start, StreamEntryID end) {
        return null;
    }

    public List<StreamEntry> xrange(String key, StreamEntryID start, StreamEntryID end, int count) {
        return null;
    }

    public List<StreamEntry> xrevrange(String key, StreamEntryID end, StreamEntryID start) {
        return null;
    }

    public List<StreamEntry> xrevrange(String key, StreamEntryID end, StreamEntryID start, int count) {
        return null;
    }

    public long xack(String key, String group, StreamEntryID... ids) {
        return 0;
    }

    public String xgroupCreate(String key, String groupname, StreamEntryID id, boolean makeStream) {
        return null;
    }

    public String xgroupSetID(String key, String groupname, StreamEntryID id) {
        return null;
    }

    public long xgroupDestroy(String key, String groupname) {
        return 0;
    }

    public Long xgroupDelConsumer(String key, String groupname, String consumername) {
        return null;
    }

    public StreamPendingSummary xpending(String key, String groupname) {
        return null;
    }

    public List<StreamPendingEntry> xpending(String key, String groupname, StreamEntryID start, StreamEntryID end, int count, String consumername) {
        return null;
    }

    public List<StreamPendingEntry> xpending(String key, String groupname, XPendingParams xPendingParams) {
        return null;
    }

    public long xdel(String key, StreamEntryID... ids) {
        return 0;
    }

    public long xtrim(String key, long maxLen, boolean approximate) {
        return 0;
    }

    public long xtrim(String key, XTrimParams xTrimParams) {
        return 0;
    }

    public List<StreamEntry> xclaim(String key, String group, String consumername, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids) {
        return null;
    }

    public List<StreamEntry> xclaim(String key, String group, String consumername, long minIdleTime, XClaimParams xClaimParams, StreamEntryID... ids) {
        return null;
    }

    public List<StreamEntryID> xclaimJustId(String key, String group, String consumername, long minIdleTime, XClaimParams xClaimParams, StreamEntryID... ids) {
        return null;
    }

    public Map.Entry<StreamEntryID, List<StreamEntry>> xautoclaim(String key, String group, String consumerName, long minIdleTime, StreamEntryID start, XAutoClaimParams xAutoClaimParams) {
        return null;
    }

    public Map.Entry<StreamEntryID, List<StreamEntryID>> xautoclaimJustId(String key, String group, String consumerName, long minIdleTime, StreamEntryID start, XAutoClaimParams xAutoClaimParams) {
        return null;
    }

    public StreamInfo xinfoStream(String key) {
        return null;
    }

    public List<StreamGroupInfo> xinfoGroup(String key) {
        return null;
    }

    public List<StreamConsumersInfo> xinfoConsumers(String key, String group) {
        return null;
    }

    public LCSMatchResult strAlgoLCSStrings(String strA, String strB, StrAlgoLCSParams strAlgoLCSParams) {
        return null;
    }

    public Long bitpos(String key, boolean value) {
        return null;
    }

    public Long bitpos(String key, boolean value, BitPosParams params) {
        return null;
    }

    public List<String> blpop(String key) {
        return null;
    }

    public List<String> blpop(int timeout, String key) {
        return null;
    }

    public KeyedListElement blpop(double timeout, String key) {
        return null;
    }

    public List<String> brpop(String key) {
        return null;
    }

    public List<String> brpop(int timeout, String key) {
        return null;
    }

    public KeyedListElement brpop(double timeout, String key) {
        return null;
    }

    @Override
    public Long decr(String key) {
        // A missing key starts at 0, so the first decr returns -1.
        return modeClient.decr(key);
    }

    public Long decrBy(String key, long decrement) {
        return null;
    }

    public String echo(String message) {
        return null;
    }

    public Long expireAt(String key, long unixTime) {
        return null;
    }

    public Long geoadd(String key, Map<String, GeoCoordinate> memberCoordinateMap) {
        return null;
    }

    public Long geoadd(String key, GeoAddParams geoAddParams, Map<String, GeoCoordinate> memberCoordinateMap) {
        return null;
    }

    public Long geoadd(String key, double longitude, double latitude, String member) {
        return null;
    }

    public Double geodist(String key, String member1, String member2) {
        return null;
    }

    public Double geodist(String key, String member1, String member2, GeoUnit unit) {
        return null;
    }

    public List<String> geohash(String key, String... members) {
        return null;
    }

    public List<GeoCoordinate> geopos(String key, String... members) {
        return null;
    }

    public List<GeoRadiusResponse> georadius(String key, double longitude, double latitude, double radius, GeoUnit unit) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusReadonly(String key, double longitude, double latitude, double radius, GeoUnit geoUnit) {
        return null;
    }

    public List<GeoRadiusResponse> georadius(String key, double longitude, double latitude, double radius, GeoUnit unit, GeoRadiusParam param) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusReadonly(String key, double longitude, double latitude, double radius, GeoUnit geoUnit, GeoRadiusParam geoRadiusParam) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusByMember(String key, String member, double radius, GeoUnit unit) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusByMemberReadonly(String key, String member, double radius, GeoUnit geoUnit) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusByMember(String key, String member, double radius, GeoUnit unit, GeoRadiusParam param) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusByMemberReadonly(String key, String member, double radius, GeoUnit geoUnit, GeoRadiusParam geoRadiusParam) {
        return null;
    }

    public String getSet(String key, String value) {
        return null;
    }

    public Boolean getbit(String key, long offset) {
        return false;
    }

    public String getrange(String key, long startOffset, long endOffset) {
        return null;
    }

    @Override
    public Long hincrBy(String key, String field, long value) {
        // A missing field starts at 0, e.g. hincrBy(k, f, 5) on a new field returns 5; a negative
        // value decrements.
        return modeClient.hincrBy(key, field,value);
    }

    @Override
    public Double hincrByFloat(String key, String field, double value) {
        // Floating increments follow the same rule, e.g. 1.5 added to a missing field gives 1.5.
        return modeClient.hincrByFloat(key, field,value);
    }

    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, int cursor) {
        // Iteration starts at cursor 0 and ends when the returned cursor is 0 again; each call
        // yields one batch, so callers loop on the cursor in the ScanResult.
        return modeClient.hscan(key,cursor);
    }

    public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor) {
        return null;
    }

    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor, ScanParams params) {
        // ScanParams can add MATCH and COUNT; COUNT is only a hint, so a batch may hold more or
        // fewer entries than asked.
        return modeClient.hscan(key,cursor,params);
    }

    @Override
    public Long hsetnx(String key, String field, String value) {
        // Writes only if the field is absent: 1 when it was set, 0 when it already existed and
        // kept its value.
        return modeClient.hsetnx(key,field,value);
    }

    public List<String> hvals(String key) {
        return null;
    }

    @Override
    public Long incrBy(String key, long amount) {
        // Adds amount to the integer at key, treating a missing key as 0, e.g. incrBy(k, 10) on a
        // new key gives 10.
        return modeClient.incrBy(key,amount);
    }

    @Override
    public Double incrByFloat(String key, double amount) {
        // Under Redis INCRBYFLOAT the reply is the new value, and a missing key counts as 0.
        return modeClient.incrByFloat(key, amount);
    }

    @Override
    public String lpop(String key) {
        return null;
    }

    public List<String> lpop(String key, int count) {
        return null;
    }

    public Long lpos(String key, String element) {
        return null;
    }

    public Long lpos(String key, String element, LPosParams lPosParams) {
        return null;
    }

    public List<Long> lpos(String key, String element, LPosParams lPosParams, long count) {
        return null;
    }

    @Override
    public Long lpush(String key, String... values) {
        return null;
    }

    public Long lpushx(String key, String... values) {
        return null;
    }

    @Override
    public String ltrim(String key, long start, long end) {
        return null;
    }

    public Long move(String key, int dbIndex) {
        return null;
    }

    public Long persist(String key) {
        return null;
    }

    public Long pexpire(String key, long milliseconds) {
        return null;
    }

    public Long pexpireAt(String key, long millisecondsTimestamp) {
        return null;
    }

    public Long pfadd(String key, String... elements) {
        return null;
    }

    public long pfcount(String key) {
        return 0;
    }

    public String psetex(String key, long milliseconds, String value) {
        return null;
    }

    public Long pttl(String key) {
        return null;
    }

    public Long touch(String key) {
        return null;
    }

    public String rpop(String key) {
        return null;
    }

    public List<String> rpop(String key, int count) {
        return null;
    }

    public Long rpushx(String key, String... values) {
        return null;
    }

    public String set(String key, String value, String nxxx) {
        return null;
    }

    public String set(String key, String value, String nxxx, String expx, long time) {
        return null;
    }

    public Boolean setbit(String key, long offset, boolean value) {
        return false;
    }

    public Boolean setbit(String key, long offset, String value) {
        return false;
    }

    @Override
    public Long setnx(String key, String value) {
        // Gives 1 when the key was created and 0 when it already existed, in which case the stored
        // value stays as it was.
        return modeClient.setnx(key,value);
    }

    public Long setrange(String key, long offset, String value) {
        return null;
    }

    public Boolean sismember(String key, String member) {
        return false;
    }

    public List<Boolean> smismember(String key, String... members) {
        return null;
    }

    public List<String> sort(String key) {
        return null;
    }

    public List<String> sort(String key, SortingParams sortingParams) {
        return null;
    }

    public String spop(String key) {
        return null;
    }

    public Set<String> spop(String key, long count) {
        return null;
    }

    public String srandmember(String key) {
        return null;
    }

    public List<String> srandmember(String key, int count) {
        return null;
    }

    public ScanResult<String> sscan(String key, int cursor) {
        return null;
    }

    public ScanResult<String> sscan(String key, String cursor) {
        return null;
    }

    public ScanResult<String> sscan(String key, String cursor, ScanParams params) {
        return null;
    }

    public Long strlen(String key) {
        return null;
    }

    public String substr(String key, int start, int end) {
        return null;
    }

    @Override
    public Long ttl(String key) {
        // Under Redis TTL the reply is the remaining seconds, -1 for a key without expiry and -2
        // for a missing key.
        return modeClient.ttl(key);
    }

    @Override
    public String type(String key) {
        return null;
    }

    public byte[] dump(String key) {
        return new byte[0];
    }

    public String restore(String key, int ttl, byte[] serializedValue) {
        return null;
    }

    public String restore(String key, long ttl, byte[] serializedValue) {
        return null;
    }

    public String restoreReplace(String key, int ttl, byte[] serializedValue) {
        return null;
    }

    public String restoreReplace(String key, long ttl, byte[] serializedValue) {
        return null;
    }

    public String restore(String key, long ttl, byte[] serializedValue, RestoreParams restoreParams) {
        return null;
    }

    public Long zadd(String key, Map<String, Double> scoreMembers) {
        return null;
    }

    public Long zadd(String key, double score, String member) {
        return null;
    }

    public Long zadd(String key, Map<String, Double> scoreMembers, ZAddParams params) {
        return null;
    }

    public Double zaddIncr(String key, double score, String member, ZAddParams zAddParams) {
        return null;
    }

    public Long zadd(String key, double score, String member, ZAddParams params) {
        return null;
    }

    public Long zcard(String key) {
        return null;
    }

    public Long zcount(String key, double min, double max) {
        return null;
    }

    public Long zcount(String key, String min, String max) {
        return null;
    }

    public Double zincrby(String key, double increment, String member) {
        return null;
    }

    public Double zincrby(String key, double increment, String member, ZIncrByParams params) {
        return null;
    }

    public Long zlexcount(String key, String min, String max) {
        return null;
    }

    public Set<String> zrange(String key, long start, long stop) {
        return null;
    }

    public Set<String> zrangeByLex(String key, String min, String max) {
        return null;
    }

    public Set<String> zrangeByLex(String key, String min, String max, int offset, int count) {
        return null;
    }

    public Set<String> zrangeByScore(String key, double min, double max) {
        return null;
    }

    public Set<String> zrangeByScore(String key, String min, String max) {
        return null;
    }

    public Set<String> zrangeByScore(String key, double min, double max, int offset, int count) {
        return null;
    }

    public Set<String> zrangeByScore(String key, String min, String max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max) {
        return null;
    }

    public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max) {
        return null;
    }

    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrangeWithScores(String key, long start, long stop) {
        return null;
    }

    public Long zrank(String key, String member) {
        return null;
    }

    public Long zrem(String key, String... members) {
        return null;
    }

    public Long zremrangeByLex(String key, String min, String max) {
        return null;
    }

    public Long zremrangeByRank(String key, long start, long stop) {
        return null;
    }

    public Long zremrangeByScore(String key, double min, double max) {
        return null;
    }

    public Long zremrangeByScore(String key, String min, String max) {
        return null;
    }

    public Set<String> zrevrange(String key, long start, long stop) {
        return null;
    }

    public Set<String> zrevrangeByLex(String key, String min, String max) {
        return null;
    }

    public Set<String> zrevrangeByLex(String key, String min, String max, int offset, int count) {
        return null;
    }

    public Set<String> zrevrangeByScore(String key, double min, double max) {
        return null;
    }

    public Set<String> zrevrangeByScore(String key, String min, String max) {
        return null;
    }

    public Set<String> zrevrangeByScore(String key, double min, double max, int offset, int count) {
        return null;
    }

    public Set<String> zrevrangeByScore(String key, String min, String max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrevrangeByScoreWithScores(String key, double min, double max) {
        return null;
    }

    public Set<Tuple> zrevrangeByScoreWithScores(String key, String min, String max) {
        return null;
    }

    public Set<Tuple> zrevrangeByScoreWithScores(String key, double min, double max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrevrangeByScoreWithScores(String key, String min, String max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrevrangeWithScores(String key, long start, long stop) {
        return null;
    }

    public String zrandmember(String key) {
        return null;
    }

    public Set<String> zrandmember(String key, long count) {
        return null;
    }

    public Set<Tuple> zrandmemberWithScores(String key, long count) {
        return null;
    }

    public Long zrevrank(String key, String member) {
        return null;
    }

    public ScanResult<Tuple> zscan(String key, int cursor) {
        return null;
    }

    public ScanResult<Tuple> zscan(String key, String cursor) {
        return null;
    }

    public ScanResult<Tuple> zscan(String key, String cursor, ScanParams params) {
        return null;
    }

    public Double zscore(String key, String member) {
        return null;
    }

    public List<Double> zmscore(String key, String... members) {
        return null;
    }

    public Tuple zpopmax(String key) {
        return null;
    }

    public Set<Tuple> zpopmax(String key, int count) {
        return null;
    }

    public Tuple zpopmin(String key) {
        return null;
    }

    public Set<Tuple> zpopmin(String key, int count) {
        return null;
    }

    public Long append(byte[] key, byte[] value) {
        return null;
    }

    public Long bitcount(byte[] key) {
        return null;
    }

    public Long bitcount(byte[] key, long start, long end) {
        return null;
    }

    public List<Long> bitfield(byte[] key, byte[]... arguments) {
        return null;
    }

    public List<Long> bitfieldReadonly(byte[] key, byte[]... arguments) {
        return null;
    }

    public Long hstrlen(byte[] key, byte[] field) {
        return null;
    }

    public byte[] xadd(byte[] key, byte[] id, Map<byte[], byte[]> hash, long maxLen, boolean approximateLength) {
        return new byte[0];
    }

    public byte[] xadd(byte[] key, Map<byte[], byte[]> hash, XAddParams xAddParams) {
        return new byte[0];
    }

    public Long xlen(byte[] key) {
        return null;
    }

    public List<byte[]> xrange(byte[] key, byte[] start, byte[] end) {
        return null;
    }

    public List<byte[]> xrange(byte[] key, byte[] start, byte[] end, long count) {
        return null;
    }

    public List<byte[]> xrange(byte[] key, byte[] start, byte[] end, int count) {
        return null;
    }

    public List<byte[]> xrevrange(byte[] key, byte[] end, byte[] start) {
        return null;
    }

    public List<byte[]> xrevrange(byte[] key, byte[] end, byte[] start, int count) {
        return null;
    }

    public Long xack(byte[] key, byte[] group, byte[]... ids) {
        return null;
    }

    public String xgroupCreate(byte[] key, byte[] consumer, byte[] id, boolean makeStream) {
        return null;
    }

    public String xgroupSetID(byte[] key, byte[] consumer, byte[] id) {
        return null;
    }

    public Long xgroupDestroy(byte[] key, byte[] consumer) {
        return null;
    }

    public Long xgroupDelConsumer(byte[] key, byte[] consumer, byte[] consumerName) {
        return null;
    }

    public Long xdel(byte[] key, byte[]... ids) {
        return null;
    }

    public Long xtrim(byte[] key, long maxLen, boolean approximateLength) {
        return null;
    }

    public Long xtrim(byte[] key, XTrimParams xTrimParams) {
        return null;
    }

    public Object xpending(byte[] key, byte[] groupname) {
        return null;
    }

    public List<Object> xpending(byte[] key, byte[] groupname, byte[] start, byte[] end, int count, byte[] consumername) {
        return null;
    }

    public List<Object> xpending(byte[] key, byte[] groupname, XPendingParams xPendingParams) {
        return null;
    }

    public List<byte[]> xclaim(byte[] key, byte[] groupname, byte[] consumername, long minIdleTime, long newIdleTime, int retries, boolean force, byte[][] ids) {
        return null;
    }

    public List<byte[]> xclaim(byte[] key, byte[] group, byte[] consumername, long minIdleTime, XClaimParams xClaimParams, byte[]... ids) {
        return null;
    }

    public List<byte[]> xclaimJustId(byte[] key, byte[] group, byte[] consumername, long minIdleTime, XClaimParams xClaimParams, byte[]... ids) {
        return null;
    }

    public List<Object> xautoclaim(byte[] key, byte[] groupName, byte[] consumerName, long minIdleTime, byte[] start, XAutoClaimParams xAutoClaimParams) {
        return null;
    }

    public List<Object> xautoclaimJustId(byte[] key, byte[] groupName, byte[] consumerName, long minIdleTime, byte[] start, XAutoClaimParams xAutoClaimParams) {
        return null;
    }

    public StreamInfo xinfoStream(byte[] key) {
        return null;
    }

    public Object xinfoStreamBinary(byte[] key) {
        return null;
    }

    public List<StreamGroupInfo> xinfoGroup(byte[] key) {
        return null;
    }

    public List<Object> xinfoGroupBinary(byte[] key) {
        return null;
    }

    public List<StreamConsumersInfo> xinfoConsumers(byte[] key, byte[] group) {
        return null;
    }

    public List<Object> xinfoConsumersBinary(byte[] key, byte[] group) {
        return null;
    }

    public LCSMatchResult strAlgoLCSStrings(byte[] strA, byte[] strB, StrAlgoLCSParams strAlgoLCSParams) {
        return null;
    }

    public List<byte[]> blpop(byte[] key) {
        return null;
    }

    public List<byte[]> brpop(byte[] key) {
        return null;
    }

    @Override
    public Long decr(byte[] key) {
        // The byte[] overloads route exactly as the String ones do, through modeClient; keys and
        // values pass as raw bytes with no charset conversion here.
        return modeClient.decr(key);
    }

    public Long decrBy(byte[] key, long decrement) {
        return null;
    }

    @Override
    public Long del(byte[] key) {
        // Same modeClient route as del(String); the reply counts removed keys.
        return modeClient.del(key);
    }

    public Long unlink(byte[] key) {
        return null;
    }

    public byte[] echo(byte[] message) {
        return null;
    }

    @Override
    public Boolean exists(byte[] key) {
        return modeClient.exists(key);
    }

    @Override
    public Long expire(byte[] key, int seconds) {
        // Same int/long selection as the String expire overloads.
        return modeClient.expire(key, seconds);
    }

    @Override
    public Long expire(byte[] key, long seconds) {
        return modeClient.expire(key,seconds);
    }

    @Override
    public Long expireAt(byte[] key, long unixTime) {
        // unixTime is an absolute time in seconds since the epoch, unlike expire's relative
        // seconds; a time already past removes the key.
        return modeClient.expireAt(key, unixTime);
    }

    public Long geoadd(byte[] key, Map<byte[], GeoCoordinate> memberCoordinateMap) {
        return null;
    }

    public Long geoadd(byte[] key, GeoAddParams geoAddParams, Map<byte[], GeoCoordinate> memberCoordinateMap) {
        return null;
    }

    public Long geoadd(byte[] key, double longitude, double latitude, byte[] member) {
        return null;
    }

    public Double geodist(byte[] key, byte[] member1, byte[] member2) {
        return null;
    }

    public Double geodist(byte[] key, byte[] member1, byte[] member2, GeoUnit unit) {
        return null;
    }

    public List<byte[]> geohash(byte[] key, byte[]... members) {
        return null;
    }

    public List<GeoCoordinate> geopos(byte[] key, byte[]... members) {
        return null;
    }

    public List<GeoRadiusResponse> georadius(byte[] key, double longitude, double latitude, double radius, GeoUnit unit) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusReadonly(byte[] key, double longitude, double latitude, double radius, GeoUnit geoUnit) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusReadonly(byte[] key, double longitude, double latitude, double radius, GeoUnit geoUnit, GeoRadiusParam geoRadiusParam) {
        return null;
    }

    public List<GeoRadiusResponse> georadius(byte[] key, double longitude, double latitude, double radius, GeoUnit unit, GeoRadiusParam param) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusByMember(byte[] key, byte[] member, double radius, GeoUnit unit) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusByMemberReadonly(byte[] key, byte[] member, double radius, GeoUnit geoUnit) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusByMember(byte[] key, byte[] member, double radius, GeoUnit unit, GeoRadiusParam param) {
        return null;
    }

    public List<GeoRadiusResponse> georadiusByMemberReadonly(byte[] key, byte[] member, double radius, GeoUnit geoUnit, GeoRadiusParam geoRadiusParam) {
        return null;
    }

    @Override
    public byte[] get(byte[] key) {
        // Returns the stored bytes as-is, or null for a missing key.
        return modeClient.get(key);
    }

    public byte[] getDel(byte[] key) {
        return new byte[0];
    }

    public byte[] getEx(byte[] key, GetExParams getExParams) {
        return new byte[0];
    }

    public byte[] getSet(byte[] key, byte[] value) {
        return null;
    }

    public Boolean getbit(byte[] key, long offset) {
        return false;
    }

    @Override
    public byte[] getrange(byte[] key, long startOffset, long endOffset) {
        // Offsets are inclusive byte positions and may be negative, e.g. 0 and -1 return the whole
        // value, 0 and 2 its first three bytes.
        return modeClient.getrange(key, startOffset,endOffset);
    }

    @Override
    public Long hdel(byte[] key, byte[]... fields) {
        // Fields are matched by byte content on the server, even though Java compares byte[] by
        // identity.
        return modeClient.hdel(key, fields);
    }

    @Override
    public Boolean hexists(byte[] key, byte[] field) {
        return modeClient.hexists(key, field);
    }

    @Override
    public byte[] hget(byte[] key, byte[] field) {
        return modeClient.hget(key,field);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        // The map's byte[] keys compare by identity under equals, so looking one up with a new
        // array holding the same bytes misses unless the returned map handles that itself.
        return modeClient.hgetAll(key);
    }

    public byte[] hrandfield(byte[] key) {
        return new byte[0];
    }

    public List<byte[]> hrandfield(byte[] key, long count) {
        return null;
    }

    public Map<byte[], byte[]> hrandfieldWithValues(byte[] key, long count) {
        return null;
    }

    @Override
    public Long hincrBy(byte[] key, byte[] field, long value) {
        return modeClient.hincrBy(key, field, value);
    }

    @Override
    public Double hincrByFloat(byte[] key, byte[] field, double value) {
        return modeClient.hincrByFloat(key, field, value);
    }

    @Override
    public Set<byte[]> hkeys(byte[] key) {
        // The same identity rule applies to this Set: contains() with a fresh array of equal bytes
        // need not find the field.
        return modeClient.hkeys(key);
    }

    @Override
    public Long hlen(byte[] key) {
        return modeClient.hlen(key);
    }

    @Override
    public List<byte[]> hmget(byte[] key, byte[]... fields) {
        // The reply follows the order of the fields argument, with null where a field is absent.
        return modeClient.hmget(key,fields);
    }

    @Override
    public String hmset(byte[] key, Map<byte[], byte[]> hash) {
        return modeClient.hmset(key,hash);
    }

    @Override
    public ScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor) {
        // The cursor is the byte form of the previous ScanResult's cursor; the scan is done when
        // the server hands back cursor 0.
        return modeClient.hscan(key,cursor);
    }

    @Override
    public ScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, ScanParams params) {
        return modeClient.hscan(key,cursor,params);
    }

    @Override
    public Long hset(byte[] key, byte[] field, byte[] value) {
        // Same 1 for new field, 0 for overwrite reply as the String hset.
        return modeClient.hset(key, field, value);
    }

    @Override
    public Long hset(byte[] key, Map<byte[], byte[]> hash) {
        return modeClient.hset(key, hash);
    }

    @Override
    public Long hsetnx(byte[] key, byte[] field, byte[] value) {
        // Same set-only-if-absent rule as the String hsetnx.
        return modeClient.hsetnx(key, field, value);
    }

    public List<byte[]> hvals(byte[] key) {
        return null;
    }

    @Override
    public Long incr(byte[] key) {
        // Integer parsing of the stored bytes happens on the server, which replies an error for
        // non-numeric content.
        return modeClient.incr(key);
    }

    @Override
    public Long incrBy(byte[] key, long amount) {
        return modeClient.incrBy(key, amount);
    }

    @Override
    public Double incrByFloat(byte[] key, double amount) {
        return modeClient.incrByFloat(key, amount);
    }

    @Override
    public byte[] lindex(byte[] key, long index) {
        // Negative indices count from the tail here too.
        return modeClient.lindex(key, index);
    }

    @Override
    public Long llen(byte[] key) {
        return modeClient.llen(key);
    }

    public byte[] lpop(byte[] key) {
        return null;
    }

    public List<byte[]> lpop(byte[] key, int count) {
        return null;
    }

    public Long lpos(byte[] key, byte[] element) {
        return null;
    }

    public Long lpos(byte[] key, byte[] element, LPosParams lPosParams) {
        return null;
    }

    public List<Long> lpos(byte[] key, byte[] element, LPosParams lPosParams, long count) {
        return null;
    }

    public Long lpush(byte[] key, byte[]... values) {
        return null;
    }

    public Long lpushx(byte[] key, byte[]... values) {
        return null;
    }

    @Override
    public List<byte[]> lrange(byte[] key, long start, long stop) {
        // Inclusive, possibly negative bounds as in the String lrange.
        return modeClient.lrange(key, start, stop);
    }

    @Override
    public Long lrem(byte[] key, long count, byte[] value) {
        // count follows the same head/tail/all rule as the String lrem.
        return modeClient.lrem(key, count, value);
    }

    @Override
    public String lset(byte[] key, long index, byte[] value) {
        return modeClient.lset(key, index, value);
    }

    public String ltrim(byte[] key, long start, long end) {
        return null;
    }

    public Long move(byte[] key, int dbIndex) {
        return null;
    }

    public Long persist(byte[] key) {
        return null;
    }

    public Long pexpire(byte[] key, long milliseconds) {
        return null;
    }

    public Long pexpireAt(byte[] key, long millisecondsTimestamp) {
        return null;
    }

    public Long pfadd(byte[] key, byte[]... elements) {
        return null;
    }

    public long pfcount(byte[] key) {
        return 0;
    }

    public byte[] rpop(byte[] key) {
        return null;
    }

    public List<byte[]> rpop(byte[] key, int count) {
        return null;
    }

    @Override
    public Long rpush(byte[] key, byte[]... values) {
        // Appends in argument order and returns the new length.
        return modeClient.rpush(key, values);
    }

    public Long rpushx(byte[] key, byte[]... values) {
        return null;
    }

    @Override
    public Long sadd(byte[] key, byte[]... members) {
        // Duplicates among members are counted once.
        return modeClient.sadd(key, members);
    }

    @Override
    public Long scard(byte[] key) {
        return modeClient.scard(key);
    }

    @Override
    public String set(byte[] key, byte[] value) {
        // Plain overwrite with no options; any expiry on the key is cleared.
        return modeClient.set(key, value);
    }

    public String set(byte[] key, byte[] value, SetParams setParams) {
        return null;
    }

    public String set(byte[] key, byte[] value, byte[] nxxx) {
        return null;
    }

    public String set(byte[] key, byte[] value, byte[] nxxx, byte[] expx, long time) {
        return null;
    }

    public Boolean setbit(byte[] key, long offset, boolean value) {
        return false;
    }

    public Boolean setbit(byte[] key, long offset, byte[] value) {
        return false;
    }

    @Override
    public String setex(byte[] key, int timeoutSeconds, byte[] value) {
        // Timeout in seconds, chosen as int or long by the argument's static type like the String
        // setex.
        return modeClient.setex(key, timeoutSeconds,value);
    }

    @Override
    public String setex(byte[] key, long seconds, byte[] value) {
        return modeClient.setex(key, seconds, value);
    }

    public String psetex(byte[] key, long milliseconds, byte[] value) {
        return null;
    }

    @Override
    public Long setnx(byte[] key, byte[] value) {
        // 1 when created, 0 when the key already existed.
        return modeClient.setnx(key, value);
    }

    public Long setrange(byte[] key, long offset, byte[] value) {
        return null;
    }

    @Override
    public Boolean sismember(byte[] key, byte[] member) {
        // True only if member is in the set; a missing key counts as an empty set.
        return modeClient.sismember(key, member);
    }

    @Override
    public List<Boolean> smismember(byte[] key, byte[]... members) {
        // One Boolean per member in argument order, e.g. members a, b where only b is in the set
        // gives [false, true].
        return modeClient.smismember(key,members);
    }

    @Override
    public Set<byte[]> smembers(byte[] key) {
        return modeClient.smembers(key);
    }

    public List<byte[]> sort(byte[] key) {
        return null;
    }

    public List<byte[]> sort(byte[] key, SortingParams sortingParams) {
        return null;
    }

    public byte[] spop(byte[] key) {
        return null;
    }

    public Set<byte[]> spop(byte[] key, long count) {
        return null;
    }

    public byte[] srandmember(byte[] key) {
        return null;
    }

    public List<byte[]> srandmember(byte[] key, int count) {
        return null;
    }

    public Long srem(byte[] key, byte[]... members) {
        return null;
    }

    public ScanResult<byte[]> sscan(byte[] key, byte[] cursor) {
        return null;
    }

    public ScanResult<byte[]> sscan(byte[] key, byte[] cursor, ScanParams params) {
        return null;
    }

    public Long strlen(byte[] key) {
        return null;
    }

    public byte[] substr(byte[] key, int start, int end) {
        return null;
    }

    public Long ttl(byte[] key) {
        return null;
    }

    public Long pttl(byte[] key) {
        return null;
    }

    public Long touch(byte[] key) {
        return null;
    }

    public String type(byte[] key) {
        return null;
    }

    public byte[] dump(byte[] key) {
        return new byte[0];
    }

    public String restore(byte[] key, int ttl, byte[] serializedValue) {
        return null;
    }

    public String restore(byte[] key, long ttl, byte[] serializedValue) {
        return null;
    }

    public String restoreReplace(byte[] key, int ttl, byte[] serializedValue) {
        return null;
    }

    public String restoreReplace(byte[] key, long ttl, byte[] serializedValue) {
        return null;
    }

    public String restore(byte[] key, long ttl, byte[] serializedValue, RestoreParams restoreParams) {
        return null;
    }

    public Long zadd(byte[] key, Map<byte[], Double> scoreMembers) {
        return null;
    }

    public Long zadd(byte[] key, double score, byte[] member) {
        return null;
    }

    public Long zadd(byte[] key, Map<byte[], Double> scoreMembers, ZAddParams params) {
        return null;
    }

    public Double zaddIncr(byte[] key, double score, byte[] member, ZAddParams zAddParams) {
        return null;
    }

    public Long zadd(byte[] key, double score, byte[] member, ZAddParams params) {
        return null;
    }

    public Long zcard(byte[] key) {
        return null;
    }

    public Long zcount(byte[] key, double min, double max) {
        return null;
    }

    public Long zcount(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Double zincrby(byte[] key, double increment, byte[] member) {
        return null;
    }

    public Double zincrby(byte[] key, double increment, byte[] member, ZIncrByParams params) {
        return null;
    }

    public Long zlexcount(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Set<byte[]> zrange(byte[] key, long start, long stop) {
        return null;
    }

    public Set<byte[]> zrangeByLex(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Set<byte[]> zrangeByLex(byte[] key, byte[] min, byte[] max, int offset, int count) {
        return null;
    }

    public Set<byte[]> zrangeByScore(byte[] key, double min, double max) {
        return null;
    }

    public Set<byte[]> zrangeByScore(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Set<byte[]> zrangeByScore(byte[] key, double min, double max, int offset, int count) {
        return null;
    }

    public Set<byte[]> zrangeByScore(byte[] key, byte[] min, byte[] max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrangeByScoreWithScores(byte[] key, double min, double max) {
        return null;
    }

    public Set<Tuple> zrangeByScoreWithScores(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Set<Tuple> zrangeByScoreWithScores(byte[] key, double min, double max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrangeByScoreWithScores(byte[] key, byte[] min, byte[] max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrangeWithScores(byte[] key, long start, long stop) {
        return null;
    }

    public Long zrank(byte[] key, byte[] member) {
        return null;
    }

    public Long zrem(byte[] key, byte[]... members) {
        return null;
    }

    public Long zremrangeByLex(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    @Override
    public Long linsert(byte[] key, ListPosition listPosition, byte[] pivot, byte[] value) {
        // Same reply rule as the String linsert: new length, -1 when pivot is missing, 0 when the
        // key is absent.
        return modeClient.linsert(key, listPosition, pivot, value);
    }

    public Long zremrangeByRank(byte[] key, long start, long stop) {
        return null;
    }

    public Long zremrangeByScore(byte[] key, double min, double max) {
        return null;
    }

    public Long zremrangeByScore(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Set<byte[]> zrevrange(byte[] key, long start, long stop) {
        return null;
    }

    public Set<byte[]> zrevrangeByLex(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Set<byte[]> zrevrangeByLex(byte[] key, byte[] min, byte[] max, int offset, int count) {
        return null;
    }

    public Set<byte[]> zrevrangeByScore(byte[] key, double min, double max) {
        return null;
    }

    public Set<byte[]> zrevrangeByScore(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Set<byte[]> zrevrangeByScore(byte[] key, double min, double max, int offset, int count) {
        return null;
    }

    public Set<byte[]> zrevrangeByScore(byte[] key, byte[] min, byte[] max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, double min, double max) {
        return null;
    }

    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, byte[] min, byte[] max) {
        return null;
    }

    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, double min, double max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, byte[] min, byte[] max, int offset, int count) {
        return null;
    }

    public Set<Tuple> zrevrangeWithScores(byte[] key, long start, long stop) {
        return null;
    }

    public byte[] zrandmember(byte[] key) {
        return new byte[0];
    }

    public Set<byte[]> zrandmember(byte[] key, long count) {
        return null;
    }

    public Set<Tuple> zrandmemberWithScores(byte[] key, long count) {
        return null;
    }

    public Long zrevrank(byte[] key, byte[] member) {
        return null;
    }

    public ScanResult<Tuple> zscan(byte[] key, byte[] cursor) {
        return null;
    }

    public ScanResult<Tuple> zscan(byte[] key, byte[] cursor, ScanParams params) {
        return null;
    }

    public Double zscore(byte[] key, byte[] member) {
        return null;
    }

    public List<Double> zmscore(byte[] key, byte[]... members) {
        return null;
    }

    public Tuple zpopmax(byte[] key) {
        return null;
    }

    public Set<Tuple> zpopmax(byte[] key, int count) {
        return null;
    }

    public Tuple zpopmin(byte[] key) {
        return null;
    }

    public Set<Tuple> zpopmin(byte[] key, int count) {
        return null;
    }

    public void select(int index) {

    }

    @Override
    public List<Map> getRedisInfo() {
        return null;
    }

    @Override
    public List<Slowlog> getLogs(long entries) {
        return null;
    }

    @Override
    public Long dbSize() {
        return null;
    }

    @Override
    public Object eval(String script, String key, List<String> args) {
        // Passes exactly one key to the script, so inside it KEYS[1] is key and ARGV holds args in
        // their list order.
        return modeClient.eval(script, key, args);
    }

    public Object eval(String script, int numKeys, String... keysAndArgs) {
        return null;
    }
}
