package kd.bos.cache;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import redis.clients.jedis.Jedis;

/**
 * Test helper: redis-server processes on free loopback ports, nothing saved to disk, stopped when the JVM exits.
 * Also sets the global sessionless url to the single server.
 */
public final class RedisServers {
    /**
     * Keyed by port so stop can find the process; a concurrent map because the shutdown hook reads
     * it from another thread.
     */
    private static final Map<Integer, Process> PROCESSES = new ConcurrentHashMap<>();
    private static String single;
    private static String sharded;
    private static String cluster;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> PROCESSES.values().forEach(Process::destroy)));
    }

    private RedisServers() {
    }

    /** a single server's url, also the global sessionless and sessionable url */
    public static synchronized String single() {
        if (single == null) {
            single = "127.0.0.1:" + start();
            // Only code that reads these properties after this call sees the server.
            System.setProperty(CacheConfigKeys.getSessionlessConfigKey(null), single);
            System.setProperty(CacheConfigKeys.getSessionableConfigKey(), single);
        }
        return single;
    }

    public static synchronized String sharded() {
        if (sharded == null) {
            sharded = "shard://127.0.0.1:" + start() + ",127.0.0.1:" + start();
        }
        return sharded;
    }

    public static synchronized String cluster() throws Exception {
        if (cluster == null) {
            List<String> cmd = new ArrayList<>();
            cmd.add("redis-cli");
            cmd.add("--cluster");
            cmd.add("create");
            StringBuilder url = new StringBuilder("cluster://");
            for (int i = 0; i < 3; i++) {
                // freePort serves here only as a unique number, so each node writes its own
                // cluster config file.
                int port = start("--cluster-enabled", "yes", "--cluster-config-file",
                        new File(System.getProperty("java.io.tmpdir"), "nodes-" + freePort() + ".conf").getPath());
                cmd.add("127.0.0.1:" + port);
                url.append(i > 0 ? "," : "").append("127.0.0.1:").append(port);
            }
            cmd.add("--cluster-replicas");
            cmd.add("0");
            cmd.add("--cluster-yes");
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
            // waitFor returns false on timeout, and the short-circuit means exitValue is read only
            // after the process has ended.
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IllegalStateException("redis-cli --cluster create failed");
            }
            for (String node : url.substring("cluster://".length()).split(",")) {
                try (Jedis jedis = jedis(node)) {
                    // Up to 300 polls at 100 ms apart, about 30 s per node, before the cluster
                    // counts as not ready.
                    for (int i = 0; !jedis.clusterInfo().contains("cluster_state:ok"); i++) {
                        if (i == 300) {
                            throw new IllegalStateException("cluster not ok on " + node);
                        }
                        Thread.sleep(100);
                    }
                }
            }
            cluster = url.toString();
        }
        return cluster;
    }

    /** waits up to 10 s for condition, then asserts it */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 polls at 100 ms apart; the assert evaluates the condition again, so one that
        // turns true during the last sleep still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** a direct connection to host:port, for checking what the caches wrote */
    public static Jedis jedis(String hostPort) {
        // Expects "host:port"; input without a colon throws ArrayIndexOutOfBoundsException.
        return new Jedis(hostPort.split(":")[0], Integer.parseInt(hostPort.split(":")[1]));
    }

    /** starts a redis-server on a free port and waits until it answers */
    public static int start(String... options) {
        return start(freePort(), options);
    }

    /** stops the server on port */
    public static void stop(int port) throws InterruptedException {
        // port must come from start and not be stopped already, otherwise remove returns null.
        Process p = PROCESSES.remove(port);
        p.destroy();
        p.waitFor();
    }

    public static int start(int port, String... options) {
        List<String> cmd = new ArrayList<>();
        cmd.add("redis-server");
        cmd.add("--port");
        cmd.add(String.valueOf(port));
        cmd.add("--bind");
        cmd.add("127.0.0.1");
        cmd.add("--save");
        // An empty --save turns off snapshots; together with appendonly no, nothing is written to
        // disk.
        cmd.add("");
        cmd.add("--appendonly");
        cmd.add("no");
        cmd.add("--dir");
        cmd.add(System.getProperty("java.io.tmpdir"));
        for (String option : options) {
            cmd.add(option);
        }
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
            // Registered before the ping loop, so the shutdown hook kills the process even if it
            // never answers.
            PROCESSES.put(port, p);
            // Up to 100 pings 50 ms apart, about 5 s; connection errors are swallowed and retried.
            for (int i = 0; i < 100; i++) {
                try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                    jedis.ping();
                    return port;
                } catch (Exception e) {
                    Thread.sleep(50);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("redis-server did not start on " + port);
    }

    public static int freePort() {
        // Port 0 lets the OS pick an unused port, which is released when the socket closes so
        // redis-server can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
