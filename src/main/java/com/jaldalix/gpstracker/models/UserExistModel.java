/*
 * Holds a nickname and two flags, Status and Exist; with is-prefixed getters and set-prefixed
 * setters it follows bean naming for the booleans.
 */
package com.jaldalix.gpstracker.models;

public class UserExistModel {

    private String NickName;
    private boolean Status;
    private boolean Exist;

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public boolean isExist() {
        return Exist;
    }

    public void setExist(boolean exist) {
        Exist = exist;
    }
}
