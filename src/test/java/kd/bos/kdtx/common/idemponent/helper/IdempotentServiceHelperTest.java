/*
 * Exercises IdempotentServiceHelper's idempotency check with database storage, reading each key's
 * FEXECUTESTATUS to see what the calls left behind. A first check on a key claims it at status "0"
 * and returns false, and a repeat check returns true as a duplicate. Most tests share ROUTE, so
 * each test uses its own keys to keep its rows apart.
 */
package kd.bos.kdtx.common.idemponent.helper;

import static kd.bos.kdtx.common.idemponent.helper.IdempotentServiceHelper.*;
import static kd.bos.kdtx.common.idemponent.properties.ConcurrentPolicyEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.kdtx.common.idemponent.exception.RetryIdempotentException;
import kd.bos.kdtx.common.idemponent.properties.*;
import kd.bos.kdtx.common.idemponent.storage.IdempotentStorageHelper;
import kd.bos.kdtx.common.idemponent.watchdog.IdempotentWatchDog;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;

class IdempotentServiceHelperTest {
    private static final DBRoute ROUTE = new DBRoute("idem");
    private static final String TABLE = "T_IDEM_RPCIDEMPOTENTPROCESS";
    private static final StorageStrategyEnum DB_STORAGE = StorageStrategyEnum.DB;
    /**
     * Fixed once when the class loads; the rows written by hand in
     * failedStaleAndExpiredRowsAreClaimedAgain are dated relative to it.
     */
    private static final long NOW = System.currentTimeMillis();

    @BeforeAll
    static void context() {
        RequestContext.get().setTenantId("t1");
        RequestContext.get().setAccountId("a1");
        // The first check on a route creates the table, so this call makes it on ROUTE before any
        // test inserts into it directly.
        assertFalse(idempotent(props(ROUTE, "setup", QUICK_RETURN)));
    }

    private static IdempotentProperties props(DBRoute route, String key, ConcurrentPolicyEnum policy) {
        IdempotentProperties properties = new IdempotentProperties();
        properties.setDbRoute(route);
        properties.setIdempotentKey(key);
        properties.setAlivedTime(60000L);
        properties.setConcurrentPolicy(policy);
        properties.setStorageStrategy(DB_STORAGE);
        return properties;
    }

    private static String status(DBRoute route, String key) {
        return DB.query(route, "SELECT FEXECUTESTATUS FROM " + TABLE + " WHERE FIDEMPOTENTKEY = ?", new Object[]{key},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    void firstCallMakesTheTableAndClaimsTheKeyAndRepeatIsDuplicate() {
        // A route of its own, whose table no other test has made, so the table's absence can be
        // asserted.
        DBRoute route = new DBRoute("idemfirst");
        assertFalse(DB.exitsTable(route, TABLE));
        assertFalse(idempotent(props(route, "pay", QUICK_RETURN)));
        assertEquals("0", status(route, "pay"));
        assertTrue(idempotent(props(route, "pay", QUICK_RETURN)));
    }

    @Test
    void copyExecuteResultWaitsForTheRunningCall() {
        IdempotentProperties properties = props(ROUTE, "wait", COPY_EXECUTE_RESULT);
        assertFalse(idempotent(properties));
        // Another thread marks the call completed 300 ms from now, while this thread's second
        // check meets the running row.
        CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS)
                .execute(() -> IdempotentStorageHelper.executeCompleted(DB_STORAGE, ROUTE, "wait", "{}"));
        long start = System.currentTimeMillis();
        assertTrue(idempotent(properties));
        // At least 250 ms of the 300 ms delay must pass, so the check blocked until completion
        // instead of returning at once.
        assertTrue(System.currentTimeMillis() - start >= 250);
    }

    @Test
    void failedStaleAndExpiredRowsAreClaimedAgain() {
        // Rows are written straight into the table and held by an instance named 'other', not this
        // one.
        String insert = "INSERT INTO " + TABLE + " (FIDEMPOTENTKEY, FRENEWALINSTANCE, FRENEWALTIME, FALIVEDTIME, FEXECUTESTATUS) VALUES (?, 'other', ?, ?, ?)";
        // Failed: status "2" with a fresh renewal time, so only its status makes it claimable.
        DB.update(ROUTE, insert, new Object[]{"failed", NOW, 60000L, "2"});
        // Stale: still running at status "0", but renewed one ms longer ago than the watchdog
        // interval.
        DB.update(ROUTE, insert, new Object[]{"stale", NOW - IdempotentWatchDog.INTERVAL_TIME - 1, 60000L, "0"});
        // Expired: renewed 2000 ms ago with a 1000 ms alive time, so it lapsed 1000 ms before NOW.
        DB.update(ROUTE, insert, new Object[]{"expired", NOW - 2000, 1000L, "1"});
        for (String key : List.of("failed", "stale", "expired")) {
            assertFalse(idempotent(props(ROUTE, key, QUICK_RETURN)), key);
            assertEquals("0", status(ROUTE, key));
        }
    }

    @Test
    void aliveTimeOver60DaysIsRefusedAndRetryWrapsTheFailure() {
        IdempotentProperties properties = props(ROUTE, "long", QUICK_RETURN);
        // 3600000 ms is an hour, so 3600000L × 24 × 60 = 5,184,000,000 ms is 60 days, and the +1
        // puts it one ms over; the L keeps the product in long, beyond int's range.
        properties.setAlivedTime(3600000L * 24 * 60 + 1);
        assertThrows(KDException.class, () -> idempotent(properties));
        assertInstanceOf(KDException.class, assertThrows(RetryIdempotentException.class, () -> retryIdempotent(properties)).getCause());
    }

    @Test
    void skipSettingsSkipTheCheckAndTheMarks() throws Exception {
        // Claimed before any skip setting is on, so it has a row at status "0" for the marks below
        // to try to change.
        assertFalse(idempotent(props(ROUTE, "marked", QUICK_RETURN)));
        for (String setting : List.of("skipidemcheck", "lightweightdeploy")) {
            System.setProperty(setting, "true");
            try {
                assertFalse(idempotent(props(ROUTE, "skipped", QUICK_RETURN)));
                assertNull(status(ROUTE, "skipped"));
                // While the setting is on, neither mark changes the claimed row, so it stays at
                // "0".
                executeCompleted(DB_STORAGE, ROUTE, "marked", QUICK_RETURN, "{}");
                executeException(DB_STORAGE, ROUTE, "marked");
                assertEquals("0", status(ROUTE, "marked"));
            } finally {
                // Cleared in finally, so a failed assertion cannot leave the check switched off
                // for later tests.
                System.clearProperty(setting);
            }
        }
    }

    @Test
    void marksAndConcurrentResultPerPolicy() throws Exception {
        IdempotentProperties properties = props(ROUTE, "done", COPY_EXECUTE_RESULT);
        assertFalse(idempotent(properties));
        // Before the call is marked completed there is no result to copy, so asking for it fails.
        assertThrows(KDException.class, () -> getConcurrentResult(properties, CommonDtxResponse.class));
        // The stored result's "all" object becomes the response's values, so "paid" reads back as
        // 42.
        executeCompleted(DB_STORAGE, ROUTE, "done", COPY_EXECUTE_RESULT, "{\"all\":{\"paid\":42}}");
        assertEquals(42, getConcurrentResult(properties, CommonDtxResponse.class).getInt("paid"));
        properties.setConcurrentPolicy(QUICK_RETURN);
        assertTrue(getConcurrentResult(properties, CommonDtxResponse.class).getAll().isEmpty());
        for (ConcurrentPolicyEnum policy : new ConcurrentPolicyEnum[]{QUICK_EXCEPTION, null}) {
            properties.setConcurrentPolicy(policy);
            assertThrows(KDException.class, () -> getConcurrentResult(properties, CommonDtxResponse.class));
        }
        // A completed key can still be marked failed, which sets status "2".
        executeException(DB_STORAGE, ROUTE, "done");
        assertEquals("2", status(ROUTE, "done"));
    }

    @Test
    void watchdogKeepsThisInstancesRunningRowLive() throws Exception {
        assertFalse(idempotent(props(ROUTE, "live", QUICK_RETURN)));
        // Dates the running row back past the watchdog interval, which would make it stale like
        // the "stale" row above.
        DB.update(ROUTE, "UPDATE " + TABLE + " SET FRENEWALTIME = ? WHERE FIDEMPOTENTKEY = ?",
                new Object[]{System.currentTimeMillis() - IdempotentWatchDog.INTERVAL_TIME - 1, "live"});
        // Waits a fifth of the interval and expects the watchdog to have renewed the row by then,
        // so the next check sees a live running call and reports a duplicate instead of claiming
        // the key.
        Thread.sleep(IdempotentWatchDog.INTERVAL_TIME / 5);
        assertTrue(idempotent(props(ROUTE, "live", QUICK_RETURN)));
    }
}
