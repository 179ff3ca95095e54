/*
 * Binds two preferences in the default SharedPreferences to views: a language chosen in a
 * single-choice dialog and a float-window switch. The static initSettings writes each default only
 * when its key is missing. The language set here is applied through attachBaseContext, so a change
 * calls recreate to redraw the screen in the new language. The switch saves every toggle
 * immediately, with no separate save step.
 */
package com.project.gugu.music.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.project.gugu.music.R;
import com.project.gugu.music.utils.LanguageUtil;

import java.util.Arrays;

/**
 * The settings screen: the app language (LanguageUtil.KEY_LANGUAGE; a change sets
 * "key_language_change" so that MainActivity recreates itself) and whether the player keeps its
 * floating window when the app is left ("enable_float_window"). initSettings runs at start-up to
 * prepare the settings' defaults.
 */
public class SettingActivity extends AppCompatActivity {
    public static final String KEY_LANGUAGE_CHANGE = "key_language_change";
    public static final String KEY_FLOAT_WINDOW = "enable_float_window";

    private SharedPreferences mPreferences;

    /**
     * Only absent keys are written, so values the user has chosen survive; the defaults match the
     * fallbacks used in onCreate.
     */
    public static void initSettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(LanguageUtil.KEY_LANGUAGE)) {
            editor.putString(LanguageUtil.KEY_LANGUAGE, "auto");
        }
        if (!preferences.contains(KEY_FLOAT_WINDOW)) {
            editor.putBoolean(KEY_FLOAT_WINDOW, true);
        }
        // Both defaults are committed with a single apply.
        editor.apply();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The context passes through LanguageUtil, so this screen's resources follow the stored
        // language; recreate runs this step again after a change.
        super.attachBaseContext(LanguageUtil.attachBaseContext(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_setting);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        String[] names = getResources().getStringArray(R.array.setting_language_names);
        String[] values = getResources().getStringArray(R.array.setting_language_values);
        // indexOf gives -1 for a stored value missing from the values array, and Math.max turns
        // that into 0, the first entry. The names and values arrays are read in parallel by index.
        int checked = Math.max(0, Arrays.asList(values).indexOf(
                mPreferences.getString(LanguageUtil.KEY_LANGUAGE, "auto")));
        ((TextView) findViewById(R.id.tv_language)).setText(names[checked]);
        findViewById(R.id.ll_language).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.setting_language)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // The dialog closes on any choice; picking the entry that is already checked
                    // changes nothing.
                    dialog.dismiss();
                    if (which != checked) {
                        mPreferences.edit()
                                .putString(LanguageUtil.KEY_LANGUAGE, values[which])
                                .putBoolean(KEY_LANGUAGE_CHANGE, true)
                                .apply();
                        // Redraws this screen under the new language through attachBaseContext.
                        recreate();
                    }
                })
                .show());

        Switch floatWindow = findViewById(R.id.switch_float_window);
        floatWindow.setChecked(mPreferences.getBoolean(KEY_FLOAT_WINDOW, true));
        // Every toggle is written at once, so there is no separate save step.
        floatWindow.setOnCheckedChangeListener((button, isChecked) ->
                mPreferences.edit().putBoolean(KEY_FLOAT_WINDOW, isChecked).apply());
    }
}
