/*
 * Takes the root position to check; SortDetailFragment always passes isScroll false.
 */
package com.lordavia.guitar.chord;

public interface CheckListener {
    void check(int position, boolean isScroll);
}
