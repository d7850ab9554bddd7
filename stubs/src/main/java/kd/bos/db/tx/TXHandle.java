/*
 * Stand-in for the platform's transaction handle on the one database connection: the outermost
 * handle commits on close, or rolls back when any handle was marked.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class TXHandle implements AutoCloseable {

    private static int depth;

    private static boolean rollback;

    TXHandle() {
        try {
            if (depth++ == 0) {
                DB.getConnection().setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("TX", e.getMessage()));
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (--depth > 0) {
            return;
        }
        Connection connection = DB.getConnection();
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new KDException(e, new ErrorCode("TX", e.getMessage()));
        } finally {
            rollback = false;
        }
    }
}
