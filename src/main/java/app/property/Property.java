/*
 * Named accessor for a value of type V on objects of type T; subclasses must supply get, and set
 * throws unless a subclass overrides it.
 */
package app.property;

public abstract class Property<T,V> {

    private final String name;

    public Property(Class<V> type, String name) {
        this.name = name;
    }

    public abstract V get(T object);

    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + getName() +
                " is read-only");
    }

    public String getName() {
        return name;
    }
}
