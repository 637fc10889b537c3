// Stand-in for the platform's kd.bos.instance.Instance: this node's identity and flags, from system properties.
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {
    public static String getClusterName() {
        return System.getProperty("clusterName", "cosmic");
    }

    public static String getInstanceId() {
        return System.getProperty("instanceId", ManagementFactory.getRuntimeMXBean().getName());
    }

    public static boolean isLightWeightDeploy() {
        return Boolean.getBoolean("lightweightdeploy");
    }

    public static boolean isPausedServiceByMonitor() {
        return Boolean.getBoolean("pausedServiceByMonitor");
    }
}
