/*
 * Callback for one request's outcome: a parsed answer on success, or the failure message
 * otherwise.
 */
package com.wellatro.huasheng.netbase;

/**
 * The answer of a request: onSuccess gets the answer cast to the response class (null where it
 * could not be read), onFailur the message of a failed request.
 */
public interface ResponseCastJsonLisitener {

    void onSuccess(Object object);

    void onFailur(String message);
}
