package com.wellatro.huasheng.event;

/**
 * PtorHelpOpenEvent.java
 * 类的作用：点击了付费设置上面的问好，判断从哪个nav进入的
 */

public class PtorHelpOpenEvent {
}
