/*
 * Parcelable record for one row of a company contact listing, combining company, department and
 * contact fields, all held as strings. Instances are filled through setters or rebuilt from a
 * Parcel; writeToParcel and CREATOR.createFromParcel handle the fifteen fields in one fixed order
 * so the record can be passed inside an Intent or Bundle. toString prints every field for logging.
 */
package com.elnemex.huibao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CompanyGroupList implements Parcelable {
    /**
     * Every field starts null and stays null until a setter or createFromParcel assigns it; no
     * constructor sets values.
     */
    private String company_id;
    private String company_name;
    private String version_time;
    private String department_id;
    private String department_name;
    private String department_mod_type;
    private String contacts_id;
    private String contacts_name;
    private String contacts_number;
    private String contacts_duty;
    private String contacts_head_url;
    /**
     * Declared after contacts_head_url but written to and read from the Parcel before it; only the
     * parcel order matters for round-tripping.
     */
    private String contacts_sex;
    private String contacts_is_reg;
    private String contacts_is_friend;
    private String contacts_mod_type;


    @Override
    public String toString() {
        // A null field prints as the text null inside quotes, e.g. company_name='null', so a
        // missing value and the literal string "null" look the same here.
        return "CompanyGroupList{" +
                "company_id='" + company_id + '\'' +
                ", company_name='" + company_name + '\'' +
                ", version_time='" + version_time + '\'' +
                ", department_id='" + department_id + '\'' +
                ", department_name='" + department_name + '\'' +
                ", department_mod_type='" + department_mod_type + '\'' +
                ", contacts_id='" + contacts_id + '\'' +
                ", contacts_name='" + contacts_name + '\'' +
                ", contacts_number='" + contacts_number + '\'' +
                ", contacts_duty='" + contacts_duty + '\'' +
                ", contacts_head_url='" + contacts_head_url + '\'' +
                ", contacts_sex='" + contacts_sex + '\'' +
                ", contacts_is_reg='" + contacts_is_reg + '\'' +
                ", contacts_is_friend='" + contacts_is_friend + '\'' +
                ", contacts_mod_type='" + contacts_mod_type + '\'' +
                '}';
    }

    public String getCompany_id() {
        return company_id;
    }

    /**
     * Setters store the value exactly as given, with no trimming, validation or conversion.
     */
    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getVersion_time() {
        return version_time;
    }

    public void setVersion_time(String version_time) {
        this.version_time = version_time;
    }

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getDepartment_mod_type() {
        return department_mod_type;
    }

    public void setDepartment_mod_type(String department_mod_type) {
        this.department_mod_type = department_mod_type;
    }

    public String getContacts_id() {
        return contacts_id;
    }

    public void setContacts_id(String contacts_id) {
        this.contacts_id = contacts_id;
    }

    public String getContacts_name() {
        return contacts_name;
    }

    public void setContacts_name(String contacts_name) {
        this.contacts_name = contacts_name;
    }

    public String getContacts_number() {
        return contacts_number;
    }

    public void setContacts_number(String contacts_number) {
        this.contacts_number = contacts_number;
    }

    public String getContacts_duty() {
        return contacts_duty;
    }

    public void setContacts_duty(String contacts_duty) {
        this.contacts_duty = contacts_duty;
    }

    public String getContacts_head_url() {
        return contacts_head_url;
    }

    public void setContacts_head_url(String contacts_head_url) {
        this.contacts_head_url = contacts_head_url;
    }

    public String getContacts_sex() {
        return contacts_sex;
    }

    public void setContacts_sex(String contacts_sex) {
        this.contacts_sex = contacts_sex;
    }

    public String getContacts_is_reg() {
        return contacts_is_reg;
    }

    public void setContacts_is_reg(String contacts_is_reg) {
        this.contacts_is_reg = contacts_is_reg;
    }

    public String getContacts_is_friend() {
        return contacts_is_friend;
    }

    public void setContacts_is_friend(String contacts_is_friend) {
        this.contacts_is_friend = contacts_is_friend;
    }

    public String getContacts_mod_type() {
        return contacts_mod_type;
    }

    public void setContacts_mod_type(String contacts_mod_type) {
        this.contacts_mod_type = contacts_mod_type;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors, which holds since only strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel field for field; the
        // parcel carries no names, so swapping two lines would hand each value to the wrong field.
        // writeString accepts null and readString gives it back as null.
        dest.writeString(this.company_id);
        dest.writeString(this.company_name);
        dest.writeString(this.version_time);
        dest.writeString(this.department_id);
        dest.writeString(this.department_name);
        dest.writeString(this.department_mod_type);
        dest.writeString(this.contacts_id);
        dest.writeString(this.contacts_name);
        dest.writeString(this.contacts_number);
        dest.writeString(this.contacts_duty);
        // Written eleventh, and createFromParcel reads contacts_sex eleventh as well, ahead of
        // contacts_head_url.
        dest.writeString(this.contacts_sex);
        dest.writeString(this.contacts_head_url);
        dest.writeString(this.contacts_is_reg);
        dest.writeString(this.contacts_is_friend);
        dest.writeString(this.contacts_mod_type);
    }

    /**
     * Parcelable requires this public static CREATOR field; the framework uses it to rebuild
     * instances from a Parcel.
     */
    public static final Creator<CompanyGroupList> CREATOR = new Creator<CompanyGroupList>() {
        @Override
        public CompanyGroupList createFromParcel(Parcel source) {
            // Builds through the implicit no-argument constructor and assigns fields directly,
            // bypassing the setters.
            CompanyGroupList item = new CompanyGroupList();
            item.company_id = source.readString();
            item.company_name = source.readString();
            item.version_time = source.readString();
            item.department_id = source.readString();
            item.department_name = source.readString();
            item.department_mod_type = source.readString();
            item.contacts_id = source.readString();
            item.contacts_name = source.readString();
            item.contacts_number = source.readString();
            item.contacts_duty = source.readString();
            item.contacts_sex = source.readString();
            item.contacts_head_url = source.readString();
            item.contacts_is_reg = source.readString();
            item.contacts_is_friend = source.readString();
            item.contacts_mod_type = source.readString();
            return item;
        }

        @Override
        public CompanyGroupList[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a Parcel holds an array
            // of these records.
            return new CompanyGroupList[size];
        }
    };
}
