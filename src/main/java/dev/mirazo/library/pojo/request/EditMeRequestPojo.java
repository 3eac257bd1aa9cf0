package dev.mirazo.library.pojo.request;

import h.d0;
import h.y;
import h.z;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart body for editing the current user; the image travels as a separate part.
 */
public final class EditMeRequestPojo extends AbstractRequestPojo {
    private String displayName;
    private String message;
    private String work;
    private int bloodType;
    private int pref;
    private File mFileData;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, d0> createPartMap() {
        // The file is not in this map; callers get it from getFileDataByPart.
        HashMap<String, d0> map = new HashMap<>();

        map.put("display_name", d0.d(displayName, y.g("multipart/form-data")));
        map.put("blood_type", d0.d(String.valueOf(bloodType),
                y.g("multipart/form-data")));
        // The pref field is sent under the key "living_pref", not "pref".
        map.put("living_pref", d0.d(String.valueOf(pref),
                y.g("multipart/form-data")));
        map.put("work", d0.d(work, y.g("multipart/form-data")));
        map.put("message", d0.d(message, y.g("multipart/form-data")));
        // The verb goes in a form field, so the request acts as a PUT.
        map.put("_method", d0.d("PUT", y.g("multipart/form-data")));

        return map;
    }

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final int getBloodType() {
        return bloodType;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final File getFileData() {
        return mFileData;
    }

    public final z.c_2 getFileDataByPart() {
        // With no file set there is no part, and callers must handle null.
        if (mFileData == null) {
            return null;
        }

        return z.c_2.b("file_data", mFileData.getName(),
                d0.c(mFileData, y.g("image/*")));
    }

    public final String getMessage() {
        return message;
    }

    public final int getPref() {
        return pref;
    }

    public final String getWork() {
        return work;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setBloodType(int bloodType) {
        this.bloodType = bloodType;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setFileData(File fileData) {
        mFileData = fileData;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setPref(int pref) {
        this.pref = pref;
    }

    public final void setWork(String work) {
        this.work = work;
    }
}
