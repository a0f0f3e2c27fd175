/*
 * Carries one boolean, isShow, that selects between the show and hide cases.
 */
package com.wellatro.huasheng.event;

public class HideOrShowMainLeadEvent {
    public boolean isShow;
    
    public HideOrShowMainLeadEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
