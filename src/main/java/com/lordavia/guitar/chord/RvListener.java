/*
 * Click callback with the clicked view's id and its adapter position.
 */
package com.lordavia.guitar.chord;

public interface RvListener {
    void onItemClick(int id, int position);
}
