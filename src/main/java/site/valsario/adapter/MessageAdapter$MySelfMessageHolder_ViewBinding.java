/*
 * Copies the seven views of one own-message chat row into the matching public fields of its
 * MessageAdapter.MySelfMessageHolder. Each view is found by its resource id and cast to its widget
 * type through ButterKnife's Utils.findRequiredViewAsType, which throws if a required id is absent
 * from the row.
 */
package site.valsario.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import site.valsario.R;

public class MessageAdapter$MySelfMessageHolder_ViewBinding implements Unbinder {
  /**
   * Needs the already inflated own-message row; the quoted field names are used only in the error
   * raised for a missing view.
   */
  public MessageAdapter$MySelfMessageHolder_ViewBinding(MessageAdapter.MySelfMessageHolder holder,
      View view) {
    holder.mOpenFlag = Utils.findRequiredViewAsType(view, R.id.open_flag, "field 'mOpenFlag'", TextView.class);
    holder.mOpenCount = Utils.findRequiredViewAsType(view, R.id.open_count, "field 'mOpenCount'", TextView.class);
    holder.mSendTime = Utils.findRequiredViewAsType(view, R.id.send_time, "field 'mSendTime'", TextView.class);
    holder.mMessageText = Utils.findRequiredViewAsType(view, R.id.message_text, "field 'mMessageText'", TextView.class);
    holder.mMessageImg = Utils.findRequiredViewAsType(view, R.id.message_img, "field 'mMessageImg'", ImageView.class);
    holder.mLocationFlag = Utils.findRequiredViewAsType(view, R.id.location_flag, "field 'mLocationFlag'", TextView.class);
    holder.mBalloonLayout = Utils.findRequiredViewAsType(view, R.id.balloon, "field 'mBalloonLayout'", LinearLayout.class);
  }

  /**
   * Nothing is cleared here, so the holder keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
