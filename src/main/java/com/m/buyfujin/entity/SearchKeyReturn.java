/*
 * Non-Serializable State/ErrDes result envelope whose jsonObj is a plain list of strings, stored
 * and returned by reference through its accessors; the flag is read with isState.
 */
package com.m.buyfujin.entity;

import java.util.List;

public class SearchKeyReturn {
    public boolean State;
    public String ErrDes;
    public List<String> jsonObj;

    public List<String> getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(List<String> jsonObj) {
        this.jsonObj = jsonObj;
    }

    public boolean isState() {
        return State;
    }

    public void setState(boolean state) {
        State = state;
    }

    public String getErrDes() {
        return ErrDes;
    }

    public void setErrDes(String errDes) {
        ErrDes = errDes;
    }
}
