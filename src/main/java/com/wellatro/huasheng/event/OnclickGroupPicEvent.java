/*
 * Carries a list of picture strings and an int position, the same shape as
 * AddWorkPicGroupPicEvent.
 */
package com.wellatro.huasheng.event;

import java.util.List;

public class OnclickGroupPicEvent {
    public List<String> pics;
    public int position;

    public OnclickGroupPicEvent(List<String> pics, int position) {
        this.pics = pics;
        this.position = position;
    }
}
