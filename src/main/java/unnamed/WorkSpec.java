package unnamed;

/** One matcher and the target that gets its result. */
public final class WorkSpec {
    public final ArgumentMatcher matcher;
    public final SignalTarget target;

    public WorkSpec(ArgumentMatcher matcher, SignalTarget target) {
        this.matcher = matcher;
        this.target = target;
    }
}
