/*
 * Gives JedisClient callers a batching form of the client: subclasses supply the pipeline for a
 * key, a direct client and the flush step, and the methods here only choose between the two. A
 * keyed command hands its key to getPipeline and queues itself there, returning 0 instead of null
 * where the interface return type is a primitive long. Byte-array keys become Strings through
 * SafeEncoder only to pick the pipeline, while the command keeps the original bytes. Blocking
 * pops, scans, keys, server, slowlog and stream-info commands, plus a few setbit and xrange
 * overloads, run at once on getJedisClient and return real results.
 */
package kd.bos.cache.redis.pipeline;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.redis.JedisClient;

import redis.clients.jedis.BitPosParams;
import redis.clients.jedis.GeoCoordinate;
import redis.clients.jedis.GeoRadiusResponse;
import redis.clients.jedis.GeoUnit;
import redis.clients.jedis.ListPosition;
import redis.clients.jedis.PipelineBase;
import redis.clients.jedis.Protocol;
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
import redis.clients.jedis.params.GeoRadiusParam;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.params.ZAddParams;
import redis.clients.jedis.params.ZIncrByParams;
import redis.clients.jedis.resps.KeyedListElement;
import redis.clients.jedis.resps.LCSMatchResult;
import redis.clients.jedis.util.SafeEncoder;
import redis.clients.jedis.util.Slowlog;

/**
 * 管道模式的客户端：命令按 key 放入节点的管道（eval 也一样），返回 null，结果由 syncAndReturn 按命令顺序返回；
 * 管道不支持的命令（扫描、keys 等）立即在 getJedisClient() 上执行
 */
public abstract class PipeLine implements JedisClient {

    /**
     * Callers queue any number of commands first and call this once afterwards, then match each
     * queued call to its position in the returned list, since the queuing methods' own return
     * values carry no reply.
     */
    public abstract List<Object> syncAndReturn();

    /**
     * Every queued command passes its key here: String overloads as given and byte[] overloads
     * after SafeEncoder.encode, so a key written as a String and as its UTF-8 bytes reaches this
     * method as equal strings and is routed alike.
     */
    protected abstract PipelineBase getPipeline(String key);

    /**
     * Client for the commands this class does not queue; it is fetched again for each such call,
     * and the calling method returns its reply directly to the caller.
     */
    protected abstract JedisClient getJedisClient();

    /**
     * 连接由 JedisClientWrapper.syncAndReturn 关闭
     */
    @Override
    public void close() {
    }

    /**
     * Appends to a string value; the new length the server reports is delivered only through
     * syncAndReturn, so the null returned here must not be read as a length.
     */
    @Override
    public Long append(String key, String value) {
        getPipeline(key).append(key, value);
        return null;
    }

    /**
     * SafeEncoder.encode is used only to pick the pipeline from the byte key; the command itself
     * goes out with the original key and value bytes.
     */
    @Override
    public Long append(byte[] key, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).append(key, value);
        return null;
    }

    /**
     * Counts the set bits over the whole value; a missing key counts as 0 once the reply arrives.
     */
    @Override
    public Long bitcount(String key) {
        getPipeline(key).bitcount(key);
        return null;
    }

    /**
     * start and end are inclusive byte offsets and may be negative to count from the end, so 0 and
     * -1 cover the whole value.
     */
    @Override
    public Long bitcount(String key, long start, long end) {
        getPipeline(key).bitcount(key, start, end);
        return null;
    }

    @Override
    public Long bitcount(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).bitcount(key);
        return null;
    }

    @Override
    public Long bitcount(byte[] key, long start, long end) {
        getPipeline(SafeEncoder.encode(key)).bitcount(key, start, end);
        return null;
    }

    /**
     * The subcommand arguments are passed through unchanged; the synced reply holds one entry per
     * GET, SET or INCRBY subcommand.
     */
    @Override
    public List<Long> bitfield(String key, String... arguments) {
        getPipeline(key).bitfield(key, arguments);
        return null;
    }

    @Override
    public List<Long> bitfield(byte[] key, byte[]... arguments) {
        getPipeline(SafeEncoder.encode(key)).bitfield(key, arguments);
        return null;
    }

    /**
     * Read-only form of bitfield that accepts only GET subcommands.
     */
    @Override
    public List<Long> bitfieldReadonly(String key, String... arguments) {
        getPipeline(key).bitfieldReadonly(key, arguments);
        return null;
    }

    @Override
    public List<Long> bitfieldReadonly(byte[] key, byte[]... arguments) {
        getPipeline(SafeEncoder.encode(key)).bitfieldReadonly(key, arguments);
        return null;
    }

    /**
     * Looks for the first bit equal to value; the position, counted from 0, arrives later as a
     * Long.
     */
    @Override
    public Long bitpos(String key, boolean value) {
        getPipeline(key).bitpos(key, value);
        return null;
    }

    /**
     * params limits the search to a byte range, in the same way as the start and end of bitcount.
     */
    @Override
    public Long bitpos(String key, boolean value, BitPosParams params) {
        getPipeline(key).bitpos(key, value, params);
        return null;
    }

    /**
     * Blocking pops run at once on getJedisClient and can wait up to timeout seconds, 0 meaning no
     * limit; the returned list holds the key followed by the popped value.
     */
    @Override
    public List<String> blpop(int timeout, String key) {
        return getJedisClient().blpop(timeout, key);
    }

    /**
     * Same as blpop but pops from the tail of the list.
     */
    @Override
    public List<String> brpop(int timeout, String key) {
        return getJedisClient().brpop(timeout, key);
    }

    /**
     * A database size has no key to route by, so the count comes at once from the server that
     * getJedisClient reaches.
     */
    @Override
    public Long dbSize() {
        return getJedisClient().dbSize();
    }

    /**
     * Decrements an integer value by 1, taking a missing key as 0, so a first call yields -1 in
     * the synced results.
     */
    @Override
    public Long decr(String key) {
        getPipeline(key).decr(key);
        return null;
    }

    @Override
    public Long decr(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).decr(key);
        return null;
    }

    /**
     * decrement is subtracted, e.g. decrBy(k, 5) on a value of 3 yields -2; a non-integer value
     * turns that command's reply into an error.
     */
    @Override
    public Long decrBy(String key, long decrement) {
        getPipeline(key).decrBy(key, decrement);
        return null;
    }

    @Override
    public Long decrBy(byte[] key, long decrement) {
        getPipeline(SafeEncoder.encode(key)).decrBy(key, decrement);
        return null;
    }

    /**
     * Deletes the key; the synced reply is 1 if it existed and 0 otherwise.
     */
    @Override
    public Long del(String key) {
        getPipeline(key).del(key);
        return null;
    }

    @Override
    public Long del(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).del(key);
        return null;
    }

    /**
     * Serializes the value for later use with restore; the serialized bytes come back only through
     * syncAndReturn.
     */
    @Override
    public byte[] dump(String key) {
        getPipeline(key).dump(key);
        return null;
    }

    @Override
    public byte[] dump(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).dump(key);
        return null;
    }

    /**
     * The echoed text is also passed as the routing key, so the message itself decides which
     * pipeline carries it.
     */
    @Override
    public String echo(String key) {
        getPipeline(key).echo(key);
        return null;
    }

    @Override
    public byte[] echo(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).echo(key);
        return null;
    }

    /**
     * Builds the EVAL argument array by hand as script, key count fixed at 1, the single key, then
     * args; script S, key k and args [60, a, 1] give [S, 1, k, 60, a, 1]. LuaManager calls land
     * here when given a PipeLine, so their results are null until synced.
     */
    @Override
    public Object eval(String script, String key, List<String> args) {
        // Three slots ahead of the args hold the script, the key count and the key; an empty args
        // list gives an array of length 3.
        String[] params = new String[args.size() + 3];
        params[0] = script;
        params[1] = "1";
        params[2] = key;
        for (int i = 0; i < args.size(); i++) {
            params[i + 3] = args.get(i);
        }
        // The first argument selects the client inside the pipeline, while the key inside params
        // becomes the script's KEYS[1].
        getPipeline(key).sendCommand(key, Protocol.Command.EVAL, params);
        return null;
    }

    /**
     * Unboxing the returned null, as in if (exists(k)), throws NullPointerException; the Boolean
     * answer is found only in the synced results.
     */
    @Override
    public Boolean exists(String key) {
        getPipeline(key).exists(key);
        return null;
    }

    @Override
    public Boolean exists(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).exists(key);
        return null;
    }

    /**
     * seconds is a relative timeout; the synced reply is 1 when it was set and 0 when the key does
     * not exist.
     */
    @Override
    public Long expire(String key, int seconds) {
        getPipeline(key).expire(key, seconds);
        return null;
    }

    @Override
    public Long expire(byte[] key, int seconds) {
        getPipeline(SafeEncoder.encode(key)).expire(key, seconds);
        return null;
    }

    /**
     * unixTime is an absolute time in seconds since the epoch, not a duration.
     */
    @Override
    public Long expireAt(String key, long unixTime) {
        getPipeline(key).expireAt(key, unixTime);
        return null;
    }

    @Override
    public Long expireAt(byte[] key, long unixTime) {
        getPipeline(SafeEncoder.encode(key)).expireAt(key, unixTime);
        return null;
    }

    /**
     * Adds every member of the map with its coordinates; the reply counts only newly added
     * members.
     */
    @Override
    public Long geoadd(String key, Map<String, GeoCoordinate> memberCoordinateMap) {
        getPipeline(key).geoadd(key, memberCoordinateMap);
        return null;
    }

    /**
     * longitude comes before latitude, the order GEOADD expects.
     */
    @Override
    public Long geoadd(String key, double longitude, double latitude, String member) {
        getPipeline(key).geoadd(key, longitude, latitude, member);
        return null;
    }

    @Override
    public Long geoadd(byte[] key, Map<byte[], GeoCoordinate> memberCoordinateMap) {
        getPipeline(SafeEncoder.encode(key)).geoadd(key, memberCoordinateMap);
        return null;
    }

    @Override
    public Long geoadd(byte[] key, double longitude, double latitude, byte[] member) {
        getPipeline(SafeEncoder.encode(key)).geoadd(key, longitude, latitude, member);
        return null;
    }

    /**
     * Without a unit the distance is given in meters.
     */
    @Override
    public Double geodist(String key, String member1, String member2) {
        getPipeline(key).geodist(key, member1, member2);
        return null;
    }

    @Override
    public Double geodist(String key, String member1, String member2, GeoUnit unit) {
        getPipeline(key).geodist(key, member1, member2, unit);
        return null;
    }

    @Override
    public Double geodist(byte[] key, byte[] member1, byte[] member2) {
        getPipeline(SafeEncoder.encode(key)).geodist(key, member1, member2);
        return null;
    }

    @Override
    public Double geodist(byte[] key, byte[] member1, byte[] member2, GeoUnit unit) {
        getPipeline(SafeEncoder.encode(key)).geodist(key, member1, member2, unit);
        return null;
    }

    /**
     * The synced reply has one geohash string per requested member, in request order.
     */
    @Override
    public List<String> geohash(String key, String... members) {
        getPipeline(key).geohash(key, members);
        return null;
    }

    @Override
    public List<byte[]> geohash(byte[] key, byte[]... members) {
        getPipeline(SafeEncoder.encode(key)).geohash(key, members);
        return null;
    }

    /**
     * The synced reply has one coordinate pair per requested member, null where the member is
     * absent.
     */
    @Override
    public List<GeoCoordinate> geopos(String key, String... members) {
        getPipeline(key).geopos(key, members);
        return null;
    }

    @Override
    public List<GeoCoordinate> geopos(byte[] key, byte[]... members) {
        getPipeline(SafeEncoder.encode(key)).geopos(key, members);
        return null;
    }

    /**
     * Finds members within radius of the given point; in the overloads that take it, param adds
     * options such as distances, coordinates, a count and a sort order.
     */
    @Override
    public List<GeoRadiusResponse> georadius(String key, double longitude, double latitude, double radius, GeoUnit unit) {
        getPipeline(key).georadius(key, longitude, latitude, radius, unit);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadius(String key, double longitude, double latitude, double radius, GeoUnit unit, GeoRadiusParam param) {
        getPipeline(key).georadius(key, longitude, latitude, radius, unit, param);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadius(byte[] key, double longitude, double latitude, double radius, GeoUnit unit) {
        getPipeline(SafeEncoder.encode(key)).georadius(key, longitude, latitude, radius, unit);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadius(byte[] key, double longitude, double latitude, double radius, GeoUnit unit, GeoRadiusParam param) {
        getPipeline(SafeEncoder.encode(key)).georadius(key, longitude, latitude, radius, unit, param);
        return null;
    }

    /**
     * Same search, centered on an existing member instead of a point.
     */
    @Override
    public List<GeoRadiusResponse> georadiusByMember(String key, String member, double radius, GeoUnit unit) {
        getPipeline(key).georadiusByMember(key, member, radius, unit);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMember(String key, String member, double radius, GeoUnit unit, GeoRadiusParam param) {
        getPipeline(key).georadiusByMember(key, member, radius, unit, param);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMember(byte[] key, byte[] member, double radius, GeoUnit unit) {
        getPipeline(SafeEncoder.encode(key)).georadiusByMember(key, member, radius, unit);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMember(byte[] key, byte[] member, double radius, GeoUnit unit, GeoRadiusParam param) {
        getPipeline(SafeEncoder.encode(key)).georadiusByMember(key, member, radius, unit, param);
        return null;
    }

    /**
     * The Readonly variants issue the read-only radius commands, which do not accept a STORE
     * option.
     */
    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(String key, String member, double radius, GeoUnit unit) {
        getPipeline(key).georadiusByMemberReadonly(key, member, radius, unit);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(String key, String member, double radius, GeoUnit unit, GeoRadiusParam param) {
        getPipeline(key).georadiusByMemberReadonly(key, member, radius, unit, param);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(byte[] key, byte[] member, double radius, GeoUnit unit) {
        getPipeline(SafeEncoder.encode(key)).georadiusByMemberReadonly(key, member, radius, unit);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(byte[] key, byte[] member, double radius, GeoUnit unit, GeoRadiusParam param) {
        getPipeline(SafeEncoder.encode(key)).georadiusByMemberReadonly(key, member, radius, unit, param);
        return null;
    }

    /**
     * Point-centered read-only search, the counterpart of georadius.
     */
    @Override
    public List<GeoRadiusResponse> georadiusReadonly(String key, double longitude, double latitude, double radius, GeoUnit unit) {
        getPipeline(key).georadiusReadonly(key, longitude, latitude, radius, unit);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(String key, double longitude, double latitude, double radius, GeoUnit unit, GeoRadiusParam param) {
        getPipeline(key).georadiusReadonly(key, longitude, latitude, radius, unit, param);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(byte[] key, double longitude, double latitude, double radius, GeoUnit unit) {
        getPipeline(SafeEncoder.encode(key)).georadiusReadonly(key, longitude, latitude, radius, unit);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(byte[] key, double longitude, double latitude, double radius, GeoUnit unit, GeoRadiusParam param) {
        getPipeline(SafeEncoder.encode(key)).georadiusReadonly(key, longitude, latitude, radius, unit, param);
        return null;
    }

    /**
     * A read queued here returns null even when the key exists; the value, or null for a missing
     * key, sits at this command's index in syncAndReturn.
     */
    @Override
    public String get(String key) {
        getPipeline(key).get(key);
        return null;
    }

    @Override
    public byte[] get(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).get(key);
        return null;
    }

    /**
     * Slowlog entries are server-wide and have no key, so they are read at once through
     * getJedisClient.
     */
    @Override
    public List<Slowlog> getLogs(long entries) {
        return getJedisClient().getLogs(entries);
    }

    /**
     * Server information likewise runs directly, and its list is returned as received.
     */
    @Override
    public List<Map> getRedisInfo() {
        return getJedisClient().getRedisInfo();
    }

    /**
     * Stores the new value and yields the old one, or null when the key was absent, in the synced
     * reply.
     */
    @Override
    public String getSet(String key, String value) {
        getPipeline(key).getSet(key, value);
        return null;
    }

    @Override
    public byte[] getSet(byte[] key, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).getSet(key, value);
        return null;
    }

    /**
     * offset is a bit index from the start of the value; bits past the end read as 0.
     */
    @Override
    public Boolean getbit(String key, long offset) {
        getPipeline(key).getbit(key, offset);
        return null;
    }

    @Override
    public Boolean getbit(byte[] key, long offset) {
        getPipeline(SafeEncoder.encode(key)).getbit(key, offset);
        return null;
    }

    /**
     * Both offsets are inclusive byte positions, and negative ones count from the end.
     */
    @Override
    public String getrange(String key, long startOffset, long endOffset) {
        getPipeline(key).getrange(key, startOffset, endOffset);
        return null;
    }

    @Override
    public byte[] getrange(byte[] key, long startOffset, long endOffset) {
        getPipeline(SafeEncoder.encode(key)).getrange(key, startOffset, endOffset);
        return null;
    }

    /**
     * Removes the named fields; the reply counts only fields that were present.
     */
    @Override
    public Long hdel(String key, String... field) {
        getPipeline(key).hdel(key, field);
        return null;
    }

    @Override
    public Long hdel(byte[] key, byte[]... field) {
        getPipeline(SafeEncoder.encode(key)).hdel(key, field);
        return null;
    }

    @Override
    public Boolean hexists(String key, String field) {
        getPipeline(key).hexists(key, field);
        return null;
    }

    @Override
    public Boolean hexists(byte[] key, byte[] field) {
        getPipeline(SafeEncoder.encode(key)).hexists(key, field);
        return null;
    }

    /**
     * The field value, or null when the field or key is absent, arrives only at sync time.
     */
    @Override
    public String hget(String key, String field) {
        getPipeline(key).hget(key, field);
        return null;
    }

    @Override
    public byte[] hget(byte[] key, byte[] field) {
        getPipeline(SafeEncoder.encode(key)).hget(key, field);
        return null;
    }

    /**
     * The whole hash comes back at sync time as a field-to-value map, empty when the key does not
     * exist.
     */
    @Override
    public Map<String, String> hgetAll(String key) {
        getPipeline(key).hgetAll(key);
        return null;
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).hgetAll(key);
        return null;
    }

    /**
     * Adds value to an integer field, starting a missing field at 0, e.g. hincrBy(k, f, 3) on a
     * missing field yields 3.
     */
    @Override
    public Long hincrBy(String key, String field, long value) {
        getPipeline(key).hincrBy(key, field, value);
        return null;
    }

    @Override
    public Long hincrBy(byte[] key, byte[] field, long value) {
        getPipeline(SafeEncoder.encode(key)).hincrBy(key, field, value);
        return null;
    }

    /**
     * Floating-point form of hincrBy.
     */
    @Override
    public Double hincrByFloat(String key, String field, double value) {
        getPipeline(key).hincrByFloat(key, field, value);
        return null;
    }

    @Override
    public Double hincrByFloat(byte[] key, byte[] field, double value) {
        getPipeline(SafeEncoder.encode(key)).hincrByFloat(key, field, value);
        return null;
    }

    /**
     * Field names only; hvals gives the values.
     */
    @Override
    public Set<String> hkeys(String key) {
        getPipeline(key).hkeys(key);
        return null;
    }

    @Override
    public Set<byte[]> hkeys(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).hkeys(key);
        return null;
    }

    @Override
    public Long hlen(String key) {
        getPipeline(key).hlen(key);
        return null;
    }

    @Override
    public Long hlen(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).hlen(key);
        return null;
    }

    /**
     * The synced list has one entry per requested field, in request order, with null for missing
     * fields.
     */
    @Override
    public List<String> hmget(String key, String... fields) {
        getPipeline(key).hmget(key, fields);
        return null;
    }

    @Override
    public List<byte[]> hmget(byte[] key, byte[]... fields) {
        getPipeline(SafeEncoder.encode(key)).hmget(key, fields);
        return null;
    }

    /**
     * Writes all map entries in one command; unlike LuaManager.hmset it sets no expiry.
     */
    @Override
    public String hmset(String key, Map<String, String> hash) {
        getPipeline(key).hmset(key, hash);
        return null;
    }

    @Override
    public String hmset(byte[] key, Map<byte[], byte[]> hash) {
        getPipeline(SafeEncoder.encode(key)).hmset(key, hash);
        return null;
    }

    /**
     * A scan needs each reply's cursor to make the next call, so every hscan overload runs
     * immediately on getJedisClient; start with cursor 0 and stop when the returned cursor is 0
     * again.
     */
    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor) {
        return getJedisClient().hscan(key, cursor);
    }

    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor, ScanParams params) {
        return getJedisClient().hscan(key, cursor, params);
    }

    /**
     * The int cursor overload is delegated the same way.
     */
    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, int cursor) {
        return getJedisClient().hscan(key, cursor);
    }

    @Override
    public ScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor) {
        return getJedisClient().hscan(key, cursor);
    }

    @Override
    public ScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, ScanParams params) {
        return getJedisClient().hscan(key, cursor, params);
    }

    /**
     * The map form of hset writes several fields; the reply counts the fields that were newly
     * created.
     */
    @Override
    public Long hset(String key, Map<String, String> hash) {
        getPipeline(key).hset(key, hash);
        return null;
    }

    @Override
    public Long hset(String key, String field, String value) {
        getPipeline(key).hset(key, field, value);
        return null;
    }

    @Override
    public Long hset(byte[] key, Map<byte[], byte[]> hash) {
        getPipeline(SafeEncoder.encode(key)).hset(key, hash);
        return null;
    }

    @Override
    public Long hset(byte[] key, byte[] field, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).hset(key, field, value);
        return null;
    }

    /**
     * Sets the field only if it does not exist yet; the reply is 1 when it was set and 0
     * otherwise.
     */
    @Override
    public Long hsetnx(String key, String field, String value) {
        getPipeline(key).hsetnx(key, field, value);
        return null;
    }

    @Override
    public Long hsetnx(byte[] key, byte[] field, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).hsetnx(key, field, value);
        return null;
    }

    /**
     * Byte length of the field value, 0 for a missing field or key.
     */
    @Override
    public Long hstrlen(String key, String field) {
        getPipeline(key).hstrlen(key, field);
        return null;
    }

    @Override
    public Long hstrlen(byte[] key, byte[] field) {
        getPipeline(SafeEncoder.encode(key)).hstrlen(key, field);
        return null;
    }

    /**
     * Values only, as a list that may contain duplicates.
     */
    @Override
    public List<String> hvals(String key) {
        getPipeline(key).hvals(key);
        return null;
    }

    @Override
    public List<byte[]> hvals(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).hvals(key);
        return null;
    }

    /**
     * Increments by 1, taking a missing key as 0; a result outside the signed 64-bit range makes
     * the command fail on the server.
     */
    @Override
    public Long incr(String key) {
        getPipeline(key).incr(key);
        return null;
    }

    @Override
    public Long incr(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).incr(key);
        return null;
    }

    @Override
    public Long incrBy(String key, long increment) {
        getPipeline(key).incrBy(key, increment);
        return null;
    }

    @Override
    public Long incrBy(byte[] key, long increment) {
        getPipeline(SafeEncoder.encode(key)).incrBy(key, increment);
        return null;
    }

    /**
     * Floating-point increment, e.g. incrByFloat(k, 0.5) on 10 yields 10.5 in the synced reply.
     */
    @Override
    public Double incrByFloat(String key, double increment) {
        getPipeline(key).incrByFloat(key, increment);
        return null;
    }

    @Override
    public Double incrByFloat(byte[] key, double increment) {
        getPipeline(SafeEncoder.encode(key)).incrByFloat(key, increment);
        return null;
    }

    /**
     * A pattern spans many keys and gives no single key to route by, so it runs at once on
     * getJedisClient and returns the matching names.
     */
    @Override
    public Set<String> keys(String key) {
        return getJedisClient().keys(key);
    }

    /**
     * A negative index counts from the tail, -1 being the last element.
     */
    @Override
    public String lindex(String key, long index) {
        getPipeline(key).lindex(key, index);
        return null;
    }

    @Override
    public byte[] lindex(byte[] key, long index) {
        getPipeline(SafeEncoder.encode(key)).lindex(key, index);
        return null;
    }

    /**
     * Inserts value before or after the first element equal to pivot; the reply is the new length,
     * or -1 when pivot is not found.
     */
    @Override
    public Long linsert(String key, ListPosition where, String pivot, String value) {
        getPipeline(key).linsert(key, where, pivot, value);
        return null;
    }

    @Override
    public Long linsert(byte[] key, ListPosition where, byte[] pivot, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).linsert(key, where, pivot, value);
        return null;
    }

    @Override
    public Long llen(String key) {
        getPipeline(key).llen(key);
        return null;
    }

    @Override
    public Long llen(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).llen(key);
        return null;
    }

    /**
     * Removes the head element; the element itself is available only after sync.
     */
    @Override
    public String lpop(String key) {
        getPipeline(key).lpop(key);
        return null;
    }

    @Override
    public byte[] lpop(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).lpop(key);
        return null;
    }

    /**
     * Values are pushed one by one to the head, so lpush(k, a, b) leaves b before a.
     */
    @Override
    public Long lpush(String key, String... string) {
        getPipeline(key).lpush(key, string);
        return null;
    }

    @Override
    public Long lpush(byte[] key, byte[]... args) {
        getPipeline(SafeEncoder.encode(key)).lpush(key, args);
        return null;
    }

    /**
     * Like lpush, but only when the list already exists; otherwise the reply is 0.
     */
    @Override
    public Long lpushx(String key, String... string) {
        getPipeline(key).lpushx(key, string);
        return null;
    }

    @Override
    public Long lpushx(byte[] key, byte[]... arg) {
        getPipeline(SafeEncoder.encode(key)).lpushx(key, arg);
        return null;
    }

    /**
     * start and stop are inclusive, so 0 and -1 return the whole list.
     */
    @Override
    public List<String> lrange(String key, long start, long stop) {
        getPipeline(key).lrange(key, start, stop);
        return null;
    }

    @Override
    public List<byte[]> lrange(byte[] key, long start, long stop) {
        getPipeline(SafeEncoder.encode(key)).lrange(key, start, stop);
        return null;
    }

    /**
     * A positive count removes matches from the head, a negative one from the tail, and 0 removes
     * all of them.
     */
    @Override
    public Long lrem(String key, long count, String value) {
        getPipeline(key).lrem(key, count, value);
        return null;
    }

    @Override
    public Long lrem(byte[] key, long count, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).lrem(key, count, value);
        return null;
    }

    /**
     * Replaces the element at index; an index out of range turns the command's reply into an
     * error.
     */
    @Override
    public String lset(String key, long index, String value) {
        getPipeline(key).lset(key, index, value);
        return null;
    }

    @Override
    public String lset(byte[] key, long index, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).lset(key, index, value);
        return null;
    }

    /**
     * Keeps only the inclusive range, e.g. 0 and 99 keep the first 100 elements.
     */
    @Override
    public String ltrim(String key, long start, long stop) {
        getPipeline(key).ltrim(key, start, stop);
        return null;
    }

    @Override
    public String ltrim(byte[] key, long start, long stop) {
        getPipeline(SafeEncoder.encode(key)).ltrim(key, start, stop);
        return null;
    }

    /**
     * Moves the key to database dbIndex; the reply is 1 when moved and 0 when the key is absent or
     * already present there.
     */
    @Override
    public Long move(String key, int dbIndex) {
        getPipeline(key).move(key, dbIndex);
        return null;
    }

    @Override
    public Long move(byte[] key, int dbIndex) {
        getPipeline(SafeEncoder.encode(key)).move(key, dbIndex);
        return null;
    }

    /**
     * Removes any timeout, so the key no longer expires.
     */
    @Override
    public Long persist(String key) {
        getPipeline(key).persist(key);
        return null;
    }

    @Override
    public Long persist(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).persist(key);
        return null;
    }

    /**
     * Millisecond form of expire.
     */
    @Override
    public Long pexpire(String key, long milliseconds) {
        getPipeline(key).pexpire(key, milliseconds);
        return null;
    }

    @Override
    public Long pexpire(byte[] key, long milliseconds) {
        getPipeline(SafeEncoder.encode(key)).pexpire(key, milliseconds);
        return null;
    }

    /**
     * Millisecond form of expireAt: an absolute time in milliseconds since the epoch.
     */
    @Override
    public Long pexpireAt(String key, long millisecondsTimestamp) {
        getPipeline(key).pexpireAt(key, millisecondsTimestamp);
        return null;
    }

    @Override
    public Long pexpireAt(byte[] key, long millisecondsTimestamp) {
        getPipeline(SafeEncoder.encode(key)).pexpireAt(key, millisecondsTimestamp);
        return null;
    }

    /**
     * Adds elements to a HyperLogLog; the reply is 1 when its internal state changed.
     */
    @Override
    public Long pfadd(String key, String... elements) {
        getPipeline(key).pfadd(key, elements);
        return null;
    }

    @Override
    public Long pfadd(byte[] key, byte[]... elements) {
        getPipeline(SafeEncoder.encode(key)).pfadd(key, elements);
        return null;
    }

    /**
     * The primitive long return type cannot hold null, so this returns 0 whatever the key holds;
     * the approximate cardinality is read from syncAndReturn.
     */
    @Override
    public long pfcount(String key) {
        getPipeline(key).pfcount(key);
        return 0;
    }

    /**
     * As with the String form, 0 is returned here and the count is in the synced results.
     */
    @Override
    public long pfcount(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).pfcount(key);
        return 0;
    }

    /**
     * Sets the value with a millisecond timeout in one command.
     */
    @Override
    public String psetex(String key, long milliseconds, String value) {
        getPipeline(key).psetex(key, milliseconds, value);
        return null;
    }

    @Override
    public String psetex(byte[] key, long milliseconds, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).psetex(key, milliseconds, value);
        return null;
    }

    /**
     * Remaining time to live in milliseconds; -1 means no timeout and -2 a missing key.
     */
    @Override
    public Long pttl(String key) {
        getPipeline(key).pttl(key);
        return null;
    }

    @Override
    public Long pttl(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).pttl(key);
        return null;
    }

    /**
     * ttl is in milliseconds, 0 meaning no expiry; restoring onto an existing key fails, whereas
     * restoreReplace overwrites it.
     */
    @Override
    public String restore(String key, int ttl, byte[] serializedValue) {
        getPipeline(key).restore(key, ttl, serializedValue);
        return null;
    }

    @Override
    public String restore(byte[] key, int ttl, byte[] serializedValue) {
        getPipeline(SafeEncoder.encode(key)).restore(key, ttl, serializedValue);
        return null;
    }

    /**
     * Same as restore, but replaces a key that already exists.
     */
    @Override
    public String restoreReplace(String key, int ttl, byte[] serializedValue) {
        getPipeline(key).restoreReplace(key, ttl, serializedValue);
        return null;
    }

    @Override
    public String restoreReplace(byte[] key, int ttl, byte[] serializedValue) {
        getPipeline(SafeEncoder.encode(key)).restoreReplace(key, ttl, serializedValue);
        return null;
    }

    /**
     * Removes the tail element.
     */
    @Override
    public String rpop(String key) {
        getPipeline(key).rpop(key);
        return null;
    }

    @Override
    public byte[] rpop(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).rpop(key);
        return null;
    }

    /**
     * Appends values in order to the tail, so rpush(k, a, b) leaves a before b;
     * LuaManager.resetList issues the same command in batches inside a script.
     */
    @Override
    public Long rpush(String key, String... string) {
        getPipeline(key).rpush(key, string);
        return null;
    }

    @Override
    public Long rpush(byte[] key, byte[]... args) {
        getPipeline(SafeEncoder.encode(key)).rpush(key, args);
        return null;
    }

    /**
     * Appends only when the list already exists.
     */
    @Override
    public Long rpushx(String key, String... string) {
        getPipeline(key).rpushx(key, string);
        return null;
    }

    @Override
    public Long rpushx(byte[] key, byte[]... arg) {
        getPipeline(SafeEncoder.encode(key)).rpushx(key, arg);
        return null;
    }

    /**
     * Adds members to a set; members already present are not counted in the reply.
     */
    @Override
    public Long sadd(String key, String... member) {
        getPipeline(key).sadd(key, member);
        return null;
    }

    @Override
    public Long sadd(byte[] key, byte[]... member) {
        getPipeline(SafeEncoder.encode(key)).sadd(key, member);
        return null;
    }

    /**
     * Set size, 0 for a missing key.
     */
    @Override
    public Long scard(String key) {
        getPipeline(key).scard(key);
        return null;
    }

    @Override
    public Long scard(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).scard(key);
        return null;
    }

    /**
     * Unconditional write with no timeout.
     */
    @Override
    public String set(String key, String value) {
        getPipeline(key).set(key, value);
        return null;
    }

    /**
     * params adds options such as an expiry or write-only-if-absent; when such a condition is not
     * met, the synced reply is null instead of OK.
     */
    @Override
    public String set(String key, String value, SetParams params) {
        getPipeline(key).set(key, value, params);
        return null;
    }

    @Override
    public String set(byte[] key, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).set(key, value);
        return null;
    }

    @Override
    public String set(byte[] key, byte[] value, SetParams params) {
        getPipeline(SafeEncoder.encode(key)).set(key, value, params);
        return null;
    }

    /**
     * This overload is not queued: it runs immediately on getJedisClient and returns the real
     * previous bit, unlike the String key, boolean value overload below.
     */
    @Override
    public Boolean setbit(String key, long offset, String value) {
        return getJedisClient().setbit(key, offset, value);
    }

    /**
     * Queued; the previous bit value arrives with the other replies.
     */
    @Override
    public Boolean setbit(String key, long offset, boolean value) {
        getPipeline(key).setbit(key, offset, value);
        return null;
    }

    /**
     * Runs immediately through getJedisClient, like the String-valued overload above.
     */
    @Override
    public Boolean setbit(byte[] key, long offset, boolean value) {
        return getJedisClient().setbit(key, offset, value);
    }

    /**
     * Queued with a byte-array value.
     */
    @Override
    public Boolean setbit(byte[] key, long offset, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).setbit(key, offset, value);
        return null;
    }

    /**
     * Sets the value with a timeout in seconds in one command.
     */
    @Override
    public String setex(String key, int seconds, String value) {
        getPipeline(key).setex(key, seconds, value);
        return null;
    }

    @Override
    public String setex(byte[] key, int seconds, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).setex(key, seconds, value);
        return null;
    }

    /**
     * Writes only if the key is absent; the reply is 1 when written and 0 otherwise.
     */
    @Override
    public Long setnx(String key, String value) {
        getPipeline(key).setnx(key, value);
        return null;
    }

    @Override
    public Long setnx(byte[] key, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).setnx(key, value);
        return null;
    }

    /**
     * Overwrites from a byte offset and pads with zero bytes when the offset lies past the end;
     * the reply is the new length.
     */
    @Override
    public Long setrange(String key, long offset, String value) {
        getPipeline(key).setrange(key, offset, value);
        return null;
    }

    @Override
    public Long setrange(byte[] key, long offset, byte[] value) {
        getPipeline(SafeEncoder.encode(key)).setrange(key, offset, value);
        return null;
    }

    /**
     * Membership test; the Boolean answer is in the synced results.
     */
    @Override
    public Boolean sismember(String key, String member) {
        getPipeline(key).sismember(key, member);
        return null;
    }

    @Override
    public Boolean sismember(byte[] key, byte[] member) {
        getPipeline(SafeEncoder.encode(key)).sismember(key, member);
        return null;
    }

    /**
     * All members of the set, in no particular order.
     */
    @Override
    public Set<String> smembers(String key) {
        getPipeline(key).smembers(key);
        return null;
    }

    @Override
    public Set<byte[]> smembers(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).smembers(key);
        return null;
    }

    /**
     * Sorts numerically by default; sortingParameters adds options such as ALPHA, LIMIT, BY and
     * GET.
     */
    @Override
    public List<String> sort(String key) {
        getPipeline(key).sort(key);
        return null;
    }

    @Override
    public List<String> sort(String key, SortingParams sortingParameters) {
        getPipeline(key).sort(key, sortingParameters);
        return null;
    }

    @Override
    public List<byte[]> sort(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).sort(key);
        return null;
    }

    @Override
    public List<byte[]> sort(byte[] key, SortingParams sortingParameters) {
        getPipeline(SafeEncoder.encode(key)).sort(key, sortingParameters);
        return null;
    }

    /**
     * Removes one random member; the count overload removes up to count members.
     */
    @Override
    public String spop(String key) {
        getPipeline(key).spop(key);
        return null;
    }

    @Override
    public Set<String> spop(String key, long count) {
        getPipeline(key).spop(key, count);
        return null;
    }

    @Override
    public byte[] spop(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).spop(key);
        return null;
    }

    @Override
    public Set<byte[]> spop(byte[] key, long count) {
        getPipeline(SafeEncoder.encode(key)).spop(key, count);
        return null;
    }

    /**
     * Returns a random member without removing it; in the count overloads a negative count allows
     * repeats.
     */
    @Override
    public String srandmember(String key) {
        getPipeline(key).srandmember(key);
        return null;
    }

    @Override
    public List<String> srandmember(String key, int count) {
        getPipeline(key).srandmember(key, count);
        return null;
    }

    @Override
    public byte[] srandmember(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).srandmember(key);
        return null;
    }

    @Override
    public List<byte[]> srandmember(byte[] key, int count) {
        getPipeline(SafeEncoder.encode(key)).srandmember(key, count);
        return null;
    }

    /**
     * Removes members; the reply counts only those that were present.
     */
    @Override
    public Long srem(String key, String... member) {
        getPipeline(key).srem(key, member);
        return null;
    }

    @Override
    public Long srem(byte[] key, byte[]... member) {
        getPipeline(SafeEncoder.encode(key)).srem(key, member);
        return null;
    }

    /**
     * Set scans, like hscan, run at once on getJedisClient so the caller can pass each returned
     * cursor to the next call.
     */
    @Override
    public ScanResult<String> sscan(String key, String cursor) {
        return getJedisClient().sscan(key, cursor);
    }

    @Override
    public ScanResult<String> sscan(String key, String cursor, ScanParams params) {
        return getJedisClient().sscan(key, cursor, params);
    }

    @Override
    public ScanResult<byte[]> sscan(byte[] key, byte[] cursor) {
        return getJedisClient().sscan(key, cursor);
    }

    @Override
    public ScanResult<byte[]> sscan(byte[] key, byte[] cursor, ScanParams params) {
        return getJedisClient().sscan(key, cursor, params);
    }

    /**
     * Byte length of the string value, 0 for a missing key.
     */
    @Override
    public Long strlen(String key) {
        getPipeline(key).strlen(key);
        return null;
    }

    @Override
    public Long strlen(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).strlen(key);
        return null;
    }

    /**
     * start and end are inclusive byte offsets, as in getrange.
     */
    @Override
    public String substr(String key, int start, int end) {
        getPipeline(key).substr(key, start, end);
        return null;
    }

    @Override
    public byte[] substr(byte[] key, int start, int end) {
        getPipeline(SafeEncoder.encode(key)).substr(key, start, end);
        return null;
    }

    /**
     * Updates the key's last access time; the reply counts keys that exist.
     */
    @Override
    public Long touch(String key) {
        getPipeline(key).touch(key);
        return null;
    }

    @Override
    public Long touch(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).touch(key);
        return null;
    }

    /**
     * Remaining seconds; -1 means no timeout and -2 a missing key.
     */
    @Override
    public Long ttl(String key) {
        getPipeline(key).ttl(key);
        return null;
    }

    @Override
    public Long ttl(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).ttl(key);
        return null;
    }

    /**
     * Type name such as string, list or hash, and none for a missing key.
     */
    @Override
    public String type(String key) {
        getPipeline(key).type(key);
        return null;
    }

    @Override
    public String type(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).type(key);
        return null;
    }

    /**
     * Removes the key like del, while its memory is reclaimed in the background.
     */
    @Override
    public Long unlink(String key) {
        getPipeline(key).unlink(key);
        return null;
    }

    @Override
    public Long unlink(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).unlink(key);
        return null;
    }

    /**
     * Returns 0 because the return type is a primitive long; the number of acknowledged entries is
     * in syncAndReturn, and the byte[] overload returns null instead.
     */
    @Override
    public long xack(String key, String group, StreamEntryID... ids) {
        getPipeline(key).xack(key, group, ids);
        return 0;
    }

    @Override
    public Long xack(byte[] key, byte[] group, byte[]... ids) {
        getPipeline(SafeEncoder.encode(key)).xack(key, group, ids);
        return null;
    }

    /**
     * id may be the automatic-ID form; the assigned ID arrives only after sync.
     */
    @Override
    public StreamEntryID xadd(String key, StreamEntryID id, Map<String, String> hash) {
        getPipeline(key).xadd(key, id, hash);
        return null;
    }

    /**
     * maxLen caps the stream length, and approximateLength lets the server trim less exactly.
     */
    @Override
    public StreamEntryID xadd(String key, StreamEntryID id, Map<String, String> hash, long maxLen, boolean approximateLength) {
        getPipeline(key).xadd(key, id, hash, maxLen, approximateLength);
        return null;
    }

    @Override
    public byte[] xadd(byte[] key, byte[] id, Map<byte[], byte[]> hash, long maxLen, boolean approximateLength) {
        getPipeline(SafeEncoder.encode(key)).xadd(key, id, hash, maxLen, approximateLength);
        return null;
    }

    /**
     * Claims pending entries for consumername once they have been idle for at least minIdleTime
     * milliseconds.
     */
    @Override
    public List<StreamEntry> xclaim(String key, String group, String consumername, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids) {
        getPipeline(key).xclaim(key, group, consumername, minIdleTime, newIdleTime, retries, force, ids);
        return null;
    }

    @Override
    public List<byte[]> xclaim(byte[] key, byte[] groupname, byte[] consumername, long minIdleTime, long newIdleTime, int retries, boolean force, byte[]... ids) {
        getPipeline(SafeEncoder.encode(key)).xclaim(key, groupname, consumername, minIdleTime, newIdleTime, retries, force, ids);
        return null;
    }

    /**
     * Primitive long again: 0 here, with the deleted count in the synced results.
     */
    @Override
    public long xdel(String key, StreamEntryID... ids) {
        getPipeline(key).xdel(key, ids);
        return 0;
    }

    @Override
    public Long xdel(byte[] key, byte[]... ids) {
        getPipeline(SafeEncoder.encode(key)).xdel(key, ids);
        return null;
    }

    /**
     * makeStream creates the stream when it does not exist yet.
     */
    @Override
    public String xgroupCreate(String key, String groupname, StreamEntryID id, boolean makeStream) {
        getPipeline(key).xgroupCreate(key, groupname, id, makeStream);
        return null;
    }

    @Override
    public String xgroupCreate(byte[] key, byte[] consumer, byte[] id, boolean makeStream) {
        getPipeline(SafeEncoder.encode(key)).xgroupCreate(key, consumer, id, makeStream);
        return null;
    }

    @Override
    public Long xgroupDelConsumer(String key, String groupname, String consumername) {
        getPipeline(key).xgroupDelConsumer(key, groupname, consumername);
        return null;
    }

    @Override
    public Long xgroupDelConsumer(byte[] key, byte[] consumer, byte[] consumerName) {
        getPipeline(SafeEncoder.encode(key)).xgroupDelConsumer(key, consumer, consumerName);
        return null;
    }

    /**
     * Primitive return, so 0 here; the byte[] overload returns null.
     */
    @Override
    public long xgroupDestroy(String key, String groupname) {
        getPipeline(key).xgroupDestroy(key, groupname);
        return 0;
    }

    @Override
    public Long xgroupDestroy(byte[] key, byte[] consumer) {
        getPipeline(SafeEncoder.encode(key)).xgroupDestroy(key, consumer);
        return null;
    }

    /**
     * Moves the group's last-delivered ID.
     */
    @Override
    public String xgroupSetID(String key, String groupname, StreamEntryID id) {
        getPipeline(key).xgroupSetID(key, groupname, id);
        return null;
    }

    @Override
    public String xgroupSetID(byte[] key, byte[] consumer, byte[] id) {
        getPipeline(SafeEncoder.encode(key)).xgroupSetID(key, consumer, id);
        return null;
    }

    /**
     * Stream and group information runs at once on getJedisClient, so each xinfo overload returns
     * real data.
     */
    @Override
    public List<StreamConsumersInfo> xinfoConsumers(String key, String group) {
        return getJedisClient().xinfoConsumers(key, group);
    }

    @Override
    public List<StreamConsumersInfo> xinfoConsumers(byte[] key, byte[] group) {
        return getJedisClient().xinfoConsumers(key, group);
    }

    @Override
    public List<StreamGroupInfo> xinfoGroup(String key) {
        return getJedisClient().xinfoGroup(key);
    }

    @Override
    public List<StreamGroupInfo> xinfoGroup(byte[] key) {
        return getJedisClient().xinfoGroup(key);
    }

    @Override
    public StreamInfo xinfoStream(String key) {
        return getJedisClient().xinfoStream(key);
    }

    @Override
    public StreamInfo xinfoStream(byte[] key) {
        return getJedisClient().xinfoStream(key);
    }

    /**
     * Number of entries in the stream.
     */
    @Override
    public Long xlen(String key) {
        getPipeline(key).xlen(key);
        return null;
    }

    @Override
    public Long xlen(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).xlen(key);
        return null;
    }

    /**
     * Lists pending entries between start and end, at most count, for one consumer.
     */
    @Override
    public List<StreamPendingEntry> xpending(String key, String groupname, StreamEntryID start, StreamEntryID end, int count, String consumername) {
        getPipeline(key).xpending(key, groupname, start, end, count, consumername);
        return null;
    }

    @Override
    public List<Object> xpending(byte[] key, byte[] groupname, byte[] start, byte[] end, int count, byte[] consumername) {
        getPipeline(SafeEncoder.encode(key)).xpending(key, groupname, start, end, count, consumername);
        return null;
    }

    /**
     * start and end bound the range, and count limits the number of entries.
     */
    @Override
    public List<StreamEntry> xrange(String key, StreamEntryID start, StreamEntryID end, int count) {
        getPipeline(key).xrange(key, start, end, count);
        return null;
    }

    /**
     * Unlike the String overload above, this one runs immediately on getJedisClient and returns
     * the entries; count is a long here.
     */
    @Override
    public List<byte[]> xrange(byte[] key, byte[] start, byte[] end, long count) {
        return getJedisClient().xrange(key, start, end, count);
    }

    /**
     * Reverse order, so end comes before start in the arguments.
     */
    @Override
    public List<StreamEntry> xrevrange(String key, StreamEntryID end, StreamEntryID start, int count) {
        getPipeline(key).xrevrange(key, end, start, count);
        return null;
    }

    @Override
    public List<byte[]> xrevrange(byte[] key, byte[] end, byte[] start, int count) {
        getPipeline(SafeEncoder.encode(key)).xrevrange(key, end, start, count);
        return null;
    }

    /**
     * Primitive return, so 0 here; the number of trimmed entries is in syncAndReturn.
     */
    @Override
    public long xtrim(String key, long maxLen, boolean approximate) {
        getPipeline(key).xtrim(key, maxLen, approximate);
        return 0;
    }

    @Override
    public Long xtrim(byte[] key, long maxLen, boolean approximateLength) {
        getPipeline(SafeEncoder.encode(key)).xtrim(key, maxLen, approximateLength);
        return null;
    }

    /**
     * Adds or updates members with scores; the reply counts only new members unless params asks
     * for changed ones too.
     */
    @Override
    public Long zadd(String key, Map<String, Double> scoreMembers) {
        getPipeline(key).zadd(key, scoreMembers);
        return null;
    }

    @Override
    public Long zadd(String key, Map<String, Double> scoreMembers, ZAddParams params) {
        getPipeline(key).zadd(key, scoreMembers, params);
        return null;
    }

    /**
     * Single-member form of zadd.
     */
    @Override
    public Long zadd(String key, double score, String member) {
        getPipeline(key).zadd(key, score, member);
        return null;
    }

    @Override
    public Long zadd(String key, double score, String member, ZAddParams params) {
        getPipeline(key).zadd(key, score, member, params);
        return null;
    }

    @Override
    public Long zadd(byte[] key, Map<byte[], Double> scoreMembers) {
        getPipeline(SafeEncoder.encode(key)).zadd(key, scoreMembers);
        return null;
    }

    @Override
    public Long zadd(byte[] key, Map<byte[], Double> scoreMembers, ZAddParams params) {
        getPipeline(SafeEncoder.encode(key)).zadd(key, scoreMembers, params);
        return null;
    }

    @Override
    public Long zadd(byte[] key, double score, byte[] member) {
        getPipeline(SafeEncoder.encode(key)).zadd(key, score, member);
        return null;
    }

    @Override
    public Long zadd(byte[] key, double score, byte[] member, ZAddParams params) {
        getPipeline(SafeEncoder.encode(key)).zadd(key, score, member, params);
        return null;
    }

    /**
     * Sorted-set size, 0 for a missing key.
     */
    @Override
    public Long zcard(String key) {
        getPipeline(key).zcard(key);
        return null;
    }

    @Override
    public Long zcard(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).zcard(key);
        return null;
    }

    /**
     * String bounds allow exclusive forms such as (1 and infinite ones such as -inf and +inf,
     * while the double overloads are inclusive.
     */
    @Override
    public Long zcount(String key, String min, String max) {
        getPipeline(key).zcount(key, min, max);
        return null;
    }

    @Override
    public Long zcount(String key, double min, double max) {
        getPipeline(key).zcount(key, min, max);
        return null;
    }

    @Override
    public Long zcount(byte[] key, byte[] min, byte[] max) {
        getPipeline(SafeEncoder.encode(key)).zcount(key, min, max);
        return null;
    }

    @Override
    public Long zcount(byte[] key, double min, double max) {
        getPipeline(SafeEncoder.encode(key)).zcount(key, min, max);
        return null;
    }

    /**
     * Adds increment to the member's score, starting a missing member at 0; the new score arrives
     * as a Double.
     */
    @Override
    public Double zincrby(String key, double increment, String member) {
        getPipeline(key).zincrby(key, increment, member);
        return null;
    }

    @Override
    public Double zincrby(String key, double increment, String member, ZIncrByParams params) {
        getPipeline(key).zincrby(key, increment, member, params);
        return null;
    }

    @Override
    public Double zincrby(byte[] key, double increment, byte[] member) {
        getPipeline(SafeEncoder.encode(key)).zincrby(key, increment, member);
        return null;
    }

    @Override
    public Double zincrby(byte[] key, double increment, byte[] member, ZIncrByParams params) {
        getPipeline(SafeEncoder.encode(key)).zincrby(key, increment, member, params);
        return null;
    }

    /**
     * Lexicographic bounds use [ for inclusive and ( for exclusive, or - and + for the open ends.
     */
    @Override
    public Long zlexcount(String key, String min, String max) {
        getPipeline(key).zlexcount(key, min, max);
        return null;
    }

    @Override
    public Long zlexcount(byte[] key, byte[] min, byte[] max) {
        getPipeline(SafeEncoder.encode(key)).zlexcount(key, min, max);
        return null;
    }

    /**
     * Removes the highest-scored member; the count overloads remove up to count of them.
     */
    @Override
    public Tuple zpopmax(String key) {
        getPipeline(key).zpopmax(key);
        return null;
    }

    @Override
    public Set<Tuple> zpopmax(String key, int count) {
        getPipeline(key).zpopmax(key, count);
        return null;
    }

    @Override
    public Tuple zpopmax(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).zpopmax(key);
        return null;
    }

    @Override
    public Set<Tuple> zpopmax(byte[] key, int count) {
        getPipeline(SafeEncoder.encode(key)).zpopmax(key, count);
        return null;
    }

    /**
     * Same as zpopmax, for the lowest scores.
     */
    @Override
    public Tuple zpopmin(String key) {
        getPipeline(key).zpopmin(key);
        return null;
    }

    @Override
    public Set<Tuple> zpopmin(String key, int count) {
        getPipeline(key).zpopmin(key, count);
        return null;
    }

    @Override
    public Tuple zpopmin(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).zpopmin(key);
        return null;
    }

    @Override
    public Set<Tuple> zpopmin(byte[] key, int count) {
        getPipeline(SafeEncoder.encode(key)).zpopmin(key, count);
        return null;
    }

    /**
     * Ranks are inclusive and 0-based, e.g. 0 and 9 give the ten lowest-scored members.
     */
    @Override
    public Set<String> zrange(String key, long start, long stop) {
        getPipeline(key).zrange(key, start, stop);
        return null;
    }

    @Override
    public Set<byte[]> zrange(byte[] key, long start, long stop) {
        getPipeline(SafeEncoder.encode(key)).zrange(key, start, stop);
        return null;
    }

    /**
     * Lexical range, with optional offset and count for paging.
     */
    @Override
    public Set<String> zrangeByLex(String key, String min, String max) {
        getPipeline(key).zrangeByLex(key, min, max);
        return null;
    }

    @Override
    public Set<String> zrangeByLex(String key, String min, String max, int offset, int count) {
        getPipeline(key).zrangeByLex(key, min, max, offset, count);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByLex(byte[] key, byte[] min, byte[] max) {
        getPipeline(SafeEncoder.encode(key)).zrangeByLex(key, min, max);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByLex(byte[] key, byte[] min, byte[] max, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrangeByLex(key, min, max, offset, count);
        return null;
    }

    /**
     * Score range; offset and count page through it, e.g. offset 20 and count 10 give the third
     * page of ten.
     */
    @Override
    public Set<String> zrangeByScore(String key, String min, String max) {
        getPipeline(key).zrangeByScore(key, min, max);
        return null;
    }

    @Override
    public Set<String> zrangeByScore(String key, String min, String max, int offset, int count) {
        getPipeline(key).zrangeByScore(key, min, max, offset, count);
        return null;
    }

    @Override
    public Set<String> zrangeByScore(String key, double min, double max) {
        getPipeline(key).zrangeByScore(key, min, max);
        return null;
    }

    @Override
    public Set<String> zrangeByScore(String key, double min, double max, int offset, int count) {
        getPipeline(key).zrangeByScore(key, min, max, offset, count);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] key, byte[] min, byte[] max) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScore(key, min, max);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] key, byte[] min, byte[] max, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScore(key, min, max, offset, count);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] key, double min, double max) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScore(key, min, max);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] key, double min, double max, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScore(key, min, max, offset, count);
        return null;
    }

    /**
     * Same ranges, with each member's score included.
     */
    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max) {
        getPipeline(key).zrangeByScoreWithScores(key, min, max);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max, int offset, int count) {
        getPipeline(key).zrangeByScoreWithScores(key, min, max, offset, count);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max) {
        getPipeline(key).zrangeByScoreWithScores(key, min, max);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max, int offset, int count) {
        getPipeline(key).zrangeByScoreWithScores(key, min, max, offset, count);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(byte[] key, byte[] min, byte[] max) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScoreWithScores(key, min, max);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(byte[] key, byte[] min, byte[] max, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScoreWithScores(key, min, max, offset, count);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(byte[] key, double min, double max) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScoreWithScores(key, min, max);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(byte[] key, double min, double max, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScoreWithScores(key, min, max, offset, count);
        return null;
    }

    /**
     * Rank range with scores.
     */
    @Override
    public Set<Tuple> zrangeWithScores(String key, long start, long stop) {
        getPipeline(key).zrangeWithScores(key, start, stop);
        return null;
    }

    @Override
    public Set<Tuple> zrangeWithScores(byte[] key, long start, long stop) {
        getPipeline(SafeEncoder.encode(key)).zrangeWithScores(key, start, stop);
        return null;
    }

    /**
     * 0-based rank in ascending score order, null when the member is absent.
     */
    @Override
    public Long zrank(String key, String member) {
        getPipeline(key).zrank(key, member);
        return null;
    }

    @Override
    public Long zrank(byte[] key, byte[] member) {
        getPipeline(SafeEncoder.encode(key)).zrank(key, member);
        return null;
    }

    /**
     * Removes members; the reply counts those removed.
     */
    @Override
    public Long zrem(String key, String... members) {
        getPipeline(key).zrem(key, members);
        return null;
    }

    @Override
    public Long zrem(byte[] key, byte[]... members) {
        getPipeline(SafeEncoder.encode(key)).zrem(key, members);
        return null;
    }

    /**
     * Removes every member in a lexical range.
     */
    @Override
    public Long zremrangeByLex(String key, String min, String max) {
        getPipeline(key).zremrangeByLex(key, min, max);
        return null;
    }

    @Override
    public Long zremrangeByLex(byte[] key, byte[] min, byte[] max) {
        getPipeline(SafeEncoder.encode(key)).zremrangeByLex(key, min, max);
        return null;
    }

    /**
     * Removes by inclusive rank range, so 0 and -1 empty the set.
     */
    @Override
    public Long zremrangeByRank(String key, long start, long stop) {
        getPipeline(key).zremrangeByRank(key, start, stop);
        return null;
    }

    @Override
    public Long zremrangeByRank(byte[] key, long start, long stop) {
        getPipeline(SafeEncoder.encode(key)).zremrangeByRank(key, start, stop);
        return null;
    }

    /**
     * Removes by score range, with the same bound syntax as zcount.
     */
    @Override
    public Long zremrangeByScore(String key, String min, String max) {
        getPipeline(key).zremrangeByScore(key, min, max);
        return null;
    }

    @Override
    public Long zremrangeByScore(String key, double min, double max) {
        getPipeline(key).zremrangeByScore(key, min, max);
        return null;
    }

    @Override
    public Long zremrangeByScore(byte[] key, byte[] min, byte[] max) {
        getPipeline(SafeEncoder.encode(key)).zremrangeByScore(key, min, max);
        return null;
    }

    @Override
    public Long zremrangeByScore(byte[] key, double min, double max) {
        getPipeline(SafeEncoder.encode(key)).zremrangeByScore(key, min, max);
        return null;
    }

    /**
     * Rank range in descending score order.
     */
    @Override
    public Set<String> zrevrange(String key, long start, long stop) {
        getPipeline(key).zrevrange(key, start, stop);
        return null;
    }

    @Override
    public Set<byte[]> zrevrange(byte[] key, long start, long stop) {
        getPipeline(SafeEncoder.encode(key)).zrevrange(key, start, stop);
        return null;
    }

    /**
     * In every zrev range command max precedes min in the arguments.
     */
    @Override
    public Set<String> zrevrangeByLex(String key, String max, String min) {
        getPipeline(key).zrevrangeByLex(key, max, min);
        return null;
    }

    @Override
    public Set<String> zrevrangeByLex(String key, String max, String min, int offset, int count) {
        getPipeline(key).zrevrangeByLex(key, max, min, offset, count);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByLex(byte[] key, byte[] max, byte[] min) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByLex(key, max, min);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByLex(byte[] key, byte[] max, byte[] min, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByLex(key, max, min, offset, count);
        return null;
    }

    /**
     * Descending score range, max first.
     */
    @Override
    public Set<String> zrevrangeByScore(String key, String max, String min) {
        getPipeline(key).zrevrangeByScore(key, max, min);
        return null;
    }

    @Override
    public Set<String> zrevrangeByScore(String key, String max, String min, int offset, int count) {
        getPipeline(key).zrevrangeByScore(key, max, min, offset, count);
        return null;
    }

    @Override
    public Set<String> zrevrangeByScore(String key, double max, double min) {
        getPipeline(key).zrevrangeByScore(key, max, min);
        return null;
    }

    @Override
    public Set<String> zrevrangeByScore(String key, double max, double min, int offset, int count) {
        getPipeline(key).zrevrangeByScore(key, max, min, offset, count);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, byte[] max, byte[] min) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScore(key, max, min);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, byte[] max, byte[] min, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScore(key, max, min, offset, count);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, double max, double min) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScore(key, max, min);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, double max, double min, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScore(key, max, min, offset, count);
        return null;
    }

    /**
     * Descending score range, including scores.
     */
    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min) {
        getPipeline(key).zrevrangeByScoreWithScores(key, max, min);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min, int offset, int count) {
        getPipeline(key).zrevrangeByScoreWithScores(key, max, min, offset, count);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min) {
        getPipeline(key).zrevrangeByScoreWithScores(key, max, min);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min, int offset, int count) {
        getPipeline(key).zrevrangeByScoreWithScores(key, max, min, offset, count);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, byte[] max, byte[] min) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScoreWithScores(key, max, min);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, byte[] max, byte[] min, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScoreWithScores(key, max, min, offset, count);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, double max, double min) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScoreWithScores(key, max, min);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, double max, double min, int offset, int count) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScoreWithScores(key, max, min, offset, count);
        return null;
    }

    /**
     * Descending rank range, including scores.
     */
    @Override
    public Set<Tuple> zrevrangeWithScores(String key, long start, long stop) {
        getPipeline(key).zrevrangeWithScores(key, start, stop);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeWithScores(byte[] key, long start, long stop) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeWithScores(key, start, stop);
        return null;
    }

    /**
     * 0-based rank in descending score order.
     */
    @Override
    public Long zrevrank(String key, String member) {
        getPipeline(key).zrevrank(key, member);
        return null;
    }

    @Override
    public Long zrevrank(byte[] key, byte[] member) {
        getPipeline(SafeEncoder.encode(key)).zrevrank(key, member);
        return null;
    }

    /**
     * Sorted-set scans run immediately on getJedisClient, like hscan and sscan.
     */
    @Override
    public ScanResult<Tuple> zscan(String key, String cursor) {
        return getJedisClient().zscan(key, cursor);
    }

    @Override
    public ScanResult<Tuple> zscan(String key, String cursor, ScanParams params) {
        return getJedisClient().zscan(key, cursor, params);
    }

    @Override
    public ScanResult<Tuple> zscan(byte[] key, byte[] cursor) {
        return getJedisClient().zscan(key, cursor);
    }

    @Override
    public ScanResult<Tuple> zscan(byte[] key, byte[] cursor, ScanParams params) {
        return getJedisClient().zscan(key, cursor, params);
    }

    /**
     * The member's score, or null when absent, arrives only with the synced results.
     */
    @Override
    public Double zscore(String key, String member) {
        getPipeline(key).zscore(key, member);
        return null;
    }

    @Override
    public Double zscore(byte[] key, byte[] member) {
        getPipeline(SafeEncoder.encode(key)).zscore(key, member);
        return null;
    }
}
