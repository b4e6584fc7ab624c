// Stand-in for the BoomMenu library (not served): the piece placement named by the layout
// attribute bmb_piecePlaceEnum; only its piece count is used.
package com.nightonke.boommenu.Piece;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PiecePlaceEnum {

    private static final Pattern NUMBER = Pattern.compile("_(\\d+)");

    private final int pieceNumber;

    private PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    /** "piecePlace_dot_6_1" and "piecePlace_ham_6" hold 6 pieces; unset or unknown holds -1. */
    public static PiecePlaceEnum of(String name) {
        if (name != null) {
            Matcher m = NUMBER.matcher(name);
            if (m.find()) {
                return new PiecePlaceEnum(Integer.parseInt(m.group(1)));
            }
        }
        return new PiecePlaceEnum(-1);
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
