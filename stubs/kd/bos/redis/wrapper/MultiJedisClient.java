// Stand-in for the platform's kd.bos.redis.wrapper.MultiJedisClient: several Redis urls, each key routed to one.
package kd.bos.redis.wrapper;

import java.util.Map;

import kd.bos.redis.JedisClient;

public interface MultiJedisClient extends JedisClient {
    /** the node clients, keyed by node url */
    Map<String, JedisClient> getAllJedisClient();

    /** the url of the node that holds key */
    String routeNode(String key);
}
