/*
 * Receives whether a write to a characteristic was accepted in full.
 */
package open;

public interface WriteCallback {
    void onResult(boolean success);
}
