/*
 * Hosts the game screen and relays every Activity lifecycle callback to the matching static method
 * of VigameLoader, along with new intents, activity results, configuration changes, saved state,
 * window focus and back presses. Each override calls super first and then VigameLoader, so the
 * framework's own work is done before the loader sees the event. Back press is the exception:
 * there the loader is asked first. The screen itself is only a TextView showing the launch URI.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.selnoVio.VigameLoader;

/**
 * Example of the host's part: a game's activity that forwards its lifecycle to VigameLoader.
 * ConfigVigame.xml names it as GameOpenActivity.
 */
public class GameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VigameLoader.onActivityCreate(this);
		TextView view = new TextView(this);
		// getDataString() is null when the activity was started without a URI, so the text then
		// reads "Game null".
		view.setText("Game " + getIntent().getDataString());
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VigameLoader.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		VigameLoader.onActivityPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VigameLoader.onActivityDestroy(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		VigameLoader.onActivityRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		VigameLoader.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		VigameLoader.onActivityStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		VigameLoader.onActivityNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		VigameLoader.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		VigameLoader.onActivityConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		VigameLoader.onActivitySaveInstanceState2(this, outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		VigameLoader.setWindowFocus(this, hasFocus);
	}

	@Override
	public void onBackPressed() {
		// A true result means the loader handled the press. Only otherwise does the default
		// handling run, which finishes the activity.
		if (!VigameLoader.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
