/*
 * Shows a popup menu anchored on a row's menu button. When the remove entry is picked, it deletes
 * that row's video from the filtered list and the full list, saves the full list as favourites and
 * redraws the adapter. The host adapter, the bound holder and the row index are all fixed when the
 * listener is created.
 */
package app.adapter;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.prefs.PreferenceStore;

import com.zenlavex.toolbox.R;

public class FavouriteMenuClickListener
  implements View.OnClickListener
{
  public final VideoAdapter3 host;
  public final VideoAdapter3.VideoViewHolder holder;
  public final int position;

  public FavouriteMenuClickListener(VideoAdapter3 host, VideoAdapter3.VideoViewHolder holder, int position)
  {
    this.host = host;
    this.holder = holder;
    this.position = position;
  }

  @Override
  public void onClick(View view)
  {
    PopupMenu popupMenu = new PopupMenu(this.host.context, this.holder.menuButton);
    popupMenu.getMenuInflater().inflate(R.menu.menu_for_favourite, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(new
            PopupMenu.OnMenuItemClickListener()
            {
              public boolean onMenuItemClick(MenuItem menuItem)
              {
                // The inner remove takes the item out of the filtered list and returns it, and the
                // outer remove then drops the first equal entry from the full list. Any other menu
                // item is consumed and nothing happens.
                if (menuItem.getItemId() == R.id.remove_menu)
                {
                  // Removal is by the index captured when this row was bound; the full list is saved.
                  host.allVideos.remove(host.filteredVideos.remove(position));
                  PreferenceStore.instance.setFavourites(host.allVideos);
                  host.notifyDataSetChanged();
                  Toast.makeText(host.context, "Video Removed ", Toast.LENGTH_SHORT).show();
                }
                return true;
              }
            });
    popupMenu.show();
  }
}
