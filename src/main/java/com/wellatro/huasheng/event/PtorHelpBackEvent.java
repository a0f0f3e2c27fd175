package com.wellatro.huasheng.event;

/**
 * PtorHelpBackEvent.java
 * 类的作用：在付费设置帮助页点击了返回按钮
 */

public class PtorHelpBackEvent {
}
