/*
 * Serializable record with private fields, an int id and type plus strings img_url, ljdz, jx and
 * hdmc, reached only through its getters and setters. Unlike the public-field classes beside it,
 * none of its state can be written directly.
 */
package com.m.buyfujin.entity;

import java.io.Serializable;

public class M_TB implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private String img_url;
    private String ljdz;
    private String jx;
    private int type;
    private String hdmc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getLjdz() {
        return ljdz;
    }

    public void setLjdz(String ljdz) {
        this.ljdz = ljdz;
    }

    public String getJx() {
        return jx;
    }

    public void setJx(String jx) {
        this.jx = jx;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHdmc() {
        return hdmc;
    }

    public void setHdmc(String hdmc) {
        this.hdmc = hdmc;
    }

    /**
     * Static accessor that only exposes the fixed serialVersionUID of 1; serialization itself
     * reads the field, not this method.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
