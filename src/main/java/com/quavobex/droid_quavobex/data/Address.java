package com.quavobex.droid_quavobex.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Realm-persisted saved address: the address, its coin's name and image, and the day it was added.
 */
@RealmClass
public class Address extends RealmObject {
    private String address;
    private String image;
    private String coinName;
    /**
     * Day, month and year are 0 when never set, and copy stores them as they are.
     */
    private int day;
    /**
     * 1 to 12, as saved by AddressFragment.
     */
    private int month;
    private int year;
    /**
     * Primary key: one more than the highest token so far, so sorting on it descending lists the
     * newest address first.
     */
    @PrimaryKey private int token;

    /**
     * Needed by Realm, which creates managed copies through this constructor.
     */
    public Address() {
    }

    /**
     * This leaves coinName null and token 0. Set the token before saving: it is the primary key,
     * so two addresses left at 0 would share a key.
     */
    public Address(String address, String image, int day, int month, int year) {
        this.address = address;
        this.image = image;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getCoinName() {
        return coinName;
    }
    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }
    public int getDay() {
        return day;
    }
    public void setDay(int day) {
        this.day = day;
    }
    public int getMonth() {
        return month;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public int getYear() {
        return year;
    }
    public void setYear(int year) {
        this.year = year;
    }
    public int getToken() {
        return token;
    }
    public void setToken(int token) {
        this.token = token;
    }
}
