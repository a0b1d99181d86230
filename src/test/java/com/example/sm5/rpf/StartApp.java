package com.example.sm5.rpf;

import android.content.Intent;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, against the web service stand-in: opens the
 * launcher and prints what it lists. Run by README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends PatrolTestCase {

    @Test
    public void start() {
        System.out.println("Web service stand-in: " + service.url());
        Spinner spDistrict = open(SelectDistrict.class, new Intent()).findViewById(R.id.spDistrict);
        System.out.println("SelectDistrict lists:");
        for (int i = 0; i < spDistrict.getCount(); i++) {
            System.out.println("  " + spDistrict.getItemAtPosition(i));
        }
    }
}
