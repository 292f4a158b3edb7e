package kd.bos.kdtx.common.idemponent.watchdog;

import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.idemponent.properties.StorageStrategyEnum;
import kd.bos.kdtx.common.idemponent.storage.IdempotentStorageHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Keeps this instance's running rows live: a running row not renewed within INTERVAL_TIME counts
 * as left behind by a dead instance.
 */
public class IdempotentWatchDog implements Runnable {

    public static final long INTERVAL_TIME = 10000L;

    private static final Log logger = LogFactory.getLog(IdempotentWatchDog.class);

    private final DBRoute dbRoute;

    public IdempotentWatchDog(DBRoute dbRoute) {
        this.dbRoute = dbRoute;
    }

    @Override
    public void run() {
        try {
            IdempotentStorageHelper.renewal(StorageStrategyEnum.DB, dbRoute);
        } catch (Exception e) {
            // A scheduled task that throws is not run again, so the failure is only logged.
            logger.error("IdempotentWatchDog renewal fail, route={}", dbRoute.getRouteKey(), e);
        }
    }
}
