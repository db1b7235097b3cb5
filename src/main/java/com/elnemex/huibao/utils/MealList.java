/*
 * Holds one package plan's name, time length, price, validity and id as strings. valid_time has a
 * setter but no getter here.
 */
package com.elnemex.huibao.utils;

/**
 * 套餐
 */
public class MealList {
    private String meal_name;
    private String time_length;
    /**
     * Kept as text exactly as set; nothing here parses or formats the amount.
     */
    private String price;
    private String valid_time;
    private String id;

    public String getMeal_name() {
        return meal_name;
    }

    public void setMeal_name(String meal_name) {
        this.meal_name = meal_name;
    }

    public String getTime_length() {
        return time_length;
    }

    public void setTime_length(String time_length) {
        this.time_length = time_length;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setValid_time(String valid_time) {
        this.valid_time = valid_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
