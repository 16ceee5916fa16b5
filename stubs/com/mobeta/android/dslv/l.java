// Stand-in for DragSortListView's obfuscated drop listener l (DropListener): a(from, to) is told
// that the row at adapter position from was dropped at position to.
package com.mobeta.android.dslv;

public interface l {
    void a(int from, int to);
}
