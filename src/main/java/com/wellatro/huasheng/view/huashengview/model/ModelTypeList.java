/*
 * String identifiers for each kind of canvas model; AUDIO_TYPE, TEXT_TYPE and PHOTO_TYPE equal the
 * MODEL_TYPE values of AudioView, LinkTextView and PhotoView.
 */
package com.wellatro.huasheng.view.huashengview.model;

public class ModelTypeList {
    public static final String DRAW_TYPE="draw_type";
    public static final String PHOTO_TYPE="photo_type";
    public static final String AUDIO_TYPE="audio_type";
    public static final String MASK_TYPE="make_type";
    public static final String TEXT_TYPE="text_type";
    public static final String LINE_TYPE="line_type";
    public static final String RECT_TYPE="rect_type";
    public static final String CIRCLE_TYPE="circle_type";
    public static final String ARROW_TYPE="arrow_type";


}
