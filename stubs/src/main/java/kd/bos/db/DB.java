/*
 * Stand-in for the platform's database access: one H2 database in memory, on one connection,
 * whose tables are made from the metadata the first time it is opened.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;

public class DB {

    private static Connection connection;

    public static synchronized Connection getConnection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection("jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
            } catch (SQLException e) {
                throw new KDException(e, new ErrorCode("DB", e.getMessage()));
            }
            ORM.createTables();
        }
        return connection;
    }

    /**
     * The number of rows the statement changed.
     */
    public static int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("DB", e.getMessage()));
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new KDException(e, new ErrorCode("DB", e.getMessage()));
        }
    }

    /**
     * Update and query ignore their route in this stub and run on the one connection, unlike the
     * platform, which picks the database by route.
     */
    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
