// Stand-in for the platform's kd.bos.redis.wrapper.CommonJedisClient: a client of a single Redis server.
package kd.bos.redis.wrapper;

import kd.bos.redis.JedisClient;

import redis.clients.jedis.Pipeline;

public interface CommonJedisClient extends JedisClient {
    Pipeline pipelined();
}
