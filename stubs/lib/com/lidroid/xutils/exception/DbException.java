/*
 * Stand-in for lidroid xUtils 2 (not served): the database error its DbUtils throws.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
