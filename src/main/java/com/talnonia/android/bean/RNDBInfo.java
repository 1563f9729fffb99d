/*
 * Realm-stored record of a string key, a type, a data string and a long time. Because key is the
 * primary key, saving a second object with the same key either fails or replaces the first,
 * depending on the Realm call used to write it.
 */
package com.talnonia.android.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class RNDBInfo extends RealmObject implements Serializable {
    @PrimaryKey
    private String key;
    private String type;
    private String data;
    private long time;


    /**
     * Realm needs a public no-argument constructor to build instances when reading records.
     */
    public RNDBInfo() {
    }

    public RNDBInfo(String key, String type, String data, long time) {
        this.key = key;
        this.type = type;
        this.data = data;
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
