/*
 * Schedules at most one IdempotentWatchDog per route key, and all of them run on one daemon
 * thread, so that thread does not keep the JVM alive. The period is INTERVAL_TIME / 10 = 10000 /
 * 10 = 1000 ms, and the first run comes one period after prepare.
 */
package kd.bos.kdtx.common.idemponent.helper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.idemponent.watchdog.IdempotentWatchDog;

/**
 * Starts one watchdog per route key, renewing well within IdempotentWatchDog.INTERVAL_TIME.
 */
public class IdempotentSchedule {

    private static final long PERIOD = IdempotentWatchDog.INTERVAL_TIME / 10;

    private static final Set<String> preparedRoutes = ConcurrentHashMap.newKeySet();

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "kdtx-idempotent-watchdog");
        thread.setDaemon(true);
        return thread;
    });

    public static void prepare(DBRoute dbRoute) {
        // Set.add returns false for a key already present, so a repeated or concurrent prepare for
        // the same route schedules nothing more.
        if (preparedRoutes.add(dbRoute.getRouteKey())) {
            executor.scheduleAtFixedRate(new IdempotentWatchDog(dbRoute), PERIOD, PERIOD, TimeUnit.MILLISECONDS);
        }
    }
}
