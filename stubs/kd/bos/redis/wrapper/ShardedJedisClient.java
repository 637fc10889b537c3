// Stand-in for the platform's kd.bos.redis.wrapper.ShardedJedisClient: a client of Redis shards.
package kd.bos.redis.wrapper;

import kd.bos.redis.JedisClient;

import redis.clients.jedis.ShardedJedisPipeline;

public interface ShardedJedisClient extends JedisClient {
    ShardedJedisPipeline pipelined();
}
