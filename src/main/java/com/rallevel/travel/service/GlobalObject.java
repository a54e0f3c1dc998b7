/*
 * Exposes the running Application through a static field set in onCreate, plus one shared Member;
 * getInstance gives null before onCreate runs, and getMember gives null until setMember.
 */
package com.rallevel.travel.service;

import android.app.Application;

import com.rallevel.travel.model.Member;

public class GlobalObject extends Application {
    private static GlobalObject instance;
    private Member member;

    public static GlobalObject getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }
}
