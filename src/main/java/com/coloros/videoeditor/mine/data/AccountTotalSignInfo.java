/*
 * Holds three public, mutable sign-in counters that the constructor sets once; nothing here checks
 * their ranges or how they relate to each other.
 */
package com.coloros.videoeditor.mine.data;

/**
 * Encapsulates information about the user participation total sign: the continuous days, the
 * point of the other days and today's sign flag.
 */
public class AccountTotalSignInfo {
    public int totalDay;
    public int todayPoint;
    public int signedFlag;

    public AccountTotalSignInfo(int totalDay, int todayPoint, int signedFlag) {
        this.totalDay = totalDay;
        this.todayPoint = todayPoint;
        this.signedFlag = signedFlag;
    }
}
