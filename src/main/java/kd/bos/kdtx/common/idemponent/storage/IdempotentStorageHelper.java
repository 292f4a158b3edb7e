/*
 * Each method runs a single SQL statement through DB on the given route. A row goes to "0" on
 * save, with this instance's id and the current time. executeCompleted moves it to "1" and stores
 * the result; executeException moves it to "2" and leaves the result as it was. renewal moves the
 * renewal time of this instance's rows that are still at "0", and deleteIdem removes the row. For
 * example, pay-SO-001 is saved at "0", then executeCompleted with {"paid":42} leaves it at "1"
 * with that JSON.
 */
package kd.bos.kdtx.common.idemponent.storage;

import java.sql.Timestamp;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.instance.Instance;
import kd.bos.kdtx.common.idemponent.pojo.RpcIdempotentProcess;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.properties.StorageStrategyEnum;

/**
 * Reads and writes the idempotency rows. DB, the only strategy, keeps them in
 * T_IDEM_RPCIDEMPOTENTPROCESS on the given route.
 */
public class IdempotentStorageHelper {

    public static RpcIdempotentProcess get(StorageStrategyEnum storageStrategy, DBRoute dbRoute, String idempotentKey) {
        return DB.query(dbRoute, "SELECT FALIVEDTIME, FRENEWALTIME, FEXECUTESTATUS, FRESULT FROM T_IDEM_RPCIDEMPOTENTPROCESS WHERE FIDEMPOTENTKEY = ?",
                new Object[]{idempotentKey}, rs -> {
                    // No row gives null, which ResultCopyStrategy treats the same as an unfinished
                    // call; only the first row is read.
                    if (!rs.next()) {
                        return null;
                    }
                    RpcIdempotentProcess process = new RpcIdempotentProcess();
                    process.setAliveTime(rs.getLong(1));
                    process.setRenewalTime(rs.getLong(2));
                    process.setExecuteStatus(rs.getString(3));
                    process.setResult(rs.getString(4));
                    return process;
                });
    }

    public static void save(StorageStrategyEnum storageStrategy, DBRoute dbRoute, IdempotentProperties properties) {
        // One timestamp serves as both the created time and the first renewal time, so a new row
        // starts renewed.
        long now = System.currentTimeMillis();
        // FRENEWALINSTANCE is this instance's id, which is what lets renewal find the rows this
        // instance owns.
        DB.update(dbRoute, "INSERT INTO T_IDEM_RPCIDEMPOTENTPROCESS (FIDEMPOTENTKEY, FCREATEDTIME, FRENEWALINSTANCE, FRENEWALTIME, FALIVEDTIME, FEXECUTESTATUS) VALUES (?, ?, ?, ?, ?, '0')",
                new Object[]{properties.getIdempotentKey(), new Timestamp(now), Instance.getInstanceId(), now, properties.getAlivedTime()});
    }

    public static void deleteIdem(StorageStrategyEnum storageStrategy, DBRoute dbRoute, String idempotentKey) {
        DB.update(dbRoute, "DELETE FROM T_IDEM_RPCIDEMPOTENTPROCESS WHERE FIDEMPOTENTKEY = ?", new Object[]{idempotentKey});
    }

    /**
     * Matches on the key alone, whatever the current status; with no row, nothing changes.
     */
    public static void executeCompleted(StorageStrategyEnum storageStrategy, DBRoute dbRoute, String idempotentKey, String result) {
        DB.update(dbRoute, "UPDATE T_IDEM_RPCIDEMPOTENTPROCESS SET FEXECUTESTATUS = '1', FRESULT = ? WHERE FIDEMPOTENTKEY = ?",
                new Object[]{result, idempotentKey});
    }

    /**
     * Leaves FRESULT as it was, so ResultCopyStrategy still ignores the row because its status is
     * not "1".
     */
    public static void executeException(StorageStrategyEnum storageStrategy, DBRoute dbRoute, String idempotentKey) {
        DB.update(dbRoute, "UPDATE T_IDEM_RPCIDEMPOTENTPROCESS SET FEXECUTESTATUS = '2' WHERE FIDEMPOTENTKEY = ?", new Object[]{idempotentKey});
    }

    /**
     * Renews the lease of this instance's running rows on the route.
     */
    public static void renewal(StorageStrategyEnum storageStrategy, DBRoute dbRoute) {
        // Only rows at "0" owned by this instance are touched, so finished and failed rows keep
        // their last renewal time; IdempotentSchedule runs this once a second per route.
        DB.update(dbRoute, "UPDATE T_IDEM_RPCIDEMPOTENTPROCESS SET FRENEWALTIME = ? WHERE FRENEWALINSTANCE = ? AND FEXECUTESTATUS = '0'",
                new Object[]{System.currentTimeMillis(), Instance.getInstanceId()});
    }
}
