/*
 * Plain data holder for suggested profile values: a name, avatar and birthday as strings, and
 * gender, country, province and city as int codes. Each field has a getter and setter that store
 * and return it unchanged.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.bean;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

public class SuggestionBean extends BaseBean {

    private static final long SERIAL_VERSION_UID = -271818943993881628L;

    /**
     * The string fields stay null until set, so callers must handle a null name, avatar or
     * birthday.
     */
    private String suggested_name;
    private String suggested_avatar;
    /**
     * The int fields default to 0 when never set, so a 0 here cannot be told apart from an
     * explicit 0 value.
     */
    private int suggested_gender;
    private String suggested_birthday;
    private int suggested_country;
    private int suggested_province;
    private int suggested_city;

    public String getSuggestedAvatar() {
        return suggested_avatar;
    }

    public String getSuggestedBirthday() {
        return suggested_birthday;
    }

    public int getSuggestedCity() {
        return suggested_city;
    }

    public int getSuggestedCountry() {
        return suggested_country;
    }

    public int getSuggestedGender() {
        return suggested_gender;
    }

    public String getSuggestedName() {
        return suggested_name;
    }

    public int getSuggestedProvince() {
        return suggested_province;
    }

    /**
     * The setters do no validation or trimming; the value passed in is kept as is.
     */
    public void setSuggestedAvatar(String suggested_avatar) {
        this.suggested_avatar = suggested_avatar;
    }

    public void setSuggestedBirthday(String suggested_birthday) {
        this.suggested_birthday = suggested_birthday;
    }

    public void setSuggestedCity(int suggested_city) {
        this.suggested_city = suggested_city;
    }

    public void setSuggestedCountry(int suggested_country) {
        this.suggested_country = suggested_country;
    }

    public void setSuggestedGender(int suggested_gender) {
        this.suggested_gender = suggested_gender;
    }

    public void setSuggestedName(String suggested_name) {
        this.suggested_name = suggested_name;
    }

    public void setSuggestedProvince(int suggested_province) {
        this.suggested_province = suggested_province;
    }

}
