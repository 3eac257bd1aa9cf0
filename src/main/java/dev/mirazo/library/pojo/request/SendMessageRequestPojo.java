/*
 * Collects one chat message of a given type and builds its multipart body. createPartMap always
 * sends message_type, then chooses the content by type: text under message, a file under
 * file_data, or location fields with address. getFileDataByPart wraps the file as an image part
 * only for image messages. resetParameter clears every field so the same instance can hold the
 * next message.
 */
package dev.mirazo.library.pojo.request;

import dev.mirazo.library.system.Constants;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class SendMessageRequestPojo extends AbstractRequestPojo {
    private int mMessageType;
    private String mMessage;
    private File mFileData;
    private String mLatitude;
    private String mLongitude;
    private String mAddress;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, RequestBody> createPartMap() {
        HashMap<String, RequestBody> map = new HashMap<>();

        // Added first so it is in the map even when a case below returns early.
        map.put("message_type", RequestBody.create(MediaType.parse("multipart/form-data"),
                String.valueOf(mMessageType)));

        RequestBody part = null;
        // key and part are filled by the text, image and location cases and put into the map
        // together after the switch.
        String key = "";

        switch (mMessageType) {
            case Constants.MESSAGE_TYPE_TEXT:
                part = RequestBody.create(MediaType.parse("multipart/form-data"), mMessage);
                key = "message";

                break;

            case Constants.MESSAGE_TYPE_IMAGE:
                // An image message without a file returns a map holding only message_type.
                if (mFileData == null) {
                    return map;
                }

                part = RequestBody.create(MediaType.parse("multipart/form-data"), mFileData);
                key = "file_data";

                break;

            case Constants.MESSAGE_TYPE_LOCATION:
                // ---------- latitude ----------

                if (mLatitude != null) {
                    // Latitude and longitude are each added only when set.
                    map.put("latitude", RequestBody.create(MediaType.parse("multipart/form-data"),
                            String.valueOf(mLatitude)));
                }

                // ---------- longitude ----------

                if (mLongitude != null) {
                    map.put("longitude", RequestBody.create(MediaType.parse("multipart/form-data"),
                            String.valueOf(mLongitude)));
                }

                // ---------- address ----------

                if (mAddress == null) {
                    // Returning here keeps any coordinates already added; for example, latitude
                    // and longitude set with no address gives message_type, latitude and longitude
                    // only.
                    return map;
                }

                part = RequestBody.create(MediaType.parse("multipart/form-data"), mAddress);
                key = "address";

                break;

            default:
                // Any other type sends only message_type.
                return map;
        }

        // Only the three handled cases reach this line, and each of them has set both key and
        // part.
        map.put(key, part);

        return map;
    }

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final String getAddress() {
        return mAddress;
    }

    public final File getFileData() {
        return mFileData;
    }

    public final MultipartBody.Part getFileDataByPart() {
        // Without a file there is nothing to wrap, whatever the message type.
        if (mFileData == null) {
            return null;
        }

        RequestBody part = null;

        // Only image messages yield a part; for any other type the file is ignored and null is
        // returned below.
        switch (mMessageType) {
            case Constants.MESSAGE_TYPE_IMAGE:
                part = RequestBody.create(MediaType.parse("image/*"), mFileData);

                break;

            default:
                break;
        }

        if (part == null) {
            return null;
        }

        // Named file_data with the file's own name, matching the key used in createPartMap.
        return MultipartBody.Part.createFormData("file_data", mFileData.getName(), part);
    }

    public final String getLatitude() {
        return mLatitude;
    }

    public final String getLongitude() {
        return mLongitude;
    }

    public final String getMessage() {
        return mMessage;
    }

    public final int getMessageType() {
        return mMessageType;
    }

    // --------------------------------------------------
    // Other
    // --------------------------------------------------

    /**
     * reset parameter.
     */
    public final void resetParameter() {
        // Resets the type to 0 and every other field to null, which are the values a new instance
        // starts with.
        mMessageType = 0;
        mMessage = null;
        mFileData = null;
        mLatitude = null;
        mLongitude = null;
        mAddress = null;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setAddress(String address) {
        mAddress = address;
    }

    public final void setFileData(File fileData) {
        mFileData = fileData;
    }

    public final void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public final void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public final void setMessage(String message) {
        mMessage = message;
    }

    public final void setMessageType(int messageType) {
        mMessageType = messageType;
    }
}
