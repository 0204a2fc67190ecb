/*
 * Integer counterpart of FloatProperty: set unboxes its argument and forwards it to the abstract
 * primitive setValue.
 */
package app.property;

public abstract class IntProperty<T> extends Property<T,Integer> {

    public IntProperty(String name) {
        super(Integer.class,name);
    }

    @Override
    public final void set(T object, Integer integer) {
        setValue(object, integer);
    }

    public abstract void setValue(T object, int value);
}
