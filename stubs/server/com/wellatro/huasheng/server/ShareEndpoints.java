/*
 * Server stand-in: published documents: uploads, their details, share links, read counts, surveys and posters.
 */
package com.wellatro.huasheng.server;

class ShareEndpoints {

    static void register(final StubServer server) {
    }
}
