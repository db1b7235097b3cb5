/*
 * Holds one contact, optionally tied to a group, as plain string and int fields with getters and
 * setters, and lets it be passed between Android components as a Parcelable. writeToParcel writes
 * a fixed subset of the fields in a fixed order. CREATOR.createFromParcel then reads them back in
 * that same order into a fresh instance made by the no-argument constructor. Fields outside that
 * subset are not carried, so on the receiving side they hold null or 0.
 */
package com.elnemex.huibao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalContact implements Parcelable {

    /**
     * This field is public, so callers can assign it directly as well as through setGroup_name;
     * both paths reach the same value, and it is parceled.
     */
    public String group_name;
    private String id;
    private String group_id;
    private String group_number;
    private String group_parent_id;
    private String group_manager;
    private String contact_id;
    private String contact_name;
    private String contact_number;
    private String sortLetters;//姓名首字缩写
    private String check_state;
    private String is_reg;
    /*
     * -1 默认初始状态
     */
    private int call_status = -1;
    private String pic;
    /**
     * Defaults to 0 when not set; it is written and read as an int, so it survives a parcel round
     * trip.
     */
    private int talk_status;
    /**
     * Not written by writeToParcel, so an instance rebuilt from a parcel always has 0 here,
     * whatever the sender held.
     */
    private int selete_talk;


    /**
     * CREATOR relies on this constructor, so any field initialiser added here also applies to
     * every unparceled instance until the reads overwrite it.
     */
    public LocalContact() {
    }

    /**
     * Sets only name and number; the other strings stay null, the ints stay 0 and call_status
     * keeps its -1 initial value.
     */
    public LocalContact(String name, String number) {
        this.contact_name = name;
        this.contact_number = number;
    }

    /**
     * check_state is stored exactly as passed, with no parsing or validation.
     */
    public LocalContact(String name, String number, String checked_state) {
        this.contact_name = name;
        this.contact_number = number;
        this.check_state = checked_state;
    }


    public String getIs_reg() {
        return is_reg;
    }

    public void setIs_reg(String is_reg) {
        this.is_reg = is_reg;
    }


    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getSelete_talk() {
        return selete_talk;
    }

    public void setSelete_talk(int selete_talk) {
        this.selete_talk = selete_talk;
    }

    @Override
    public String toString() {
        // Prints all sixteen fields, including those that parceling drops, so a logged instance
        // shows state that may not survive being sent.
        return "LocalContact{" +
                "id='" + id + '\'' +
                ", group_name='" + group_name + '\'' +
                ", group_id='" + group_id + '\'' +
                ", group_number='" + group_number + '\'' +
                ", group_parent_id='" + group_parent_id + '\'' +
                ", group_manager='" + group_manager + '\'' +
                ", contact_id='" + contact_id + '\'' +
                ", contact_name='" + contact_name + '\'' +
                ", contact_number='" + contact_number + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", check_state='" + check_state + '\'' +
                ", is_reg='" + is_reg + '\'' +
                ", pic='" + pic + '\'' +
                ", call_status=" + call_status +
                ", talk_status=" + talk_status +
                ", selete_talk=" + selete_talk +
                '}';
    }


    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getContact_id() {
        return contact_id;
    }

    public String getCheck_state() {
        return check_state;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getCall_status() {
        return call_status;
    }

    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }


    public int getTalk_status() {
        return talk_status;
    }

    public void setTalk_status(int talk_status) {
        this.talk_status = talk_status;
    }

    public String getGroup_number() {
        return group_number;
    }

    public void setGroup_number(String group_number) {
        this.group_number = group_number;
    }

    public String getGroup_parent_id() {
        return group_parent_id;
    }

    public void setGroup_parent_id(String group_parent_id) {
        this.group_parent_id = group_parent_id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor that needs special marshalling.
        return 0;
    }

    public String getGroup_manager() {
        return group_manager;
    }

    public void setGroup_manager(String group_manager) {
        this.group_manager = group_manager;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twelve values: nine strings, then talk_status and call_status as ints, then pic.
        // A parcel stores no field names, so createFromParcel must read the same types in exactly
        // this sequence. Swapping the two int lines, for example, would silently exchange talk and
        // call status on the receiving side.
        dest.writeString(this.id);
        dest.writeString(this.contact_id);
        dest.writeString(this.is_reg);
        dest.writeString(this.contact_name);
        dest.writeString(this.contact_number);
        // group_number, group_parent_id and group_manager are not written, so they arrive as null
        // after unparceling.
        dest.writeString(this.group_id);
        dest.writeString(this.group_name);
        dest.writeString(this.sortLetters);
        dest.writeString(this.check_state);
        dest.writeInt(this.talk_status);
        dest.writeInt(this.call_status);
        dest.writeString(this.pic);
    }

    /**
     * Android finds this static field by its name when rebuilding instances, so both the name and
     * the public static modifiers must stay as they are.
     */
    public static final Parcelable.Creator<LocalContact> CREATOR = new Creator<LocalContact>() {

        @Override
        public LocalContact[] newArray(int size) {
            // Returns an array of the requested size filled with nulls; the framework fills the
            // slots afterwards.
            return new LocalContact[size];
        }

        @Override
        public LocalContact createFromParcel(Parcel source) {

            // call_status starts here at -1 but is overwritten by the read below, so a sent -1
            // stays -1. Fields that are never read keep their defaults.
            LocalContact contact = new LocalContact();
            // Read order must match writeToParcel
            contact.id = source.readString();
            contact.contact_id = source.readString();
            contact.is_reg = source.readString();
            contact.contact_name = source.readString();
            contact.contact_number = source.readString();
            contact.group_id = source.readString();
            contact.group_name = source.readString();
            contact.sortLetters = source.readString();
            contact.check_state = source.readString();
            // These two int reads mirror the writeInt calls in writeToParcel. If they were read as
            // strings, every later read would be misaligned.
            contact.talk_status = source.readInt();
            contact.call_status = source.readInt();
            contact.pic = source.readString();
            return contact;
        }
    };
}
