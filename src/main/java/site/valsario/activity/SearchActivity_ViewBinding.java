/*
 * Binds the ten views of the search layout to SearchActivity's fields by id, after calling the
 * superclass constructor. Each lookup is required and typed, so a missing view, or one of another
 * class, fails when the binding is constructed rather than later when the field is used.
 */
package site.valsario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.internal.Utils;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import site.valsario.R;

public class SearchActivity_ViewBinding extends AbstractActivity_ViewBinding {
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    super(target, source);

    // The quoted field name goes into the failure message and tells which binding broke; every
    // line below follows the same pattern, one view per field.
    target.mBtnFemale = Utils.findRequiredViewAsType(source, R.id.btn_female, "field 'mBtnFemale'", ToggleButton.class);
    target.mBtnMale = Utils.findRequiredViewAsType(source, R.id.btn_male, "field 'mBtnMale'", ToggleButton.class);
    target.mTextMinAge = Utils.findRequiredViewAsType(source, R.id.text_min_age, "field 'mTextMinAge'", TextView.class);
    target.mTextMaxAge = Utils.findRequiredViewAsType(source, R.id.text_max_age, "field 'mTextMaxAge'", TextView.class);
    target.mSeekbarAge = Utils.findRequiredViewAsType(source, R.id.seekbar_age, "field 'mSeekbarAge'", CrystalRangeSeekbar.class);
    target.mTextLiving = Utils.findRequiredViewAsType(source, R.id.text_living, "field 'mTextLiving'", TextView.class);
    target.mRadioDisplay = Utils.findRequiredViewAsType(source, R.id.radio_display, "field 'mRadioDisplay'", RadioGroup.class);
    target.mRadioGrid = Utils.findRequiredViewAsType(source, R.id.radio_grid, "field 'mRadioGrid'", RadioButton.class);
    target.mRadioList = Utils.findRequiredViewAsType(source, R.id.radio_list, "field 'mRadioList'", RadioButton.class);
    target.mBtnSearch = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'mBtnSearch'", Button.class);
  }
}
