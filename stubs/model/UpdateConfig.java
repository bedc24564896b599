/*
 * Stand-in for the update library's update settings (package model, not served): only the flag
 * this app sets. A forced update can't be declined.
 */
package model;

public class UpdateConfig {
    private boolean force;

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
