/*
 * Forwards straight to HomeActivity: onCreate starts it and finishes at once, so this activity
 * never shows a layout and leaves itself off the back stack.
 */
package com.taltaza.valvesizing.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by HomeActivity.GuidaActivity, which finishes itself; leads straight back to
 * HomeActivity.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
