/*
 * Pairs a sharing flag with a day marker stored as a long.
 */
package com.wellatro.huasheng.models;

public class ShareRecord {

    public boolean hasShared;
    public long today;
}
