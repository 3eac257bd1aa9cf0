package dev.mirazo.library.pojo.request;

import h.d0;
import h.y;
import h.z;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart body whose fields depend on the message type; other types send only the type.
 */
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
    public final Map<String, d0> createPartMap() {
        HashMap<String, d0> map = new HashMap<>();

        // The type is always sent, even when no content follows.
        map.put("message_type", d0.d(String.valueOf(mMessageType),
                y.g("multipart/form-data")));

        d0 part = null;
        String key = "";

        // Type 1 sends text, type 2 a file, type 4 a location; any other type stops here.
        switch (mMessageType) {
            case 1:
                part = d0.d(mMessage, y.g("multipart/form-data"));
                key = "message";

                break;

            case 2:
                // A file message with no file set goes out with only its type.
                if (mFileData == null) {
                    return map;
                }

                part = d0.c(mFileData, y.g("multipart/form-data"));
                key = "file_data";

                break;

            case 4:
                // ---------- latitude ----------

                if (mLatitude != null) {
                    // Latitude and longitude are each sent only when set, before the address is
                    // checked.
                    map.put("latitude", d0.d(String.valueOf(mLatitude),
                            y.g("multipart/form-data")));
                }

                // ---------- longitude ----------

                if (mLongitude != null) {
                    map.put("longitude", d0.d(String.valueOf(mLongitude),
                            y.g("multipart/form-data")));
                }

                // ---------- address ----------

                if (mAddress == null) {
                    // Without an address the coordinates already added are still returned.
                    return map;
                }

                part = d0.d(mAddress, y.g("multipart/form-data"));
                key = "address";

                break;

            default:
                return map;
        }

        // Reached only when a case set both the part and the key.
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

    /**
     * The image part exists only for type 2 with a file set; otherwise this returns null.
     */
    public final z.c_2 getFileDataByPart() {
        if (mFileData == null) {
            return null;
        }

        d0 part = null;

        switch (mMessageType) {
            case 2:
                part = d0.c(mFileData, y.g("image/*"));

                break;

            default:
                break;
        }

        if (part == null) {
            return null;
        }

        return z.c_2.b("file_data", mFileData.getName(), part);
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
        // Clears every field so the same instance can be reused for the next message.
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
