/*
 * A sentinel compared by identity, since equals is not overridden; new Symbol("X") prints as
 * "<X>".
 */
package unnamed;

/** A named sentinel value. */
public final class Symbol {
    public final String name;

    public Symbol(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + this.name + ">";
    }
}
