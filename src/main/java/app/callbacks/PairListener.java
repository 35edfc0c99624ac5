package app.callbacks;

/**
 * Notified when a key/value setting changes.
 */
public interface PairListener {

    void onPairChanged(String key, String value);

}
