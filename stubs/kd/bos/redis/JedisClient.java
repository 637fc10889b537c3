// Stand-in for the platform's kd.bos.redis.JedisClient: Jedis's commands, plus the members that
// JedisClientWrapper overrides and Jedis 3 lacks.
package kd.bos.redis;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.ScanResult;
import redis.clients.jedis.commands.BinaryJedisCommands;
import redis.clients.jedis.commands.JedisCommands;
import redis.clients.jedis.util.Slowlog;

public interface JedisClient extends JedisCommands, BinaryJedisCommands, Closeable {
    /** gives the connection back */
    @Override
    void close();

    Set<String> keys(String pattern);

    ScanResult<Map.Entry<String, String>> hscan(String key, int cursor);

    List<Map> getRedisInfo();

    List<Slowlog> getLogs(long entries);

    Long dbSize();

    Object eval(String script, String key, List<String> args);
}
