package com.wellatro.huasheng.event;

/**
 * PtorDialogUnFinishEvent.java
 * 类的作用：关闭付费设置对话框事件，（严格来讲是取消）
 */

public class PtorDialogUnFinishEvent {
}
