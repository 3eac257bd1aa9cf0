/*
 * Maps a gender byte to its label string resource, returning 0 (no resource) for any value other
 * than the two known types.
 */
package app.labels;

import dev.mirazo.library.system.Constants;

import site.valsario.R;

public final class GenderLabels {

    public static int toGenderStringRes(byte gender) {
        int result = 0;
        switch(gender) {
            case Constants.GENDER_TYPE_MALE: result = R.string.label_male; break;
            case Constants.GENDER_TYPE_FEMALE: result = R.string.label_female; break;
        }
        return result;
    }
}
