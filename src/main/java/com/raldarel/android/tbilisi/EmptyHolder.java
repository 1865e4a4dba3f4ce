/*
 * A final class with no fields and only a public no-argument constructor.
 */
package com.raldarel.android.tbilisi;

public final class EmptyHolder {

    public EmptyHolder() {
    }
}
