/*
 * Static helpers that write values into an Android Parcel and read them back; reads must follow
 * the same order as the matching writes, because a Parcel is consumed sequentially.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParcelUtils {

    public static void writeString(Parcel dest, String value) {
        dest.writeString(value);
    }

    public static String readString(Parcel in) {
        return in.readString();
    }

    public static void writeInteger(Parcel dest, Integer value) {
        // A null Integer is written as 0, so readInteger returns 0 for it rather than null.
        dest.writeInt(value == null ? 0 : value);
    }

    public static Integer readInteger(Parcel in) {
        return in.readInt();
    }


    public static <T extends Parcelable> T readParcelable (Parcel in, Class<T> clazz) {
        // The class loader of clazz is handed to the Parcel so it can find the concrete Parcelable
        // class when unmarshalling.
        return in.readParcelable(clazz.getClassLoader());
    }


    public static <T extends Parcelable> void writeParcelable(Parcel dest, T value) {
        dest.writeParcelable(value, 0);
    }

    @SuppressWarnings("unchecked")
    public static Map readMap(Parcel in) {
        return in.readHashMap(HashMap.class.getClassLoader());
    }

    public static void writeMap(Parcel dest, Map map) {
        dest.writeMap(map);
    }


    public static void writeList(Parcel dest, List<?> list) {
        dest.writeList(list);
    }


    public static <T> ArrayList<T> readArrayList(Parcel in, Class<T> clazz) {
        return  in.readArrayList(clazz.getClassLoader());
    }


    public static void writeLong(Parcel dest, Long value) {
        // As with integers, a null Long travels as 0 and reads back as 0.
        dest.writeLong(value == null ? 0 : value);
    }

    public static Long readLong(Parcel in) {
        return in.readLong();
    }

    public static <T extends List<?>> void writeGenericList(Parcel dest, T list) {
        dest.writeList(list);
    }

}
