/*
 * Static helpers that read and update GameObject records through their numbered slots and
 * attribute arrays: state checks, a front-of-chain insert, a clamped level setter, cost and
 * percentage math, and sound or event routing by index. The static shared object holds the
 * pseudo-random seed in attributes[0] and, in slot 1, an object created on first use that
 * stopPlayer locks on. The largest routine, updateAim, works in 16.16 fixed point. It clips the
 * cue ball's aim line to the cushions and to the nearest object ball, then writes up to three
 * predicted segments into objB slot 6 and their count into objB attributes[0].
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Dispatcher {
    public static int count;
    public static int state;
    public static int[] values;
    public Dispatcher next;
    /**
     * Must be set before randomRange or moved() is called, since both dereference it without a
     * check.
     */
    public static GameObject shared;
    public short counter;
    public Dispatcher parent;
    public static short selected;
    public short height;
    public static boolean enabled;
    public static int mode;
    public Image image;
    public static GameObject[] objects;

    public static boolean isActive(GameObject obj) {
        // For every counter other than 170, only the low byte of active counts. For example, an
        // active value of 262 casts to byte 6 and reports inactive.
        if (obj.counter != 170) {
            int active = (byte) obj.active;
            return active != 6 && active != 0;
        }
        return ((GameObject) obj.slots[1]) != null;
    }

    public static boolean isReady2(GameObject obj) {
        // True only when slot 0 is empty and either isActive holds or slot 3 is occupied.
        return ((GameObject) obj.slots[0]) == null && (isActive(obj) || ((GameObject) obj.slots[3]) != null);
    }

    public static void stopPlayer(GameObject obj) {
        // Locks on the object that moved() returns, so every caller of stopPlayer serializes on
        // that one instance.
        synchronized (moved()) {
            // Runs before the player is closed, while slot 2 still holds it.
            AppText.markBlockedExits(obj, (GameObject) moved().slots[0]);
            try {
                // A null slot or a failing close() throws inside the try and is swallowed, so slot
                // 2 is still cleared afterwards.
                Player player = (Player) obj.slots[2];
                player.close();
            } catch (Exception ignored) {
            }
            obj.slots[2] = null;
        }
    }

    public static boolean containsByte(byte value, GameObject obj) {
        int i = 0;
        // Scans the codes array up to its first zero entry. A value of 0 therefore always returns
        // false, and a table with no zero entry would run past its end.
        while (((AppText) obj.slots[0]).codes[i] != 0) {
            AppText table = (AppText) obj.slots[0];
            int idx = i++;
            if (table.codes[idx] == value) {
                return true;
            }
        }
        return false;
    }

    public static void initSlots(GameObject obj) {
        obj.attributes[0] = 55;
        // Creates the child and then points the child's slot 4 back at obj, which links the pair
        // both ways.
        obj.slots[0] = (GameObject) new GameObject(0x89);
        ((GameObject) obj.slots[0]).slots[4] = obj;
    }

    public static void transferItem(GameObject obj, GameObject objB) {
        // Passes objB's slot 0 to Bitmap.transfer first, then its slot 1 to transferPart, in that
        // order.
        Bitmap.transfer(obj, (GameObject) objB.slots[0]);
        transferPart(obj, (GameObject) objB.slots[1]);
    }

    public static short randomRange(short min, short max) {
        // With an empty range the method returns at once without advancing the seed.
        if (max == min) {
            return min;
        }
        int[] attr = shared.attributes;
        // Linear congruential step on the seed held in shared.attributes[0]. The int multiply
        // wraps silently on overflow.
        int next = shared.attributes[0] * 0x0343FD + 0x269EC3;
        attr[0] = next;
        // Takes bits 16 to 30 of the new seed and reduces them into the inclusive range. For
        // example, min 3 and max 7 give a modulo of 5, so results run from 3 to 7.
        return (short) (min + (next >> 0x10 & 0x7FFF) % (max - min + 1));
    }

    public static void insertAfter(GameObject objA, GameObject objB) {
        // objB slot 2 holds the first element of a chain and slot 3 the last, while each element's
        // slot 0 points to its predecessor. objA becomes the new first element.
        GameObject next = (GameObject) objB.slots[2];
        objA.slots[0] = null;
        if (next != null) {
            next.slots[0] = objA;
        } else {
            // When the chain was empty, objA is both first and last.
            objB.slots[3] = objA;
        }
        objB.slots[2] = objA;
        markChanged(objA);
    }

    public static void flagRedraw(Bitmap obj) {
        // Only bitmaps whose typeMask shares a bit with 0x15e are flagged and handed to
        // thesimspool.redraw. Any other bitmap is left untouched.
        if ((obj.typeMask & 0x15e) != 0) {
            obj.dirty = true;
            obj.needsRedraw = true;
            thesimspool.redraw(obj);
        }
    }

    public static void setLevel(short level, GameObject objA) {
        // Clamps to the range 0 to 140. For example, -5 becomes 0 and 200 becomes 140.
        if (level < 0) {
            level = 0;
        } else if (level > 0x8C) {
            level = 0x8C;
        }
        // An unchanged level causes no refresh and no markChanged call.
        if (objA.flags[1] != level) {

            objA.flags[1] = level;
            // The Codec refresh happens only when slot 13's level state is 3, but markChanged runs
            // for any change.
            if (AppText.levelState((GameObject) objA.slots[0xD]) == 3) {
                Codec.refreshLevel(objA);
            }
            markChanged(objA);
        }

    }

    public static void playSound(int index, boolean isPlaying, GameObject objA) {
        // Maps indexes 0 to 3 onto slots 0x3E, 0x3C, 0x3B and 0x3D, in that order. Any other index
        // does nothing.
        switch (index) {
            case 0:
                thesimspool.setActive(isPlaying, (GameObject) objA.slots[0x3E]);
                break;

            case 1:
                thesimspool.setActive(isPlaying, (GameObject) objA.slots[0x3C]);
                break;

            case 2:
                thesimspool.setActive(isPlaying, (GameObject) objA.slots[0x3B]);
                break;

            case 3:
                thesimspool.setActive(isPlaying, (GameObject) objA.slots[0x3D]);

        }

    }

    public static void dispatchEvent(GameObject obj) {
        short activeType = obj.counter;
        // Only counters 52 and 86 have an effect. Case 86 needs slot 9 to hold an object that has
        // its own slot 5.
        switch (activeType) {
            case 52:
                Codec.addScore(-9, obj);
                break;

            case 86:
                Codec.addValue(-98, (GameObject) ((GameObject) obj.slots[9]).slots[5]);
                break;

        }

    }

    public static GameObject moved() {
        // Creates the object on first use and returns the same instance afterwards, which is why
        // stopPlayer can lock on it.
        if (((GameObject) shared.slots[1]) == null) {
            shared.slots[1] = new GameObject(0x87);
        }

        return (GameObject) shared.slots[1];
    }

    public static int levelCost(int level) {
        int cost = 0;
        // Costs for levels 0 to 12. For example, levelCost(5) is 300, and any level outside that
        // range costs 0.
        switch (level) {
            case 0:
                cost = 1;
                break;

            case 1:
                cost = 50;
                break;

            case 2:
                cost = 100;
                break;

            case 3:
                cost = 150;
                break;

            case 4:
                cost = 200;
                break;

            case 5:
                cost = 300;
                break;

            case 6:
                cost = 500;
                break;

            case 7:
                cost = 700;
                break;

            case 8:
                cost = 900;
                break;

            case 9:
                cost = 1200;
                break;

            case 10:
                cost = 1500;
                break;

            case 11:
                cost = 1700;
                break;

            case 12:
                cost = 2000;
                break;

        }

        return cost;
    }

    public static int getPercent(int slot, GameObject obj) {
        int total = thesimspool.total(slot, obj);
        // Integer percentage with truncation. For example, 30 out of a total of 120 gives 3000 /
        // 120 = 25. A zero total returns 0 rather than dividing.
        return total != 0 ? (100 * ((int[]) obj.slots[2])[slot]) / total : 0;
    }

    public static GameObject createDefault() {
        return AppText.create(0, 0, 0);
    }

    public static void refreshSlot(GameObject bitmap) {
        // Looks up entry 2 from slot 4 of the current AppText object's slot-9 child, then assigns
        // it to the given bitmap.
        Bitmap.assign(
                AppText.lookup(2, (GameObject) ((GameObject) AppText.current().slots[9]).slots[4]), bitmap);
    }

    public static void applyAt(GameObject objA, GameObject objB, GameObject objC) {
        // Read before Codec.placeAt runs, so the child lookup uses the value that objA held before
        // the call.
        int lastSlotAttr = objA.attributes[0];
        Codec.placeAt(objA, objC);
        GameObject child = findChildByType(lastSlotAttr, objC);
        thesimspool.attach(objB, child);
    }

    // Fixed-point (16.16) aim line: plain direction when not full, otherwise clipped to the
    // cushions and balls, with the resulting bounce segments stored in slot 6.
    public static void updateAim(GameObject objA, boolean fullPath, GameObject objB) {
        // Element 0 of the ball list in objB slot 5 is the cue ball, and every segment starts from
        // it.
        Bitmap cue = ((Bitmap[]) ((GameObject) objB.slots[5]).slots[0])[0];
        ((boolean[]) objB.slots[0])[1] = true;
        ((boolean[]) objB.slots[0])[2] = false;
        ((boolean[]) objB.slots[0])[0] = true;
        // Without a full path, the result is a single short segment in the aim direction and the
        // rest of the routine is skipped.
        if (!fullPath) {
            int dirX = objA.attributes[0];
            int dirZ = objA.attributes[2];
            // 2^62 divided by the integerSqrt result, then shifted right by 30, gives the
            // reciprocal of the length in 16.16. For example, the direction (65536, 0) gives
            // 65536, which is 1.0.
            int invLength = (int) (4611686018427387904L
                    / integerSqrt(16, (int) ((long) dirX * dirX >> 16) + 0 + (int) ((long) dirZ * dirZ >> 16)) >> 30);
            // The unit X step is scaled by 4228, so the end point lies 4228 units from the cue
            // ball along the aim.
            int stepX = (int) ((long) invLength * dirX >> 16);
            ((int[][]) objB.slots[6])[0][0] = cue.posX;
            ((int[][]) objB.slots[6])[0][1] = cue.posY;
            ((int[][]) objB.slots[6])[0][2] = cue.posX + (int) ((long) stepX * 4228 >> 16);
            int endY = (int) ((long) (int) ((long) invLength * dirZ >> 16) * 4228 >> 16) + cue.posY;
            ((int[][]) objB.slots[6])[0][3] = endY;
            // One segment is stored and the active flag is cleared, so the full-path outputs are
            // not used.
            objB.attributes[0] = 1;
            objB.active = 0;
            Bitmap.update(objB);
            return;
        }
        int[] path = ((int[][]) objB.slots[6])[0];
        path[0] = cue.posX;
        path[1] = cue.posY;
        // 196608 is 3.0 in 16.16, so the unclipped segment first runs three units along the aim
        // direction.
        path[2] = cue.posX + (int) ((long) objA.attributes[0] * 196608 >> 16);
        path[3] = cue.posY + (int) ((long) objA.attributes[2] * 196608 >> 16);
        objB.attributes[0] = 0;
        GameObject hitPoint = (GameObject) objB.slots[3];
        GameObject table = (GameObject) objB.slots[5];
        int startX = ((int[][]) objB.slots[6])[0][0];
        // 0x10000 means the whole segment. Smaller fractions cut it short at a cushion.
        int fraction = 0x10000;
        Bitmap hitWall = null;
        // Table centre from cushion bitmaps 0 to 3 in table slot 1. The limits are inset by 2114
        // from that centre, and all clip coordinates below are relative to it.
        int centerX = ((Bitmap[]) table.slots[1])[0].originX + (((Bitmap[]) table.slots[1])[1].originX >> 1);
        int centerY = (((Bitmap[]) table.slots[1])[3].originX >> 1) + ((Bitmap[]) table.slots[1])[2].originX;
        int limitX = centerX - 2114;
        int limitY = centerY - 2114;
        int fromX = startX - centerX;
        int fromY = ((int[][]) objB.slots[6])[0][1] - centerY;
        int toX = ((int[][]) objB.slots[6])[0][2] - centerX;
        int toY = ((int[][]) objB.slots[6])[0][3] - centerY;
        int candidate = Integer.MAX_VALUE;
        Bitmap candidateWall = null;
        // An end point beyond +limitX clips to cushion 1, and one beyond -limitX clips to cushion
        // 0. A segment with no X travel skips this test.
        if (fromX != toX) {
            if (toX > limitX) {
                candidate = edgeIntersection(fromX, toX, -limitX);
                candidateWall = ((Bitmap[]) table.slots[1])[1];
            } else if (toX < -limitX) {
                candidate = edgeIntersection(fromX, toX, limitX);
                candidateWall = ((Bitmap[]) table.slots[1])[0];
            }
        }
        // An X clip is taken only if it falls inside the segment.
        if (candidate < 0x10000) {
            fraction = candidate;
            hitWall = candidateWall;
        }
        if (fromY != toY) {
            if (toY > limitY) {
                candidate = edgeIntersection(fromY, toY, -limitY);
                candidateWall = ((Bitmap[]) table.slots[1])[3];
            } else if (toY < -limitY) {
                candidate = edgeIntersection(fromY, toY, limitY);
                candidateWall = ((Bitmap[]) table.slots[1])[2];
            }
        }
        // The Y result replaces the X result only when it lies closer to the start. If neither
        // clips, hitWall stays null.
        if (candidate < fraction) {
            fraction = candidate;
            hitWall = candidateWall;
        }
        // Interpolates the clip point and moves it back into table coordinates, so the first
        // segment ends at the cushion.
        hitPoint.attributes[0] = fromX + (int) ((long) (toX - fromX) * fraction >> 16) + centerX;
        hitPoint.attributes[1] = 0;
        hitPoint.attributes[2] = fromY + (int) ((long) (toY - fromY) * fraction >> 16) + centerY;
        objB.attributes[0] = 1;
        ((int[][]) objB.slots[6])[0][2] = hitPoint.attributes[0];
        ((int[][]) objB.slots[6])[0][3] = hitPoint.attributes[2];
        Bitmap wall = hitWall;
        int deltaX;
        int deltaY;
        // deltaX and deltaY keep the start-minus-end vector, which the cushion rebound branch
        // reuses later as its push direction.
        int length = thesimspool.length(deltaX = path[0] - path[2], deltaY = path[1] - path[3], objB);
        objB.attributes[1] = length;
        objB.active = 1;
        // A segment shorter than 4228 collapses to its start point, and the stored length becomes
        // 0.
        if (objB.attributes[1] < 4228) {
            objB.active = 0;
            path[2] = path[0];
            path[3] = path[1];
            deltaX = 0;
            deltaY = 0;
            objB.attributes[1] = 0;
        }
        GameObject balls = (GameObject) objB.slots[5];
        boolean hitBall = false;
        // Counts down and stops before index 0, so the cue ball is never tested against itself.
        for (int index = balls.attributes[1] - 1; index > 0; index--) {
            Bitmap ball = ((Bitmap[]) balls.slots[0])[index];
            if ((ball.typeMask & 0x1f) != 0) {
                int[] line = ((int[][]) objB.slots[6])[0];
                int ballX = ball.posX;
                int ballY = ball.posY;
                // Ray and circle test: rel is the start relative to the ball, and dir is the
                // current segment.
                int relX = line[0] - ballX;
                int relY = line[1] - ballY;
                int dirX = line[2] - ballX - relX;
                int dirY = line[3] - ballY - relY;
                int dot = (int) ((long) relX * dirX >> 16) + (int) ((long) relY * dirY >> 16);
                int dirSq = (int) ((long) dirX * dirX >> 16) + (int) ((long) dirY * dirY >> 16);
                // Quadratic discriminant, with 272 in the squared-radius position.
                int disc = (int) ((long) dot * dot >> 16) - (int) ((long) ((int) ((long) relX * relX >> 16)
                        + (int) ((long) relY * relY >> 16) - 272) * dirSq >> 16);
                boolean touches = false;
                // dot < 0 requires the ball to lie ahead of the start. A discriminant of at least
                // 2 ignores grazing contacts.
                if (disc >= 0 && dot < 0 && disc >= 2) {
                    int negDot = (int) ((long) -relX * dirX >> 16) + (int) ((long) -relY * dirY >> 16);
                    int root = integerSqrt(16, disc);
                    // nearT and farT are the two entry fractions along the segment. The segment is
                    // cut at nearT when the overlap intersects the range 0 to 1.
                    int nearT = (int) (((long) (negDot - root) << 16) / dirSq);
                    int farT = (int) (((long) (negDot + root) << 16) / dirSq);
                    if (nearT <= 0x10000 && farT >= 0) {
                        line[2] = relX + (int) ((long) dirX * nearT >> 16) + ballX;
                        line[3] = relY + (int) ((long) dirY * nearT >> 16) + ballY;
                        touches = true;
                    }
                }
                if (touches) {
                    int[] aimLine = ((int[][]) objB.slots[6])[0];
                    int[] firstBounce = ((int[][]) objB.slots[6])[1];
                    int[] secondBounce = ((int[][]) objB.slots[6])[2];
                    int distance = thesimspool.length(aimLine[0] - aimLine[2], aimLine[1] - aimLine[3], objB);
                    // Only a contact closer than the best one so far replaces it.
                    if (distance < objB.attributes[1]) {
                        // If a previous ball hit lies within 655 of the new distance, that ball
                        // moves to the second segment and the count becomes 3. Otherwise the count
                        // is 2.
                        if (hitBall && objB.attributes[1] <= distance + 655) {
                            secondBounce[0] = firstBounce[0];
                            secondBounce[1] = firstBounce[1];
                            secondBounce[2] = 0;
                            secondBounce[3] = 0;
                            objB.attributes[0] = 3;
                        } else {
                            objB.attributes[0] = 2;
                        }
                        hitBall = true;
                        // The first bounce segment starts at the struck ball's centre. Its end
                        // point is filled in after the loop.
                        firstBounce[0] = ball.posX;
                        firstBounce[1] = ball.posY;
                        firstBounce[2] = 0;
                        firstBounce[3] = 0;
                        objB.attributes[1] = distance;
                    }
                }
            }
        }
        // Places the slot-4 bitmap at the final end of the aim line, at height 2114.
        Bitmap.setPosition(path[2], 2114, path[3], (Bitmap) objB.slots[4]);
        if (hitBall) {
            int power = thesimspool.power(objB);
            int rebound = thesimspool.secondaryPower(objB);
            ((boolean[]) objB.slots[0])[1] = false;
            int[] firstBounce = ((int[][]) objB.slots[6])[1];
            int[] secondBounce = ((int[][]) objB.slots[6])[2];
            // Unit normal pointing from the struck ball's centre toward the contact point.
            int offsetX = path[2] - firstBounce[0];
            int offsetY = path[3] - firstBounce[1];
            int offsetLength = thesimspool.length(offsetX, offsetY, objB);
            int normalX = (int) (((long) offsetX << 16) / offsetLength);
            int normalY = (int) (((long) offsetY << 16) / offsetLength);
            int travelX = path[0] - path[2];
            int travelY = path[1] - path[3];
            int travelLength = thesimspool.length(travelX, travelY, objB);
            // thesimspool.reflect leaves its two output vectors in the attributes of slots 1 and
            // 2, and the code below reads them back.
            thesimspool.reflect(travelX, travelY, normalX, normalY, (GameObject) objB.slots[1],
                    (GameObject) objB.slots[2], objB);
            int outX = ((GameObject) objB.slots[1]).attributes[0] + 0;
            int bounceX = outX;
            int outY = ((GameObject) objB.slots[1]).attributes[2] + 0;
            int bounceY = outY;
            int outLength = thesimspool.length(outX, outY, objB);
            int bounceLength = outLength;
            int outDot = (int) ((long) outX * travelX >> 16) + (int) ((long) outY * travelY >> 16);
            int cosine;
            if (outLength != 0 && travelLength != 0) {
                cosine = (int) (((long) (int) (((long) outDot << 16) / outLength) << 16) / travelLength);
            } else {
                cosine = 0;
            }
            if (cosine < 0) {
                cosine = -cosine;
            }
            // When the outgoing direction is nearly perpendicular to the travel, with a cosine
            // below 11380 in 16.16, or points backwards, the contact normal is used instead.
            if (cosine < 11380 || outDot <= 2) {
                bounceX = normalX;
                bounceY = normalY;
                bounceLength = integerSqrt(16, (int) ((long) normalX * normalX >> 16)
                        + (int) ((long) normalY * normalY >> 16));
            }
            int bounceStartX = firstBounce[0];
            int bounceStartY = firstBounce[1];
            // Subtracting the direction, scaled to power, pushes the object-ball line away from
            // the contact side.
            firstBounce[2] = bounceStartX - (int) (((long) (int) ((long) bounceX * power >> 16) << 16) / bounceLength);
            firstBounce[3] = bounceStartY - (int) (((long) (int) ((long) bounceY * power >> 16) << 16) / bounceLength);
            // With a single ball hit, the cue ball's own deflection may add a second segment from
            // the contact point.
            if (objB.attributes[0] == 2) {
                ((boolean[]) objB.slots[0])[2] = true;
                int cueOutX = 0 + ((GameObject) objB.slots[2]).attributes[0];
                int cueOutY = 0 + ((GameObject) objB.slots[2]).attributes[2];
                int cueOutLength = thesimspool.length(cueOutX, cueOutY, objB);
                int cueDot = (int) ((long) cueOutX * travelX >> 16) + (int) ((long) cueOutY * travelY >> 16);
                if (cueOutLength > 0 && cueDot >= 2) {
                    int cueCosine;
                    if (cueOutLength != 0 && travelLength != 0) {
                        int raw = (int) (((long) (int) (((long) cueDot << 16) / cueOutLength) << 16) / travelLength);
                        if (raw < 0) {
                            cueCosine = -raw;
                        } else {
                            cueCosine = raw;
                        }
                    } else {
                        cueCosine = 0;
                    }
                    // Drawn only for a cosine between 11380 and 1.0. Length comes from the
                    // secondary power, and the count becomes 3.
                    if (cueCosine > 11380 && cueCosine <= 0x10000) {
                        int cueX = path[2];
                        int cueY = path[3];
                        secondBounce[0] = cueX;
                        secondBounce[1] = cueY;
                        secondBounce[2] = cueX - (int) (((long) (int) ((long) cueOutX * rebound >> 16) << 16) / cueOutLength);
                        secondBounce[3] = cueY - (int) (((long) (int) ((long) cueOutY * rebound >> 16) << 16) / cueOutLength);
                        objB.attributes[0] = 3;
                    }
                }
            } else {
                // For a near-tied double hit, the second ball's line points away from the contact
                // point with length power. unitLength is close to 1.0, so it barely rescales.
                int[] secondLine = ((int[][]) objB.slots[6])[2];
                int sepX = path[2] - secondLine[0];
                int sepY = path[3] - secondLine[1];
                int sepLength = thesimspool.length(sepX, sepY, objB);
                int unitX = (int) (((long) sepX << 16) / sepLength);
                int unitY = (int) (((long) sepY << 16) / sepLength);
                int unitLength = integerSqrt(16, (int) ((long) unitX * unitX >> 16) + (int) ((long) unitY * unitY >> 16));
                int secondStartY = secondLine[1];
                secondLine[2] = secondLine[0]
                        - (int) (((long) (int) ((long) thesimspool.power(objB) * unitX >> 16) << 16) / unitLength);
                secondLine[3] = secondStartY
                        - (int) (((long) (int) ((long) thesimspool.power(objB) * unitY >> 16) << 16) / unitLength);
            }
        } else {
            // No ball was hit, so the cushion recorded by the clip decides the probe direction.
            // Sides 0 to 3 shift the probe 2114 to the left, right, up or down.
            int side = wall.side;
            GameObject grid = (GameObject) objB.slots[5];
            int cellX = ((Bitmap) objB.slots[4]).gridX;
            int probeX = cellX;
            int cellY = ((Bitmap) objB.slots[4]).gridY;
            int probeY = cellY;
            if (side == 0) {
                probeX = cellX - 2114;
            } else if (side == 1) {
                probeX = cellX + 2114;
            } else if (side == 2) {
                probeY = cellY - 2114;
            } else if (side == 3) {
                probeY = cellY + 2114;
            }
            // A cell index of 7 skips the gap check, and the rebound is drawn.
            int cell = Bitmap.cellIndex(probeX, probeY, grid);
            boolean open = false;
            if (cell != 7) {
                Bitmap gap = ((Bitmap[]) grid.slots[2])[cell];
                int ballX = ((Bitmap) objB.slots[4]).posX;
                int ballY = ((Bitmap) objB.slots[4]).posY;
                // open is true only when Bitmap.contains rejects the marker for both gap.bounds
                // and gap.altBounds, and in that case no rebound segment is added.
                open = !Bitmap.contains(ballX, ballY, 68, gap.bounds)
                        && !Bitmap.contains(ballX, ballY, 68, gap.altBounds);
            }
            if (!open) {
                int pushX = deltaX;
                int pushY = deltaY;
                int power = thesimspool.power(objB);
                Bitmap cueBall = ((Bitmap[]) ((GameObject) objB.slots[5]).slots[0])[0];
                objB.attributes[0] = 2;
                // If the aim collapsed to zero length, a push vector is rebuilt from the start
                // point to 2114 along the aim from the cue ball, so that the divisions below have
                // a length.
                if (objB.attributes[1] <= 0) {
                    int distance = thesimspool.length(
                            pushX = path[0] - (cueBall.posX + (int) ((long) objA.attributes[0] * 2114 >> 16)),
                            pushY = path[1] - (cueBall.posY + (int) ((long) objA.attributes[2] * 2114 >> 16)), objB);
                    objB.attributes[1] = distance;
                }
                // Normalized push direction, reflected about the cushion normal, with its Y
                // component negated.
                thesimspool.reflect((int) (((long) pushX << 16) / objB.attributes[1]),
                        (int) (((long) pushY << 16) / objB.attributes[1]),
                        thesimspool.normalX(wall), -Bitmap.normalY(wall), (GameObject) objB.slots[1],
                        (GameObject) objB.slots[2], objB);
                // Java's precedence applies the shift to the sum, so the difference of the two
                // reflected vectors is scaled by 8.
                int reboundX = -((GameObject) objB.slots[1]).attributes[0]
                        + ((GameObject) objB.slots[2]).attributes[0] << 3;
                int reboundY = -((GameObject) objB.slots[1]).attributes[2]
                        + ((GameObject) objB.slots[2]).attributes[2] << 3;
                int reboundLength = thesimspool.length(reboundX, reboundY, objB);
                int endY = path[3];
                // The count is 2 here, so this writes segment 1, which starts at the cushion
                // contact point.
                int[] segment = ((int[][]) objB.slots[6])[objB.attributes[0] - 1];
                int endX = path[2];
                segment[0] = endX;
                segment[1] = endY;
                // The rebound end extends from the contact point against the rebound vector,
                // scaled to the shot power.
                segment[2] = endX - (int) (((long) (int) ((long) reboundX * power >> 16) << 16) / reboundLength);
                segment[3] = endY - (int) (((long) (int) ((long) reboundY * power >> 16) << 16) / reboundLength);
            }
        }
        // Called on every full-path exit, once the segments and count are written.
        Bitmap.update(objB);
    }


}
