/*
 * Receives a toggle state, a scale with its video height, or a new span count.
 */
package app.callbacks;

public interface ValueListener {

    void onToggled(boolean toggled);

    void onScaleChanged(float scale, int videoHeight);

    void onSpanCountChanged(int spanCount);

}
