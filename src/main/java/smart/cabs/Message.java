/*
 * Carries a list of RosterData entries through a public field and accessors.
 */
package smart.cabs;

import java.util.List;

public class Message {

    public List<RosterData> getRoster() {
        return Roster;
    }

    public void setRoster(List<RosterData> roster) {
        Roster = roster;
    }

    public List<RosterData> Roster;
}
