/*
 * Server stand-in: creator accounts: SMS codes, sign-up and login, WeChat binding, grades and prices.
 */
package com.wellatro.huasheng.server;

class PaymentEndpoints {

    static void register(final StubServer server) {
    }
}
