/*
 * Carries one meeting record's details as string fields with getters and setters. It passes a
 * subset of those fields between Android components through Parcelable. writeToParcel writes the
 * eleven mne_ strings in a fixed order, and CREATOR.createFromParcel reads them back in that order
 * into an instance made by the no-argument constructor. meeting_record_id, is_record, record_url,
 * members and has_record are not written, so they are null after unparceling. Several constructors
 * fill different subsets of the mne_ fields, matched by argument position.
 */
package com.elnemex.huibao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingNote implements Parcelable {
    /**
     * Kept apart from mne_id; it is set only through its setter and is not parceled.
     */
    private String meeting_record_id;
    private String mne_id;
    private String mne_title;
    private String mne_subject;
    private String mne_type;
    private String mne_startTime;
    private String mne_endTime;
    private String mne_lengthTime;
    private String mne_remark;
    /*
    * 查看录像
   *
   * */
    private String is_record;

    /**
     * This accessor pair sits above the has_record declaration further down; Java allows a field
     * to be used before the line that declares it.
     */
    public String getHas_record() {
        return has_record;
    }

    public void setHas_record(String has_record) {
        this.has_record = has_record;
    }

    private String mne_hid;
    private String mne_member;
    /**
     * Filled only through setRecord_url; no constructor or parcel read touches it.
     */
    private String record_url;

    /**
     * members is a separate field from mne_member. Constructors and parcel reads fill only
     * mne_member, so this returns null unless setMembers was called.
     */
    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    private String members;

    private String mne_memberPhone;
    /**
     * Kept apart from is_record although both are strings, and the two are set independently.
     */
    private String has_record;


    @Override
    public String toString() {
        // Prints all sixteen fields, including the five that parceling drops.
        return "MeetingNote{" +
                "meeting_record_id='" + meeting_record_id + '\'' +
                ", mne_id='" + mne_id + '\'' +
                ", mne_title='" + mne_title + '\'' +
                ", mne_subject='" + mne_subject + '\'' +
                ", mne_type='" + mne_type + '\'' +
                ", mne_startTime='" + mne_startTime + '\'' +
                ", mne_endTime='" + mne_endTime + '\'' +
                ", mne_lengthTime='" + mne_lengthTime + '\'' +
                ", mne_remark='" + mne_remark + '\'' +
                ", is_record='" + is_record + '\'' +
                ", mne_hid='" + mne_hid + '\'' +
                ", mne_member='" + mne_member + '\'' +
                ", record_url='" + record_url + '\'' +
                ", members='" + members + '\'' +
                ", mne_memberPhone='" + mne_memberPhone + '\'' +
                ", has_record='" + has_record + '\'' +
                '}';
    }

    public String getRecord_url() {

        return record_url;
    }

    public void setRecord_url(String record_url) {
        this.record_url = record_url;
    }

    /**
     * CREATOR builds instances through this constructor, so every field starts null before the
     * reads run.
     */
    public MeetingNote() {

    }

    public String getMeeting_record_id() {
        return meeting_record_id;
    }

    public void setMeeting_record_id(String meeting_record_id) {
        this.meeting_record_id = meeting_record_id;
    }

    public String getIs_record() {
        return is_record;
    }

    public void setIs_record(String is_record) {
        this.is_record = is_record;
    }

    /**
     * Reads the same eleven strings in the same order as writeToParcel, starting from the parcel's
     * current position. The parcel must therefore be positioned at the start of a written
     * MeetingNote.
     */
    protected MeetingNote(Parcel in) {
        mne_id = in.readString();
        mne_title = in.readString();
        mne_subject = in.readString();
        mne_type = in.readString();
        mne_startTime = in.readString();
        mne_endTime = in.readString();
        mne_lengthTime = in.readString();
        mne_remark = in.readString();
        mne_hid = in.readString();
        mne_member = in.readString();
        mne_memberPhone = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild MeetingNote instances and arrays.
     */
    public static final Creator<MeetingNote> CREATOR = new Creator<MeetingNote>() {
        @Override
        public MeetingNote createFromParcel(Parcel in) {

            // Assigns the fields directly on a new instance; the read sequence is identical to the
            // protected Parcel constructor, and both must change together with writeToParcel.
            MeetingNote note = new MeetingNote();
            note.mne_id = in.readString();
            note.mne_title = in.readString();
            note.mne_subject = in.readString();
            note.mne_type = in.readString();
            note.mne_startTime = in.readString();
            note.mne_endTime = in.readString();
            note.mne_lengthTime = in.readString();
            note.mne_remark = in.readString();
            note.mne_hid = in.readString();
            note.mne_member = in.readString();
            // mne_memberPhone is the last value read, matching the final write. Any field added to
            // the parcel must be appended in the same place on both sides.
            note.mne_memberPhone = in.readString();

            return note;
        }

        @Override
        public MeetingNote[] newArray(int size) {
            return new MeetingNote[size];
        }
    };

    public String getMne_hid() {
        return mne_hid;
    }

    public void setMne_hid(String mne_hid) {
        this.mne_hid = mne_hid;
    }

    /**
     * Fills only id, member and memberPhone; the rest, including title and times, stay null.
     */
    public MeetingNote(String mne_id, String mne_member, String mne_memberPhone) {
        this.mne_id = mne_id;
        this.mne_member = mne_member;
        this.mne_memberPhone = mne_memberPhone;
    }

    /**
     * The argument order is not the field order. remark comes seventh, before member, memberPhone
     * and hid, and mne_lengthTime is left null. For example, new
     * MeetingNote("1","t","s","y","09:00","10:00","r","m","p","h") gives remark "r", member "m",
     * memberPhone "p" and hid "h".
     */
    public MeetingNote(String mne_id, String mne_title, String mne_subject, String mne_type, String mne_startTime, String mne_endTime, String mne_remark, String mne_member, String mne_memberPhone, String mne_hid) {
        this.mne_id = mne_id;
        this.mne_title = mne_title;
        this.mne_subject = mne_subject;
        this.mne_type = mne_type;
        this.mne_startTime = mne_startTime;
        this.mne_endTime = mne_endTime;
        this.mne_member = mne_member;
        this.mne_memberPhone = mne_memberPhone;
        this.mne_remark = mne_remark;
        this.mne_hid = mne_hid;
    }

    /**
     * Same as the ten-argument constructor, with mne_lengthTime inserted as the eighth argument
     * after remark. All parameters are String, so Java picks between the two only by argument
     * count, and a misplaced argument compiles without complaint.
     */
    public MeetingNote(String mne_id, String mne_title, String mne_subject, String mne_type, String mne_startTime, String mne_endTime, String mne_remark, String mne_lengthTime, String mne_member, String mne_memberPhone, String mne_hid) {
        this.mne_id = mne_id;
        this.mne_title = mne_title;
        this.mne_subject = mne_subject;
        this.mne_type = mne_type;
        this.mne_startTime = mne_startTime;
        this.mne_endTime = mne_endTime;
        this.mne_lengthTime = mne_lengthTime;
        this.mne_member = mne_member;
        this.mne_memberPhone = mne_memberPhone;
        this.mne_remark = mne_remark;
        this.mne_hid = mne_hid;

    }

    public String getMne_id() {
        return mne_id;
    }

    public void setMne_id(String mne_id) {
        this.mne_id = mne_id;
    }

    public String getMne_title() {
        return mne_title;
    }

    public void setMne_title(String mne_title) {
        this.mne_title = mne_title;
    }

    public String getMne_subject() {
        return mne_subject;
    }

    public void setMne_subject(String mne_subject) {
        this.mne_subject = mne_subject;
    }

    public String getMne_type() {
        return mne_type;
    }

    public void setMne_type(String mne_type) {
        this.mne_type = mne_type;
    }

    public String getMne_startTime() {
        return mne_startTime;
    }

    public void setMne_startTime(String mne_startTime) {
        this.mne_startTime = mne_startTime;
    }

    public String getMne_endTime() {
        return mne_endTime;
    }

    public void setMne_endTime(String mne_endTime) {
        this.mne_endTime = mne_endTime;
    }

    public String getMne_lengthTime() {
        return mne_lengthTime;
    }

    public void setMne_lengthTime(String mne_lengthTime) {
        this.mne_lengthTime = mne_lengthTime;
    }

    public String getMne_member() {
        return mne_member;
    }

    public void setMne_member(String mne_member) {
        this.mne_member = mne_member;
    }

    public String getMne_memberPhone() {
        return mne_memberPhone;
    }

    public void setMne_memberPhone(String mne_memberPhone) {
        this.mne_memberPhone = mne_memberPhone;
    }

    public String getMne_remark() {
        return mne_remark;
    }

    public void setMne_remark(String mne_remark) {
        this.mne_remark = mne_remark;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // All eleven values are strings, so a reordering here would not fail at runtime. It would
        // only shift values into the wrong fields on read; swapping title and subject, for
        // instance, would swap them on the receiving side.
        parcel.writeString(mne_id);
        parcel.writeString(mne_title);
        parcel.writeString(mne_subject);
        parcel.writeString(mne_type);
        parcel.writeString(mne_startTime);
        parcel.writeString(mne_endTime);
        parcel.writeString(mne_lengthTime);
        parcel.writeString(mne_remark);
        parcel.writeString(mne_hid);
        parcel.writeString(mne_member);
        parcel.writeString(mne_memberPhone);
    }
}
