/*
 * Stand-in for the old Umeng share API (a service): what a finished share reports about itself.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
