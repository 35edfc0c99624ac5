/*
 * Fails at once unless -Dfolder is given. It then prints each visible folder row's name and video
 * count, tab-separated, asserting nothing about them.
 */
package com.zenlavex.toolbox;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start: indexes the videos under -Dfolder, launches the app, waits out the splash, taps
 * "navigate" and prints each folder row the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("folder");
        assertNotNull("name the videos' folder: -Dfolder=/path/to/videos", folder);
        Context context = RuntimeEnvironment.getApplication();
        Host.index(context, new File(folder));
        FragmentActivity activity = Host.openFolders(context);
        RecyclerView list = Host.view(activity, "FoldersFragment", R.id.folder_RecyclerView);
        // Only the rows the list has laid out are printed; rows off screen are not.
        for (View row : Host.rows(list)) {
            System.out.println(((TextView) row.findViewById(R.id.name)).getText() + "\t"
                    + ((TextView) row.findViewById(R.id.videoCount)).getText());
        }
    }
}
