package com.zenlavex.toolbox.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.PairListener;
import app.player.fragments.SplashFragment;
import app.player.fragments.VideosFragment;

import com.zenlavex.toolbox.R;

/**
 * The launcher: holds the screens in mainContainer, starting with the splash. Folder rows call
 * back here to open a folder's video list.
 */
public class MainActivity extends AppCompatActivity implements PairListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainContainer, new SplashFragment(), "SplashFragment").commit();
        }
    }

    @Override
    public void onPairChanged(String path, String name) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mainContainer, new VideosFragment(path, name), "VideosFragment").commit();
    }

}
