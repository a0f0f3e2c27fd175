/*
 * Abstract canvas model whose getX and getY report the public integer x and y fields in place of
 * the View's own position; subclasses name their model type in setModeType.
 */
package com.wellatro.huasheng.view.huashengview.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

abstract public class BaseModel extends View {

    public int x;
    public int y;
    public String MODEL_TYPE;
    public BaseModel(Context context) {
        super(context);
    }

    public BaseModel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs only in this constructor, and before any subclass field initializers.
        setModeType();
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    //设置每个模型的模型类型,以便于存储
    public abstract void setModeType();
}
