package com.fennolor.linkeep;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Questions and answers about the app; the up arrow returns to SettingsActivity.
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
