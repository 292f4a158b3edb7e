// Stand-in for the platform's database access, on H2: one in-memory database per route key. The two
// KSQL forms the idempotency table setup sends are turned into H2's SQL.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
    public interface ResultSetHandler<T> {
        T handle(ResultSet rs) throws SQLException;
    }

    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return query(route, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", new Object[]{table.toUpperCase()}, ResultSet::next);
    }

    public static void execute(DBRoute route, String sql) {
        String h2Sql = sql.trim().replaceFirst(";$", "")
                .replaceFirst("(?is)^IF NOT EXISTS \\(SELECT .*?KSQL_USERTABLES.*?\\)\\s*CREATE TABLE", "CREATE TABLE IF NOT EXISTS")
                .replaceFirst("(?is)^EXEC P_ALTERPK '([^']*)', *'([^']*)', *'([^']*)'.*", "ALTER TABLE $2 ADD CONSTRAINT $1 PRIMARY KEY ($3)");
        update(route, h2Sql, new Object[0]);
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return run(route, sql, params, null);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(route, sql, params, handler);
    }

    @SuppressWarnings("unchecked")
    private static <T> T run(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = connect(route); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            if (handler == null) {
                return (T) Integer.valueOf(ps.executeUpdate());
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.bOS, e.getMessage());
        }
    }
}
