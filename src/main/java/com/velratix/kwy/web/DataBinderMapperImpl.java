/*
 * Subclass of a whose static block only creates an empty SparseIntArray and discards it.
 */
package com.velratix.kwy.web;

import android.util.SparseIntArray;

import c.k.a;

public class DataBinderMapperImpl extends a {
    static {
        new SparseIntArray(0);
    }
}
