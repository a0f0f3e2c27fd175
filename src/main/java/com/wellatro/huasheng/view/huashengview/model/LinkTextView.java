/*
 * Text model view whose content setter updates both the shown text and a public content field,
 * with public id, start time and tag fields kept for storage.
 */
package com.wellatro.huasheng.view.huashengview.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.Serializable;

public class LinkTextView extends TextView implements Serializable{

    public static final String MODEL_TYPE="text_type";
    public String Tag;
    public String beginTime;
    public int dbId;
    public String content;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setContent(String content) {
        // Keeps the displayed text and the content field in step; setting text directly through
        // TextView skips the field.
        this.setText(content);
        this.content = content;
    }
}
