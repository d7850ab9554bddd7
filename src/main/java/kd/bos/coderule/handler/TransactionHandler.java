/*
 * Runs transactionProcess in one platform transaction. On any failure the transaction is rolled
 * back, the failure is logged, and a KDException with the message given at construction is thrown.
 */
package kd.bos.coderule.handler;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class TransactionHandler {

    private static final Log logger = LogFactory.getLog(TransactionHandler.class);

    private final String errorMsg;

    public TransactionHandler(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void process() {
        try (TXHandle txHandle = TX.required()) {
            try {
                transactionProcess();
            } catch (Exception e) {
                txHandle.markRollback();
                logger.error(errorMsg, e);
                throw new KDException(e, new ErrorCode("ErrCode_CodeRule", errorMsg));
            }
        }
    }

    /**
     * 事务内执行的逻辑
     */
    protected abstract void transactionProcess();
}
