/*
 * Holds a list name and a list of FriendSearchList entries; the list starts empty and is public,
 * so callers can add to it directly or replace it through setSecond.
 */
package com.elnemex.huibao.utils;

import java.util.ArrayList;

public class FriendSearch{
    private String listName;
    public ArrayList<FriendSearchList> second = new ArrayList<>();

    @Override
    public String toString() {
        return "FriendSearch{" +
                "listName='" + listName + '\'' +
                ", second=" + second +
                '}';
    }

    public ArrayList<FriendSearchList> getSecond() {
        return second;
    }

    public void setSecond(ArrayList<FriendSearchList> second) {
        this.second = second;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }
}
