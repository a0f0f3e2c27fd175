/*
 * Carries a list of picture strings and an int position in one event object.
 */
package com.wellatro.huasheng.event;

import java.util.List;

public class AddWorkPicGroupPicEvent {
    public List<String> pics;
    public int position;

    public AddWorkPicGroupPicEvent(List<String> pics, int position) {
        this.pics = pics;
        this.position = position;
    }
}
