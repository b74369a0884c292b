/*
 * Copies the varargs into a new ArrayList in order; zero arguments give an empty list.
 */
package me.nereo.imagebrowser;

import java.util.ArrayList;

public class ListUtil {

    public static <T> ArrayList<T> strings2ArrayList(T... strings) {
        ArrayList<T> arrayList = new ArrayList<T>();
        for (T string : strings) {
            arrayList.add(string);
        }
        return arrayList;
    }
}
