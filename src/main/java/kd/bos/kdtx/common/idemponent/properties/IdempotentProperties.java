/*
 * A mutable bean with the settings of one idempotent call. save writes its key and alive time;
 * ResultCopyStrategy uses its strategy, route and key to find the row. The example sets all five
 * fields: route "demo", 60000 ms, COPY_EXECUTE_RESULT and DB.
 */
package kd.bos.kdtx.common.idemponent.properties;

import java.io.Serializable;

import kd.bos.db.DBRoute;

/**
 * 防重设置：alivedTime 为记录的有效时长（毫秒）
 */
public class IdempotentProperties implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Matched against FIDEMPOTENTKEY in every row query and update.
     */
    private String idempotentKey;

    private DBRoute dbRoute;

    /**
     * Written to FALIVEDTIME by save; 60000 means 60 seconds.
     */
    private long alivedTime;

    /**
     * Null until set; the example switches it between reads of the same key.
     */
    private ConcurrentPolicyEnum concurrentPolicy;

    private StorageStrategyEnum storageStrategy;

    public String getIdempotentKey() {
        return idempotentKey;
    }

    public void setIdempotentKey(String idempotentKey) {
        this.idempotentKey = idempotentKey;
    }

    public DBRoute getDbRoute() {
        return dbRoute;
    }

    public void setDbRoute(DBRoute dbRoute) {
        this.dbRoute = dbRoute;
    }

    public long getAlivedTime() {
        return alivedTime;
    }

    public void setAlivedTime(long alivedTime) {
        this.alivedTime = alivedTime;
    }

    public ConcurrentPolicyEnum getConcurrentPolicy() {
        return concurrentPolicy;
    }

    public void setConcurrentPolicy(ConcurrentPolicyEnum concurrentPolicy) {
        this.concurrentPolicy = concurrentPolicy;
    }

    public StorageStrategyEnum getStorageStrategy() {
        return storageStrategy;
    }

    public void setStorageStrategy(StorageStrategyEnum storageStrategy) {
        this.storageStrategy = storageStrategy;
    }
}
