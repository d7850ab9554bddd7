/*
 * Stand-in for the platform's transactions: a required transaction joins the one already open.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
