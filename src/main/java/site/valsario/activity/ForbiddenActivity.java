/*
 * Shows a fixed screen that EditActivity opens, and then finishes itself, after an API reply with
 * status 403. The layout is set before ButterKnife binds it, and back-key presses never leave this
 * screen.
 */
package site.valsario.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import site.valsario.R;

public class ForbiddenActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forbidden);
    // Binding comes after setContentView, because ButterKnife looks up views in the layout already
    // set.
    ButterKnife.bind(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  // The back key is swallowed so the user cannot leave this screen.
  @Override
  public boolean onKeyDown(
      int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }
}
