/*
 * Wraps one RecentVideo so favourites can be saved as a JSON list of wrappers.
 */
package app.model;

public class ItemWrapper {

    public RecentVideo video;

    public ItemWrapper(boolean toggle, RecentVideo video){
        this.video = video;
    }

}
