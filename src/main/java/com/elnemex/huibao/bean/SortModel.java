/*
 * Holds one contact-list entry: a name, two separate phone fields, a sort-letter string,
 * registration and check state strings, and an ImageView reference. Access is only through getters
 * and setters, with no other logic.
 */
package com.elnemex.huibao.bean;

import android.widget.ImageView;

public class SortModel {
    private String id;
    private String name;
    private String is_reg;

    public String getIs_reg() {
        return is_reg;
    }

    public void setIs_reg(String is_reg) {
        this.is_reg = is_reg;
    }

    @Override
    public String toString() {
        return "SortModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", is_reg='" + is_reg + '\'' +
                ", phone='" + phone + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", sortphone='" + sortphone + '\'' +
                ", img_view=" + img_view +
                ", check_state='" + check_state + '\'' +
                '}';
    }

    /**
     * phone and sortphone are independent fields. The constructors fill only sortphone, so phone
     * stays null unless setPhone is called.
     */
    private String phone;
    private String sortLetters;  //显示数据拼音的首字母
    private String sortphone;   //显示手机号码
    /**
     * Holds a view object, not a path or id. toString prints the view's own toString output.
     */
    private ImageView img_view;

    private String check_state;

    public SortModel() {
    }

    /**
     * sortLetters is left null here, so sortLetters-based code must cope with null for entries
     * built this way.
     */
    public SortModel(String name, String sortphone) {
        this.name = name;
        this.sortphone = sortphone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCheck_state() {
        return check_state;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }

    /**
     * sortLetters is the middle argument, between name and phone; all three are strings, so the
     * order is checked only by position.
     */
    public SortModel(String name, String sortLetters, String sortphone) {
        this.name = name;
        this.sortLetters = sortLetters;
        this.sortphone = sortphone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortphone() {
        return sortphone;
    }

    public void setSortphone(String sortphone) {
        this.sortphone = sortphone;
    }

    public ImageView getImg_view() {
        return img_view;
    }


    public void setImg_view(ImageView img_view) {
        this.img_view = img_view;
    }
}
