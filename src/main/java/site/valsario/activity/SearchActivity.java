/*
 * Collects search filters (gender toggles, an age range, a home prefecture and a grid or list
 * display) and opens HomeActivity with them as extras, then closes itself. The chosen prefecture
 * index lives in a static field shared with the LivingPrefDialog fragment. setupListeners resets
 * that field to -1, meaning none, the dialog's choice writes it and updates the text, and the
 * search click reads it. The age texts follow the range seek bar and are parsed back to ints on
 * search.
 */
package site.valsario.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import app.options.Options;

import butterknife.BindView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import dev.mirazo.library.activity.MirazoActivity;

import site.valsario.R;

public class SearchActivity
    extends AbstractActivity
{
  @BindView(R.id.btn_female)
  protected ToggleButton mBtnFemale;
  @BindView(R.id.btn_male)
  protected ToggleButton mBtnMale;
  @BindView(R.id.text_min_age)
  protected TextView mTextMinAge;
  @BindView(R.id.text_max_age)
  protected TextView mTextMaxAge;
  @BindView(R.id.seekbar_age)
  protected CrystalRangeSeekbar mSeekbarAge;
  @BindView(R.id.text_living)
  protected TextView mTextLiving;
  @BindView(R.id.radio_display)
  protected RadioGroup mRadioDisplay;
  @BindView(R.id.radio_grid)
  protected RadioButton mRadioGrid;
  @BindView(R.id.radio_list)
  protected RadioButton mRadioList;
  @BindView(R.id.btn_search)
  protected Button mBtnSearch;

  /**
   * -1 means no prefecture is chosen. The field is static so the static dialog can read and write
   * it, which also makes it shared by every instance of this screen.
   */
  private static int livingPrefIndex = -1;

    /**
     * Called by LivingPrefDialog to show the name of the chosen prefecture.
     */
    public void setLivingText(String livingText)
    {
        mTextLiving.setText(livingText);
    }

  /**
   * These values are sent as a byte under the ListType extra.
   */
  private final static int LIST_TYPE_GRID = 1;
  private final static int LIST_TYPE_LIST = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // View
    setContentView(R.layout.activity_search);

    // スーパークラスの実行
    super.onCreate(savedInstanceState);

    MirazoActivity.sApp.getLog().acs("Search");

    // 各種セットアップ
    setupBackToolbar();
    setupListeners();
  }

  @Override
  public void onDestroy()
  {
    // 参照の解放
    this.mBtnFemale = null;
    this.mBtnMale = null;
    this.mTextMinAge = null;
    this.mTextMaxAge = null;
    this.mSeekbarAge = null;
    this.mTextLiving = null;
    this.mRadioDisplay = null;
    this.mRadioGrid = null;
    this.mRadioList = null;
    this.mBtnSearch = null;

    // スーパークラスの実行
    super.onDestroy();
  }

  private void setupListeners()
  {
    this.mBtnFemale.setTypeface(iconFont);
    this.mBtnMale.setTypeface(iconFont);

    // API21以上の場合
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
      // DropShadowをなくす
      this.mBtnFemale.setStateListAnimator(null);
      // setStateListAnimator exists only from API 21, hence the version check around both calls.
      this.mBtnMale.setStateListAnimator(null);
    }

    this.mRadioGrid.setTypeface(iconFont);
    this.mRadioList.setTypeface(iconFont);

    // Reset on every create, because the static value would otherwise carry over from an earlier
    // visit.
    livingPrefIndex = -1;

    // 年齢範囲の表示
    this.mSeekbarAge.setOnRangeSeekbarChangeListener(new com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener() {
      @Override
      public void valueChanged(Number minValue, Number maxValue) {
        // Writes the values as strings, so 18 and 40 become "18" and "40", which the search click
        // parses back.
        mTextMinAge.setText(String.valueOf(minValue));
        mTextMaxAge.setText(String.valueOf(maxValue));
      }
    });

    this.mTextLiving.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LivingPrefDialog dialog = new LivingPrefDialog();
        dialog.show(getSupportFragmentManager(), "dialog");
      }
    });

    this.mBtnSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MirazoActivity.sApp, HomeActivity.class);

        // A gender extra is added only when its toggle is checked, so an unchecked toggle means
        // the key is absent, not 0.
        if (mBtnMale.isChecked()) intent.putExtra("Male", 1);
        if (mBtnFemale.isChecked()) intent.putExtra("Female", 1);

        // Both age texts must hold plain integers, because Integer.parseInt throws
        // NumberFormatException otherwise; the cast expects getText to return a String.
        intent.putExtra("MinAge", Integer.parseInt((String)mTextMinAge.getText()));
        intent.putExtra("MaxAge", Integer.parseInt((String)mTextMaxAge.getText()));

        // Sends the prefecture as a 1-based number, so index 0 gives 1, and -1 (none) sends
        // nothing.
        if (livingPrefIndex + 1 > 0) {
          intent.putExtra("LivingPref", livingPrefIndex + 1);
        }

        // If neither radio button is checked, no ListType extra is sent.
        switch (mRadioDisplay.getCheckedRadioButtonId()) {

          case R.id.radio_grid:
            intent.putExtra("ListType", (byte)LIST_TYPE_GRID);
            break;
          case R.id.radio_list:
            intent.putExtra("ListType", (byte)LIST_TYPE_LIST);
            break;
        }

        intent.putExtra("Search", 1);

        // 画面の起動
        startActivity(intent);
        // Finishing here means going back from HomeActivity does not return to this screen.
        finish();
      }
    });
  }

  /**
   * Static so the framework can recreate it. It reaches its host through getActivity and casts it
   * to SearchActivity, so it must be shown from SearchActivity.
   */
  public static class LivingPrefDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      // Opens with the current index checked, and -1 checks none. A tap stores the index, shows
      // that prefecture's name and dismisses the dialog at once.
      return (new AlertDialog.Builder(getActivity()))
          .setTitle(getString(R.string.label_pref))
          .setSingleChoiceItems(Options.PREFECTURES, livingPrefIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

              livingPrefIndex = which;

              updateLivingText(Options.PREFECTURES[which]);

              dialogInterface.dismiss();
            }
          })
          .create();
    }

    private void updateLivingText(String text)
    {
      ((SearchActivity)getActivity()).setLivingText(text);
    }
  }
}
