/*
 * Holds one build notification's token, subtitle, colour entries and remaining flag, all fixed at
 * construction; selected and revision are the only fields that can be reassigned.
 */
package unnamed;

import java.util.ArrayList;

/** The build notification's state; the receiver steps `selected` and bumps `revision`. */
public final class BuildState {
    public final String token;
    public final String subtitle;
    /**
     * The reference is final, but the list contents can still change.
     */
    public final ArrayList<BuildEntry> entries;
    public String selected;
    public final boolean remaining;
    public int revision;

    public BuildState(String token, String subtitle, ArrayList<BuildEntry> entries, String selected, boolean remaining, int revision) {
        this.token = token;
        this.subtitle = subtitle;
        this.entries = entries;
        this.selected = selected;
        this.remaining = remaining;
        this.revision = revision;
    }
}
