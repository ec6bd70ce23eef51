/*
 * Loads the native secrets library when the class is first initialised and exposes one native call
 * that maps a string to a string.
 */
package com.welrolia.id;

public class Secrets {

    static {
        System.loadLibrary("secrets");
    }

    public native String getthingsl(String text);

}
