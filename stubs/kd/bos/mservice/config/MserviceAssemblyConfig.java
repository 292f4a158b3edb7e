// Stand-in for the platform's micro-service settings: the RPC type, from a system property.
package kd.bos.mservice.config;

public class MserviceAssemblyConfig {
    public static String getMserviceRpcType() {
        return System.getProperty("mservice.rpc.type", "dubbo");
    }
}
