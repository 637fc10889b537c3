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

    public abstract List<Object> syncAndReturn();

    protected abstract PipelineBase getPipeline(String key);

    protected abstract JedisClient getJedisClient();

    /**
     * 连接由 JedisClientWrapper.syncAndReturn 关闭
     */
    @Override
    public void close() {
    }

    @Override
    public Long append(String key, String arg1) {
        getPipeline(key).append(key, arg1);
        return null;
    }

    @Override
    public Long append(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).append(key, arg1);
        return null;
    }

    @Override
    public Long bitcount(String key) {
        getPipeline(key).bitcount(key);
        return null;
    }

    @Override
    public Long bitcount(String key, long arg1, long arg2) {
        getPipeline(key).bitcount(key, arg1, arg2);
        return null;
    }

    @Override
    public Long bitcount(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).bitcount(key);
        return null;
    }

    @Override
    public Long bitcount(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).bitcount(key, arg1, arg2);
        return null;
    }

    @Override
    public List<Long> bitfield(String key, String... arg1) {
        getPipeline(key).bitfield(key, arg1);
        return null;
    }

    @Override
    public List<Long> bitfield(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).bitfield(key, arg1);
        return null;
    }

    @Override
    public List<Long> bitfieldReadonly(String key, String... arg1) {
        getPipeline(key).bitfieldReadonly(key, arg1);
        return null;
    }

    @Override
    public List<Long> bitfieldReadonly(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).bitfieldReadonly(key, arg1);
        return null;
    }

    @Override
    public Long bitpos(String key, boolean arg1) {
        getPipeline(key).bitpos(key, arg1);
        return null;
    }

    @Override
    public Long bitpos(String key, boolean arg1, BitPosParams arg2) {
        getPipeline(key).bitpos(key, arg1, arg2);
        return null;
    }

    @Override
    public List<String> blpop(int arg1, String key) {
        return getJedisClient().blpop(arg1, key);
    }

    @Override
    public List<String> brpop(int arg1, String key) {
        return getJedisClient().brpop(arg1, key);
    }

    @Override
    public Long dbSize() {
        return getJedisClient().dbSize();
    }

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

    @Override
    public Long decrBy(String key, long arg1) {
        getPipeline(key).decrBy(key, arg1);
        return null;
    }

    @Override
    public Long decrBy(byte[] key, long arg1) {
        getPipeline(SafeEncoder.encode(key)).decrBy(key, arg1);
        return null;
    }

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

    @Override
    public Object eval(String script, String key, List<String> args) {
        String[] params = new String[args.size() + 3];
        params[0] = script;
        params[1] = "1";
        params[2] = key;
        for (int i = 0; i < args.size(); i++) {
            params[i + 3] = args.get(i);
        }
        getPipeline(key).sendCommand(key, Protocol.Command.EVAL, params);
        return null;
    }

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

    @Override
    public Long expire(String key, int arg1) {
        getPipeline(key).expire(key, arg1);
        return null;
    }

    @Override
    public Long expire(byte[] key, int arg1) {
        getPipeline(SafeEncoder.encode(key)).expire(key, arg1);
        return null;
    }

    @Override
    public Long expireAt(String key, long arg1) {
        getPipeline(key).expireAt(key, arg1);
        return null;
    }

    @Override
    public Long expireAt(byte[] key, long arg1) {
        getPipeline(SafeEncoder.encode(key)).expireAt(key, arg1);
        return null;
    }

    @Override
    public Long geoadd(String key, Map<String, GeoCoordinate> arg1) {
        getPipeline(key).geoadd(key, arg1);
        return null;
    }

    @Override
    public Long geoadd(String key, double arg1, double arg2, String arg3) {
        getPipeline(key).geoadd(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public Long geoadd(byte[] key, Map<byte[], GeoCoordinate> arg1) {
        getPipeline(SafeEncoder.encode(key)).geoadd(key, arg1);
        return null;
    }

    @Override
    public Long geoadd(byte[] key, double arg1, double arg2, byte[] arg3) {
        getPipeline(SafeEncoder.encode(key)).geoadd(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public Double geodist(String key, String arg1, String arg2) {
        getPipeline(key).geodist(key, arg1, arg2);
        return null;
    }

    @Override
    public Double geodist(String key, String arg1, String arg2, GeoUnit arg3) {
        getPipeline(key).geodist(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public Double geodist(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).geodist(key, arg1, arg2);
        return null;
    }

    @Override
    public Double geodist(byte[] key, byte[] arg1, byte[] arg2, GeoUnit arg3) {
        getPipeline(SafeEncoder.encode(key)).geodist(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public List<String> geohash(String key, String... arg1) {
        getPipeline(key).geohash(key, arg1);
        return null;
    }

    @Override
    public List<byte[]> geohash(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).geohash(key, arg1);
        return null;
    }

    @Override
    public List<GeoCoordinate> geopos(String key, String... arg1) {
        getPipeline(key).geopos(key, arg1);
        return null;
    }

    @Override
    public List<GeoCoordinate> geopos(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).geopos(key, arg1);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadius(String key, double arg1, double arg2, double arg3, GeoUnit arg4) {
        getPipeline(key).georadius(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadius(String key, double arg1, double arg2, double arg3, GeoUnit arg4, GeoRadiusParam arg5) {
        getPipeline(key).georadius(key, arg1, arg2, arg3, arg4, arg5);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadius(byte[] key, double arg1, double arg2, double arg3, GeoUnit arg4) {
        getPipeline(SafeEncoder.encode(key)).georadius(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadius(byte[] key, double arg1, double arg2, double arg3, GeoUnit arg4, GeoRadiusParam arg5) {
        getPipeline(SafeEncoder.encode(key)).georadius(key, arg1, arg2, arg3, arg4, arg5);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMember(String key, String arg1, double arg2, GeoUnit arg3) {
        getPipeline(key).georadiusByMember(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMember(String key, String arg1, double arg2, GeoUnit arg3, GeoRadiusParam arg4) {
        getPipeline(key).georadiusByMember(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMember(byte[] key, byte[] arg1, double arg2, GeoUnit arg3) {
        getPipeline(SafeEncoder.encode(key)).georadiusByMember(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMember(byte[] key, byte[] arg1, double arg2, GeoUnit arg3, GeoRadiusParam arg4) {
        getPipeline(SafeEncoder.encode(key)).georadiusByMember(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(String key, String arg1, double arg2, GeoUnit arg3) {
        getPipeline(key).georadiusByMemberReadonly(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(String key, String arg1, double arg2, GeoUnit arg3, GeoRadiusParam arg4) {
        getPipeline(key).georadiusByMemberReadonly(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(byte[] key, byte[] arg1, double arg2, GeoUnit arg3) {
        getPipeline(SafeEncoder.encode(key)).georadiusByMemberReadonly(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(byte[] key, byte[] arg1, double arg2, GeoUnit arg3, GeoRadiusParam arg4) {
        getPipeline(SafeEncoder.encode(key)).georadiusByMemberReadonly(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(String key, double arg1, double arg2, double arg3, GeoUnit arg4) {
        getPipeline(key).georadiusReadonly(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(String key, double arg1, double arg2, double arg3, GeoUnit arg4, GeoRadiusParam arg5) {
        getPipeline(key).georadiusReadonly(key, arg1, arg2, arg3, arg4, arg5);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(byte[] key, double arg1, double arg2, double arg3, GeoUnit arg4) {
        getPipeline(SafeEncoder.encode(key)).georadiusReadonly(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(byte[] key, double arg1, double arg2, double arg3, GeoUnit arg4, GeoRadiusParam arg5) {
        getPipeline(SafeEncoder.encode(key)).georadiusReadonly(key, arg1, arg2, arg3, arg4, arg5);
        return null;
    }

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

    @Override
    public List<Slowlog> getLogs(long arg1) {
        return getJedisClient().getLogs(arg1);
    }

    @Override
    public List<Map> getRedisInfo() {
        return getJedisClient().getRedisInfo();
    }

    @Override
    public String getSet(String key, String arg1) {
        getPipeline(key).getSet(key, arg1);
        return null;
    }

    @Override
    public byte[] getSet(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).getSet(key, arg1);
        return null;
    }

    @Override
    public Boolean getbit(String key, long arg1) {
        getPipeline(key).getbit(key, arg1);
        return null;
    }

    @Override
    public Boolean getbit(byte[] key, long arg1) {
        getPipeline(SafeEncoder.encode(key)).getbit(key, arg1);
        return null;
    }

    @Override
    public String getrange(String key, long arg1, long arg2) {
        getPipeline(key).getrange(key, arg1, arg2);
        return null;
    }

    @Override
    public byte[] getrange(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).getrange(key, arg1, arg2);
        return null;
    }

    @Override
    public Long hdel(String key, String... arg1) {
        getPipeline(key).hdel(key, arg1);
        return null;
    }

    @Override
    public Long hdel(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).hdel(key, arg1);
        return null;
    }

    @Override
    public Boolean hexists(String key, String arg1) {
        getPipeline(key).hexists(key, arg1);
        return null;
    }

    @Override
    public Boolean hexists(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).hexists(key, arg1);
        return null;
    }

    @Override
    public String hget(String key, String arg1) {
        getPipeline(key).hget(key, arg1);
        return null;
    }

    @Override
    public byte[] hget(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).hget(key, arg1);
        return null;
    }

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

    @Override
    public Long hincrBy(String key, String arg1, long arg2) {
        getPipeline(key).hincrBy(key, arg1, arg2);
        return null;
    }

    @Override
    public Long hincrBy(byte[] key, byte[] arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).hincrBy(key, arg1, arg2);
        return null;
    }

    @Override
    public Double hincrByFloat(String key, String arg1, double arg2) {
        getPipeline(key).hincrByFloat(key, arg1, arg2);
        return null;
    }

    @Override
    public Double hincrByFloat(byte[] key, byte[] arg1, double arg2) {
        getPipeline(SafeEncoder.encode(key)).hincrByFloat(key, arg1, arg2);
        return null;
    }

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

    @Override
    public List<String> hmget(String key, String... arg1) {
        getPipeline(key).hmget(key, arg1);
        return null;
    }

    @Override
    public List<byte[]> hmget(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).hmget(key, arg1);
        return null;
    }

    @Override
    public String hmset(String key, Map<String, String> arg1) {
        getPipeline(key).hmset(key, arg1);
        return null;
    }

    @Override
    public String hmset(byte[] key, Map<byte[], byte[]> arg1) {
        getPipeline(SafeEncoder.encode(key)).hmset(key, arg1);
        return null;
    }

    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, String arg1) {
        return getJedisClient().hscan(key, arg1);
    }

    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, String arg1, ScanParams arg2) {
        return getJedisClient().hscan(key, arg1, arg2);
    }

    @Override
    public ScanResult<Map.Entry<String, String>> hscan(String key, int arg1) {
        return getJedisClient().hscan(key, arg1);
    }

    @Override
    public ScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] arg1) {
        return getJedisClient().hscan(key, arg1);
    }

    @Override
    public ScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] arg1, ScanParams arg2) {
        return getJedisClient().hscan(key, arg1, arg2);
    }

    @Override
    public Long hset(String key, Map<String, String> arg1) {
        getPipeline(key).hset(key, arg1);
        return null;
    }

    @Override
    public Long hset(String key, String arg1, String arg2) {
        getPipeline(key).hset(key, arg1, arg2);
        return null;
    }

    @Override
    public Long hset(byte[] key, Map<byte[], byte[]> arg1) {
        getPipeline(SafeEncoder.encode(key)).hset(key, arg1);
        return null;
    }

    @Override
    public Long hset(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).hset(key, arg1, arg2);
        return null;
    }

    @Override
    public Long hsetnx(String key, String arg1, String arg2) {
        getPipeline(key).hsetnx(key, arg1, arg2);
        return null;
    }

    @Override
    public Long hsetnx(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).hsetnx(key, arg1, arg2);
        return null;
    }

    @Override
    public Long hstrlen(String key, String arg1) {
        getPipeline(key).hstrlen(key, arg1);
        return null;
    }

    @Override
    public Long hstrlen(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).hstrlen(key, arg1);
        return null;
    }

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
    public Long incrBy(String key, long arg1) {
        getPipeline(key).incrBy(key, arg1);
        return null;
    }

    @Override
    public Long incrBy(byte[] key, long arg1) {
        getPipeline(SafeEncoder.encode(key)).incrBy(key, arg1);
        return null;
    }

    @Override
    public Double incrByFloat(String key, double arg1) {
        getPipeline(key).incrByFloat(key, arg1);
        return null;
    }

    @Override
    public Double incrByFloat(byte[] key, double arg1) {
        getPipeline(SafeEncoder.encode(key)).incrByFloat(key, arg1);
        return null;
    }

    @Override
    public Set<String> keys(String key) {
        return getJedisClient().keys(key);
    }

    @Override
    public String lindex(String key, long arg1) {
        getPipeline(key).lindex(key, arg1);
        return null;
    }

    @Override
    public byte[] lindex(byte[] key, long arg1) {
        getPipeline(SafeEncoder.encode(key)).lindex(key, arg1);
        return null;
    }

    @Override
    public Long linsert(String key, ListPosition arg1, String arg2, String arg3) {
        getPipeline(key).linsert(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public Long linsert(byte[] key, ListPosition arg1, byte[] arg2, byte[] arg3) {
        getPipeline(SafeEncoder.encode(key)).linsert(key, arg1, arg2, arg3);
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

    @Override
    public Long lpush(String key, String... arg1) {
        getPipeline(key).lpush(key, arg1);
        return null;
    }

    @Override
    public Long lpush(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).lpush(key, arg1);
        return null;
    }

    @Override
    public Long lpushx(String key, String... arg1) {
        getPipeline(key).lpushx(key, arg1);
        return null;
    }

    @Override
    public Long lpushx(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).lpushx(key, arg1);
        return null;
    }

    @Override
    public List<String> lrange(String key, long arg1, long arg2) {
        getPipeline(key).lrange(key, arg1, arg2);
        return null;
    }

    @Override
    public List<byte[]> lrange(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).lrange(key, arg1, arg2);
        return null;
    }

    @Override
    public Long lrem(String key, long arg1, String arg2) {
        getPipeline(key).lrem(key, arg1, arg2);
        return null;
    }

    @Override
    public Long lrem(byte[] key, long arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).lrem(key, arg1, arg2);
        return null;
    }

    @Override
    public String lset(String key, long arg1, String arg2) {
        getPipeline(key).lset(key, arg1, arg2);
        return null;
    }

    @Override
    public String lset(byte[] key, long arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).lset(key, arg1, arg2);
        return null;
    }

    @Override
    public String ltrim(String key, long arg1, long arg2) {
        getPipeline(key).ltrim(key, arg1, arg2);
        return null;
    }

    @Override
    public String ltrim(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).ltrim(key, arg1, arg2);
        return null;
    }

    @Override
    public Long move(String key, int arg1) {
        getPipeline(key).move(key, arg1);
        return null;
    }

    @Override
    public Long move(byte[] key, int arg1) {
        getPipeline(SafeEncoder.encode(key)).move(key, arg1);
        return null;
    }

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

    @Override
    public Long pexpire(String key, long arg1) {
        getPipeline(key).pexpire(key, arg1);
        return null;
    }

    @Override
    public Long pexpire(byte[] key, long arg1) {
        getPipeline(SafeEncoder.encode(key)).pexpire(key, arg1);
        return null;
    }

    @Override
    public Long pexpireAt(String key, long arg1) {
        getPipeline(key).pexpireAt(key, arg1);
        return null;
    }

    @Override
    public Long pexpireAt(byte[] key, long arg1) {
        getPipeline(SafeEncoder.encode(key)).pexpireAt(key, arg1);
        return null;
    }

    @Override
    public Long pfadd(String key, String... arg1) {
        getPipeline(key).pfadd(key, arg1);
        return null;
    }

    @Override
    public Long pfadd(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).pfadd(key, arg1);
        return null;
    }

    @Override
    public long pfcount(String key) {
        getPipeline(key).pfcount(key);
        return 0;
    }

    @Override
    public long pfcount(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).pfcount(key);
        return 0;
    }

    @Override
    public String psetex(String key, long arg1, String arg2) {
        getPipeline(key).psetex(key, arg1, arg2);
        return null;
    }

    @Override
    public String psetex(byte[] key, long arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).psetex(key, arg1, arg2);
        return null;
    }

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

    @Override
    public String restore(String key, int arg1, byte[] arg2) {
        getPipeline(key).restore(key, arg1, arg2);
        return null;
    }

    @Override
    public String restore(byte[] key, int arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).restore(key, arg1, arg2);
        return null;
    }

    @Override
    public String restoreReplace(String key, int arg1, byte[] arg2) {
        getPipeline(key).restoreReplace(key, arg1, arg2);
        return null;
    }

    @Override
    public String restoreReplace(byte[] key, int arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).restoreReplace(key, arg1, arg2);
        return null;
    }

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

    @Override
    public Long rpush(String key, String... arg1) {
        getPipeline(key).rpush(key, arg1);
        return null;
    }

    @Override
    public Long rpush(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).rpush(key, arg1);
        return null;
    }

    @Override
    public Long rpushx(String key, String... arg1) {
        getPipeline(key).rpushx(key, arg1);
        return null;
    }

    @Override
    public Long rpushx(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).rpushx(key, arg1);
        return null;
    }

    @Override
    public Long sadd(String key, String... arg1) {
        getPipeline(key).sadd(key, arg1);
        return null;
    }

    @Override
    public Long sadd(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).sadd(key, arg1);
        return null;
    }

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

    @Override
    public String set(String key, String arg1) {
        getPipeline(key).set(key, arg1);
        return null;
    }

    @Override
    public String set(String key, String arg1, SetParams arg2) {
        getPipeline(key).set(key, arg1, arg2);
        return null;
    }

    @Override
    public String set(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).set(key, arg1);
        return null;
    }

    @Override
    public String set(byte[] key, byte[] arg1, SetParams arg2) {
        getPipeline(SafeEncoder.encode(key)).set(key, arg1, arg2);
        return null;
    }

    @Override
    public Boolean setbit(String key, long arg1, String arg2) {
        return getJedisClient().setbit(key, arg1, arg2);
    }

    @Override
    public Boolean setbit(String key, long arg1, boolean arg2) {
        getPipeline(key).setbit(key, arg1, arg2);
        return null;
    }

    @Override
    public Boolean setbit(byte[] key, long arg1, boolean arg2) {
        return getJedisClient().setbit(key, arg1, arg2);
    }

    @Override
    public Boolean setbit(byte[] key, long arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).setbit(key, arg1, arg2);
        return null;
    }

    @Override
    public String setex(String key, int arg1, String arg2) {
        getPipeline(key).setex(key, arg1, arg2);
        return null;
    }

    @Override
    public String setex(byte[] key, int arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).setex(key, arg1, arg2);
        return null;
    }

    @Override
    public Long setnx(String key, String arg1) {
        getPipeline(key).setnx(key, arg1);
        return null;
    }

    @Override
    public Long setnx(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).setnx(key, arg1);
        return null;
    }

    @Override
    public Long setrange(String key, long arg1, String arg2) {
        getPipeline(key).setrange(key, arg1, arg2);
        return null;
    }

    @Override
    public Long setrange(byte[] key, long arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).setrange(key, arg1, arg2);
        return null;
    }

    @Override
    public Boolean sismember(String key, String arg1) {
        getPipeline(key).sismember(key, arg1);
        return null;
    }

    @Override
    public Boolean sismember(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).sismember(key, arg1);
        return null;
    }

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

    @Override
    public List<String> sort(String key) {
        getPipeline(key).sort(key);
        return null;
    }

    @Override
    public List<String> sort(String key, SortingParams arg1) {
        getPipeline(key).sort(key, arg1);
        return null;
    }

    @Override
    public List<byte[]> sort(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).sort(key);
        return null;
    }

    @Override
    public List<byte[]> sort(byte[] key, SortingParams arg1) {
        getPipeline(SafeEncoder.encode(key)).sort(key, arg1);
        return null;
    }

    @Override
    public String spop(String key) {
        getPipeline(key).spop(key);
        return null;
    }

    @Override
    public Set<String> spop(String key, long arg1) {
        getPipeline(key).spop(key, arg1);
        return null;
    }

    @Override
    public byte[] spop(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).spop(key);
        return null;
    }

    @Override
    public Set<byte[]> spop(byte[] key, long arg1) {
        getPipeline(SafeEncoder.encode(key)).spop(key, arg1);
        return null;
    }

    @Override
    public String srandmember(String key) {
        getPipeline(key).srandmember(key);
        return null;
    }

    @Override
    public List<String> srandmember(String key, int arg1) {
        getPipeline(key).srandmember(key, arg1);
        return null;
    }

    @Override
    public byte[] srandmember(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).srandmember(key);
        return null;
    }

    @Override
    public List<byte[]> srandmember(byte[] key, int arg1) {
        getPipeline(SafeEncoder.encode(key)).srandmember(key, arg1);
        return null;
    }

    @Override
    public Long srem(String key, String... arg1) {
        getPipeline(key).srem(key, arg1);
        return null;
    }

    @Override
    public Long srem(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).srem(key, arg1);
        return null;
    }

    @Override
    public ScanResult<String> sscan(String key, String arg1) {
        return getJedisClient().sscan(key, arg1);
    }

    @Override
    public ScanResult<String> sscan(String key, String arg1, ScanParams arg2) {
        return getJedisClient().sscan(key, arg1, arg2);
    }

    @Override
    public ScanResult<byte[]> sscan(byte[] key, byte[] arg1) {
        return getJedisClient().sscan(key, arg1);
    }

    @Override
    public ScanResult<byte[]> sscan(byte[] key, byte[] arg1, ScanParams arg2) {
        return getJedisClient().sscan(key, arg1, arg2);
    }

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

    @Override
    public String substr(String key, int arg1, int arg2) {
        getPipeline(key).substr(key, arg1, arg2);
        return null;
    }

    @Override
    public byte[] substr(byte[] key, int arg1, int arg2) {
        getPipeline(SafeEncoder.encode(key)).substr(key, arg1, arg2);
        return null;
    }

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

    @Override
    public long xack(String key, String arg1, StreamEntryID... arg2) {
        getPipeline(key).xack(key, arg1, arg2);
        return 0;
    }

    @Override
    public Long xack(byte[] key, byte[] arg1, byte[]... arg2) {
        getPipeline(SafeEncoder.encode(key)).xack(key, arg1, arg2);
        return null;
    }

    @Override
    public StreamEntryID xadd(String key, StreamEntryID arg1, Map<String, String> arg2) {
        getPipeline(key).xadd(key, arg1, arg2);
        return null;
    }

    @Override
    public StreamEntryID xadd(String key, StreamEntryID arg1, Map<String, String> arg2, long arg3, boolean arg4) {
        getPipeline(key).xadd(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public byte[] xadd(byte[] key, byte[] arg1, Map<byte[], byte[]> arg2, long arg3, boolean arg4) {
        getPipeline(SafeEncoder.encode(key)).xadd(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public List<StreamEntry> xclaim(String key, String arg1, String arg2, long arg3, long arg4, int arg5, boolean arg6, StreamEntryID... arg7) {
        getPipeline(key).xclaim(key, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        return null;
    }

    @Override
    public List<byte[]> xclaim(byte[] key, byte[] arg1, byte[] arg2, long arg3, long arg4, int arg5, boolean arg6, byte[]... arg7) {
        getPipeline(SafeEncoder.encode(key)).xclaim(key, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        return null;
    }

    @Override
    public long xdel(String key, StreamEntryID... arg1) {
        getPipeline(key).xdel(key, arg1);
        return 0;
    }

    @Override
    public Long xdel(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).xdel(key, arg1);
        return null;
    }

    @Override
    public String xgroupCreate(String key, String arg1, StreamEntryID arg2, boolean arg3) {
        getPipeline(key).xgroupCreate(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public String xgroupCreate(byte[] key, byte[] arg1, byte[] arg2, boolean arg3) {
        getPipeline(SafeEncoder.encode(key)).xgroupCreate(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public Long xgroupDelConsumer(String key, String arg1, String arg2) {
        getPipeline(key).xgroupDelConsumer(key, arg1, arg2);
        return null;
    }

    @Override
    public Long xgroupDelConsumer(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).xgroupDelConsumer(key, arg1, arg2);
        return null;
    }

    @Override
    public long xgroupDestroy(String key, String arg1) {
        getPipeline(key).xgroupDestroy(key, arg1);
        return 0;
    }

    @Override
    public Long xgroupDestroy(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).xgroupDestroy(key, arg1);
        return null;
    }

    @Override
    public String xgroupSetID(String key, String arg1, StreamEntryID arg2) {
        getPipeline(key).xgroupSetID(key, arg1, arg2);
        return null;
    }

    @Override
    public String xgroupSetID(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).xgroupSetID(key, arg1, arg2);
        return null;
    }

    @Override
    public List<StreamConsumersInfo> xinfoConsumers(String key, String arg1) {
        return getJedisClient().xinfoConsumers(key, arg1);
    }

    @Override
    public List<StreamConsumersInfo> xinfoConsumers(byte[] key, byte[] arg1) {
        return getJedisClient().xinfoConsumers(key, arg1);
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

    @Override
    public List<StreamPendingEntry> xpending(String key, String arg1, StreamEntryID arg2, StreamEntryID arg3, int arg4, String arg5) {
        getPipeline(key).xpending(key, arg1, arg2, arg3, arg4, arg5);
        return null;
    }

    @Override
    public List<Object> xpending(byte[] key, byte[] arg1, byte[] arg2, byte[] arg3, int arg4, byte[] arg5) {
        getPipeline(SafeEncoder.encode(key)).xpending(key, arg1, arg2, arg3, arg4, arg5);
        return null;
    }

    @Override
    public List<StreamEntry> xrange(String key, StreamEntryID arg1, StreamEntryID arg2, int arg3) {
        getPipeline(key).xrange(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public List<byte[]> xrange(byte[] key, byte[] arg1, byte[] arg2, long arg3) {
        return getJedisClient().xrange(key, arg1, arg2, arg3);
    }

    @Override
    public List<StreamEntry> xrevrange(String key, StreamEntryID arg1, StreamEntryID arg2, int arg3) {
        getPipeline(key).xrevrange(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public List<byte[]> xrevrange(byte[] key, byte[] arg1, byte[] arg2, int arg3) {
        getPipeline(SafeEncoder.encode(key)).xrevrange(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public long xtrim(String key, long arg1, boolean arg2) {
        getPipeline(key).xtrim(key, arg1, arg2);
        return 0;
    }

    @Override
    public Long xtrim(byte[] key, long arg1, boolean arg2) {
        getPipeline(SafeEncoder.encode(key)).xtrim(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zadd(String key, Map<String, Double> arg1) {
        getPipeline(key).zadd(key, arg1);
        return null;
    }

    @Override
    public Long zadd(String key, Map<String, Double> arg1, ZAddParams arg2) {
        getPipeline(key).zadd(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zadd(String key, double arg1, String arg2) {
        getPipeline(key).zadd(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zadd(String key, double arg1, String arg2, ZAddParams arg3) {
        getPipeline(key).zadd(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public Long zadd(byte[] key, Map<byte[], Double> arg1) {
        getPipeline(SafeEncoder.encode(key)).zadd(key, arg1);
        return null;
    }

    @Override
    public Long zadd(byte[] key, Map<byte[], Double> arg1, ZAddParams arg2) {
        getPipeline(SafeEncoder.encode(key)).zadd(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zadd(byte[] key, double arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zadd(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zadd(byte[] key, double arg1, byte[] arg2, ZAddParams arg3) {
        getPipeline(SafeEncoder.encode(key)).zadd(key, arg1, arg2, arg3);
        return null;
    }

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

    @Override
    public Long zcount(String key, String arg1, String arg2) {
        getPipeline(key).zcount(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zcount(String key, double arg1, double arg2) {
        getPipeline(key).zcount(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zcount(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zcount(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zcount(byte[] key, double arg1, double arg2) {
        getPipeline(SafeEncoder.encode(key)).zcount(key, arg1, arg2);
        return null;
    }

    @Override
    public Double zincrby(String key, double arg1, String arg2) {
        getPipeline(key).zincrby(key, arg1, arg2);
        return null;
    }

    @Override
    public Double zincrby(String key, double arg1, String arg2, ZIncrByParams arg3) {
        getPipeline(key).zincrby(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public Double zincrby(byte[] key, double arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zincrby(key, arg1, arg2);
        return null;
    }

    @Override
    public Double zincrby(byte[] key, double arg1, byte[] arg2, ZIncrByParams arg3) {
        getPipeline(SafeEncoder.encode(key)).zincrby(key, arg1, arg2, arg3);
        return null;
    }

    @Override
    public Long zlexcount(String key, String arg1, String arg2) {
        getPipeline(key).zlexcount(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zlexcount(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zlexcount(key, arg1, arg2);
        return null;
    }

    @Override
    public Tuple zpopmax(String key) {
        getPipeline(key).zpopmax(key);
        return null;
    }

    @Override
    public Set<Tuple> zpopmax(String key, int arg1) {
        getPipeline(key).zpopmax(key, arg1);
        return null;
    }

    @Override
    public Tuple zpopmax(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).zpopmax(key);
        return null;
    }

    @Override
    public Set<Tuple> zpopmax(byte[] key, int arg1) {
        getPipeline(SafeEncoder.encode(key)).zpopmax(key, arg1);
        return null;
    }

    @Override
    public Tuple zpopmin(String key) {
        getPipeline(key).zpopmin(key);
        return null;
    }

    @Override
    public Set<Tuple> zpopmin(String key, int arg1) {
        getPipeline(key).zpopmin(key, arg1);
        return null;
    }

    @Override
    public Tuple zpopmin(byte[] key) {
        getPipeline(SafeEncoder.encode(key)).zpopmin(key);
        return null;
    }

    @Override
    public Set<Tuple> zpopmin(byte[] key, int arg1) {
        getPipeline(SafeEncoder.encode(key)).zpopmin(key, arg1);
        return null;
    }

    @Override
    public Set<String> zrange(String key, long arg1, long arg2) {
        getPipeline(key).zrange(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<byte[]> zrange(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).zrange(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrangeByLex(String key, String arg1, String arg2) {
        getPipeline(key).zrangeByLex(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrangeByLex(String key, String arg1, String arg2, int arg3, int arg4) {
        getPipeline(key).zrangeByLex(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByLex(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zrangeByLex(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByLex(byte[] key, byte[] arg1, byte[] arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrangeByLex(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<String> zrangeByScore(String key, String arg1, String arg2) {
        getPipeline(key).zrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrangeByScore(String key, String arg1, String arg2, int arg3, int arg4) {
        getPipeline(key).zrangeByScore(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<String> zrangeByScore(String key, double arg1, double arg2) {
        getPipeline(key).zrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrangeByScore(String key, double arg1, double arg2, int arg3, int arg4) {
        getPipeline(key).zrangeByScore(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] key, byte[] arg1, byte[] arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScore(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] key, double arg1, double arg2) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] key, double arg1, double arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScore(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, String arg1, String arg2) {
        getPipeline(key).zrangeByScoreWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, String arg1, String arg2, int arg3, int arg4) {
        getPipeline(key).zrangeByScoreWithScores(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, double arg1, double arg2) {
        getPipeline(key).zrangeByScoreWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, double arg1, double arg2, int arg3, int arg4) {
        getPipeline(key).zrangeByScoreWithScores(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScoreWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(byte[] key, byte[] arg1, byte[] arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScoreWithScores(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(byte[] key, double arg1, double arg2) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScoreWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrangeByScoreWithScores(byte[] key, double arg1, double arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrangeByScoreWithScores(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrangeWithScores(String key, long arg1, long arg2) {
        getPipeline(key).zrangeWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrangeWithScores(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).zrangeWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zrank(String key, String arg1) {
        getPipeline(key).zrank(key, arg1);
        return null;
    }

    @Override
    public Long zrank(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).zrank(key, arg1);
        return null;
    }

    @Override
    public Long zrem(String key, String... arg1) {
        getPipeline(key).zrem(key, arg1);
        return null;
    }

    @Override
    public Long zrem(byte[] key, byte[]... arg1) {
        getPipeline(SafeEncoder.encode(key)).zrem(key, arg1);
        return null;
    }

    @Override
    public Long zremrangeByLex(String key, String arg1, String arg2) {
        getPipeline(key).zremrangeByLex(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zremrangeByLex(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zremrangeByLex(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zremrangeByRank(String key, long arg1, long arg2) {
        getPipeline(key).zremrangeByRank(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zremrangeByRank(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).zremrangeByRank(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zremrangeByScore(String key, String arg1, String arg2) {
        getPipeline(key).zremrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zremrangeByScore(String key, double arg1, double arg2) {
        getPipeline(key).zremrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zremrangeByScore(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zremrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zremrangeByScore(byte[] key, double arg1, double arg2) {
        getPipeline(SafeEncoder.encode(key)).zremrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrevrange(String key, long arg1, long arg2) {
        getPipeline(key).zrevrange(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<byte[]> zrevrange(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).zrevrange(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrevrangeByLex(String key, String arg1, String arg2) {
        getPipeline(key).zrevrangeByLex(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrevrangeByLex(String key, String arg1, String arg2, int arg3, int arg4) {
        getPipeline(key).zrevrangeByLex(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByLex(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByLex(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByLex(byte[] key, byte[] arg1, byte[] arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByLex(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<String> zrevrangeByScore(String key, String arg1, String arg2) {
        getPipeline(key).zrevrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrevrangeByScore(String key, String arg1, String arg2, int arg3, int arg4) {
        getPipeline(key).zrevrangeByScore(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<String> zrevrangeByScore(String key, double arg1, double arg2) {
        getPipeline(key).zrevrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<String> zrevrangeByScore(String key, double arg1, double arg2, int arg3, int arg4) {
        getPipeline(key).zrevrangeByScore(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, byte[] arg1, byte[] arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScore(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, double arg1, double arg2) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScore(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, double arg1, double arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScore(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, String arg1, String arg2) {
        getPipeline(key).zrevrangeByScoreWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, String arg1, String arg2, int arg3, int arg4) {
        getPipeline(key).zrevrangeByScoreWithScores(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double arg1, double arg2) {
        getPipeline(key).zrevrangeByScoreWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double arg1, double arg2, int arg3, int arg4) {
        getPipeline(key).zrevrangeByScoreWithScores(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, byte[] arg1, byte[] arg2) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScoreWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, byte[] arg1, byte[] arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScoreWithScores(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, double arg1, double arg2) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScoreWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(byte[] key, double arg1, double arg2, int arg3, int arg4) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeByScoreWithScores(key, arg1, arg2, arg3, arg4);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeWithScores(String key, long arg1, long arg2) {
        getPipeline(key).zrevrangeWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Set<Tuple> zrevrangeWithScores(byte[] key, long arg1, long arg2) {
        getPipeline(SafeEncoder.encode(key)).zrevrangeWithScores(key, arg1, arg2);
        return null;
    }

    @Override
    public Long zrevrank(String key, String arg1) {
        getPipeline(key).zrevrank(key, arg1);
        return null;
    }

    @Override
    public Long zrevrank(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).zrevrank(key, arg1);
        return null;
    }

    @Override
    public ScanResult<Tuple> zscan(String key, String arg1) {
        return getJedisClient().zscan(key, arg1);
    }

    @Override
    public ScanResult<Tuple> zscan(String key, String arg1, ScanParams arg2) {
        return getJedisClient().zscan(key, arg1, arg2);
    }

    @Override
    public ScanResult<Tuple> zscan(byte[] key, byte[] arg1) {
        return getJedisClient().zscan(key, arg1);
    }

    @Override
    public ScanResult<Tuple> zscan(byte[] key, byte[] arg1, ScanParams arg2) {
        return getJedisClient().zscan(key, arg1, arg2);
    }

    @Override
    public Double zscore(String key, String arg1) {
        getPipeline(key).zscore(key, arg1);
        return null;
    }

    @Override
    public Double zscore(byte[] key, byte[] arg1) {
        getPipeline(SafeEncoder.encode(key)).zscore(key, arg1);
        return null;
    }
}
