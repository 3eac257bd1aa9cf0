/*
 * Collects the profile fields for creating a user and turns them into a multipart form. Setters
 * fill the fields, then createPartMap builds ten parts, each labeled multipart/form-data: the
 * seven profile values, the uuid and two fixed fields. Integer fields are turned into text, so one
 * that was never set goes out as "0".
 */
package dev.mirazo.library.pojo.request;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

public final class CreateUserRequestPojo extends AbstractRequestPojo {
    private String displayName;
    private String birthday;
    private String message;
    private String work;
    /**
     * gender, pref and bloodType are plain ints that start at 0 and are not range-checked in this
     * class.
     */
    private int gender;
    private int pref;
    private int bloodType;
    private String uuid;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, RequestBody> createPartMap() {
        // The string fields are passed to RequestBody.create unchecked, so displayName, birthday,
        // work, message and uuid should be set before this call.
        HashMap<String, RequestBody> map = new HashMap<>();

        // type is always sent as "1", independent of any field.
        map.put("type", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(1)));
        map.put("display_name", RequestBody.create(MediaType.parse("multipart/form-data"), displayName));
        map.put("gender", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(gender)));
        map.put("birthday", RequestBody.create(MediaType.parse("multipart/form-data"), birthday));
        map.put("blood_type", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(bloodType)));
        // Sent under the key pref here, while the edit form sends the same kind of value as
        // living_pref.
        map.put("pref", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(pref)));
        map.put("work", RequestBody.create(MediaType.parse("multipart/form-data"), work));
        map.put("message", RequestBody.create(MediaType.parse("multipart/form-data"), message));
        // device_type is likewise fixed at "1".
        map.put("device_type", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(1)));
        map.put("uuid", RequestBody.create(MediaType.parse("multipart/form-data"), uuid));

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
