/*
 * Marks Paint as Serializable; it adds no fields or behavior.
 */
package com.wellatro.huasheng.view.huashengview;

import android.graphics.Paint;

import java.io.Serializable;

public class MyPaint extends Paint implements Serializable {
}
