package dev.mirazo.library.pojo.request;

import h.d0;
import h.y;

import java.util.HashMap;
import java.util.Map;

/**
 * Multipart body for creating a user; int fields left unset are sent as "0".
 */
public final class CreateUserRequestPojo extends AbstractRequestPojo {
    private String displayName;
    private String birthday;
    private String message;
    private String work;
    private int gender;
    private int pref;
    private int bloodType;
    private String uuid;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, d0> createPartMap() {
        // Every key is always present, so a null string field still produces a part.
        HashMap<String, d0> map = new HashMap<>();

        // Type and device type are fixed at "1" whatever the setters hold.
        map.put("type", d0.d(String.valueOf(1), y.g("multipart/form-data")));
        map.put("display_name", d0.d(displayName, y.g("multipart/form-data")));
        map.put("gender", d0.d(String.valueOf(gender), y.g("multipart/form-data")));
        map.put("birthday", d0.d(birthday, y.g("multipart/form-data")));
        // Blood type and pref are sent as decimal strings, e.g. 3 becomes "3".
        map.put("blood_type", d0.d(String.valueOf(bloodType), y.g("multipart/form-data")));
        map.put("pref", d0.d(String.valueOf(pref), y.g("multipart/form-data")));
        map.put("work", d0.d(work, y.g("multipart/form-data")));
        map.put("message", d0.d(message, y.g("multipart/form-data")));
        map.put("device_type", d0.d(String.valueOf(1), y.g("multipart/form-data")));
        // The uuid is sent as set; nothing here generates one.
        map.put("uuid", d0.d(uuid, y.g("multipart/form-data")));

        return map;
    }

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final String getBirthday() {
        return birthday;
    }

    public final int getBloodType() {
        return bloodType;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final int getGender() {
        return gender;
    }

    public final String getMessage() {
        return message;
    }

    public final int getPref() {
        return pref;
    }

    public final String getUuid() {
        return uuid;
    }

    public final String getWork() {
        return work;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final void setBloodType(int bloodType) {
        this.bloodType = bloodType;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setGender(int gender) {
        this.gender = gender;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setPref(int pref) {
        this.pref = pref;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final void setWork(String work) {
        this.work = work;
    }
}
