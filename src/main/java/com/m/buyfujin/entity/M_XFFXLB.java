/*
 * Plain, non-Serializable item with an int id and string fields lbmc and img_url; all_price and
 * all_count are strings too, so any arithmetic on them needs parsing by the caller, which must
 * cope with text that isn't a number.
 */
package com.m.buyfujin.entity;

public class M_XFFXLB {
    public int id;
    public String lbmc;
    public String img_url;
    public String all_price;
    public String all_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLbmc() {
        return lbmc;
    }

    public void setLbmc(String lbmc) {
        this.lbmc = lbmc;
    }

    public String getAll_price() {
        return all_price;
    }

    public void setAll_price(String all_price) {
        this.all_price = all_price;
    }

    public String getAll_count() {
        return all_count;
    }

    public void setAll_count(String all_count) {
        this.all_count = all_count;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
