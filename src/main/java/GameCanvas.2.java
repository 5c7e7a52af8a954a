/*
 * A final MIDP Canvas whose static helpers position the units of a layout object and then reset
 * the owning object's display state. mirrorTransform first runs itself on the object in root slot
 * 9's slot 8, then picks an arrangement from Simulation.getLayoutType. Types 0 and 1 stack up to
 * 15 units in rows of growing size, type 2 puts 9 units in a diamond, and any other type uses
 * fixed or size-derived slot positions chosen by an item's kind. Both row shapes use a randomly
 * chosen ordering table. Afterwards it writes a mode and a duration into the object's info object.
 * setFlagBits rewrites two bits of a flag word and then calls Dispatcher.seekStream.
 */
import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
    static public boolean running = true;
    public boolean dirty;
    /**
     * Indexed by the layout type; mirrorTransform stores the entry in layout.values[1], which for
     * types 0 and 1 is one more than the number of units placed, so entries used there must not
     * exceed 16.
     */
    static public int[] xTable;
    static public GameCanvas instance;

    /**
     * Follows slot 0 through any chain of kind-88 objects and returns the state of the first
     * object of another kind, read between Unit.lockGlobal and Simulation.releaseThread. A kind-88
     * object whose slot 0 is null ends in a NullPointerException.
     */
    static private short xor(GameObject obj) {
        if (obj.kind != 88) {
            Unit.lockGlobal();

            short state = obj.state;

            Simulation.releaseThread();

            return state;
        }
        return xor((GameObject) (obj.slots[0]));
    }

    static public void mirrorTransform(GameObject obj) {
        if (obj.kind != 89) {
            // Before obj is laid out, the same routine runs on the object in slot 8 of root slot
            // 9; when that object is kind 89 the call only resets its counters.
            GameObject global = (GameObject) (Simulation.getRoot().slots[9]);

            GameObject game = (GameObject) (global.slots[8]);

            mirrorTransform(game);

            GameObject layout = (GameObject) (obj.slots[5]);

            // Selects the branch below: 0 or 1 gives rows of growing size, 2 gives a diamond, and
            // any other value uses per-kind slot positions.
            int layoutType = Simulation.getLayoutType(obj);

            layout.values[0] = 0;

            // A layout type outside xTable's bounds throws here, before any unit moves.
            layout.values[1] = xTable[layoutType];

            Unit.fireEvent(0, 1, false, layout);

            if (layoutType == 0 || layoutType == 1) {
                // Six orderings of unit indices 1 to 15; each uses every index once and has 8 at
                // position 4, so unit 8 always lands in the middle of the third row and unit 0 is
                // never placed by this branch.
                int[][] bigArray = new int[6][];
                int[] mapA = new int[15];
                mapA[0] = 1;
                mapA[1] = 10;
                mapA[2] = 9;
                mapA[3] = 3;
                mapA[4] = 8;
                mapA[5] = 2;
                mapA[6] = 13;
                mapA[7] = 6;
                mapA[8] = 11;
                mapA[9] = 12;
                mapA[10] = 14;
                mapA[11] = 4;
                mapA[12] = 7;
                mapA[13] = 15;
                mapA[14] = 5;

                int[] mapB = new int[15];
                mapB[0] = 3;
                mapB[1] = 9;
                mapB[2] = 10;
                mapB[3] = 1;
                mapB[4] = 8;
                mapB[5] = 6;
                mapB[6] = 11;
                mapB[7] = 2;
                mapB[8] = 13;
                mapB[9] = 14;
                mapB[10] = 12;
                mapB[11] = 5;
                mapB[12] = 7;
                mapB[13] = 15;
                mapB[14] = 4;

                int[] mapC = new int[15];
                mapC[0] = 5;
                mapC[1] = 15;
                mapC[2] = 9;
                mapC[3] = 7;
                mapC[4] = 8;
                mapC[5] = 4;
                mapC[6] = 14;
                mapC[7] = 6;
                mapC[8] = 12;
                mapC[9] = 11;
                mapC[10] = 13;
                mapC[11] = 2;
                mapC[12] = 3;
                mapC[13] = 10;
                mapC[14] = 1;

                int[] mapD = new int[15];
                mapD[0] = 2;
                mapD[1] = 11;
                mapD[2] = 12;
                mapD[3] = 5;
                mapD[4] = 8;
                mapD[5] = 4;
                mapD[6] = 15;
                mapD[7] = 7;
                mapD[8] = 10;
                mapD[9] = 9;
                mapD[10] = 14;
                mapD[11] = 1;
                mapD[12] = 6;
                mapD[13] = 13;
                mapD[14] = 3;

                int[] mapE = new int[15];
                mapE[0] = 4;
                mapE[1] = 10;
                mapE[2] = 14;
                mapE[3] = 2;
                mapE[4] = 8;
                mapE[5] = 3;
                mapE[6] = 12;
                mapE[7] = 1;
                mapE[8] = 15;
                mapE[9] = 13;
                mapE[10] = 9;
                mapE[11] = 6;
                mapE[12] = 7;
                mapE[13] = 11;
                mapE[14] = 5;

                int[] mapF = new int[15];
                mapF[0] = 6;
                mapF[1] = 12;
                mapF[2] = 11;
                mapF[3] = 4;
                mapF[4] = 8;
                mapF[5] = 1;
                mapF[6] = 9;
                mapF[7] = 2;
                mapF[8] = 13;
                mapF[9] = 10;
                mapF[10] = 15;
                mapF[11] = 3;
                mapF[12] = 7;
                mapF[13] = 14;
                mapF[14] = 5;

                bigArray[0] = mapA;
                bigArray[1] = mapB;
                bigArray[2] = mapC;
                bigArray[3] = mapD;
                bigArray[4] = mapE;
                bigArray[5] = mapF;

                // The chosen table fixes which unit fills each position, so the same row shape can
                // be filled in different orders.
                int[] idxMap = bigArray[ArrayHelper.randomShort((short) 0, (short) 5)];

                // The first row starts at half of values[8] horizontally and a quarter of
                // values[2] vertically.
                int xCenter = layout.values[8] >> 1;
                int xPos = xCenter;
                int yPos = layout.values[2] >> 2;

                // Row spacing comes from Unit.isqrt(16, 213); the diamond branch uses the same
                // call, so both shapes share one vertical step.
                int yStep = Unit.isqrt(16, 213);

                // placed is the size of the row being filled and counter the units already in it;
                // row sizes 1, 2, 3, 4 and 5 add up to the 15 table entries.
                int placed = 1;
                int counter = 0;

                // One scratch object serves every unit: prepareSlot fills it from the layout and
                // copyDims copies it into that unit's stats.
                GameObject tempColor = new GameObject(32);

                // Places values[1] - 1 units; a value of 1 or less places none, and more than 16
                // would run past the 15-entry table.
                int listLen = layout.values[1] - 1;
                int listIdx = 0;

                while (listLen > 0) {
                    counter++;

                    thesimspool.setUnitPosition(xPos, yPos, ((Unit[]) (layout.slots[0]))[idxMap[listIdx]]);

                    thesimspool.prepareSlot(tempColor, layout);

                    copyDims(tempColor, ((Unit[]) (layout.slots[0]))[idxMap[listIdx]].stats);

                    // When a row fills, the next starts one yStep lower in y and 2168 further
                    // right, then steps left by 4337 per unit. With centre c: row 1 at c; row 2 at
                    // c+2168 and c-2169; row 3 at c+4336, c-1 and c-4338.
                    if (counter == placed) {
                        placed++;
                        counter = 0;

                        yPos = yPos - yStep;
                        xCenter = xCenter + 2168;

                        xPos = xCenter;
                    } else {
                        xPos = xPos - 4337;
                    }

                    listLen--;
                    listIdx++;
                }
            } else if (layoutType == 2) {
                // Seven orderings of unit indices 1 to 9; each starts with 1 and has 9 at position
                // 4, so unit 1 always takes the single top position and unit 9 the centre of the
                // widest row.
                int[][] diamondArray = new int[7][];
                int[] orderA = new int[9];
                orderA[0] = 1;
                orderA[1] = 3;
                orderA[2] = 2;
                orderA[3] = 6;
                orderA[4] = 9;
                orderA[5] = 5;
                orderA[6] = 4;
                orderA[7] = 8;
                orderA[8] = 7;

                int[] orderB = new int[9];
                orderB[0] = 1;
                orderB[1] = 8;
                orderB[2] = 6;
                orderB[3] = 7;
                orderB[4] = 9;
                orderB[5] = 4;
                orderB[6] = 2;
                orderB[7] = 3;
                orderB[8] = 5;

                int[] orderC = new int[9];
                orderC[0] = 1;
                orderC[1] = 6;
                orderC[2] = 8;
                orderC[3] = 3;
                orderC[4] = 9;
                orderC[5] = 7;
                orderC[6] = 5;
                orderC[7] = 2;
                orderC[8] = 4;

                int[] orderD = new int[9];
                orderD[0] = 1;
                orderD[1] = 4;
                orderD[2] = 7;
                orderD[3] = 8;
                orderD[4] = 9;
                orderD[5] = 2;
                orderD[6] = 3;
                orderD[7] = 6;
                orderD[8] = 5;

                int[] orderE = new int[9];
                orderE[0] = 1;
                orderE[1] = 2;
                orderE[2] = 5;
                orderE[3] = 6;
                orderE[4] = 9;
                orderE[5] = 3;
                orderE[6] = 7;
                orderE[7] = 4;
                orderE[8] = 8;

                int[] orderF = new int[9];
                orderF[0] = 1;
                orderF[1] = 5;
                orderF[2] = 4;
                orderF[3] = 2;
                orderF[4] = 9;
                orderF[5] = 7;
                orderF[6] = 6;
                orderF[7] = 3;
                orderF[8] = 8;

                int[] orderG = new int[9];
                orderG[0] = 1;
                orderG[1] = 4;
                orderG[2] = 3;
                orderG[3] = 7;
                orderG[4] = 9;
                orderG[5] = 6;
                orderG[6] = 5;
                orderG[7] = 2;
                orderG[8] = 8;

                diamondArray[0] = orderA;
                diamondArray[1] = orderB;
                diamondArray[2] = orderC;
                diamondArray[3] = orderD;
                diamondArray[4] = orderE;
                diamondArray[5] = orderF;
                diamondArray[6] = orderG;

                int[] idxMap = diamondArray[ArrayHelper.randomShort((short) 0, (short) 6)];

                // units per row of the diamond
                int[] rowSizes = new int[6];
                rowSizes[0] = 1;
                rowSizes[1] = 2;
                rowSizes[2] = 3;
                rowSizes[3] = 2;
                rowSizes[4] = 1;
                // The trailing 0 keeps rowSizes[row + 1] in bounds when row 4 completes; that
                // comparison then counts as shrinking.
                rowSizes[5] = 0;

                int rowX = layout.values[8] >> 1;
                int xPos = rowX;
                int yPos = layout.values[2] >> 2;

                int yStep = Unit.isqrt(16, 213);

                int row = 0;
                int inRow = 0;

                GameObject tempColor = new GameObject(32);

                // Always places 9 units, whatever xTable stored in values[1].
                for (int listIdx = 0; listIdx < 9; listIdx++) {
                    inRow++;

                    thesimspool.setUnitPosition(xPos, yPos, ((Unit[]) (layout.slots[0]))[idxMap[listIdx]]);

                    thesimspool.prepareSlot(tempColor, layout);

                    copyDims(tempColor, ((Unit[]) (layout.slots[0]))[idxMap[listIdx]].stats);

                    if (inRow == rowSizes[row]) {
                        // Growing rows start 2168 further right and shrinking rows 2168 further
                        // left. Starting at r: row 0 at r, row 1 from r+2168, row 2 from r+4336,
                        // row 3 back from r+2168, and row 4 at r again, giving a symmetric
                        // diamond.
                        if (rowSizes[row] < rowSizes[row + 1]) {
                            rowX = rowX + 2168;
                        } else {
                            rowX = rowX - 2168;
                        }

                        yPos = yPos - yStep;
                        xPos = rowX;

                        row++;
                        inRow = 0;
                    } else {
                        xPos = xPos - 4337;
                    }
                }
            } else {
                // The arrangement depends on the kind of the object at slot 3 of slot 6 of layout
                // slot 3; kinds not listed fall to the default case.
                GameObject sub = (GameObject) ((GameObject) (layout.slots[3])).slots[6];
                GameObject item = (GameObject) sub.slots[3];

                switch (item.kind) {
                    case 37: {
                        // Literal coordinates here stay fixed, unlike cases that derive positions
                        // from values[8] or values[2].
                        thesimspool.placeSlot(0, 10498, 97628, false, true, layout);

                        thesimspool.placeSlot(1, 33357, 97320, false, true, layout);

                        thesimspool.placeSlot(2, 36634, 94437, false, true, layout);

                        thesimspool.placeSlot(3, 63484, 2044, false, true, layout);
                    }
                    break;
                    case 56: {
                        thesimspool.placeSlot(0, 16384, 98959, false, true, layout);

                        thesimspool.placeSlot(1, 19847, 96347, false, true, layout);
                    }
                    break;
                    case 69: {
                        int yAlt = layout.values[2];
                        int xRight = layout.values[8] - 2168;
                        int halfW = layout.values[8] >> 1;

                        thesimspool.placeSlot(0, halfW, (yAlt * 7) >> 3, false, true, layout);

                        thesimspool.placeSlot(1, xRight, (yAlt >> 1) + 8674, false, true, layout);

                        // angles are 16.16 fixed-point radians (205887 = pi)
                        thesimspool.placeSlotByAngle(3, 1, (205887 * 3) >> 1, 0, false, true, layout);

                        // Each second argument in these calls (1, 3, 2, 5) is a slot placed by an
                        // earlier call in this case, so the calls form a chain; keep this order
                        // when adding or moving slots.
                        thesimspool.placeSlotByAngle(2, 3, (205887 * 3) >> 1, 0, false, true, layout);

                        thesimspool.placeSlotByAngle(5, 2, (205887 * 3) >> 1, 0, false, true, layout);

                        thesimspool.placeSlotByAngle(6, 5, (205887 * 3) >> 1, 0, false, true, layout);

                        // Slot 4 mirrors slot 1 vertically about half of yAlt, sitting 2168 below
                        // it instead of 8674 above.
                        thesimspool.placeSlot(4, xRight, (yAlt >> 1) - 2168, false, true, layout);
                    }
                    break;
                    case 76: {
                        thesimspool.placeSlot(0, 27525, 125140, false, true, layout);

                        thesimspool.placeSlot(1, 35979, 8244, false, true, layout);
                    }
                    break;
                    case 84: {
                        int centerY = layout.values[2] >> 1;
                        int posX = layout.values[8] - 2168;

                        // The event fires before the two slots are placed; slots 1 and 2 sit 2168
                        // in from each side of width values[8] at half height, and slot 0 is not
                        // placed in this case.
                        Unit.fireEvent(0, 0, true, layout);

                        thesimspool.placeSlot(1, 2168, centerY, false, true, layout);

                        thesimspool.placeSlot(2, posX, centerY, false, true, layout);
                    }
                    break;
                    case 116: {
                        thesimspool.placeSlot(0, 48308, 97628, false, true, layout);

                        thesimspool.placeSlot(1, 63484, 65490, false, true, layout);

                        // Slots 1 to 4 share one height and step left by 4337 each (63484, 59147,
                        // 54810, 50473); slots 2 to 4 pass false as the last flag where the others
                        // pass true.
                        thesimspool.placeSlot(2, 59147, 65490, false, false, layout);

                        thesimspool.placeSlot(3, 54810, 65490, false, false, layout);

                        thesimspool.placeSlot(4, 50473, 65490, false, false, layout);

                        thesimspool.placeSlot(5, 60543, 126735, false, true, layout);
                    }
                    break;
                    case 138: {
                        int offsetX = layout.values[8] >> 1;
                        int prog = layout.values[2] * 5 >> 3;

                        Unit.fireEvent(0, 1, true, layout);

                        // Slots 3 and 4 lie 6014 either side of the horizontal centre at five
                        // eighths of values[2].
                        thesimspool.placeSlot(3, offsetX - 6014, prog, false, true, layout);

                        thesimspool.placeSlot(4, offsetX + 6014, prog, false, true, layout);

                        // Angles are degrees scaled to the fixed-point pi, e.g. 205887 * 152 / 180
                        // = 173860; the pairs 152/208 and 161/199 each add up to 360, mirroring
                        // the left and right chains.
                        thesimspool.placeSlotByAngle(1, 3, (205887 * 152) / 180, 0, false, false, layout);

                        thesimspool.placeSlotByAngle(2, 4, (205887 * 208) / 180, 0, false, false, layout);

                        thesimspool.placeSlotByAngle(5, 1, (205887 * 199) / 180, 0, false, false, layout);

                        thesimspool.placeSlotByAngle(6, 2, (205887 * 161) / 180, 0, false, false, layout);
                    }
                    break;
                    case 161: {
                        // Slot 0 goes at three quarters of the width and nine sixteenths of the
                        // height.
                        int aX = layout.values[8] * 3 >> 2;
                        int aY = layout.values[2] * 9 >> 4;

                        int bW = 4337;
                        int bH = layout.values[2] >> 1;

                        thesimspool.placeSlot(0, aX, aY, false, true, layout);

                        thesimspool.placeSlot(1, layout.values[8] - bW, bW, false, true, layout);

                        thesimspool.placeSlot(2, layout.values[8] - bW, bH - 2168, false, true, layout);

                        thesimspool.placeSlot(3, 8266, 6956, false, true, layout);
                    }
                    break;
                    case 191: {
                        int leftX = layout.values[8] >> 1;
                        int midX = leftX + 2168;

                        int height = layout.values[2];

                        // Slot 0 is 2168 right of centre at seven eighths of the height, slot 1 at
                        // centre at eleven sixteenths; the other three use literal positions.
                        thesimspool.placeSlot(0, midX, (height * 7) >> 3, false, true, layout);

                        thesimspool.placeSlot(1, leftX, (height * 11) >> 4, false, true, layout);

                        thesimspool.placeSlot(2, 35182, 85273, false, true, layout);

                        thesimspool.placeSlot(3, 33529, 80733, false, true, layout);

                        thesimspool.placeSlot(4, 35125, 76348, false, true, layout);
                    }
                    break;
                    case 178: {
                        int h2 = layout.values[2] >> 2;

                        thesimspool.placeSlot(0, 31458, 98304, false, true, layout);

                        // Only slot 1 scales with the layout, at half the width and a quarter of
                        // the height.
                        thesimspool.placeSlot(1, layout.values[8] >> 1, h2, false, true, layout);

                        thesimspool.placeSlot(2, 4337, 4337, false, true, layout);
                    }
                    break;
                    case 195: {
                        thesimspool.placeSlot(0, 43247, 125140, false, true, layout);

                        thesimspool.placeSlot(1, 62180, 126405, false, true, layout);

                        thesimspool.placeSlot(2, 63484, 66931, false, true, layout);
                    }
                    break;
                    default: {
                        // Kinds without a case get these three fixed slots.
                        thesimspool.placeSlot(0, 13120, 96973, false, true, layout);

                        thesimspool.placeSlot(1, 32702, 96665, false, true, layout);

                        thesimspool.placeSlot(2, 36634, 93782, false, true, layout);
                    }
                    break;
                }
            }
            // Runs after every layout branch: the info object gets a mode and a duration before
            // obj is reset.
            GameObject info = (GameObject) (obj.slots[6]);

            GameObject levelObj = (GameObject) (info.slots[2]);

            int mode;

            // Mode is 3 only when the level object's level is 3, and 2 for every other level.
            if (Unit.levelOf((GameObject) levelObj) == 3) {
                mode = 3;
            } else {
                mode = 2;
            }

            info.values[9] = mode;

            int duration;

            // The duration is values[1] of slot 5 of the owner that ArrayHelper.getOwner returns
            // for root slot 9's slot 7 object.
            GameObject rootGlobal = (GameObject) (Simulation.getRoot().slots[9]);

            GameObject ownerRef = (GameObject) (rootGlobal.slots[7]);

            GameObject owner = (GameObject) ArrayHelper.getOwner((GameObject) (ownerRef));

            GameObject ownerData = (GameObject) (owner.slots[5]);

            duration = ownerData.values[1];

            info.values[6] = duration;

            // Hides obj and clears values[3] only after its units are placed and info is updated.
            obj.visible = 0;
            obj.flag = 1;

            Unit.setMode(0, obj);
            obj.values[3] = 0;
        } else {
            // Kind 89 skips all layout work and only resets counters; the recursive call at the
            // top relies on this branch.
            Unit.resetCounters(obj);
        }
    }

    /**
     * Clears bits 24 and 25 of target.values[1] and ORs in mask; mask bits outside those two are
     * added but never cleared first.
     */
    static public void setFlagBits(int mask, GameObject target) {
        // With values[1] = 0x03000010 and mask = 0x01000000, the result is 0x01000010: bit 25
        // drops, bit 24 stays set and the low bits are kept.
        target.values[1] =

                (target.values[1] & 0xFCFFFFFF) | mask

        ;

        // Dispatcher.seekStream runs after the new flag word is stored.
        Dispatcher.seekStream(0, target);
    }

}
