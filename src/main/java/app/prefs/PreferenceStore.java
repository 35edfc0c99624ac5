/*
 * Saves the grid span count and three video lists in the app's private SharedPreferences file,
 * which is named after the package with "_preferences" added. Favourites, recently played and
 * resumed videos are turned into JSON with Gson and stored as strings under fixed keys, and the
 * getters parse them back into ArrayLists. Callers reach it through getInstance, which keeps the
 * store built from the first context passed in.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.model.ItemWrapper;
import app.model.RecentVideo;
import app.model.ResumedVideo;

public class PreferenceStore {

    public static PreferenceStore instance;
    public SharedPreferences preferences;
    public Context context;
    public Editor editor;

    public PreferenceStore(Context context){
        // With a null context nothing is assigned, so preferences and editor stay null.
        if(context != null) {
            this.context = context;
            preferences = this.context.getSharedPreferences(context.getApplicationInfo().packageName+"_preferences",Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    /**
     * The one store of the app, made on first use.
     */
    public static PreferenceStore getInstance(Context context){
        // Later calls return the first store and ignore their context argument.
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void setSpanCount(int spanCount){
        editor.putInt("spanCount", spanCount);
        editor.commit();
        editor.apply();
    }

    public void setFavourites(ArrayList<ItemWrapper> items){
        Gson gson = new Gson();
        // Each wrapper becomes a JSON object holding its video's fields, for example
        // {"video":{"duration":2,"title":"a","path":"p","thumbnail":"1:05"}}.
        String fav = gson.toJson(items);
        editor.remove("favourite").commit();
        editor.putString("favourite", fav);
        editor.commit();
    }

    public ArrayList<ItemWrapper> getFavourites(){
        Gson gson = new Gson();
        // With nothing saved the default is "", and Gson returns null for empty input, so callers
        // then get null rather than an empty list.
        String fav = preferences.getString("favourite", "");
        return gson.fromJson(fav, new TypeToken<ArrayList<ItemWrapper>>(){}.getType());
    }

    public void setRecentlyPlayed(ArrayList<RecentVideo> items){
        Gson gson = new Gson();
        String recent = gson.toJson(items);
        editor.remove("recentlyPlayed").commit();
        editor.putString("recentlyPlayed", recent);
        editor.commit();
    }

    public ArrayList<RecentVideo> getRecentlyPlayed(){
        Gson gson = new Gson();
        // Like the favourites, this returns null until a list has been saved.
        String recent = preferences.getString("recentlyPlayed", "");
        return gson.fromJson(recent, new TypeToken<ArrayList<RecentVideo>>(){}.getType());
    }

    public void setResumedVideos(ArrayList<ResumedVideo> items){
        Gson gson = new Gson();
        String resumedString = gson.toJson(items);
        editor.remove("resumedVideos").commit();
        editor.putString("resumedVideos", resumedString);
        editor.commit();
    }

    public ArrayList<ResumedVideo> getResumedVideos(){
        Gson gson = new Gson();
        String resumedString = preferences.getString("resumedVideos", "");
        return gson.fromJson(resumedString, new TypeToken<ArrayList<ResumedVideo>>(){}.getType());
    }

    public int getSpanCount(){
        // Returns 1 when no span count has been saved yet.
        return preferences.getInt("spanCount", 1);
    }

}
