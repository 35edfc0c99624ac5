package app.callbacks;

/**
 * Notified with the new index when the current position changes.
 */
public interface IndexListener {

    void onIndexChanged(int currentIndex);

}
