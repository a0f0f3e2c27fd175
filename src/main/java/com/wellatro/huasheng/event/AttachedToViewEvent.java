/*
 * Field-less marker class; receivers react to its type alone.
 */
package com.wellatro.huasheng.event;

public class AttachedToViewEvent {
}
