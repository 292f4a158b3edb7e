/*
 * Holds one constant whose getName returns the string "kdtx".
 */
package kd.bos.kdtx.common.constant;

public enum AppInfo {
    /**
     * 分布式事务服务的应用标识
     */
    APP_ID("kdtx");

    private final String name;

    AppInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
