package app.callbacks;

/**
 * Notified after a double-tap skip with the overlay to show: 1 for backward, 0 for forward.
 */
public interface IndexListener {

    void onIndexChanged(int currentIndex);

}
