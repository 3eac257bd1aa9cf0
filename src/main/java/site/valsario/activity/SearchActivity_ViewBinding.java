package site.valsario.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.b.a_2;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import site.valsario.R;

/**
 * Binds the search form's views. The IDs used here must match activity_search.
 */
public class SearchActivity_ViewBinding extends AbstractActivity_ViewBinding {
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    super(target, source);

    target.mBtnFemale = a_2.d(source, R.id.btn_female, "field 'mBtnFemale'", ToggleButton.class);
    target.mBtnMale = a_2.d(source, R.id.btn_male, "field 'mBtnMale'", ToggleButton.class);
    target.mTextMinAge = a_2.d(source, R.id.text_min_age, "field 'mTextMinAge'", TextView.class);
    target.mTextMaxAge = a_2.d(source, R.id.text_max_age, "field 'mTextMaxAge'", TextView.class);
    target.mSeekbarAge = a_2.d(source, R.id.seekbar_age, "field 'mSeekbarAge'", CrystalRangeSeekbar.class);
    target.mTextLiving = a_2.d(source, R.id.text_living, "field 'mTextLiving'", TextView.class);
    target.mRadioDisplay = a_2.d(source, R.id.radio_display, "field 'mRadioDisplay'", RadioGroup.class);
    target.mRadioGrid = a_2.d(source, R.id.radio_grid, "field 'mRadioGrid'", RadioButton.class);
    target.mRadioList = a_2.d(source, R.id.radio_list, "field 'mRadioList'", RadioButton.class);
    target.mBtnSearch = a_2.d(source, R.id.btn_search, "field 'mBtnSearch'", Button.class);
  }
}
