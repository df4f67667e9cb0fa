/*
 * Shows a set of background choices, and a tap on any one saves its tag as the home background
 * name in private preferences. The screen then finishes with RESULT_OK, so the screen that opened
 * it knows a new background was chosen.
 */
package com.daldelor.classictv;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/** Settings: the home screen's background, one of the background drawables, saved by its name. */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Other screens read the background through these two names, so they must stay the same there.
     */
    public static final String sharedPrefName = "settingsPreferences";
    public static final String sharedPrefBackGround = "homebackground";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        LinearLayout choices = (LinearLayout) findViewById(R.id.background_choices);
        // Every direct child of the layout becomes a choice, so adding a choice needs only a new
        // child with a tag.
        for (int i = 0; i < choices.getChildCount(); i++) {
            choices.getChildAt(i).setOnClickListener(this);
        }
    }

    /** A choice's tag is its drawable's name. */
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = getSharedPreferences(sharedPrefName, MODE_PRIVATE).edit();
        // A child without a tag stores null, which clears the saved background.
        editor.putString(sharedPrefBackGround, (String) v.getTag());
        // commit writes synchronously, so the value is saved before finish returns control to the
        // caller.
        editor.commit();
        setResult(RESULT_OK);
        finish();
    }
}
