/*
 * Marks Path as Serializable; it adds no fields or behavior.
 */
package com.wellatro.huasheng.view.huashengview;

import android.graphics.Path;

import java.io.Serializable;

public class MyPath extends Path implements  Serializable{
}
