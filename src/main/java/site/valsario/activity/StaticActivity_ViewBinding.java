/*
 * Binds the text view optionally, so mTextViewStatic stays null when a layout lacks that id;
 * unbind does nothing.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import site.valsario.R;

public class StaticActivity_ViewBinding implements Unbinder {

    public StaticActivity_ViewBinding(StaticActivity target, View source) {

        target.mTextViewStatic = Utils.findOptionalViewAsType(source, R.id.text_static, "field 'mTextViewStatic'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
