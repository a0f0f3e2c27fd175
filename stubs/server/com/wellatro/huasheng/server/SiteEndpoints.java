/*
 * Server stand-in: the web pages the app opens, and feedback.
 */
package com.wellatro.huasheng.server;

class SiteEndpoints {

    static void register(final StubServer server) {
    }
}
