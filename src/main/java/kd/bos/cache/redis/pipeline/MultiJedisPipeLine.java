/*
 * Spreads one logical Redis pipeline across several Redis nodes and puts the replies back in the
 * order the commands were issued. The constructor asks the multi-node client for its per-node
 * clients and builds a matching pipeline wrapper for each one, keyed by the same node key. Each
 * getPipeline call routes the key to a node, records that node in commandOrder and hands back that
 * node's pipeline, so the command queues on the right node. syncAndReturn then syncs every node
 * pipeline and slots each node's replies into the recorded positions. It finally clears the order
 * and closes all node pipelines and clients, so one instance serves a single batch.
 */
package kd.bos.cache.redis.pipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.redis.JedisClient;
import kd.bos.redis.wrapper.ClusterJedisClient;
import kd.bos.redis.wrapper.CommonJedisClient;
import kd.bos.redis.wrapper.MultiJedisClient;
import kd.bos.redis.wrapper.ShardedJedisClient;

import redis.clients.jedis.GeoCoordinate;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.PipelineBase;
import redis.clients.jedis.StreamEntry;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.StreamPendingEntry;
import redis.clients.jedis.StreamPendingSummary;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.params.GeoAddParams;
import redis.clients.jedis.params.GetExParams;
import redis.clients.jedis.params.LPosParams;
import redis.clients.jedis.params.RestoreParams;
import redis.clients.jedis.params.StrAlgoLCSParams;
import redis.clients.jedis.params.XAddParams;
import redis.clients.jedis.params.XAutoClaimParams;
import redis.clients.jedis.params.XClaimParams;
import redis.clients.jedis.params.XPendingParams;
import redis.clients.jedis.params.XTrimParams;
import redis.clients.jedis.params.ZAddParams;
import redis.clients.jedis.resps.KeyedListElement;
import redis.clients.jedis.resps.LCSMatchResult;

/**
 * Multi-Redis PipeLine
 */
public class MultiJedisPipeLine extends PipeLine {
    /**
     * Multi-node client that maps keys to node keys through routeNode; getJedisClient also returns
     * it.
     */
    private MultiJedisClient jedis;
    /**
     * Maps node keys to node clients. After init it holds the map returned by getAllJedisClient,
     * and syncAndReturn closes every client in it.
     */
    private Map<String, JedisClient> jedisMap;
    /**
     * Maps each node key to the pipeline wrapper built for that node's client. getPipeline looks
     * up routed node keys here, so every key routeNode can return must be present.
     */
    private Map<String, PipeLine> pipelineMap;

    /**
     * Both maps are created before init runs so that init can fill pipelineMap; init replaces the
     * jedisMap instance made here.
     */
    public MultiJedisPipeLine(MultiJedisClient multiJedisClient) {
        this.pipelineMap = new ConcurrentHashMap<>();
        this.jedisMap = new ConcurrentHashMap<>();
        this.jedis = multiJedisClient;
        init(multiJedisClient);
    }

    /**
     * Builds one pipeline wrapper per node client and picks the wrapper by the client's concrete
     * type: common, sharded or cluster.
     */
    private void init(MultiJedisClient client){
        Map<String, JedisClient> nodeMap = client.getAllJedisClient();
        jedisMap = nodeMap;
        PipeLine pipeLine = null;
        for(Map.Entry<String, JedisClient> entry : nodeMap.entrySet()){
            String url = entry.getKey();
            JedisClient jedis = entry.getValue();
            if(jedis instanceof CommonJedisClient){
                pipeLine = new CommonJedisPipeLine((CommonJedisClient)jedis);
            }else if(jedis instanceof ShardedJedisClient){
                pipeLine = new ShardedJedisPipeLine((ShardedJedisClient)jedis);
            }else if(jedis instanceof ClusterJedisClient){
                pipeLine = new ClusterJedisPipeLine((ClusterJedisClient)jedis);
            }
            if(pipeLine != null) {
                pipelineMap.put(url, pipeLine);
            }
        }
    }

    @Override
    public List<Object> syncAndReturn(){
        // Holds one slot per recorded command, so the result has exactly as many entries as
        // getPipeline calls made since the last sync.
        Object[] o = new Object[commandOrder.size()];
        try {
            // Each node returns its replies in its own queue order. Walking commandOrder and
            // taking the next reply at every position owned by that node restores the overall
            // order. For example, with order [A, B, A], A returns [r1, r2] and B returns [s1]. A
            // fills slots 0 and 2 with r1 and r2, B fills slot 1 with s1, and the result is [r1,
            // s1, r2].
            pipelineMap.forEach((k, v) -> {
                List<Object> ls = v.syncAndReturn();
                int j = 0;
                for (int i=0; i<commandOrder.size(); i++){
                    if(commandOrder.get(i).equals(k)){
                        // j counts the replies taken from this node so far. The node must return
                        // at least as many replies as positions recorded for it, or get throws.
                        o[i] = ls.get(j++);
                    }
                }
            });
        } finally {
            // Runs even if a node sync throws: the order list is emptied, and every node pipeline
            // and node client is closed before the method returns or the exception propagates.
            commandOrder.clear();
            pipelineMap.forEach((k, v) -> v.close());
            jedisMap.forEach((k, v) -> {
                v.close();
            });
        }
        // Arrays.asList gives a fixed-size list backed by o, so callers can read and set entries
        // but cannot add or remove any.
        return Arrays.asList(o);
    }

    /**
     * Holds the node key of each queued command in issue order. getPipeline fills it, and
     * syncAndReturn reads it and then clears it.
     */
    private List<String> commandOrder = new ArrayList<>();
    @Override
    protected Pipeline getPipeline(String key) {
        // Routing and recording happen in one step, so each entry's index in commandOrder matches
        // the position of its command in the batch.
        String node = jedis.routeNode(key);
        commandOrder.add(node);
        // Delegates to the node's own wrapper, which picks its pipeline for the key.
        PipelineBase base = pipelineMap.get(node).getPipeline(key);
        return (Pipeline) base;
    }

    @Override
    protected JedisClient getJedisClient() {
        // Returns the multi-node client itself rather than any single node client.
        return jedis;
    }

    public byte[] getDel(byte[] key) {
        return new byte[0];
    }

    public byte[] getEx(byte[] key, GetExParams params) {
        return new byte[0];
    }

    public String restore(byte[] key, long ttl, byte[] serializedValue) {
        return null;
    }

    public String restoreReplace(byte[] key, long ttl, byte[] serializedValue) {
        return null;
    }

    public String restore(byte[] key, long ttl, byte[] serializedValue, RestoreParams params) {
        return null;
    }

    @Override
    public Long expire(byte[] key, long seconds) {
        return null;
    }

    @Override
    public String setex(byte[] key, long seconds, byte[] value) {
        return null;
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

    public List<byte[]> lpop(byte[] key, int count) {
        return null;
    }

    public Long lpos(byte[] key, byte[] element) {
        return null;
    }

    public Long lpos(byte[] key, byte[] element, LPosParams params) {
        return null;
    }

    public List<Long> lpos(byte[] key, byte[] element, LPosParams params, long count) {
        return null;
    }

    public List<byte[]> rpop(byte[] key, int count) {
        return null;
    }

    @Override
    public List<Boolean> smismember(byte[] key, byte[]... members) {
        return null;
    }

    public Double zaddIncr(byte[] key, double score, byte[] member, ZAddParams params) {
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

    public List<Double> zmscore(byte[] key, byte[]... members) {
        return null;
    }

    public Long geoadd(byte[] key, GeoAddParams params, Map<byte[], GeoCoordinate> memberCoordinateMap) {
        return null;
    }

    public byte[] xadd(byte[] key, Map<byte[], byte[]> hash, XAddParams params) {
        return new byte[0];
    }

    public List<byte[]> xrange(byte[] key, byte[] start, byte[] end) {
        return null;
    }

    public List<byte[]> xrange(byte[] key, byte[] start, byte[] end, int count) {
        return null;
    }

    public List<byte[]> xrevrange(byte[] key, byte[] end, byte[] start) {
        return null;
    }

    public Long xtrim(byte[] key, XTrimParams params) {
        return null;
    }

    public Object xpending(byte[] key, byte[] groupname) {
        return null;
    }

    public List<Object> xpending(byte[] key, byte[] groupname, XPendingParams params) {
        return null;
    }

    public List<byte[]> xclaim(byte[] key, byte[] group, byte[] consumername, long minIdleTime, XClaimParams params, byte[]... ids) {
        return null;
    }

    public List<byte[]> xclaimJustId(byte[] key, byte[] group, byte[] consumername, long minIdleTime, XClaimParams params, byte[]... ids) {
        return null;
    }

    public List<Object> xautoclaim(byte[] key, byte[] groupName, byte[] consumerName, long minIdleTime, byte[] start, XAutoClaimParams params) {
        return null;
    }

    public List<Object> xautoclaimJustId(byte[] key, byte[] groupName, byte[] consumerName, long minIdleTime, byte[] start, XAutoClaimParams params) {
        return null;
    }

    public Object xinfoStreamBinary(byte[] key) {
        return null;
    }

    public List<Object> xinfoGroupBinary(byte[] key) {
        return null;
    }

    public List<Object> xinfoConsumersBinary(byte[] key, byte[] group) {
        return null;
    }

    public LCSMatchResult strAlgoLCSStrings(byte[] strA, byte[] strB, StrAlgoLCSParams params) {
        return null;
    }

    public String getDel(String key) {
        return null;
    }

    public String getEx(String key, GetExParams params) {
        return null;
    }

    public String restore(String key, long ttl, byte[] serializedValue) {
        return null;
    }

    public String restoreReplace(String key, long ttl, byte[] serializedValue) {
        return null;
    }

    public String restore(String key, long ttl, byte[] serializedValue, RestoreParams params) {
        return null;
    }

    @Override
    public Long expire(String key, long seconds) {
        return null;
    }

    @Override
    public String setex(String key, long seconds, String value) {
        return null;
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

    public List<String> lpop(String key, int count) {
        return null;
    }

    public Long lpos(String key, String element) {
        return null;
    }

    public Long lpos(String key, String element, LPosParams params) {
        return null;
    }

    public List<Long> lpos(String key, String element, LPosParams params, long count) {
        return null;
    }

    public List<String> rpop(String key, int count) {
        return null;
    }

    public List<Boolean> smismember(String key, String... members) {
        return null;
    }

    public Double zaddIncr(String key, double score, String member, ZAddParams params) {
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

    public List<Double> zmscore(String key, String... members) {
        return null;
    }

    public KeyedListElement blpop(double timeout, String key) {
        return null;
    }

    public KeyedListElement brpop(double timeout, String key) {
        return null;
    }

    public Long geoadd(String key, GeoAddParams params, Map<String, GeoCoordinate> memberCoordinateMap) {
        return null;
    }

    public StreamEntryID xadd(String key, Map<String, String> hash, XAddParams params) {
        return null;
    }

    public List<StreamEntry> xrange(String key, StreamEntryID start, StreamEntryID end) {
        return null;
    }

    public List<StreamEntry> xrevrange(String key, StreamEntryID end, StreamEntryID start) {
        return null;
    }

    public StreamPendingSummary xpending(String key, String groupname) {
        return null;
    }

    public List<StreamPendingEntry> xpending(String key, String groupname, XPendingParams params) {
        return null;
    }

    public long xtrim(String key, XTrimParams params) {
        return 0;
    }

    public List<StreamEntry> xclaim(String key, String group, String consumername, long minIdleTime, XClaimParams params, StreamEntryID... ids) {
        return null;
    }

    public List<StreamEntryID> xclaimJustId(String key, String group, String consumername, long minIdleTime, XClaimParams params, StreamEntryID... ids) {
        return null;
    }

    public Map.Entry<StreamEntryID, List<StreamEntry>> xautoclaim(String key, String group, String consumerName, long minIdleTime, StreamEntryID start, XAutoClaimParams params) {
        return null;
    }

    public Map.Entry<StreamEntryID, List<StreamEntryID>> xautoclaimJustId(String key, String group, String consumerName, long minIdleTime, StreamEntryID start, XAutoClaimParams params) {
        return null;
    }

    public LCSMatchResult strAlgoLCSStrings(String strA, String strB, StrAlgoLCSParams params) {
        return null;
    }
}
