package com.wellatro.huasheng.models.response;

/**
 * UploadPpt response
 */
public class UploadDoc {
    /**
     * doc code
     */
    public String docCode;
}
