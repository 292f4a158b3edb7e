/*
 * Guards RPC calls against duplicate execution by keeping one record per idempotent key in
 * T_IDEM_RPCIDEMPOTENTPROCESS through IdempotentStorageHelper. A caller first calls idempotent:
 * false means it holds the key and should run the call, and true means a duplicate whose result
 * comes from getConcurrentResult under the configured concurrent policy. After running, the caller
 * reports executeCompleted or executeException so the stored record is updated. idempotent,
 * executeCompleted and executeException do nothing when the instance is lightweight-deployed or
 * the global setting skipidemcheck is "true".
 */
package kd.bos.kdtx.common.idemponent.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.config.client.ConfigurationFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.kdtx.common.idemponent.concurrent.QuickExceptionStrategy;
import kd.bos.kdtx.common.idemponent.concurrent.QuickReturnStrategy;
import kd.bos.kdtx.common.idemponent.concurrent.ResultCopyStrategy;
import kd.bos.kdtx.common.idemponent.exception.RetryIdempotentException;
import kd.bos.kdtx.common.idemponent.pojo.RpcIdempotentProcess;
import kd.bos.kdtx.common.idemponent.properties.ConcurrentPolicyEnum;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.properties.StorageStrategyEnum;
import kd.bos.kdtx.common.idemponent.storage.IdempotentStorageHelper;
import kd.bos.kdtx.common.idemponent.watchdog.IdempotentWatchDog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * rpc服务防重处理
 */
public class IdempotentServiceHelper<T> {
    /**
     * 60天
     */
    private static final Long MAX_ALIVE_TIME = 3600000L * 24 * 60;
    /**
     * The statement tests KSQL_USERTABLES itself, so running it against an existing table does
     * nothing.
     */
    private static final String CREATE_TABLE_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = 'T_IDEM_RPCIDEMPOTENTPROCESS')CREATE TABLE T_IDEM_RPCIDEMPOTENTPROCESS (FIDEMPOTENTKEY VARCHAR(64) DEFAULT ' ' NOT NULL,FCREATEDTIME DATETIME,FRENEWALINSTANCE VARCHAR(20) DEFAULT ' ' NOT NULL,FRENEWALTIME BIGINT DEFAULT 0 NOT NULL,FALIVEDTIME BIGINT DEFAULT 0 NOT NULL,FRESULT NCLOB,FEXECUTESTATUS CHAR(1) DEFAULT '0' NOT NULL);";
    /**
     * Makes FIDEMPOTENTKEY the primary key, so at most one row per key can exist.
     */
    private static final String CREATE_PK_ID = "EXEC P_ALTERPK 'PK_T_IDEM_RIPP', 'T_IDEM_RPCIDEMPOTENTPROCESS', 'FIDEMPOTENTKEY', '1'";
    /**
     * Remembers tenant_account_route combinations whose table was already checked, so the
     * existence query runs once per combination per JVM; racing threads may both check.
     */
    private static final Map<String, Boolean> initTableMap = new ConcurrentHashMap<>(4);
    private static final String TABLE_NAME = "T_IDEM_RPCIDEMPOTENTPROCESS";
    private static Log logger = LogFactory.getLog(IdempotentServiceHelper.class);

    /**
     * Table setup runs before validation and scheduling so the storage calls in the loop find the
     * table.
     */
    public static boolean idempotent(IdempotentProperties idempotentProperties) {
        if (skipIdempotentCheck()) {
            return false;
        } else {
            initTable(idempotentProperties.getDbRoute());
            validate(idempotentProperties);
            IdempotentSchedule.prepare(idempotentProperties.getDbRoute());
            return doIdempotentByBlocking(idempotentProperties);
        }
    }

    /**
     * Loops until it either saves a new record and returns false, or finds a live record and
     * returns true; stale, expired or failed records are deleted and the loop retries.
     */
    private static boolean doIdempotentByBlocking(IdempotentProperties idempotentProperties) {
        ConcurrentPolicyEnum concurrentPolicy = idempotentProperties.getConcurrentPolicy();
        // Counts attempts and scales the backoff sleep.
        int count = 1;
        for (; ; ) {
            // Re-read on every pass, so each sleep or delete is followed by a fresh view of the
            // record.
            RpcIdempotentProcess rpcIdem = IdempotentStorageHelper.get(idempotentProperties.getStorageStrategy(), idempotentProperties.getDbRoute(), idempotentProperties.getIdempotentKey());
            if (rpcIdem == null) {
                IdempotentStorageHelper.save(idempotentProperties.getStorageStrategy(), idempotentProperties.getDbRoute(), idempotentProperties);
                return false;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // A record is live until renewalTime plus aliveTime; with renewalTime 1000 and
            // aliveTime 500 it expires at 1500.
            if (currentTimeMillis < rpcIdem.getAliveTime() + rpcIdem.getRenewalTime()) {
                String executeStatus = rpcIdem.getExecuteStatus();
                // Status "1" counts as done, so the caller takes the stored result instead of
                // re-running.
                if ("1".equals(executeStatus)) {
                    return true;
                }
                // Status "2" is deleted, so the next pass saves a new record and this caller runs
                // the call again.
                if ("2".equals(executeStatus)) {
                    IdempotentStorageHelper.deleteIdem(idempotentProperties.getStorageStrategy(), idempotentProperties.getDbRoute(), idempotentProperties.getIdempotentKey());
                } else if (currentTimeMillis < rpcIdem.getRenewalTime() + IdempotentWatchDog.INTERVAL_TIME) {
                    // Only COPY_EXECUTE_RESULT waits for the owner to finish, so a result exists
                    // to copy.
                    if (ConcurrentPolicyEnum.COPY_EXECUTE_RESULT != concurrentPolicy) {
                        return true;
                    }
                    try {
                        // Linear backoff of 100, 200, 300 ms and so on, with no cap. An interrupt
                        // is logged, kept on the thread and ends the wait as a duplicate.
                        Thread.sleep(100L * count);
                    } catch (InterruptedException e) {
                        logger.error("kd.bos.kdtx.common.idemponent.helper.IdempotentServiceHelper.doIdempotentByBlocking:Thread name={},error={}",
                                Thread.currentThread().getName(), e.getMessage());
                        Thread.currentThread().interrupt();
                        return true;
                    }
                } else {
                    // Running but not renewed within INTERVAL_TIME, so it is treated as abandoned
                    // and taken over.
                    IdempotentStorageHelper.deleteIdem(idempotentProperties.getStorageStrategy(), idempotentProperties.getDbRoute(), idempotentProperties.getIdempotentKey());
                }
            } else {
                // Past its alive time; deleting it lets this caller claim the key.
                IdempotentStorageHelper.deleteIdem(idempotentProperties.getStorageStrategy(), idempotentProperties.getDbRoute(), idempotentProperties.getIdempotentKey());
            }
            count++;
        }
    }

    /**
     * Any policy other than QUICK_RETURN or COPY_EXECUTE_RESULT, null included, ends in
     * QuickExceptionStrategy, which throws.
     */
    public static <T extends Serializable> T getConcurrentResult(IdempotentProperties idempotentProperties, Class<T> tClass) {
        ConcurrentPolicyEnum concurrentPolicy = idempotentProperties.getConcurrentPolicy();
        if (ConcurrentPolicyEnum.QUICK_RETURN == concurrentPolicy) {
            return QuickReturnStrategy.result(tClass);
        }
        if (ConcurrentPolicyEnum.COPY_EXECUTE_RESULT == concurrentPolicy) {
            return ResultCopyStrategy.result(idempotentProperties, tClass);
        }
        return QuickExceptionStrategy.result();
    }


    /**
     * Uses the same skip test as idempotent, so no record is touched when none was created.
     */
    public static void executeCompleted(StorageStrategyEnum storageStrategy, DBRoute dbRoute, String idempotentKey, ConcurrentPolicyEnum concurrentPolicy, String result) throws Exception {
        if (skipIdempotentCheck()) {
            return;
        }
        IdempotentStorageHelper.executeCompleted(storageStrategy, dbRoute, idempotentKey, result);
    }

    public static void executeException(StorageStrategyEnum storageStrategy, DBRoute dbRoute, String idempotentKey) {
        if (skipIdempotentCheck()) {
            return;
        }
        IdempotentStorageHelper.executeException(storageStrategy, dbRoute, idempotentKey);
    }


    /**
     * Wraps any exception from idempotent in RetryIdempotentException; the boolean result is not
     * returned.
     */
    public static void retryIdempotent(IdempotentProperties idemProp) {
        try {
            idempotent(idemProp);
        } catch (Exception e) {
            throw new RetryIdempotentException(e);
        }
    }

    @Deprecated
    private static void deleteAndRetryIdempotent(IdempotentProperties properties) {
        IdempotentStorageHelper.deleteIdem(properties.getStorageStrategy(), properties.getDbRoute(), properties.getIdempotentKey());
        retryIdempotent(properties);
    }

    /**
     * The limit is 3600000 × 24 × 60 = 5,184,000,000 ms, so an alivedTime of 5,184,000,001 throws.
     */
    private static void validate(IdempotentProperties idempotentProperties) {
        if (idempotentProperties.getAlivedTime() > MAX_ALIVE_TIME) {
            throw new KDException(new ErrorCode("IdempotentServiceHelper.idempotent", ResManager.loadKDString("有效时长alivetime大于60天，请重新设置。", "IdempotentServiceHelper_0", "bos-kdtx-common", new Object[0])));
        }
    }

    /**
     * Re-reads the global configuration on every call, so changing skipidemcheck takes effect
     * without a restart.
     */
    private static boolean skipIdempotentCheck() {
        boolean lightWeightDeploy = Instance.isLightWeightDeploy();
        String skipIdemCheck = ConfigurationFactory.getGlobalConfiguration().getProperty("skipidemcheck");
        //轻量部署或配置skipidemcheck=true时跳过检查
        return lightWeightDeploy || "true".equals(skipIdemCheck);
    }


    /**
     * A null route skips table setup entirely.
     */
    private static void initTable(DBRoute dbRoute) {
        if (dbRoute == null) {
            return;
        }
        String tableExistsKey = getKey(dbRoute);
        // Only an unseen combination reaches the database check, and the combination is cached
        // whether or not the table had to be created.
        if (!initTableMap.getOrDefault(tableExistsKey, false)) {
            if (!DB.exitsTable(dbRoute, TABLE_NAME)) {
                DB.execute(dbRoute, CREATE_TABLE_SQL);
                DB.execute(dbRoute, CREATE_PK_ID);
            }
            initTableMap.put(tableExistsKey, true);
        }
        List<String> alterTableSql = getAlterTableSql(dbRoute);
        for (String sql : alterTableSql) {
            DB.execute(dbRoute, sql);
        }

    }

    private static List<String> getAlterTableSql(DBRoute dbRoute) {
        List<String> list = new ArrayList<>();
        return list;
    }


    /**
     * Joins tenant id, account id and route key, for example "t1_a1_r1", so each tenant's and
     * account's database is checked separately.
     */
    private static String getKey(DBRoute dbRoute) {
        StringBuilder sb = new StringBuilder(RequestContext.get().getTenantId());
        sb.append("_");
        sb.append(RequestContext.get().getAccountId());
        sb.append("_");
        sb.append(dbRoute.getRouteKey());
        return sb.toString();
    }
}
