/*
 * Keep-alive probe for one Redis url: check opens a client, sends an echo and closes it through
 * try-with-resources, so any exception from connecting or echoing propagates to the caller.
 */
package kd.bos.cache;

import kd.bos.ha.component.KeepAliveListener;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

/**
 * sessionless 缓存的 Redis 心跳检查
 */
public class SessionlessHaListener implements KeepAliveListener {
    private final String url;

    public SessionlessHaListener(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void check() {
        try (JedisClient jedis = RedisFactory.getJedisClient(url)) {
            jedis.echo("keepalive");
        }
    }
}
