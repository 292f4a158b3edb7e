// Stand-in for the platform's instance facts, read from system properties.
package kd.bos.instance;

public class Instance {
    public static boolean isLightWeightDeploy() {
        return Boolean.getBoolean("lightweightdeploy");
    }

    public static String getInstanceId() {
        String id = System.getProperty("instance.id", "kdtx-local");
        return id.length() > 20 ? id.substring(0, 20) : id;
    }
}
