package com.wellatro.huasheng.models.response;

/**
 * Poster response
 */
public class Poster extends BaseResponse {
}
