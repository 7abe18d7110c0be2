/*
 * Integer ids for bindable variables; the mapper turns them back into names.
 */
package com.beldevia.whitelabel;

/**
 * Written by hand in place of the data-binding compiler's output: one id per bindable variable.
 */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
