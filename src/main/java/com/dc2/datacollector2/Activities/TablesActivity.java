/*
 * Hosts TablesFragment under a toolbar that carries the branding FoldersActivity keeps in the
 * shared preferences. The stored color and logo are each applied only when present, and a back
 * button acts as the system back.
 */
package com.dc2.datacollector2.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dc2.datacollector2.Classes.ScreenUtils;
import com.dc2.datacollector2.Fragments.TablesFragment;
import com.dc2.datacollector2.databinding.ActivityTablesBinding;

public class TablesActivity extends AppCompatActivity {

    private ScreenUtils screenUtils = new ScreenUtils();

    private ActivityTablesBinding binding;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTablesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ImageButton imgBack = binding.btnBackTables;
        ImageView logo = binding.imageLogo;

        // Only read here; FoldersActivity writes these keys and clears them when the user changes.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        String appColor = sharedPreferences.getString("appColor","");
        //sem cor guardada, mantém as cores por defeito
        if (!appColor.equals("")) {
            // Color.parseColor throws IllegalArgumentException if the stored value is not a color
            // string.
            binding.toolbar.setBackgroundColor(Color.parseColor(appColor));
            getWindow().setStatusBarColor(Color.parseColor(appColor));
        }


        String logoLink = sharedPreferences.getString("logoLink","");

        // Only a stored logo link is loaded, as in FoldersActivity: Picasso refuses an empty path.
        if (!logoLink.equals("")) {
            screenUtils.setLogoImage(logoLink, logo);
        }


        imgBack.setOnClickListener(view -> onBackPressed());


        // The fragment goes into the container found by the binding's view id and replaces any
        // fragment already there.
        getSupportFragmentManager().beginTransaction()
                .replace(binding.tablesFrameLayout.getId(), new TablesFragment()).commit();

    }

}
