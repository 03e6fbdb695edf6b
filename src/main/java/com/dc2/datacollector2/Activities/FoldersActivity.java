/*
 * Main screen after login. It shows two tabs, own folders and shared folders, applies per-user
 * branding from the "sharedPrefs" preferences, and offers logout. onCreate compares the stored
 * email with the signed-in Firebase user. When no email is stored, it saves the current one; when
 * the user is different, it replaces the email and drops the stored color and logo link; only when
 * the emails match does it apply them. The tab pages come from a ViewPageAdapter that
 * TabLayoutMediator links to the tab strip.
 */
package com.dc2.datacollector2.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dc2.datacollector2.Classes.Constant;
import com.dc2.datacollector2.Classes.ScreenUtils;
import com.dc2.datacollector2.Classes.ViewPageAdapter;
import com.dc2.datacollector2.Fragments.FoldersFragment;
import com.dc2.datacollector2.Fragments.SharedFoldersFragment;
import com.dc2.datacollector2.databinding.ActivityFoldersBinding;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

public class FoldersActivity extends AppCompatActivity {

    private ScreenUtils screenUtils = new ScreenUtils();

    private ImageView logo;

    private ActivityFoldersBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFoldersBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        // The default tab color is set first, and setColors overrides it later when a stored color
        // exists.
        binding.tabs.setBackgroundColor(Color.parseColor(Constant.X64_BASIC_COLOR));


        logo = binding.imageLogo;

        // TablesActivity reads appColor and logoLink from this same preference file.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String sharedPreffEmail = sharedPreferences.getString("email","");


        if(sharedPreffEmail.equals(""))
        {
            // requireNonNull throws NullPointerException if no user is signed in, so this screen
            // relies on an active login.
            editor.putString("email", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail());
            editor.apply();
        }
        else
        {
            // On a user change the email is replaced and the previous user's branding is dropped
            // with it, so it is applied neither now nor on the new user's next start.
            if(!sharedPreffEmail.equals(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail()))
            {
                editor.putString("email", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail());
                editor.remove("appColor").remove("logoLink");
                editor.apply();
            }

            // Compares against the email read before any write above, so after a user change no
            // branding is applied.
            if(sharedPreffEmail.equals(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail()))
            {
                String appColor = sharedPreferences.getString("appColor","");

                // An empty value means no color is stored, and the default stays.
                if(!appColor.equals(""))
                {
                    setColors(appColor);
                }

                String logoLink = sharedPreferences.getString("logoLink", "");

                if(!logoLink.equals(""))
                {
                    screenUtils.setLogoImage(logoLink, logo);
                }


            }


        }


        // Logout signs out of Firebase, opens LoginActivity and finishes this screen, so back does
        // not return here.
        binding.imgLogout.setOnClickListener(view -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(FoldersActivity.this);

            builder.setTitle("Terminar sessão")
                    .setMessage("Deseja terminar a sessão?")

                    .setPositiveButton("Sim", (dialog, which) -> {

                        FirebaseAuth.getInstance().signOut();
                        Intent intent = new Intent(FoldersActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    })
                    .setNegativeButton("Não", (dialog, which) -> {

                        dialog.dismiss();
                    });

            AlertDialog alert = builder.create();
            alert.show();

        });

        configTabLayout();


    }


    /**
     * Pages are added after the adapter is set; the adapter's item count then drives the offscreen
     * limit and the tab titles.
     */
    private void configTabLayout() {

        ViewPageAdapter viewPageAdapter = new ViewPageAdapter(this);
        binding.viewPager.setAdapter(viewPageAdapter);

        viewPageAdapter.addFragment(new FoldersFragment(), "Minhas");
        viewPageAdapter.addFragment(new SharedFoldersFragment(), "Partilhadas");

        // Keeps every page alive (here both), so switching tabs does not recreate the fragments.
        binding.viewPager.setOffscreenPageLimit(viewPageAdapter.getItemCount());

        // Each tab's label is the title that was given to addFragment for the same position.
        new TabLayoutMediator(binding.tabs, binding.viewPager, (tab, position) -> tab.setText(viewPageAdapter.getTitle(position))).attach();

    }

    public void setColors(String appColor)
    {



        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
        // would stop onCreate.
        binding.toolbar.setBackgroundColor(Color.parseColor(appColor));
        binding.tabs.setBackgroundColor(Color.parseColor(appColor));
        getWindow().setStatusBarColor(Color.parseColor(appColor));

    }


    public ImageView getLogo() {
        // Returns the logo view set in onCreate; it is null before onCreate runs.
        return logo;
    }

}
