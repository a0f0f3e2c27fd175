/*
 * Server stand-in: files sent from a computer: the device code and the files to download.
 */
package com.wellatro.huasheng.server;

class FileEndpoints {

    static void register(final StubServer server) {
    }
}
