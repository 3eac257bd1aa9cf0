package site.valsario.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.b.a_2;

import site.valsario.R;

/**
 * Binds the single image view of ImageActivity.
 */
public class ImageActivity_ViewBinding extends site.valsario.activity.AbstractActivity_ViewBinding {
  public ImageActivity_ViewBinding(ImageActivity target, View source) {
    super(target, source);

    target.mImage = a_2.d(source, R.id.image, "field 'mImage'", ImageView.class);
  }
}
