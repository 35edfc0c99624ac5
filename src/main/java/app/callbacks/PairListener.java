package app.callbacks;

/**
 * Notified when a folder is chosen, with the folder's path and name.
 */
public interface PairListener {

    void onPairChanged(String path, String name);

}
