/*
 * Holds the documents of a poster template. The constructor replaces the initial empty list.
 */
package com.wellatro.huasheng.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 海报模板
 */
public class Poster {

    public List<Document> documents = new ArrayList<>();

    public Poster(List<Document> documents) {
        this.documents = documents;
    }
}
