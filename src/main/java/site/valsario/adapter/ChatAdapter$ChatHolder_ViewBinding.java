/*
 * Binds the six views of one chat row to the holder's fields by resource id, checking that each
 * has the declared widget type. Every lookup is required, so a row layout without one of these ids
 * fails while the holder is built rather than leaving a null field.
 */
package site.valsario.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import site.valsario.R;

public class ChatAdapter$ChatHolder_ViewBinding implements Unbinder {
    /**
     * ButterKnife.bind in the holder's constructor reaches this constructor, once per holder.
     */
    public ChatAdapter$ChatHolder_ViewBinding(ChatAdapter.ChatHolder target, View source) {
        target.mItemArea    = Utils.findRequiredViewAsType(source, R.id.item_area, "field 'mItemArea'", LinearLayout.class);
        target.mThumbImage  = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'mThumbImage'", ImageView.class);
        target.mRoomName    = Utils.findRequiredViewAsType(source, R.id.room_name, "field 'mRoomName'", TextView.class);
        target.mMessage     = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", TextView.class);
        target.mSendTime    = Utils.findRequiredViewAsType(source, R.id.send_time, "field 'mSendTime'", TextView.class);
        target.mUnreadCount = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'mUnreadCount'", TextView.class);
    }

    @Override
    public void unbind() {
        // Bound views are left in place.
    }
}
