package unnamed;

/** The launcher icon moods; alias is the simple name of each one's activity-alias. */
public enum IconMood {
    DEFAULT("IconDefault"),
    SULKY("IconSulky"),
    TIRED("IconTired");

    public static final EntryList ENTRIES = new EntryList(values());

    public final String alias;

    IconMood(String alias) {
        this.alias = alias;
    }
}
