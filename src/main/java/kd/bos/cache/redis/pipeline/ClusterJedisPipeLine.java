/*
 * Splits one logical pipeline across the nodes of a Redis Cluster and merges the replies back into
 * command order. The constructor borrows one connection and one Pipeline per cluster node and
 * builds slotHostMap from CLUSTER SLOTS. getPipeline then hashes each key to its slot, picks the
 * owning master's pipeline and records that master in commandOrder. syncAndReturn flushes every
 * node pipeline, uses commandOrder to put each reply at its original index, then clears the order
 * and releases the connections through close. The other command overrides return fixed values
 * without touching any pipeline.
 */
package kd.bos.cache.redis.pipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.redis.JedisClient;
import kd.bos.redis.wrapper.ClusterJedisClient;

import redis.clients.jedis.GeoCoordinate;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Pipeline;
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
import redis.clients.jedis.util.JedisClusterCRC16;

public class ClusterJedisPipeLine extends PipeLine {
	
	/**
	 * Wrapper handed to the constructor; init reads its JedisCluster once and getJedisClient
	 * returns it.
	 */
	private ClusterJedisClient jedis;
	
	private Log logger;
	
	/**
	 * init must run here in the body: jedisMap, pipelineMap and commandOrder get their initial
	 * values only after super() returns, so init could not use them any earlier.
	 */
	public ClusterJedisPipeLine(ClusterJedisClient jedis) {
		super();
		logger = LogFactory.getLog(ClusterJedisPipeLine.class);
		this.jedis = jedis;
		init(jedis.getJedisCluster());
	}

	@Override
	public List<Object> syncAndReturn() {
		// Results from each node's pipeline are put back in the order the commands were issued
		Object[] o = new Object[commandOrder.size()];
		// The array is sized by commandOrder, one slot per routed command; a node that got no
		// command syncs to an empty list and fills nothing.
		try {
			// Example: commandOrder [A, B, A] gives A the replies [r0, r2] and B [r1]. Scanning
			// for A fills o[0] and o[2], and scanning for B fills o[1], so the result is [r0, r1,
			// r2]. Each node must return exactly one reply per commandOrder entry that names it.
			pipelineMap.forEach((host, pipeline) -> {
				List<Object> ls = pipeline.syncAndReturnAll();
				int j = 0;
				for(int i = 0; i < commandOrder.size(); i++) {
					if(commandOrder.get(i).equals(host)) {
						o[i] = ls.get(j++);
					}
				}
			});
		} finally {
			// Runs even if a node's sync throws, so the order list and borrowed connections are
			// reset before the exception leaves; pipelineMap is left as it is.
			commandOrder.clear();
			close();
		}
		// Arrays.asList wraps the array, so the returned list is fixed-size.
		return Arrays.asList(o);
	}

	/**
	 * Connections borrowed from each node's pool, keyed by the node string from getClusterNodes;
	 * close empties it.
	 */
	private Map<String, Jedis> jedisMap = new ConcurrentHashMap<String, Jedis>();
	
	/**
	 * One Pipeline per node, under the same keys as jedisMap; filled in init and read by
	 * getPipeline and syncAndReturn.
	 */
	private Map<String, Pipeline> pipelineMap = new ConcurrentHashMap<String, Pipeline>();
	
	// Maps the first and last slot of each range to the master "host:port"
	private TreeMap<Long, String> slotHostMap;
	
	/**
	 * Every node listed by getClusterNodes gets a connection and a pipeline, and every node is
	 * asked for CLUSTER SLOTS. A later answer overwrites equal slot keys, so the tree holds
	 * whatever the last node queried reported.
	 */
	private void init(JedisCluster cluster) {
		Map<String, JedisPool> nodeMap = cluster.getClusterNodes();
		slotHostMap = new TreeMap<Long, String>();
		nodeMap.forEach((anyHostAndPortStr, pool) -> {
			Jedis jedis = nodeMap.get(anyHostAndPortStr).getResource();
			jedisMap.put(anyHostAndPortStr, jedis);
			pipelineMap.put(anyHostAndPortStr, jedis.pipelined());
			getSlotHostMap(anyHostAndPortStr, slotHostMap);
		});
	}

	
	
	@SuppressWarnings("unchecked")
	private TreeMap<Long, String> getSlotHostMap(String anyHostAndPortStr, TreeMap<Long, String> tree) {
		Jedis jedis = null;
		try {
			jedis = jedisMap.get(anyHostAndPortStr);

			// Each CLUSTER SLOTS entry is [startSlot, endSlot, [masterHost, masterPort, ...],
			// ...]. The host arrives as bytes and the port as a Long, and the two are joined as
			// host:port. Example: ranges 0-5460 on A and 5461-10922 on B map keys 0 and 5460 to A,
			// and keys 5461 and 10922 to B.
			List<Object> list = jedis.clusterSlots();
			for(Object object : list) {
				List<Object> slotRange = (List<Object>)object;
				List<Object> master = (List<Object>)slotRange.get(2);
				String hostAndPort = new String((byte[])master.get(0)) + ":" + master.get(1);
				tree.put((Long)slotRange.get(0), hostAndPort);
				tree.put((Long)slotRange.get(1), hostAndPort);
			}

		} catch (Exception e) {
			// Any failure, including a cast on an unexpected reply shape, is only logged; entries
			// already added stay, so the tree may be partial or empty.
			logger.warn(e);
		} 
		return tree;
	}
	
	/**
	 * Master host:port of each routed command, in issue order; syncAndReturn uses it to place
	 * replies and then clears it.
	 */
	private List<String> commandOrder = new ArrayList<>();
	
	@Override
	protected Pipeline getPipeline(String key) {
		// Slot from 0 to 16383, computed with CRC16; a {hash tag} in the key decides the slot when
		// present.
		int slot = JedisClusterCRC16.getSlot(key);
		// lowerEntry(slot + 1) returns the greatest key not above the slot, which is the start or
		// end of the range holding it. With the example tree, slot 7000 looks up 7001 and finds
		// 5461 (B). If no key lies at or below the slot, lowerEntry returns null and getValue
		// throws NullPointerException.
		String hostport = slotHostMap.lowerEntry((long)(slot + 1)).getValue();
		// Each call appends one entry, so a caller must queue exactly one command on the returned
		// pipeline per call or the reply indexes shift.
		commandOrder.add(hostport);
		return pipelineMap.get(hostport);
	}

	// Gives the connections taken from each node's pool back, once
	@Override
	public void close() {
		// Closing a pool-backed Jedis returns it to its pool; clearing the map afterwards makes a
		// second close do nothing.
		jedisMap.forEach((host, connection) -> {
			connection.close();
		});
		jedisMap.clear();
	}

	@Override
	protected JedisClient getJedisClient() {
		return this.jedis;
	}

	/**
	 * Returns a new empty array and queues nothing, so this call adds no commandOrder entry and no
	 * reply slot.
	 */
	public byte[] getDel(byte[] key) {
		return new byte[0];
	}

	public byte[] getEx(byte[] key, GetExParams getExParams) {
		return new byte[0];
	}

	public String restore(byte[] key, long ttl, byte[] serializedValue) {
		return null;
	}

	public String restoreReplace(byte[] key, long ttl, byte[] serializedValue) {
		return null;
	}

	public String restore(byte[] key, long ttl, byte[] serializedValue, RestoreParams restoreParams) {
		return null;
	}

	/**
	 * Returns null without routing the key; setex below does the same.
	 */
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

	public Long lpos(byte[] key, byte[] element, LPosParams lPosParams) {
		return null;
	}

	public List<Long> lpos(byte[] key, byte[] element, LPosParams lPosParams, long count) {
		return null;
	}

	public List<byte[]> rpop(byte[] key, int count) {
		return null;
	}

	@Override
	public List<Boolean> smismember(byte[] key, byte[]... members) {
		return null;
	}

	public Double zaddIncr(byte[] key, double score, byte[] member, ZAddParams zAddParams) {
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

	public Long geoadd(byte[] key, GeoAddParams geoAddParams, Map<byte[], GeoCoordinate> memberCoordinateMap) {
		return null;
	}

	public byte[] xadd(byte[] key, Map<byte[], byte[]> fields, XAddParams xAddParams) {
		return new byte[0];
	}

	public List<byte[]> xrange(byte[] key, byte[] start, byte[] end) {
		return null;
	}

	public List<byte[]> xrange(byte[] key, byte[] start, byte[] end, int count) {
		return null;
	}

	public List<byte[]> xrevrange(byte[] key, byte[] start, byte[] end) {
		return null;
	}

	public Long xtrim(byte[] key, XTrimParams xTrimParams) {
		return null;
	}

	public Object xpending(byte[] key, byte[] group) {
		return null;
	}

	public List<Object> xpending(byte[] key, byte[] group, XPendingParams xPendingParams) {
		return null;
	}

	public List<byte[]> xclaim(byte[] key, byte[] group, byte[] consumer, long minIdleTime, XClaimParams xClaimParams,
			byte[]... ids) {
		return null;
	}

	public List<byte[]> xclaimJustId(byte[] key, byte[] group, byte[] consumer, long minIdleTime, XClaimParams xClaimParams, byte[]... ids) {
		return null;
	}

	public List<Object> xautoclaim(byte[] key, byte[] group, byte[] consumer, long minIdleTime, byte[] start,
			XAutoClaimParams xAutoClaimParams) {
		return null;
	}

	public List<Object> xautoclaimJustId(byte[] key, byte[] group, byte[] consumer, long minIdleTime, byte[] start,
			XAutoClaimParams xAutoClaimParams) {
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

	public LCSMatchResult strAlgoLCSStrings(byte[] keyA, byte[] keyB, StrAlgoLCSParams strAlgoLCSParams) {
		return null;
	}

	/**
	 * The String overloads follow the byte[] pattern: no pipeline is touched, so they never shift
	 * the reply order.
	 */
	public String getDel(String key) {
		return null;
	}

	public String getEx(String key, GetExParams getExParams) {
		return null;
	}

	public String restore(String key, long ttl, byte[] serializedValue) {
		return null;
	}

	public String restoreReplace(String key, long ttl, byte[] serializedValue) {
		return null;
	}

	public String restore(String key, long ttl, byte[] serializedValue, RestoreParams restoreParams) {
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

	public Long lpos(String key, String element, LPosParams lPosParams) {
		return null;
	}

	public List<Long> lpos(String key, String element, LPosParams lPosParams, long count) {
		return null;
	}

	public List<String> rpop(String key, int count) {
		return null;
	}

	public List<Boolean> smismember(String key, String... members) {
		return null;
	}

	public Double zaddIncr(String key, double score, String member, ZAddParams zAddParams) {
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

	public Long geoadd(String key, GeoAddParams geoAddParams, Map<String, GeoCoordinate> memberCoordinateMap) {
		return null;
	}

	public StreamEntryID xadd(String key, Map<String, String> fields, XAddParams xAddParams) {
		return null;
	}

	public List<StreamEntry> xrange(String key, StreamEntryID start, StreamEntryID end) {
		return null;
	}

	public List<StreamEntry> xrevrange(String key, StreamEntryID start, StreamEntryID end) {
		return null;
	}

	public StreamPendingSummary xpending(String key, String group) {
		return null;
	}

	public List<StreamPendingEntry> xpending(String key, String group, XPendingParams xPendingParams) {
		return null;
	}

	/**
	 * The primitive long return type forces 0 here instead of null.
	 */
	public long xtrim(String key, XTrimParams xTrimParams) {
		return 0;
	}

	public List<StreamEntry> xclaim(String key, String group, String consumer, long minIdleTime,
			XClaimParams xClaimParams, StreamEntryID... ids) {
		return null;
	}

	public List<StreamEntryID> xclaimJustId(String key, String group, String consumer, long minIdleTime, XClaimParams xClaimParams, StreamEntryID... ids) {
		return null;
	}

	public Map.Entry<StreamEntryID, List<StreamEntry>> xautoclaim(String key, String group, String consumer,
															  long minIdleTime, StreamEntryID start, XAutoClaimParams xAutoClaimParams) {
		return null;
	}

	public Map.Entry<StreamEntryID, List<StreamEntryID>> xautoclaimJustId(String key, String group, String consumer, long minIdleTime, StreamEntryID start, XAutoClaimParams xAutoClaimParams) {
		return null;
	}

	public LCSMatchResult strAlgoLCSStrings(String keyA, String keyB, StrAlgoLCSParams strAlgoLCSParams) {
		return null;
	}

}
