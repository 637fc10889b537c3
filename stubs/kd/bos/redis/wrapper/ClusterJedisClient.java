// Stand-in for the platform's kd.bos.redis.wrapper.ClusterJedisClient: a client of a Redis cluster.
package kd.bos.redis.wrapper;

import kd.bos.redis.JedisClient;

import redis.clients.jedis.JedisCluster;

public interface ClusterJedisClient extends JedisClient {
    JedisCluster getJedisCluster();
}
