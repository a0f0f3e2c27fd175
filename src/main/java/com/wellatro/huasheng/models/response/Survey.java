/*
 * Plain data holder for a survey's code, title, link and url.
 */
package com.wellatro.huasheng.models.response;

/**
 * survey response
 */
public class Survey {
    public String link;
    public String surveyCode;
    /**
     * surveyTitle
     */
    public String title;
    public String url;
}
