/*
 * Maps an index from 0 to 19 to a fixed int, with one table for icons and one for labels, and
 * returns 0 for any other index. The two switches are independent, so changing an entry in one
 * never affects the other method.
 */
package com.calrivio.safepic.util;

public class ResIdMapper {
    public static int getIconRes(int index) {
        // From index 0 to 9 the value rises by one per index. Index 10 then gets a value one above
        // the value that indices 11 to 19 all share.
        switch (index) {
            case 0: {
                return 2131427342;
            }
            case 1: {
                return 2131427343;
            }
            case 2: {
                return 2131427344;

            }
            case 3: {
                return 2131427345;

            }
            case 4: {
                return 2131427346;

            }
            case 5: {
                return 2131427347;

            }
            case 6: {
                return 2131427348;

            }
            case 7: {
                return 2131427349;

            }
            case 8: {
                return 2131427350;

            }
            case 9: {
                return 2131427351;

            }
            case 10: {
                return 2131427353;

            }
            // Nine indices fall through to one shared value, so the result cannot tell them apart.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19: {
                return 2131427352;

            }
            // Callers must treat 0 as no entry, e.g. getIconRes(20) or getIconRes(-1) returns 0.
            default:
                return 0;
        }

    }
    public static int getLabelRes(int index) {
        // Unlike the icon table, these values are not in index order, so each entry must be read
        // from its own case.
        switch (index) {
            case 0: {
                return 2131427363;
            }
            case 1: {
                return 2131427340;
            }
            case 2: {
                return 2131427362;

            }
            case 3: {
                return 2131427360;

            }
            case 4: {
                return 2131427335;

            }
            case 5: {
                return 2131427334;

            }
            case 6: {
                return 2131427357;

            }
            case 7: {
                return 2131427356;

            }
            case 8: {
                return 2131427332;

            }
            case 9: {
                return 2131427339;

            }
            case 10: {
                return 2131427355;

            }
            case 11: {
                return 2131427354;

            }
            case 12: {
                return 2131427337;

            }
            case 13: {
                return 2131427338;

            }
            case 14: {
                return 2131427331;

            }
            // Indices 15 and 16 share one value.
            case 15:
            case 16: {
                return 2131427329;

            }
            case 17: {
                return 2131427333;

            }
            case 18: {
                return 2131427328;

            }
            case 19: {
                return 2131427341;

            }
            default:
                return 0;
        }

    }
}
