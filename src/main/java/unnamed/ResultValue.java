package unnamed;

/** What a SignalTarget receives: ResultValueWithData or ResultValueEmpty. */
public interface ResultValue {
}
