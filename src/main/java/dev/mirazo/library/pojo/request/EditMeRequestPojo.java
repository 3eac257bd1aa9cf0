/*
 * Carries the editable profile fields and an optional image for updating the current user.
 * createPartMap builds the text fields plus _method set to PUT. The image is not in that map;
 * getFileDataByPart wraps it as a separate part, so a picture goes out only if the caller sends
 * both. pref is sent as living_pref.
 */
package dev.mirazo.library.pojo.request;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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
    public final Map<String, RequestBody> createPartMap() {
        HashMap<String, RequestBody> map = new HashMap<>();

        // displayName, work and message go straight to RequestBody.create, so they need values
        // before this call; unset ints go out as "0".
        map.put("display_name", RequestBody.create(MediaType.parse("multipart/form-data"), displayName));
        map.put("blood_type", RequestBody.create(MediaType.parse("multipart/form-data"),
                String.valueOf(bloodType)));
        map.put("living_pref", RequestBody.create(MediaType.parse("multipart/form-data"),
                String.valueOf(pref)));
        map.put("work", RequestBody.create(MediaType.parse("multipart/form-data"), work));
        map.put("message", RequestBody.create(MediaType.parse("multipart/form-data"), message));
        // The update verb travels as a form field named _method.
        map.put("_method", RequestBody.create(MediaType.parse("multipart/form-data"), "PUT"));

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

    public final MultipartBody.Part getFileDataByPart() {
        // With no file set, this returns null instead of a part.
        if (mFileData == null) {
            return null;
        }

        return MultipartBody.Part.createFormData("file_data", mFileData.getName(),
                RequestBody.create(MediaType.parse("image/*"), mFileData));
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
