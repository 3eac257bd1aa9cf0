/*
 * Copies the six views of one other-sender chat row, including the sender avatar, into the public
 * fields of its MessageAdapter.OtherMessageHolder. Each view is looked up by resource id and cast
 * through ButterKnife's Utils.findRequiredViewAsType, which throws when the row lacks a required
 * id.
 */
package site.valsario.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import site.valsario.R;

public class MessageAdapter$OtherMessageHolder_ViewBinding implements Unbinder {
  /**
   * Expects the inflated other-sender row; unlike the own-message binding there are no read-flag
   * or read-count views to find.
   */
  public MessageAdapter$OtherMessageHolder_ViewBinding(MessageAdapter.OtherMessageHolder holder,
      View view) {
    holder.mSenderImage = Utils.findRequiredViewAsType(view, R.id.sender_image, "field 'mSenderImage'", ImageView.class);
    holder.mSendTime = Utils.findRequiredViewAsType(view, R.id.send_time, "field 'mSendTime'", TextView.class);
    holder.mMessageText = Utils.findRequiredViewAsType(view, R.id.message_text, "field 'mMessageText'", TextView.class);
    holder.mMessageImg = Utils.findRequiredViewAsType(view, R.id.message_img, "field 'mMessageImg'", ImageView.class);
    holder.mLocationFlag = Utils.findRequiredViewAsType(view, R.id.location_flag, "field 'mLocationFlag'", TextView.class);
    holder.mBalloonLayout = Utils.findRequiredViewAsType(view, R.id.balloon, "field 'mBalloonLayout'", LinearLayout.class);
  }

  /**
   * Left empty, so the bound fields stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}
