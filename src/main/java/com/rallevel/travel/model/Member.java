/*
 * Holds a member's id, name, password, login time and cookie string, each set through its setter;
 * of these only the cookie string can be read back, along with a ResourceObject made per instance
 * with the name "member".
 */
package com.rallevel.travel.model;

import s.tools.ResourceObject;

public class Member {
    private String id;
    private String name;
    private String password;
    private long logintimestamp;
    private String cookieStr;
    private ResourceObject item = new ResourceObject("member");

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLogintimestamp(long logintimestamp) {
        this.logintimestamp = logintimestamp;
    }

    public ResourceObject getItem() {
        return item;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }
}
