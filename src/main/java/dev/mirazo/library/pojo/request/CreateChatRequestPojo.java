/*
 * Holds the ids of the users for a new chat. It overrides neither map builder, so both inherited
 * ones return null, and Jackson maps the array to the targets key.
 */
package dev.mirazo.library.pojo.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class CreateChatRequestPojo extends AbstractRequestPojo {
    @JsonProperty("targets")
    private String[] mTargetIds;

    // --------------------------------------------------
    // Getter
    // --------------------------------------------------

    public final String[] getTargetIds() {
        return mTargetIds;
    }

    // --------------------------------------------------
    // Setter
    // --------------------------------------------------

    public final void setTargetIds(String[] targetIds) {
        this.mTargetIds = targetIds;
    }
}
