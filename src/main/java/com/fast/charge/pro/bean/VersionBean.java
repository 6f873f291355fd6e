/*
 * Plain public fields for the update answer; msg is an int, not text.
 */
package com.fast.charge.pro.bean;

/**
 * The update server's answer: ret 200 and the latest version code in msg.
 */
public class VersionBean {
    public int ret;
    public int msg;
}
