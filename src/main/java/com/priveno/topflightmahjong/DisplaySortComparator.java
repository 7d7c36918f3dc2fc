/*
 * Orders tiles by layer Z ascending, then by X + Y, so lower layers come first. For example, (X 2,
 * Y 3) with sum 5 sorts before (4, 4) with sum 8, and equal sums return 0.
 */
package com.priveno.topflightmahjong;

import java.util.Comparator;

// Orders tiles for display: by layer, then by X + Y
class DisplaySortComparator implements Comparator<Tile> {

    public DisplaySortComparator() {
    }

    @Override
    public int compare(Tile a, Tile b) {
        if (a.Z < b.Z)
            return -1;
        else if (a.Z > b.Z)
            return 1;
        else {
            int a2 = a.Y + a.X;
            int b2 = b.Y + b.X;
            if (a2 < b2)
                return -1;
            else if (a2 > b2)
                return 1;
            else
                return 0;
        }
    }

}
