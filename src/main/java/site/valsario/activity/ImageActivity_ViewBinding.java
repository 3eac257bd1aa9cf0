/*
 * Binds ImageActivity's mImage, looked up by id in the source view as a required ImageView, after
 * the base binding runs.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import site.valsario.R;

public class ImageActivity_ViewBinding extends site.valsario.activity.AbstractActivity_ViewBinding {
  public ImageActivity_ViewBinding(ImageActivity target, View source) {
    super(target, source);

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
  }
}
