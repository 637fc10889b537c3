// Stand-in for the platform's kd.bos.redis.RedisFactory: hands each call on to Jedis, with one pool or cluster
// object per url; close() gives the connection back. The url forms:
//   host:port                       a single server (CommonJedisClient; pipelined() gives a Pipeline)
//   shard://host:port,host:port     shards (ShardedJedisClient; pipelined() gives a ShardedJedisPipeline)
//   cluster://host:port,host:port   a cluster (ClusterJedisClient; getJedisCluster())
//   multi://url;url                 several urls, each key routed to one of them (MultiJedisClient)
// pipelined() borrows a connection of its own, so the commands run at once don't read the pipeline's replies.
package kd.bos.redis;

import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.redis.wrapper.ClusterJedisClient;
import kd.bos.redis.wrapper.CommonJedisClient;
import kd.bos.redis.wrapper.MultiJedisClient;
import kd.bos.redis.wrapper.ShardedJedisClient;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.util.Pool;
import redis.clients.jedis.util.SafeEncoder;

public class RedisFactory {
    private static final String SHARD = "shard://";
    private static final String CLUSTER = "cluster://";
    private static final String MULTI = "multi://";

    private static final Map<String, Object> SOURCES = new ConcurrentHashMap<>();

    public static JedisClient getJedisClient(String url) {
        if (url == null || url.trim().isEmpty()) {
            throw new KDException(BosErrorCode.redisConnection, "no redis url configured");
        }
        if (url.startsWith(MULTI)) {
            return proxy(MultiJedisClient.class, new MultiHandler(url.substring(MULTI.length()).split(";")));
        }
        Object source = SOURCES.computeIfAbsent(url, RedisFactory::createSource);
        if (source instanceof JedisCluster) {
            return proxy(ClusterJedisClient.class, new Handler(() -> source, false));
        }
        Class<? extends JedisClient> type = source instanceof ShardedJedisPool ? ShardedJedisClient.class : CommonJedisClient.class;
        return proxy(type, new Handler(((Pool<?>) source)::getResource, true));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object createSource(String url) {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMaxTotal(128);
        config.setTestOnBorrow(true);
        if (url.startsWith(CLUSTER)) {
            Set<HostAndPort> nodes = new HashSet<>();
            for (String node : url.substring(CLUSTER.length()).split(",")) {
                nodes.add(HostAndPort.from(node.trim()));
            }
            return new JedisCluster(nodes, config);
        }
        if (url.startsWith(SHARD)) {
            List<JedisShardInfo> shards = new ArrayList<>();
            for (String node : url.substring(SHARD.length()).split(",")) {
                HostAndPort hp = HostAndPort.from(node.trim());
                shards.add(new JedisShardInfo(hp.getHost(), hp.getPort()));
            }
            return new ShardedJedisPool(config, shards);
        }
        HostAndPort hp = HostAndPort.from(url.trim());
        return new JedisPool(config, hp.getHost(), hp.getPort());
    }

    private static JedisClient proxy(Class<? extends JedisClient> type, InvocationHandler handler) {
        return (JedisClient) Proxy.newProxyInstance(RedisFactory.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            Method tm;
            try {
                tm = target.getClass().getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                return adapt(target, m, args);
            }
            return tm.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** the JedisClient members that Jedis has in another form */
    private static Object adapt(Object target, Method m, Object[] args) throws Exception {
        if (m.getName().equals("eval") && args.length == 3) {
            if (target instanceof ShardedJedis) {
                target = ((ShardedJedis) target).getShard((String) args[1]);
            }
            return target.getClass().getMethod("eval", String.class, List.class, List.class)
                    .invoke(target, args[0], Collections.singletonList(args[1]), args[2]);
        }
        if (m.getName().equals("hscan") && args.length == 2) {
            return target.getClass().getMethod("hscan", String.class, String.class)
                    .invoke(target, args[0], String.valueOf(args[1]));
        }
        throw new UnsupportedOperationException(m.getName() + " on " + target.getClass().getSimpleName());
    }

    /** keys on shards or a cluster: the union of each shard's or master node's keys */
    private static Set<String> keys(Object target, String pattern) {
        Set<String> keys = new HashSet<>();
        if (target instanceof ShardedJedis) {
            for (Jedis shard : ((ShardedJedis) target).getAllShards()) {
                keys.addAll(shard.keys(pattern));
            }
            return keys;
        }
        for (JedisPool pool : ((JedisCluster) target).getClusterNodes().values()) {
            try (Jedis node = pool.getResource()) {
                if (node.info("replication").contains("role:master")) {
                    keys.addAll(node.keys(pattern));
                }
            }
        }
        return keys;
    }

    /** one client: a connection borrowed from the url's pool at its first command, or the url's cluster object */
    private static class Handler implements InvocationHandler {
        private final Supplier<Object> source;
        private final boolean pooled;
        private Object target;
        private Object pipelineTarget;

        Handler(Supplier<Object> source, boolean pooled) {
            this.source = source;
            this.pooled = pooled;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, args);
            }
            if (m.getName().equals("close")) {
                if (pooled && target != null) {
                    ((Closeable) target).close();
                }
                if (pipelineTarget != null) {
                    ((Closeable) pipelineTarget).close();
                }
                target = null;
                pipelineTarget = null;
                return null;
            }
            if (m.getName().equals("pipelined")) {
                pipelineTarget = source.get();
                return call(pipelineTarget, m, args);
            }
            if (target == null) {
                target = source.get();
            }
            if (m.getName().equals("getJedisCluster")) {
                return target;
            }
            if (m.getName().equals("keys") && !(target instanceof Jedis)) {
                return keys(target, (String) args[0]);
            }
            return call(target, m, args);
        }
    }

    /** several urls: each command goes to the node that routeNode picks for its key */
    private static class MultiHandler implements InvocationHandler {
        private final List<String> nodes;
        private final Map<String, JedisClient> clients = new LinkedHashMap<>();

        MultiHandler(String[] nodes) {
            this.nodes = Arrays.asList(nodes);
        }

        private JedisClient client(String node) {
            return clients.computeIfAbsent(node, RedisFactory::getJedisClient);
        }

        private String route(String key) {
            return nodes.get((key.hashCode() & Integer.MAX_VALUE) % nodes.size());
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, args);
            }
            try {
                switch (m.getName()) {
                    case "getAllJedisClient":
                        nodes.forEach(this::client);
                        return clients;
                    case "routeNode":
                        return route((String) args[0]);
                    case "close":
                        clients.values().forEach(JedisClient::close);
                        clients.clear();
                        return null;
                    case "keys":
                        Set<Object> keys = new HashSet<>();
                        for (String node : nodes) {
                            keys.addAll((Set<?>) m.invoke(client(node), args));
                        }
                        return keys;
                    default:
                        Object key = args[m.getName().equals("eval") ? 1 : 0];
                        String k = key instanceof byte[] ? SafeEncoder.encode((byte[]) key) : String.valueOf(key);
                        return m.invoke(client(route(k)), args);
                }
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
