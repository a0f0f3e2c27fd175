package com.wellatro.huasheng.models;

/**
 * 调研push 记录
 */
public class SurveyPushRecord {

    /**
     * The long time value marks which period hasPushed applies to.
     */
    public long today;//调研标记 时间戳
    public boolean hasPushed; //调研标记 是否push过
}
