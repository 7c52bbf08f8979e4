/*
 * Declares two no-argument callbacks, fragmentIsVisible and fragmentIsGone, for implementers.
 */
package com.cytavio.whowins.interfaces;

public interface ViewPagerFragment {


    void fragmentIsVisible();
    void fragmentIsGone();
}
