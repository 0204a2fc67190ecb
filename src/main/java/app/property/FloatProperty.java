/*
 * Float-typed Property whose boxed set unboxes the value and forwards it to the primitive setValue
 * that subclasses implement.
 */
package app.property;

public abstract class FloatProperty<T> extends Property<T,Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public final void set(T object, Float value) {
        setValue(object, value);
    }

    public abstract void setValue(T object, float value);
}
