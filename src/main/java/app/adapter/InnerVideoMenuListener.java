/*
 * Shows a popup menu for one row of the inner video list and applies the chosen action to the
 * video at the stored position: delete its file after a confirmation dialog, share it as a content
 * URI, or add it to the saved favourites. Each action reads adapter.videos at that position. A
 * successful delete removes the entry from both adapter.videos and adapter.allVideos and then
 * notifies the adapter, so the shown list and the unfiltered list stay in step.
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

public class InnerVideoMenuListener implements View.OnClickListener {

    /**
     * Supplies the context, the shown list videos and the unfiltered list allVideos that the menu
     * actions read and change.
     */
    public final InnerVideoAdapter adapter;

    public final InnerVideoAdapter.InnerVideoViewHolder holder;

    /**
     * Row index taken when the listener was built; it must still point at the same video in
     * adapter.videos when the menu is used.
     */
    public final int position;

    public InnerVideoMenuListener(InnerVideoAdapter adapter, InnerVideoAdapter.InnerVideoViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // Anchoring to the row's menu view makes the popup open beside the tapped icon.
        PopupMenu popup = new PopupMenu(adapter.context, holder.menuView);

        popup.getMenuInflater().inflate(R.menu.videos_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.delete_menu:

                        final File file = new File(adapter.videos.get(position).path);

                        // Existence is checked before the dialog opens; a missing file only gets a
                        // toast, and the list is left unchanged.
                        if (file.exists()) {

                            final Dialog dialog = new Dialog(adapter.context);
                            dialog.setContentView(R.layout.confirmation_dialog);
                            // The transparent window background lets the confirmation layout draw
                            // its own background in place of the default dialog frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView txtCancel = dialog.findViewById(R.id.txtCancel);
                            TextView txtOk = dialog.findViewById(R.id.txtOk);

                            txtCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // File.delete returns false rather than throwing when the file
                                    // cannot be removed; that case shows the failure toast and
                                    // changes no list.
                                    boolean deleted = file.delete();

                                    if (deleted) {

                                        Toast.makeText(adapter.context, "Deleted", Toast.LENGTH_SHORT).show();

                                        // Asks the media scanner to rescan the deleted path so the
                                        // system media index drops the video.
                                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        i.setData(Uri.fromFile(file));
                                        adapter.context.sendBroadcast(i);

                                        // videos.remove(int) returns the removed video, which is
                                        // then removed from allVideos by equality, so a later
                                        // search cannot bring it back.
                                        adapter.allVideos.remove(adapter.videos.remove(position));

                                        // Example: with 10 rows and position 3, the list size
                                        // after removal is 9, so the next call rebinds rows 3 to
                                        // 8, six rows in all.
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

                        // Returns true whether or not the dialog opened, which marks the menu
                        // click as handled.
                        return true;

                    case R.id.share_menu:

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/mp4");

                        // The authority is the package name plus ".provider" and must match a
                        // FileProvider the app declares; getUriForFile throws
                        // IllegalArgumentException for a path outside that provider's configured
                        // roots.
                        Uri uri = FileProvider.getUriForFile(adapter.context, adapter.context.getPackageName() + ".provider", new File(adapter.videos.get(position).path));
                        // Lets the app picked in the chooser read the content URI.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(Intent.EXTRA_TEXT, "I am sharing this video using HD Video Player");

                        adapter.context.startActivity(Intent.createChooser(share, "Share using"));

                        return true;

                    case R.id.favourite_menu:

                        // Copies the stored favourites into a new list, treating null as empty,
                        // then appends this video and writes the whole list back.
                        ArrayList<ItemWrapper> favourites = new ArrayList<>();

                        if (PreferenceStore.instance.getFavourites() != null) {
                            for (ItemWrapper recent : PreferenceStore.instance.getFavourites()) {
                                favourites.add(recent);
                            }
                        }

                        RecentVideo recent = adapter.videos.get(position);

                        // Nothing checks for an existing entry, so choosing favourite twice on the
                        // same video stores it twice.
                        favourites.add(new ItemWrapper(true, recent));

                        PreferenceStore.instance.setFavourites(favourites);

                        Toast.makeText(adapter.context, "Video added to favourite ", Toast.LENGTH_SHORT).show();

                        return true;
                }
                // Reached only for menu ids outside the three cases; the click is still reported
                // as handled.
                return true;
            }
        });

        popup.show();
    }
}
