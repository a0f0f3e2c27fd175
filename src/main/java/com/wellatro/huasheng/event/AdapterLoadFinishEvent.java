package com.wellatro.huasheng.event;

/**
 * AdapterLoadFinishEvent.java
 * 类的作用：对于一些需要adapter数据刷新完毕后处理的事件
 */

public class AdapterLoadFinishEvent {
}
