/*
 * Pairs a file path with its display title.
 */
package com.wellatro.huasheng.models;

/**
 * 文件映射
 */
public class Document {

    public String path;
    public String title;

    public Document(String path, String title) {
        this.path = path;
        this.title = title;
    }
}
