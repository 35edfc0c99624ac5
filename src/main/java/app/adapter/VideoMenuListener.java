/*
 * Shows a popup menu for one row of the video list and applies the chosen action to the video at
 * the stored position: delete its file after a confirmation dialog, share it as a content URI, or
 * add it to the saved favourites. Each action reads adapter.videos at the position captured when
 * the row was bound. A successful delete removes the entry from both adapter.videos and
 * adapter.allVideos before notifying the adapter, so a later title search cannot show the deleted
 * video again.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.ItemWrapper;
import app.model.RecentVideo;
import app.prefs.PreferenceStore;

import com.zenlavex.toolbox.R;

import java.io.File;
import java.util.ArrayList;

public class VideoMenuListener implements View.OnClickListener {
    /**
     * Supplies the context, the shown list and the unfiltered list that the actions read and
     * change.
     */
    public final VideoAdapter adapter;

    public final VideoAdapter.VideoViewHolder holder;

    /**
     * Row index captured at bind time; every action reads adapter.videos at this index when the
     * menu is used.
     */
    public final int position;

    public VideoMenuListener(VideoAdapter adapter, VideoAdapter.VideoViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // The popup is anchored to the row's menu button, so it opens beside the tapped icon.
        PopupMenu popup = new PopupMenu(adapter.context, holder.menuButton);

        popup.getMenuInflater().inflate(R.menu.videos_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.delete_menu:

                        final File file = new File(adapter.videos.get(position).path);

                        // A file that is already missing gets only a toast, and neither list is
                        // changed.
                        if (file.exists()) {

                            final Dialog dialog = new Dialog(adapter.context);
                            dialog.setContentView(R.layout.confirmation_dialog);
                            // A transparent window background lets the confirmation layout show
                            // its own background in place of the default dialog frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView txtCancel = dialog.findViewById(R.id.txtCancel);
                            TextView txtOk = dialog.findViewById(R.id.txtOk);

                            txtCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel only closes the dialog; the file and both lists stay
                                    // as they were.
                                    dialog.dismiss();
                                }
                            });

                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // On failure, delete returns false instead of throwing, so the
                                    // else branch shows a toast and both lists stay unchanged.
                                    boolean deleted = file.delete();

                                    if (deleted) {

                                        Toast.makeText(adapter.context, "Deleted", Toast.LENGTH_SHORT).show();

                                        // The scan broadcast for the deleted path lets the media
                                        // index drop the missing video.
                                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        i.setData(Uri.fromFile(file));
                                        adapter.context.sendBroadcast(i);

                                        // The inner remove returns the RecentVideo taken from
                                        // videos, and the outer call removes that object from
                                        // allVideos by equality.
                                        adapter.allVideos.remove(adapter.videos.remove(position));

                                        // Example: with 8 rows, deleting position 2 leaves 6 rows
                                        // after it, so rows 2 to 7 are rebound and get listeners
                                        // with their new positions.
                                        adapter.notifyItemRemoved(position);
                                        // rebind the following rows so their stored positions match the list again
                                        adapter.notifyItemRangeChanged(position, adapter.videos.size() - position);
                                    } else {
                                        Toast.makeText(adapter.context, "Deletion failed", Toast.LENGTH_SHORT).show();
                                    }

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        } else {
                            Toast.makeText(adapter.context, "File doesn't exist", Toast.LENGTH_SHORT).show();
                        }

                        // The click counts as handled whether or not the dialog was shown.
                        return true;

                    case R.id.share_menu:

                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.setType("video/mp4");

                        // The FileProvider authority is the package name plus ".provider";
                        // getUriForFile throws IllegalArgumentException if the file lies outside
                        // that provider's configured paths.
                        Uri uri = FileProvider.getUriForFile(adapter.context, adapter.context.getPackageName() + ".provider", new File(adapter.videos.get(position).path));
                        // Lets whichever app the chooser picks read the content URI.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, "I am sharing this video using HD Video Player");

                        // Wrapping the intent in a chooser shows the app picker on every share.
                        adapter.context.startActivity(Intent.createChooser(share, "Share using"));

                        return true;

                    case R.id.favourite_menu:

                        // The saved favourites are copied into a new list, with null treated as
                        // empty, so the whole list can be written back with this video added.
                        ArrayList<ItemWrapper> favourites = new ArrayList<>();

                        if (PreferenceStore.instance.getFavourites() != null) {
                            for (ItemWrapper recent : PreferenceStore.instance.getFavourites()) {
                                favourites.add(recent);
                            }
                        }

                        RecentVideo recent = adapter.videos.get(position);

                        // No check for an existing entry is made, so the same video can be stored
                        // more than once.
                        favourites.add(new ItemWrapper(true, recent));

                        PreferenceStore.instance.setFavourites(favourites);

                        Toast.makeText(adapter.context, "Video added to favourite ", Toast.LENGTH_SHORT).show();

                        return true;
                }
                // Menu ids outside the three cases still report the click as handled.
                return true;
            }
        });

        popup.show();
    }
}
