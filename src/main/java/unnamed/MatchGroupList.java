package unnamed;

import java.util.AbstractList;

/** The groups of a ServiceBinder match: index 0 is the whole match, a missing group is "". */
public final class MatchGroupList extends AbstractList<String> {
    public final ServiceBinder match;

    public MatchGroupList(ServiceBinder match) {
        this.match = match;
    }

    @Override
    public String get(int index) {
        String group = match.matcher.group(index);
        return group == null ? "" : group;
    }

    @Override
    public int size() {
        return match.matcher.groupCount() + 1;
    }
}
