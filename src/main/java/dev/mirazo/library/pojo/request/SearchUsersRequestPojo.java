/*
 * Builds the query for a user search from optional filters. Each int filter uses 0 to mean "not
 * set" and is then left out of the map, so only the chosen filters are sent, and an untouched
 * object gives an empty map.
 */
package dev.mirazo.library.pojo.request;

import dev.mirazo.library.system.Constants;

import java.util.HashMap;
import java.util.Map;

public final class SearchUsersRequestPojo extends AbstractRequestPojo {
    private String mRequestKey;
    private int mMale = 0;
    private int mFemale = 0;
    private int mMinAge = 0;
    private int mMaxAge = 0;
    private int mLivingPref = 0;
    private int mSearch = 0;

    // --------------------------------------------------
    // Override
    // --------------------------------------------------

    @Override
    public final Map<String, String> createQueryMap() {
        HashMap<String, String> map = new HashMap<>();

        if (mRequestKey != null) {
            map.put("result_key", mRequestKey);
        }

        // Each flag has its own index in the gender array, so both can be sent together.
        if (mMale != 0) {
            // Only whether the flag is non-zero matters here; the value sent is the male constant,
            // not mMale itself.
            map.put("gender[0]", String.valueOf(Constants.GENDER_TYPE_MALE));
        }
        if (mFemale != 0) {
            map.put("gender[1]", String.valueOf(Constants.GENDER_TYPE_FEMALE));
        }

        // Each bound is sent on its own; for example, min 20 with max 0 gives only min_age=20.
        if (mMinAge != 0) {
            map.put("min_age", String.valueOf(mMinAge));
        }
        if (mMaxAge != 0) {
            map.put("max_age", String.valueOf(mMaxAge));
        }

        if (mLivingPref != 0) {
            map.put("living_pref", String.valueOf(mLivingPref));
        }

        // search is passed on as its number whenever it is non-zero, negative values included.
        if (mSearch != 0) {
            map.put("search", String.valueOf(mSearch));
        }

        return map;
    }

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final int getFemale() {
        return mFemale;
    }

    public final int getLivingPref() {
        return mLivingPref;
    }

    public final int getMale() {
        return mMale;
    }

    public final int getMaxAge() {
        return mMaxAge;
    }

    public final int getMinAge() {
        return mMinAge;
    }

    public final String getRequestKey() {
        return mRequestKey;
    }

    public final int getSearch() {
        return mSearch;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setFemale(int female) {
        mFemale = female;
    }

    public final void setLivingPref(int livingPref) {
        mLivingPref = livingPref;
    }

    public final void setMale(int male) {
        mMale = male;
    }

    public final void setMaxAge(int maxAge) {
        mMaxAge = maxAge;
    }

    public final void setMinAge(int minAge) {
        mMinAge = minAge;
    }

    public final void setRequestKey(String requestKey) {
        this.mRequestKey = requestKey;
    }

    public final void setSearch(int search) {
        mSearch = search;
    }
}
