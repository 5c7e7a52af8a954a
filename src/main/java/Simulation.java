/*
 * Runs a fixed-point ball-and-table simulation and the game screens around it. Most numbers are
 * 16.16 fixed point, so 65536 means 1.0: a product is widened to long and shifted right by 16, and
 * a quotient shifts its dividend left by 16 first. updateWorld is the core. Each pass moves the
 * balls by state, reschedules cushion and ball-pair checks in a shared table, pulls the earliest
 * contacts from a queue, resolves them with impulses, and then feeds the hits to rule, challenge,
 * sound and hint bookkeeping. The other methods read and write GameObject slots and values,
 * serialize state, route menu commands to screens, lay out and draw sprites and text, and supply
 * polynomial trigonometry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Every member is static. State sits in GameObject and Unit instances whose numbered slots and
 * values entries mean different things for different object types, and the count field tells the
 * types apart (200, for example, for the object getMode and flushAll read).
 */
public final class Simulation {
    /**
     * Lowercases the buffer in place, but only up to the zero-terminated length that
     * Unit.byteLength reports. Bytes 65..90 ('A'..'Z') move up by 32 to 97..122. For example 'Q'
     * (81) becomes 'q' (113). All other bytes, including negative ones, are left unchanged.
     */
    public static void toLowerCase(ByteBuffer buf) {
        int length = Unit.byteLength(buf.data);
        for (int i = 0; i < length; i++) {
            byte ch = buf.data[i];
            if (ch >= 65 && ch <= 90) {
                buf.data[i] = (byte) (ch - 65 + 97);
            }
        }
    }

    /**
     * Grows buf.data to hold size bytes plus a terminating zero, rounding the new length up to a
     * multiple of 16. For size 20, ((21 >> 4) + 1) << 4 = 32. For size 31 it is 48. If the array
     * is already long enough, nothing changes.
     */
    public static void ensureCapacity(int size, ByteBuffer buf) {
        if (size + 1 > buf.data.length) {
            byte[] oldData = buf.data;
            buf.data = new byte[(size + 1 >> 4) + 1 << 4];
            byte[] newData = buf.data;
            int i = 0;
            // Copies the old bytes up to and including the first zero and then returns. The old
            // array must therefore hold a zero byte. Bytes after that terminator are not carried
            // over; the new array leaves them as zero.
            while (true) {
                byte ch = oldData[i];
                newData[i] = ch;
                if (ch == 0) {
                    return;
                }
                i++;
            }
        }
    }

    /**
     * Only objects of type 73 pass their rectangle to GameCanvas.setClip, read as color = x, mode
     * = y, kind = width and alpha = height (the order setRectSimple stores them in). Every other
     * type is ignored.
     */
    public static void flushFrame(GameObject obj) {
        if (obj.count != 73) {
            return;
        }
        GameCanvas.setClip(obj.color, obj.mode, obj.kind, obj.alpha, obj);
    }

    /**
     * Advances the simulation in obj for one frame. values[1] is the time left in the current step
     * and values[2] the simulated time reached so far. slots[10] is the game, whose slots[5] holds
     * the ball table. slots[14] is the pair schedule read by isBlocked, slots[1] the contact queue
     * and slots[0] a scratch batch array. The loop runs until obj.flag is set, the clock in
     * slots[11] reports loaded, or the time or backlog limits are hit.
     */
    public static void updateWorld(int frameTime, GameObject obj) {
        // Wall-clock start, truncated to int. Only differences from it are used, so the truncation
        // does not change the 25 ms budget test.
        int startTime = (int) System.currentTimeMillis();
        GameObject clock = (GameObject) obj.slots[11];
        // The clock's backlog is values[1] minus values[2]. Each pass compares its current backlog
        // with this starting value.
        int startBacklog = clock.values[1] - clock.values[2];
        // The allowed growth in backlog scales with the frame time. A frameTime of 64 gives 64 /
        // 32 + 1 = 3.
        int backlogStep = frameTime / 32 + 1;
        while (obj.flag == 0 && !GameCanvas.isLoaded((GameObject) obj.slots[11])) {
            GameObject currentClock = (GameObject) obj.slots[11];
            // The loop can only break once the backlog is at least 10. Below that it keeps
            // simulating no matter how much wall time has passed.
            int backlog = currentClock.values[1] - currentClock.values[2];
            // stop once the frame's time budget or backlog allowance is used up
            if (backlog >= 10 && ((int) System.currentTimeMillis() - startTime >= 25 || backlog - startBacklog >= backlogStep)) {
                break;
            }
            // Raised before the ball pass and cleared again for each ball the pass processes. If
            // no ball qualifies, it stays 1 and the while condition ends the loop, unless a called
            // method clears it.
            obj.flag = 1;
            // Starts a fresh step. When 66 or less of the step is left, the step is refilled to
            // 2097. The same 66 threshold at the end of the pass decides when a step counts as
            // finished.
            if (obj.values[1] <= 66) {
                obj.values[1] = 2097;
            }
            // Walks the ball table from last to first. The table's values[1] is the ball count and
            // slots[0] the Unit array.
            GameObject table = (GameObject) ((GameObject) obj.slots[10]).slots[5];
            for (int i = table.values[1] - 1; i >= 0; i--) {
                Unit unit = ((Unit[]) table.slots[0])[i];
                // Only units still marked active whose state is one of 2, 4, 8, 16, 64 or 256
                // (mask 0x15e) are advanced here. A unit in state 1 never enters this branch.
                if (unit.active && (unit.stateBits & 0x15e) != 0) {
                    // States 2 to 16 are moved by ByteBuffer.moveBall with the current step
                    // length. State 64 (the pocket drop) and state 256 (rolling to the tray) are
                    // integrated inline below.
                    if ((unit.stateBits & 0x1f) != 0) {
                        ByteBuffer.moveBall(obj.values[1], unit);
                    } else if ((unit.stateBits & 0x40) != 0) {
                        GameObject game = (GameObject) obj.slots[10];
                        int stance = unit.stance;
                        // A -1 entry in game.slots[12] means this ball's entry speed has not been
                        // classified yet. It is classified once, from the first step spent in
                        // state 64, and kept afterwards.
                        if (((int[]) game.slots[12])[stance] == -1) {
                            int[] speedBands = (int[]) game.slots[12];
                            int speedX = unit.velocityX;
                            if (speedX < 0) {
                                speedX = -speedX;
                            }
                            int speedZ = unit.velocityZ;
                            if (speedZ < 0) {
                                speedZ = -speedZ;
                            }
                            // Speed band from the absolute X and Z velocities. Either one above
                            // 87381 gives band 2, either one above 43690 gives band 1, and
                            // otherwise the band is 0. For example |vx| 50000 and |vz| 10000 give
                            // band 1, while |vx| 90000 gives band 2.
                            int fastX;
                            if (speedX > 87381) {
                                fastX = 1;
                            } else {
                                fastX = 0;
                            }
                            int band;
                            if (fastX == 0 && speedZ <= 87381) {
                                int mediumX;
                                if (speedX > 43690) {
                                    mediumX = 1;
                                } else {
                                    mediumX = 0;
                                }
                                if (mediumX == 0 && speedZ <= 43690) {
                                    band = 0;
                                } else {
                                    band = 1;
                                }
                            } else {
                                band = 2;
                            }
                            speedBands[stance] = band;
                        }
                        // Explicit Euler step. Velocity is updated first, with a constant Y
                        // acceleration of -642908 per unit time unless the drop has ended.
                        // Positions then advance with the new velocity times dt.
                        int dt = obj.values[1];
                        int velocityX = unit.velocityX;
                        int velocityY = unit.velocityY;
                        int velocityZ = unit.velocityZ;
                        int posX = unit.positionX;
                        int posY;
                        int oldY = posY = unit.positionY;
                        int posZ = unit.positionZ;
                        Unit pocket = unit.target;
                        int newVelocityY;
                        // Below Y -10843 the drop is over. The ball is clamped to that height,
                        // placed at the pocket's X and Z, stripped of spin, and given a horizontal
                        // velocity towards the point (32768, 65536).
                        if (oldY < -10843) {
                            // the ball has dropped through the pocket: send it rolling towards the tray
                            posY = -10843;
                            unit.spinX = 0;
                            unit.spinY = 0;
                            unit.spinZ = 0;
                            int pocketX = posX = pocket.positionX;
                            int pocketZ = pocket.positionZ;
                            posZ = pocketZ;
                            int dx = 32768 - pocketX;
                            int dz = 65536 - pocketZ;
                            // Dividing 2^62 by a 16.16 length and shifting right by 30 gives 2^32
                            // / length, which is the 16.16 reciprocal. The + 0 is the Y term of a
                            // direction that has none.
                            int invLength = (int) (4611686018427387904L
                                    / Unit.sqrt(16, (int) ((long) dx * dx >> 16) + 0 + (int) ((long) dz * dz >> 16)) >> 30);
                            // The unit direction is scaled by 13107 / 65536, about 0.2. With the
                            // pocket at (0, 0) the direction is (32768, 65536) divided by its
                            // length, so the ball leaves at about a fifth of a unit speed along
                            // it.
                            velocityX = (int) ((long) (int) ((long) dx * invLength >> 16) * 13107 >> 16);
                            newVelocityY = (int) ((long) (int) (0L * invLength >> 16) * 13107 >> 16);
                            velocityZ = (int) ((long) (int) ((long) dz * invLength >> 16) * 13107 >> 16);
                            // State 256 routes the ball to the tray-rolling branch from the next
                            // pass onwards.
                            unit.stateBits = 256;
                        } else {
                            newVelocityY = velocityY + (int) ((long) -642908 * dt >> 16);
                        }
                        unit.velocityX = velocityX;
                        unit.velocityY = newVelocityY;
                        unit.velocityZ = velocityZ;
                        unit.positionX = (int) ((long) velocityX * dt >> 16) + posX;
                        unit.positionY = (int) ((long) newVelocityY * dt >> 16) + posY;
                        unit.positionZ = (int) ((long) velocityZ * dt >> 16) + posZ;
                        // The neighbor's first three values receive this step's rotation, spin
                        // times dt. That record is then handed with the ball's stats to
                        // ByteBuffer.persistRecord.
                        unit.neighbor.values[0] = (int) ((long) unit.spinX * dt >> 16);
                        unit.neighbor.values[1] = (int) ((long) unit.spinY * dt >> 16);
                        unit.neighbor.values[2] = (int) ((long) unit.spinZ * dt >> 16);
                        ByteBuffer.persistRecord(unit.neighbor, 16, unit.stats);
                        // Cleared so the active check skips the ball until the end-of-step refresh
                        // marks it active again.
                        unit.active = false;
                        int falling;
                        // falling is 0 only when this step switched the ball from state 64 to 256.
                        // So the pocket timestamp and event 2 are recorded exactly once, on the
                        // step the drop ends.
                        if ((unit.stateBits & 0x40) != 0) {
                            falling = 1;
                        } else {
                            falling = 0;
                        }
                        if (falling == 0) {
                            GameObject owner = (GameObject) obj.slots[10];
                            int now = obj.values[2];
                            if ((GameObject) owner.slots[6] != null) {
                                Unit.assignParent(unit, (GameObject) owner.slots[6]);
                            }
                            ((int[]) owner.slots[13])[unit.stance] = now;
                            Unit.logEvent(2, unit.stance, 16, owner);
                        }
                    } else if ((unit.stateBits & 0x100) != 0) {
                        int dt = obj.values[1];
                        unit.positionX += (int) ((long) unit.velocityX * dt >> 16);
                        unit.positionZ += (int) ((long) unit.velocityZ * dt >> 16);
                        // The spin is tied to the travel. The factor 1980644 / 65536 is about
                        // 30.2, close to 65536 / 2168, so rotation per step matches the distance
                        // rolled for a size of 2168.
                        unit.spinZ = (int) ((long) -unit.velocityX * 1980644 >> 16);
                        unit.spinX = (int) ((long) unit.velocityZ * 1980644 >> 16);
                        unit.neighbor.values[0] = (int) ((long) unit.spinX * dt >> 16);
                        unit.neighbor.values[1] = (int) ((long) unit.spinY * dt >> 16);
                        unit.neighbor.values[2] = (int) ((long) unit.spinZ * dt >> 16);
                        ByteBuffer.persistRecord(unit.neighbor, 16, unit.stats);
                        // Once GameCanvas.canRoute rejects the new position (clearance 7657,
                        // against the ball's target), the ball's final resting place is decided.
                        if (!GameCanvas.canRoute(unit.positionX, unit.positionZ, 7657, unit.target)) {
                            int allowed;
                            // allowed is 0 only for ball 8 chained to by Unit.isChainedTo in modes
                            // 0 or 1, or ball 9 chained in mode 2. Locale 2 always allows.
                            // Disallowed balls go to state 2048 and are not placed.
                            if (Unit.selectedLocale((GameObject) obj.slots[10]) == 2) {
                                allowed = 1;
                            } else if ((getMode((GameObject) obj.slots[10]) != 0 && getMode((GameObject) obj.slots[10]) != 1 || unit.stance != 8 || !Unit.isChainedTo(8, obj))
                                    && (getMode((GameObject) obj.slots[10]) != 2 || unit.stance != 9 || !Unit.isChainedTo(9, obj))) {
                                allowed = 1;
                            } else {
                                allowed = 0;
                            }
                            if (allowed != 0) {
                                int placeInTray;
                                // Ball 0 never goes to the tray. In mode 2, ball 9 goes to the
                                // tray only when the rules' color is set and their first allowed
                                // flag is clear. In modes 0 and 1, ball 8 stays out when the
                                // rules' values[9] is 2. Everything else is placed.
                                if (unit.stance == 0) {
                                    placeInTray = 0;
                                } else if (Unit.selectedLocale((GameObject) obj.slots[10]) == 2) {
                                    placeInTray = 1;
                                } else if (getMode((GameObject) obj.slots[10]) == 2 && unit.stance == 9) {
                                    GameObject rules = (GameObject) ((GameObject) obj.slots[10]).slots[6];
                                    if (rules.color == 0 || ((boolean[]) rules.slots[0])[0]) {
                                        placeInTray = 0;
                                    } else {
                                        placeInTray = 1;
                                    }
                                } else if ((getMode((GameObject) obj.slots[10]) == 0 || getMode((GameObject) obj.slots[10]) == 1) && unit.stance == 8
                                        && ((GameObject) ((GameObject) obj.slots[10]).slots[6]).values[9] == 2) {
                                    placeInTray = 0;
                                } else {
                                    placeInTray = 1;
                                }
                                if (placeInTray != 0) {
                                    // placedCount is read before the increment. It is the number
                                    // of balls placed so far and fixes this ball's depth.
                                    int placedCount = table.values[0];
                                    int trayCount = 0;
                                    int ballCount = ((GameObject) ((GameObject) table.slots[3]).slots[6]).values[6];
                                    // Counts the balls already in state 512 among the first
                                    // ballCount units. That count sets how far along negative X
                                    // this ball is parked.
                                    for (int k = 0; k < ballCount; k++) {
                                        if ((((Unit[]) table.slots[0])[k].stateBits & 0x200) != 0) {
                                            trayCount++;
                                        }
                                    }
                                    // Each tray ball pushes the slot 2 × 4337 further out, plus a
                                    // random offset from ByteBuffer.randomShort(0, 4337). With two
                                    // balls already there, X = -(r + 4337 × 5) = -(r + 21685).
                                    int trayX = -(ByteBuffer.randomShort((short) 0, (short) 4337) + 4337 * (trayCount * 2 + 1));
                                    table.values[0] = table.values[0] + 1;
                                    unit.positionX = trayX;
                                    unit.positionY = -13011;
                                    unit.positionZ = 0;
                                    unit.velocityX = 6554;
                                    unit.velocityY = 0;
                                    unit.velocityZ = 0;
                                    unit.spinX = 0;
                                    unit.spinY = (int) ((long) -unit.velocityX * 1980644 >> 16);
                                    unit.spinZ = 0;
                                    // Depth shrinks by 4337 per earlier placement. The third ball
                                    // placed (count 2) gets 118303 - 8674 = 109629.
                                    unit.depth = 118303 - 4337 * placedCount;
                                    // State 512 marks a ball in the tray. hasSpecialItem and the
                                    // tray count above test this bit.
                                    unit.stateBits = 512;
                                } else {
                                    unit.stateBits = 2048;
                                }
                            } else {
                                unit.stateBits = 2048;
                            }
                        }
                    }
                    // Any processed ball clears the pass flag, so the outer loop keeps running
                    // while something is moving.
                    obj.flag = 0;
                }
            }
            // End of the current step in simulated time. A pair is re-examined only when its
            // scheduled time in the pair table falls before this point.
            int frameEnd = obj.values[2] + obj.values[1];
            GameObject balls = (GameObject) ((GameObject) obj.slots[10]).slots[5];
            for (int i = 0; i < balls.values[1]; i++) {
                Unit unit = ((Unit[]) balls.slots[0])[i];
                int stance = unit.stance;
                boolean moving = unit.flagged;
                // Only flagged balls in state 2, 4, 8, 16 or 64 (mask 0x5e) are tested against
                // cushions. Tray balls in state 256 are not.
                if (moving && (unit.stateBits & 0x5e) != 0) {
                    // A ball that already has a target is handed to ByteBuffer.handleEvent, and
                    // the cushion tests are skipped for it.
                    if (unit.target != null) {
                        ByteBuffer.handleEvent(unit, obj);
                    } else {
                        // cushion checks
                        for (int j = 3; j >= 0; j--) {
                            // balls.slots[1] holds the four cushions. The pair's stance indices
                            // select its entry in the schedule.
                            Unit cushion = ((Unit[]) balls.slots[1])[j];
                            if (isBlocked(stance, cushion.stance, frameEnd, obj)) {
                                // Integer.MAX_VALUE stands for "not heading towards this cushion".
                                // It survives when the velocity points away from the side, or when
                                // the kind is none of 0 to 3.
                                int hitTime = Integer.MAX_VALUE;
                                int originX = unit.originX;
                                int originZ = unit.originZ;
                                int velocityX = unit.velocityX;
                                int velocityZ = unit.velocityZ;
                                int normalX = GameCanvas.widthOf(cushion);
                                int normalZ = GameCanvas.sectorOf(cushion);
                                int side = cushion.kind;
                                // kind 2 and 3 are Z-facing sides and 0 and 1 X-facing sides. The
                                // ball is offset by 2168 towards the side, and the gap to depth is
                                // divided by the velocity, giving a 16.16 time. For example depth
                                // 0, originZ 10000, vz -65536: (0 - 7832) << 16 / -65536 = 7832.
                                if (side == 2 && velocityZ < 0) {
                                    hitTime = (int) (((long) (cushion.depth - (originZ - 2168)) << 16) / velocityZ);
                                } else if (side == 3 && velocityZ > 0) {
                                    hitTime = (int) (((long) (cushion.depth - (originZ + 2168)) << 16) / velocityZ);
                                } else if (side == 0 && velocityX < 0) {
                                    hitTime = (int) (((long) (cushion.depth - (originX - 2168)) << 16) / velocityX);
                                } else if (side == 1 && velocityX > 0) {
                                    hitTime = (int) (((long) (cushion.depth - (originX + 2168)) << 16) / velocityX);
                                }
                                // The hit falls inside this step, so the crossing point is found
                                // to decide between bouncing and entering a pocket.
                                if (hitTime < obj.values[1]) {
                                    GameObject tableData = (GameObject) ((GameObject) obj.slots[10]).slots[5];
                                    int cushionSide = cushion.kind;
                                    int startX = unit.originX;
                                    int startZ = unit.originZ;
                                    int hitX = unit.positionX;
                                    int endZ = unit.positionZ;
                                    // The edge line runs parallel to the ball's path, shifted by
                                    // 2168 along the cushion components that GameCanvas.widthOf
                                    // and sectorOf return. The same components serve as the bounce
                                    // normal.
                                    int edgeX = startX - (int) ((long) GameCanvas.widthOf(cushion) * 2168 >> 16);
                                    int edgeZ = startZ - (int) ((long) GameCanvas.sectorOf(cushion) * 2168 >> 16);
                                    int deltaX = hitX - startX;
                                    int cellZ;
                                    int cellX;
                                    int hitZ;
                                    // With no X movement the path is vertical in X. The crossing
                                    // cell sits on the cushion line and the hit Z is 2168 inside
                                    // it.
                                    if (deltaX == 0) {
                                        int line = cushion.depth;
                                        cellZ = line;
                                        cellX = hitX;
                                        if (cushionSide == 2) {
                                            hitZ = line - 2168;
                                        } else {
                                            hitZ = line + 2168;
                                        }
                                    } else {
                                        // Slope of Z over X in 16.16, with Z intercepts for both
                                        // the centre path and the shifted edge path. The edge path
                                        // fixes where the cushion line is crossed; the centre path
                                        // fixes the ball's position there.
                                        int slope = (int) (((long) (endZ - startZ) << 16) / deltaX);
                                        int intercept = startZ - (int) ((long) slope * startX >> 16);
                                        int edgeIntercept = edgeZ - (int) ((long) slope * edgeX >> 16);
                                        // Z-facing sides solve for X at z = depth. X-facing sides
                                        // solve for Z at x = depth, and a zero slope takes the hit
                                        // X straight from the line instead of dividing by zero.
                                        if (cushionSide != 0 && cushionSide != 1) {
                                            int crossX = (int) (((long) ((cellZ = cushion.depth) - edgeIntercept) << 16) / slope);
                                            cellX = crossX;
                                            hitX = crossX;
                                            hitZ = (int) ((long) slope * crossX >> 16) + intercept;
                                        } else {
                                            int line = cushion.depth;
                                            cellX = line;
                                            int crossZ = (int) ((long) line * slope >> 16) + edgeIntercept;
                                            cellZ = crossZ;
                                            hitZ = crossZ;
                                            if (slope == 0) {
                                                if (cushionSide == 0) {
                                                    hitX = line + 2168;
                                                } else {
                                                    hitX = line - 2168;
                                                }
                                            } else {
                                                hitX = (int) (((long) (crossZ - intercept) << 16) / slope);
                                            }
                                        }
                                    }
                                    // Unit.sectorAt maps the crossing cell to a pocket index, and
                                    // 7 means no pocket covers it.
                                    int pocketIndex = Unit.sectorAt(cellX, cellZ, tableData);
                                    Unit pocket;
                                    if (pocketIndex == 7) {
                                        pocket = null;
                                    } else {
                                        pocket = ((Unit[]) tableData.slots[2])[pocketIndex];
                                    }
                                    Unit pocketRef = pocket;
                                    int entersPocket;
                                    // The ball enters the pocket only if the hit point is at least
                                    // 2168 from both of the pocket's segment points. Otherwise it
                                    // bounces off the cushion next to the opening.
                                    if (pocket != null && thesimspool.distanceToSegment(hitX, hitZ, true, pocket.startPoint) >= 2168
                                            && thesimspool.distanceToSegment(hitX, hitZ, true, pocketRef.endPoint) >= 2168) {
                                        entersPocket = 1;
                                    } else {
                                        entersPocket = 0;
                                    }
                                    int entered = entersPocket;
                                    if (entersPocket != 0) {
                                        unit.target = pocketRef;
                                    }
                                    if (entered != 0) {
                                        ByteBuffer.handleEvent(unit, obj);
                                    } else {
                                        // Bounce: the contact goes to Unit.setRect together with
                                        // the hit time, the cushion normal and the queue in
                                        // slots[1]. The pair is then rescheduled to time 0 so it
                                        // is looked at again.
                                        Unit.setRect(hitTime, cushion, unit, normalX, 0, normalZ, (GameObject) obj.slots[1]);
                                        ByteBuffer.updateLinks(unit.stance, cushion.stance, 0, obj);
                                    }
                                } else {
                                    // No hit within the step. State 16 is re-examined at the end
                                    // of the step. Otherwise the pair waits until the computed hit
                                    // time, or forever when there is no hit, or when in state 4
                                    // the hit lies beyond hitPoints.
                                    int nextCheck;
                                    if ((unit.stateBits & 0x10) != 0) {
                                        nextCheck = obj.values[2] + obj.values[1];
                                    } else {
                                        int noHit;
                                        if (hitTime == Integer.MAX_VALUE) {
                                            noHit = 1;
                                        } else {
                                            noHit = 0;
                                        }
                                        if (noHit == 0 && ((unit.stateBits & 4) == 0 || unit.hitPoints >= hitTime)) {
                                            nextCheck = obj.values[2] + hitTime;
                                        } else {
                                            nextCheck = Integer.MAX_VALUE;
                                        }
                                    }
                                    ByteBuffer.updateLinks(unit.stance, cushion.stance, nextCheck, obj);
                                }
                            }
                        }
                    }
                }
                // States 64, 256, 512, 1024 and 2048 (mask 0xf40) take no part in ball-to-ball
                // checks, and such balls keep their flagged bit.
                int skip;
                if ((unit.stateBits & 0xf40) != 0) {
                    skip = 1;
                } else {
                    skip = 0;
                }
                if (skip == 0) {
                    // ball against ball checks
                    outer: for (int j = balls.values[1] - 1; j > i; j--) {
                        // j runs from the last ball down to i + 1, so each unordered pair is
                        // tested once per pass.
                        Unit other = ((Unit[]) balls.slots[0])[j];
                        int otherSkip;
                        if ((other.stateBits & 0xf40) != 0) {
                            otherSkip = 1;
                        } else {
                            otherSkip = 0;
                        }
                        // At least one of the two balls must still be flagged, and the pair's
                        // scheduled time must fall inside this step.
                        if (otherSkip == 0 && (moving || other.flagged) && isBlocked(stance, other.stance, frameEnd, obj)) {
                            // Two balls in state 1 cannot hit each other, so their pair is skipped
                            // without rescheduling.
                            if ((unit.stateBits & 1) != 0) {
                                int otherResting;
                                if ((other.stateBits & 1) != 0) {
                                    otherResting = 1;
                                } else {
                                    otherResting = 0;
                                }
                                if (otherResting != 0) {
                                    continue;
                                }
                            }
                            int x0 = unit.originX;
                            int z0 = unit.originZ;
                            int x1 = other.originX;
                            int z1 = other.originZ;
                            int distX;
                            if (x1 > x0) {
                                distX = x1 - x0;
                            } else {
                                distX = x0 - x1;
                            }
                            int distZ;
                            if (z1 > z0) {
                                distZ = z1 - z0;
                            } else {
                                distZ = z0 - z1;
                            }
                            int distZCopy = distZ;
                            // Squared centre distance in 16.16, from the absolute axis gaps.
                            int distSq = (int) ((long) distX * distX >> 16) + (int) ((long) distZ * distZ >> 16);
                            // Far apart (squared distance over 646): estimate the earliest
                            // possible meeting and postpone the pair if it is out of reach this
                            // step. Closer pairs go straight to the exact stepping below.
                            if (distSq > 646) {
                                int speedX = unit.velocityX;
                                if (speedX < 0) {
                                    speedX = -speedX;
                                }
                                int velZ = unit.velocityZ;
                                int speedZ;
                                if (velZ < 0) {
                                    speedZ = -velZ;
                                } else {
                                    speedZ = velZ;
                                }
                                int otherSpeedX = other.velocityX;
                                if (otherSpeedX < 0) {
                                    otherSpeedX = -otherSpeedX;
                                }
                                int otherVelZ = other.velocityZ;
                                int otherSpeedZ;
                                if (otherVelZ < 0) {
                                    otherSpeedZ = -otherVelZ;
                                } else {
                                    otherSpeedZ = otherVelZ;
                                }
                                // In state 16 the spin can outrun the linear speed. Spin × 2168
                                // gives a surface speed, and the larger value is used on each
                                // axis.
                                if ((unit.stateBits & 0x10) != 0) {
                                    int spinX = unit.spinX;
                                    if (spinX < 0) {
                                        spinX = -spinX;
                                    }
                                    int spinSpeedZ = (int) ((long) spinX * 2168 >> 16);
                                    if (spinSpeedZ > speedZ) {
                                        speedZ = spinSpeedZ;
                                    }
                                    int spinZ = unit.spinZ;
                                    if (spinZ < 0) {
                                        spinZ = -spinZ;
                                    }
                                    int spinSpeedX = (int) ((long) spinZ * 2168 >> 16);
                                    if (spinSpeedX > speedX) {
                                        speedX = spinSpeedX;
                                    }
                                }
                                int sumX = speedX + otherSpeedX;
                                int sumZ = speedZ + otherSpeedZ;
                                // If the summed squared speed is tiny (50 or less), the larger
                                // component is used as the divisor instead, which keeps the ratio
                                // bounded.
                                int closingSq = (int) ((long) sumX * sumX >> 16) + (int) ((long) sumZ * sumZ >> 16);
                                int closing;
                                if (closingSq > 50) {
                                    closing = closingSq;
                                } else {
                                    closing = GameCanvas.max(sumX, sumZ);
                                }
                                // The larger axis gap never exceeds the true distance, and summed
                                // absolute speeds never undercut the closing speed. So the
                                // estimated wait errs on the early side.
                                int gap = GameCanvas.max(distX, distZCopy) - 4337;
                                // gap² / closing. At 65536 or more the pair is postponed by a
                                // fixed 65536. Otherwise GameCanvas.computeDelta turns the ratio
                                // into a wait, and waits longer than the step postpone the pair by
                                // that wait.
                                int ratio = (int) (((long) (int) ((long) gap * gap >> 16) << 16) / closing);
                                if (ratio >= 65536) {
                                    ByteBuffer.updateLinks(unit.stance, other.stance, obj.values[2] + 65536, obj);
                                    continue;
                                }
                                int waitTime = GameCanvas.computeDelta(ratio, obj);
                                if (waitTime > obj.values[1]) {
                                    ByteBuffer.updateLinks(unit.stance, other.stance, obj.values[2] + waitTime, obj);
                                    continue;
                                }
                            }
                            // Relative velocities are taken in a frame where the other ball lies
                            // on the positive side of each axis. A negative relX or relZ therefore
                            // means the two are closing along that axis.
                            int velX0 = unit.velocityX;
                            int velZ0 = unit.velocityZ;
                            int velX1 = other.velocityX;
                            int velZ1 = other.velocityZ;
                            int relX;
                            if (x1 > x0) {
                                relX = velX1 - velX0;
                            } else {
                                relX = velX0 - velX1;
                            }
                            int relZ;
                            if (z1 > z0) {
                                relZ = velZ1 - velZ0;
                            } else {
                                relZ = velZ0 - velZ1;
                            }
                            int relXNeg;
                            if (relX < 0) {
                                relXNeg = 1;
                            } else {
                                relXNeg = 0;
                            }
                            // Leaving this block means the balls are not closing in a way that can
                            // touch. That covers separating on both axes, or closing on one axis
                            // while more than 4337 apart on the other. The state-based
                            // rescheduling below then handles the pair.
                            l3: {
                                if (relXNeg == 0) {
                                    int relZNeg;
                                    if (relZ < 0) {
                                        relZNeg = 1;
                                    } else {
                                        relZNeg = 0;
                                    }
                                    int notRelZNeg;
                                    if (relZNeg == 0) {
                                        notRelZNeg = 1;
                                    } else {
                                        notRelZNeg = 0;
                                    }
                                    if (notRelZNeg != 0) {
                                        break l3;
                                    }
                                }
                                int relXNeg2;
                                if (relX < 0) {
                                    relXNeg2 = 1;
                                } else {
                                    relXNeg2 = 0;
                                }
                                if (relXNeg2 == 0 && relZ < 0) {
                                    int wide;
                                    if (distX > 4337) {
                                        wide = 1;
                                    } else {
                                        wide = 0;
                                    }
                                    if (wide != 0) {
                                        break l3;
                                    }
                                }
                                int relZNeg3;
                                if (relZ < 0) {
                                    relZNeg3 = 1;
                                } else {
                                    relZNeg3 = 0;
                                }
                                if (relZNeg3 != 0 || relX >= 0 || distZCopy <= 4337) {
                                    // Already touching (squared distance below 296). If the
                                    // centre-line velocity still points inwards, a contact is
                                    // queued at time 0; otherwise the pair waits for the end of
                                    // the step.
                                    if (distSq < 296) {
                                        // 990322 is about 65536² / 4337, so multiplying by it
                                        // divides the centre offset by 4337. At a centre distance
                                        // of 4337 the result is a unit normal.
                                        int pushZ = (int) ((long) distZCopy * 990322 >> 16);
                                        int pushZOut = pushZ;
                                        int pushX;
                                        if ((int) ((long) (pushX = (int) ((long) distX * 990322 >> 16)) * relX >> 16)
                                                + (int) ((long) relZ * pushZ >> 16) < 0) {
                                            // The signs are restored so the normal points from
                                            // this ball towards the other, since the dot test
                                            // above ran on absolute gaps.
                                            if (x0 > x1) {
                                                pushX = (int) ((long) (x1 - x0) * 990322 >> 16);
                                            }
                                            if (z0 > z1) {
                                                pushZOut = (int) ((long) (z1 - z0) * 990322 >> 16);
                                            }
                                            Unit.setRect(0, unit, other, pushX, 0, pushZOut, (GameObject) obj.slots[1]);
                                            continue;
                                        }
                                        ByteBuffer.updateLinks(unit.stance, other.stance, obj.values[2] + obj.values[1], obj);
                                        continue;
                                    }
                                    // First guess of the contact time: the time for a closing axis
                                    // to shrink its gap to 4337, or the smaller of the two when
                                    // both close. For example distX 8674 and relX -65536 give
                                    // (4337 << 16) / 65536 = 4337.
                                    int stepLimit = obj.values[1];
                                    int step;
                                    l4: {
                                        if (relX < 0) {
                                            int relZNeg4;
                                            if (relZ < 0) {
                                                relZNeg4 = 1;
                                            } else {
                                                relZNeg4 = 0;
                                            }
                                            if (relZNeg4 == 0) {
                                                step = (int) (((long) (distX - 4337) << 16) / -relX);
                                                break l4;
                                            }
                                        }
                                        if (relZ < 0) {
                                            int relXNeg4;
                                            if (relX < 0) {
                                                relXNeg4 = 1;
                                            } else {
                                                relXNeg4 = 0;
                                            }
                                            if (relXNeg4 == 0) {
                                                step = (int) (((long) (distZCopy - 4337) << 16) / -relZ);
                                                break l4;
                                            }
                                        }
                                        step = thesimspool.min((int) (((long) (distX - 4337) << 16) / -relX),
                                                (int) (((long) (distZCopy - 4337) << 16) / -relZ));
                                    }
                                    // A guess more than 132 past the step limit postpones the pair
                                    // to the end of the step. A guess slightly past it is clamped,
                                    // and every guess is at least 66 so the stepping moves.
                                    if (step > stepLimit) {
                                        if (step > stepLimit + 132) {
                                            ByteBuffer.updateLinks(unit.stance, other.stance, obj.values[2] + stepLimit, obj);
                                            continue;
                                        }
                                        step = stepLimit;
                                    }
                                    if (step < 66) {
                                        step = 66;
                                    }
                                    int prevX = x0;
                                    int prevZ = z0;
                                    int prevX1 = x1;
                                    int prevZ1 = z1;
                                    int phase = 0;
                                    // refine the contact time by stepping forwards or backwards
                                    while (true) {
                                        // Both balls are projected to the trial time from their
                                        // origins with their current velocities.
                                        int px = x0 + (int) ((long) velX0 * step >> 16);
                                        int pz = z0 + (int) ((long) velZ0 * step >> 16);
                                        int qx = x1 + (int) ((long) velX1 * step >> 16);
                                        int qz = z1 + (int) ((long) velZ1 * step >> 16);
                                        int sepX = qx - px;
                                        int sepZ = qz - pz;
                                        int sepSq = (int) ((long) sepX * sepX >> 16) + (int) ((long) sepZ * sepZ >> 16);
                                        // On the first sample, an overlap (below 286) starts a
                                        // backward search in steps of 66. Exactly 286 takes this
                                        // time as the contact. Anything else starts a forward
                                        // search.
                                        if (phase == 0) {
                                            if (sepSq < 286) {
                                                phase = -1;
                                                if ((step -= 66) < 0) {
                                                    step = 0;
                                                }
                                            } else {
                                                if (sepSq <= 286) {
                                                    int ddx = qx - px;
                                                    int ddz = qz - pz;
                                                    // Dividing 2^62 by computeDelta's result for the
                                                    // squared separation and shifting right by 30 gives
                                                    // a reciprocal. It scales the separation into the
                                                    // contact normal handed to Unit.setRect.
                                                    int inv = (int) (4611686018427387904L / GameCanvas.computeDelta((int) ((long) ddx * ddx
                                                            >> 16) + (int) ((long) ddz * ddz >> 16), obj) >> 30);
                                                    Unit.setRect(step, unit, other, (int) ((long) inv * ddx >> 16), 0,
                                                            (int) ((long) inv * ddz >> 16), (GameObject) obj.slots[1]);
                                                    continue outer;
                                                }
                                                phase = 1;
                                                if ((step += 66) > stepLimit) {
                                                    step = stepLimit;
                                                }
                                            }
                                        } else if (phase == 1) {
                                            // Forward search: the first overlapping sample places
                                            // the contact one step back. The normal comes from the
                                            // previous, still separate positions.
                                            if (sepSq <= 286) {
                                                int ddx = prevX1 - prevX;
                                                int ddz = prevZ1 - prevZ;
                                                int inv = (int) (4611686018427387904L / GameCanvas.computeDelta((int) ((long) ddx * ddx
                                                        >> 16) + (int) ((long) ddz * ddz >> 16), obj) >> 30);
                                                Unit.setRect(step - 66, unit, other, (int) ((long) inv * ddx >> 16), 0,
                                                        (int) ((long) inv * ddz >> 16), (GameObject) obj.slots[1]);
                                                continue outer;
                                            }
                                            // The forward search reached the step limit without
                                            // overlap, so the pair waits for the end of the step.
                                            // Step is capped at stepLimit, so this branch always
                                            // ends the loop eventually.
                                            if (step >= stepLimit) {
                                                ByteBuffer.updateLinks(unit.stance, other.stance, obj.values[2] + obj.values[1], obj);
                                                continue outer;
                                            }
                                            if ((step += 66) > stepLimit) {
                                                step = stepLimit;
                                            }
                                        } else {
                                            int apart;
                                            if (sepSq >= 286) {
                                                apart = 1;
                                            } else {
                                                apart = 0;
                                            }
                                            // Backward search: the first separated sample, or time
                                            // 0, becomes the contact. Step never goes below 0, so
                                            // the loop ends.
                                            if (apart != 0 || step == 0) {
                                                int ddx = qx - px;
                                                int ddz = qz - pz;
                                                int inv = (int) (4611686018427387904L / GameCanvas.computeDelta((int) ((long) ddx * ddx
                                                        >> 16) + (int) ((long) ddz * ddz >> 16), obj) >> 30);
                                                Unit.setRect(step, unit, other, (int) ((long) inv * ddx >> 16), 0,
                                                        (int) ((long) inv * ddz >> 16), (GameObject) obj.slots[1]);
                                                continue outer;
                                            }
                                            if ((step -= 66) < 0) {
                                                step = 0;
                                            }
                                        }
                                        prevX = px;
                                        prevZ = pz;
                                        prevX1 = qx;
                                        prevZ1 = qz;
                                    }
                                }
                            }
                            // A pair that cannot touch is parked forever (Integer.MAX_VALUE) when
                            // both are in state 4, or when one is in state 4 and the other in
                            // state 1. Any other pair is re-examined at the end of the step.
                            l5: {
                                if ((unit.stateBits & 4) != 0) {
                                    int otherFlag4;
                                    if ((other.stateBits & 4) != 0) {
                                        otherFlag4 = 1;
                                    } else {
                                        otherFlag4 = 0;
                                    }
                                    if (otherFlag4 != 0) {
                                        break l5;
                                    }
                                    int otherFlag1;
                                    if ((other.stateBits & 1) != 0) {
                                        otherFlag1 = 1;
                                    } else {
                                        otherFlag1 = 0;
                                    }
                                    if (otherFlag1 != 0) {
                                        break l5;
                                    }
                                }
                                if ((other.stateBits & 4) == 0 || (unit.stateBits & 1) == 0) {
                                    ByteBuffer.updateLinks(unit.stance, other.stance, obj.values[2] + obj.values[1], obj);
                                    continue;
                                }
                            }
                            ByteBuffer.updateLinks(unit.stance, other.stance, Integer.MAX_VALUE, obj);
                        }
                    }
                    // A ball that has been tested against all later balls drops its flag. A pair
                    // of two unflagged balls is then not tested again until the end-of-step
                    // refresh.
                    unit.flagged = false;
                }
            }
            // When the contact queue in slots[1] has entries, the first one decides how far time
            // advances. Its values[0] is a time relative to values[2].
            if (!ByteBuffer.isFinished((GameObject) obj.slots[1])) {
                int firstTime = ((GameObject[]) ((GameObject) obj.slots[1]).slots[1])[0].values[0];
                if (firstTime > 0) {
                    for (int i = 0; i < ((GameObject) ((GameObject) obj.slots[10]).slots[5]).values[1]; i++) {
                        Unit unit = ((Unit[]) ((GameObject) ((GameObject) obj.slots[10]).slots[5]).slots[0])[i];
                        if ((unit.stateBits & 0x15e) != 0) {
                            // All balls in the moving states move their origins forward to the
                            // first contact time.
                            unit.originX = (int) ((long) unit.velocityX * firstTime >> 16) + unit.originX;
                            unit.originY += (int) ((long) unit.velocityY * firstTime >> 16);
                            unit.originZ += (int) ((long) unit.velocityZ * firstTime >> 16);
                        }
                    }
                }
                // Builds a batch from the leading queue entries within 66 of the first one. It
                // stops at the first entry further away, so only a leading run is taken.
                GameObject queue = (GameObject) obj.slots[1];
                GameObject[] batch = (GameObject[]) obj.slots[0];
                int batchTime = ((GameObject[]) queue.slots[1])[0].values[0];
                int batchSize = 1;
                batch[0] = ((GameObject[]) queue.slots[1])[0];
                // gather the contacts that happen at almost the same time
                for (int i = 1; i < queue.values[0]; i++) {
                    int timeGap = ((GameObject[]) queue.slots[1])[i].values[0] - batchTime;
                    if (timeGap < 0) {
                        timeGap = -timeGap;
                    }
                    if (timeGap >= 66) {
                        break;
                    }
                    batch[i] = ((GameObject[]) queue.slots[1])[i];
                    batchSize++;
                }
                // Repeats until no batched contact is still approaching. After each impulse the
                // scan restarts from the first pair, because one impulse can change the approach
                // of another pair sharing a ball.
                int resolving = 1;
                while (resolving != 0) {
                    resolving = 0;
                    for (int i = 0; i < batchSize; i++) {
                        GameObject pair = ((GameObject[]) obj.slots[0])[i];
                        Unit first = (Unit) pair.slots[2];
                        Unit second = (Unit) pair.slots[1];
                        // Approach test: (velocity of the second minus the first) dotted with the
                        // contact normal is negative.
                        if ((int) ((long) (second.velocityX - first.velocityX) * ((GameObject) pair.slots[0]).values[0] >> 16)
                                + (int) ((long) (second.velocityY - first.velocityY) * ((GameObject) pair.slots[0]).values[1] >> 16)
                                + (int) ((long) (second.velocityZ - first.velocityZ) * ((GameObject) pair.slots[0]).values[2] >> 16) < 0) {
                            GameObject contact = ((GameObject[]) obj.slots[0])[i];
                            int normalX = ((GameObject) contact.slots[0]).values[0];
                            int normalY = ((GameObject) contact.slots[0]).values[1];
                            int normalZ = ((GameObject) contact.slots[0]).values[2];
                            Unit bodyA = (Unit) contact.slots[2];
                            Unit ballA;
                            // Only the first body of a contact may be something other than a ball,
                            // such as a cushion. A non-ball first body gets zero inverse mass and
                            // inertia, so it never moves.
                            if (thesimspool.isBall(bodyA)) {
                                ballA = bodyA;
                            } else {
                                ballA = null;
                            }
                            Unit movableA = ballA;
                            Unit bodyB = (Unit) contact.slots[1];
                            // slots[2] is the contact basis with 16 fractional bits. Row 0 (values
                            // 0 to 2) is the tangent, row 1 (values 4 to 6) the normal crossed
                            // with the tangent, and row 2 (values 8 to 10) the normal.
                            thesimspool.setIdentity(16, (GameObject) obj.slots[2]);
                            int ax = bodyA.originX;
                            int ay = bodyA.originY;
                            int az = bodyA.originZ;
                            int bx = bodyB.originX;
                            int by = bodyB.originY;
                            int bz = bodyB.originZ;
                            // The contact point lies 2168 along the normal from body A when A is a
                            // ball. Otherwise it lies 2168 back from body B.
                            int offsetX = (int) ((long) normalX * 2168 >> 16);
                            int offsetY = (int) ((long) normalY * 2168 >> 16);
                            int offsetZ = (int) ((long) normalZ * 2168 >> 16);
                            int contactX;
                            int contactY;
                            int contactZ;
                            if (ballA != null) {
                                contactX = ax + offsetX;
                                contactY = ay + offsetY;
                                contactZ = az + offsetZ;
                            } else {
                                contactX = bx - offsetX;
                                contactY = by - offsetY;
                                contactZ = bz - offsetZ;
                            }
                            // Lever arms run from each body's origin to the contact point.
                            int armAX = contactX - ax;
                            int armAY = contactY - ay;
                            int armAZ = contactZ - az;
                            int armBX = contactX - bx;
                            int armBY = contactY - by;
                            int armBZ = contactZ - bz;
                            ((GameObject) obj.slots[2]).values[8] = ((GameObject) contact.slots[0]).values[0];
                            ((GameObject) obj.slots[2]).values[9] = ((GameObject) contact.slots[0]).values[1];
                            ((GameObject) obj.slots[2]).values[10] = ((GameObject) contact.slots[0]).values[2];
                            int velAX = bodyA.velocityX;
                            int spinAX = bodyA.spinX;
                            int spinTermA = (int) ((long) spinAX * armAZ >> 16);
                            int spinAY = bodyA.spinY;
                            int spinCrossA = (int) ((long) spinAX * armAY >> 16) - (int) ((long) spinAY * armAX >> 16);
                            int spinAZ = bodyA.spinZ;
                            int velBX = bodyB.velocityX;
                            int spinBY = bodyB.spinY;
                            int spinBZ = bodyB.spinZ;
                            // Relative contact velocity: linear velocity plus spin crossed with
                            // the arm, A minus B. The normal speed uses linear velocities only.
                            int relVelX = velAX + ((int) ((long) spinAY * armAZ >> 16) - (int) ((long) spinAZ * armAY >> 16))
                                    - (velBX + ((int) ((long) spinBY * armBZ >> 16) - (int) ((long) spinBZ * armBY >> 16)));
                            int velAY = bodyA.velocityY;
                            int velBY = bodyB.velocityY;
                            int velAZ = bodyA.velocityZ;
                            int velBZ = bodyB.velocityZ;
                            int normalSpeed = (int) ((long) (velAX - velBX) * normalX >> 16) + (int) ((long) (velAY - velBY) * normalY >> 16)
                                    + (int) ((long) (velAZ - velBZ) * normalZ >> 16);
                            // The tangent is the relative contact velocity minus the normal
                            // component of the linear motion.
                            int tangentX = relVelX - (int) ((long) normalX * normalSpeed >> 16);
                            int spinBX = bodyB.spinX;
                            int tangentY = velAY + ((int) ((long) spinAZ * armAX >> 16) - spinTermA)
                                    - (velBY + ((int) ((long) spinBZ * armBX >> 16) - (int) ((long) spinBX * armBZ >> 16)))
                                    - (int) ((long) normalY * normalSpeed >> 16);
                            int tangentZ = velAZ + spinCrossA
                                    - (velBZ + ((int) ((long) spinBX * armBY >> 16) - (int) ((long) spinBY * armBX >> 16)))
                                    - (int) ((long) normalZ * normalSpeed >> 16);
                            int tangentLength = Unit.sqrt(16,
                                    (int) ((long) tangentX * tangentX >> 16) + (int) ((long) tangentY * tangentY >> 16)
                                    + (int) ((long) tangentZ * tangentZ >> 16));
                            // When the tangential slip is tiny (length below 10), an arbitrary
                            // tangent perpendicular to the normal is chosen in the XZ plane: (nZ,
                            // 0, -nX) normalised. A nearly vertical normal falls back to (65536,
                            // 0, 0).
                            if (tangentLength < 10) {
                                GameObject normal = new GameObject(7);
                                normal.values[0] = normalX;
                                normal.values[1] = normalY;
                                normal.values[2] = normalZ;
                                GameObject axis = (GameObject) obj.slots[9];
                                int flatX = normal.values[0];
                                int flatZ = normal.values[2];
                                int flatLength = Unit.sqrt(16, (int) ((long) flatX * flatX >> 16) + (int) ((long) flatZ * flatZ >> 16));
                                if (flatLength < 10) {
                                    axis.values[0] = 65536;
                                    axis.values[1] = 0;
                                    axis.values[2] = 0;
                                } else {
                                    int[] axisValues = axis.values;
                                    int invFlat = (int) (4611686018427387904L / flatLength >> 30);
                                    int axisX = (int) ((long) invFlat * normal.values[2] >> 16);
                                    axis.values[0] = axisX;
                                    axis.values[1] = 0;
                                    axisValues[2] = -(int) ((long) invFlat * normal.values[0] >> 16);
                                }
                                ((GameObject) obj.slots[2]).values[0] = ((GameObject) obj.slots[9]).values[0];
                                ((GameObject) obj.slots[2]).values[1] = ((GameObject) obj.slots[9]).values[1];
                                ((GameObject) obj.slots[2]).values[2] = ((GameObject) obj.slots[9]).values[2];
                            } else {
                                ((GameObject) obj.slots[2]).values[0] = (int) (((long) tangentX << 16) / tangentLength);
                                ((GameObject) obj.slots[2]).values[1] = (int) (((long) tangentY << 16) / tangentLength);
                                ((GameObject) obj.slots[2]).values[2] = (int) (((long) tangentZ << 16) / tangentLength);
                            }
                            ((GameObject) obj.slots[2]).values[4] = (int) ((long) ((GameObject) obj.slots[2]).values[2] * normalY >> 16)
                                    - (int) ((long) ((GameObject) obj.slots[2]).values[1] * normalZ >> 16);
                            ((GameObject) obj.slots[2]).values[5] = (int) ((long) ((GameObject) obj.slots[2]).values[0] * normalZ >> 16)
                                    - (int) ((long) ((GameObject) obj.slots[2]).values[2] * normalX >> 16);
                            ((GameObject) obj.slots[2]).values[6] = (int) ((long) ((GameObject) obj.slots[2]).values[1] * normalX >> 16)
                                    - (int) ((long) ((GameObject) obj.slots[2]).values[0] * normalY >> 16);
                            // Each lever arm is passed through ByteBuffer.updateTargets with the
                            // basis. The results in slots[4] and slots[5] are read below as arms
                            // in the contact frame.
                            ByteBuffer.updateTargets((GameObject) obj.slots[4], armAX, armAY, armAZ, 16, (GameObject) obj.slots[2]);
                            ByteBuffer.updateTargets((GameObject) obj.slots[5], armBX, armBY, armBZ, 16, (GameObject) obj.slots[2]);
                            Unit contactA = (Unit) contact.slots[2];
                            Unit contactB = (Unit) contact.slots[1];
                            // Restitution is 64225 (about 0.98) for ball on ball, 55706 (0.85)
                            // when body B is in state 64, and 52429 (0.8) otherwise. Friction is
                            // 655 (0.01) for ball on ball and 13107 (0.2) otherwise.
                            int restitutionValue;
                            if (thesimspool.isBall(contactA)) {
                                restitutionValue = 64225;
                            } else if ((contactB.stateBits & 0x40) != 0) {
                                restitutionValue = 55706;
                            } else {
                                restitutionValue = 52429;
                            }
                            int restitution = restitutionValue;
                            int friction;
                            if (thesimspool.isBall((Unit) contact.slots[2])) {
                                friction = 655;
                            } else {
                                friction = 13107;
                            }
                            // Body B always uses inverse mass 385286 and inverse inertia
                            // 879784000. Body A uses the same values, or zero when it is not a
                            // ball.
                            int invMassA;
                            if (movableA == null) {
                                invMassA = 0;
                            } else {
                                invMassA = 385286;
                            }
                            int invInertiaValue;
                            if (movableA == null) {
                                invInertiaValue = 0;
                            } else {
                                invInertiaValue = 879784000;
                            }
                            int invInertiaA = invInertiaValue;
                            int rAx = ((GameObject) obj.slots[4]).values[0];
                            int rAy = ((GameObject) obj.slots[4]).values[1];
                            int rAySq = (int) ((long) rAy * rAy >> 16);
                            int rBx = ((GameObject) obj.slots[5]).values[0];
                            int rBy = ((GameObject) obj.slots[5]).values[1];
                            int rBySq = (int) ((long) rBy * rBy >> 16);
                            // Effective inverse mass along the normal, which is the frame's third
                            // axis. The angular terms therefore use the arm's x² + y².
                            int normalMass = (int) ((long) ((int) ((long) rAx * rAx >> 16) + rAySq) * invInertiaValue >> 16) + (invMassA + 385286)
                                    + (int) ((long) ((int) ((long) rBx * rBx >> 16) + rBySq) * 879784000 >> 16);
                            int rAz = ((GameObject) obj.slots[4]).values[2];
                            int rBz = ((GameObject) obj.slots[5]).values[2];
                            // Effective inverse mass along the tangent, which is the frame's first
                            // axis. The angular terms use y² + z².
                            int tangentMass = invMassA + 385286 + (int) ((long) (rAySq + (int) ((long) rAz * rAz >> 16)) * invInertiaValue >> 16)
                                    + (int) ((long) (rBySq + (int) ((long) rBz * rBz >> 16)) * 879784000 >> 16);
                            int targetSpeed;
                            // Target separating speed is -restitution × normalSpeed, capped at
                            // -1966. Every resolved contact therefore has at least that magnitude,
                            // which stops near-resting contacts from being found again at once.
                            if ((targetSpeed = (int) ((long) -restitution * normalSpeed >> 16)) > -1966) {
                                targetSpeed = -1966;
                            }
                            int normalImpulse = (int) (((long) (targetSpeed - normalSpeed) << 16) / normalMass);
                            int tangentImpulse;
                            // The friction impulse is normalImpulse × friction. If the impulse
                            // that would cancel the slip (stopImpulse) is larger, it replaces it.
                            // When both are negative this picks the one nearer zero, so friction
                            // never reverses the slip.
                            int frictionImpulse = tangentImpulse = (int) ((long) normalImpulse * friction >> 16);
                            int stopImpulse = (int) (((long) -tangentLength << 16) / tangentMass);
                            if (frictionImpulse < stopImpulse) {
                                tangentImpulse = stopImpulse;
                            }
                            int negTangentImpulse = -tangentImpulse;
                            int negNormalImpulse = -normalImpulse;
                            // slots[3] receives the transpose of the basis. It maps the
                            // contact-frame impulse (tangentImpulse, 0, normalImpulse) back into
                            // world axes in slots[8].
                            GameObject basis = (GameObject) obj.slots[2];
                            GameObject transposed = (GameObject) obj.slots[3];
                            transposed.values[0] = basis.values[0];
                            transposed.values[1] = basis.values[4];
                            transposed.values[2] = basis.values[8];
                            transposed.values[4] = basis.values[1];
                            transposed.values[5] = basis.values[5];
                            transposed.values[6] = basis.values[9];
                            transposed.values[8] = basis.values[2];
                            transposed.values[9] = basis.values[6];
                            transposed.values[10] = basis.values[10];
                            ByteBuffer.updateTargets((GameObject) obj.slots[8], tangentImpulse, 0, normalImpulse, 16, (GameObject) obj.slots[3]);
                            // Body A gets its velocity change (slots[7]) and its spin change, arm
                            // crossed with the impulse times inverse inertia (slots[6]), before
                            // ByteBuffer.refreshOwner runs. Body B then reuses the same scratch
                            // slots with the negated impulse.
                            if (movableA != null) {
                                ((GameObject) obj.slots[7]).values[0] = (int) ((long) ((GameObject) obj.slots[8]).values[0] * invMassA >> 16);
                                ((GameObject) obj.slots[7]).values[1] = (int) ((long) ((GameObject) obj.slots[8]).values[1] * invMassA >> 16);
                                ((GameObject) obj.slots[7]).values[2] = (int) ((long) ((GameObject) obj.slots[8]).values[2] * invMassA >> 16);
                                ByteBuffer.updateTargets((GameObject) obj.slots[6],
                                        (int) ((long) ((int) ((long) ((GameObject) obj.slots[4]).values[1] * normalImpulse >> 16)
                                        - (int) (((GameObject) obj.slots[4]).values[2] * 0L >> 16)) * invInertiaA >> 16),
                                        (int) ((long) ((int) ((long) ((GameObject) obj.slots[4]).values[2] * tangentImpulse >> 16)
                                        - (int) ((long) ((GameObject) obj.slots[4]).values[0] * normalImpulse >> 16)) * invInertiaA >> 16),
                                        (int) ((long) ((int) (((GameObject) obj.slots[4]).values[0] * 0L >> 16)
                                        - (int) ((long) ((GameObject) obj.slots[4]).values[1] * tangentImpulse >> 16)) * invInertiaA >> 16), 16,
                                        (GameObject) obj.slots[3]);
                                ByteBuffer.refreshOwner(movableA, obj);
                            }
                            ((GameObject) obj.slots[7]).values[0] = (int) ((long) -((GameObject) obj.slots[8]).values[0] * 385286 >> 16);
                            ((GameObject) obj.slots[7]).values[1] = (int) ((long) -((GameObject) obj.slots[8]).values[1] * 385286 >> 16);
                            ((GameObject) obj.slots[7]).values[2] = (int) ((long) -((GameObject) obj.slots[8]).values[2] * 385286 >> 16);
                            ByteBuffer.updateTargets((GameObject) obj.slots[6],
                                    (int) ((long) ((int) ((long) ((GameObject) obj.slots[5]).values[1] * negNormalImpulse >> 16)
                                    - (int) (((GameObject) obj.slots[5]).values[2] * 0L >> 16)) * 879784000 >> 16),
                                    (int) ((long) ((int) ((long) ((GameObject) obj.slots[5]).values[2] * negTangentImpulse >> 16)
                                    - (int) ((long) ((GameObject) obj.slots[5]).values[0] * negNormalImpulse >> 16)) * 879784000 >> 16),
                                    (int) ((long) ((int) (((GameObject) obj.slots[5]).values[0] * 0L >> 16)
                                    - (int) ((long) ((GameObject) obj.slots[5]).values[1] * negTangentImpulse >> 16)) * 879784000 >> 16), 16,
                                    (GameObject) obj.slots[3]);
                            ByteBuffer.refreshOwner(bodyB, obj);
                            resolving = 1;
                            break;
                        }
                    }
                }
                // Removes the batched entries from the front of the queue. Each removed head is
                // rotated to the slot after the remaining count, so its object is kept for reuse
                // while the count drops.
                GameObject pending = (GameObject) obj.slots[1];
                for (int i = 0; i < batchSize; i++) {
                    GameObject head = ((GameObject[]) pending.slots[1])[0];
                    pending.values[0] = pending.values[0] - 1;
                    for (int j = 0; j < pending.values[0]; j++) {
                        ((GameObject[]) pending.slots[1])[j] = ((GameObject[]) pending.slots[1])[j + 1];
                    }
                    ((GameObject[]) pending.slots[1])[pending.values[0]] = head;
                }
                // Simulated time moves to the first contact and the step left shrinks by the same
                // amount. Remaining queue times are rebased so they stay relative to the new time.
                if (firstTime > 0) {
                    obj.values[2] = obj.values[2] + firstTime;
                    obj.values[1] = obj.values[1] - firstTime;
                    GameObject remaining = (GameObject) obj.slots[1];
                    for (int i = 0; i < remaining.values[0]; i++) {
                        GameObject item = ((GameObject[]) remaining.slots[1])[i];
                        int adjusted = item.values[0] - firstTime;
                        item.values[0] = adjusted;
                    }
                }
                // Bookkeeping for each resolved contact. Both bodies snap their positions to the
                // contact origins. A ball as first body means a ball-to-ball hit; otherwise it is
                // a cushion hit on the second body.
                for (int i = 0; i < batchSize; i++) {
                    GameObject pair = ((GameObject[]) obj.slots[0])[i];
                    Unit first = (Unit) pair.slots[2];
                    Unit second = (Unit) pair.slots[1];
                    second.positionX = second.originX;
                    second.positionY = second.originY;
                    second.positionZ = second.originZ;
                    if (thesimspool.isBall(first)) {
                        first.positionX = first.originX;
                        first.positionY = first.originY;
                        first.positionZ = first.originZ;
                        int now = obj.values[2];
                        int airborne;
                        // Flag set when the second ball's Z is at least 98304. The rule checks
                        // below use it.
                        if (second.positionZ >= 98304) {
                            airborne = 1;
                        } else {
                            airborne = 0;
                        }
                        GameObject game = (GameObject) obj.slots[10];
                        int firstId = first.stance;
                        int secondId = second.stance;
                        if ((GameObject) game.slots[6] != null) {
                            GameObject rules = (GameObject) game.slots[6];
                            GameObject sequence = (GameObject) rules.slots[1];
                            // Sequence tracking, while not yet broken (flag 0). When
                            // ByteBuffer.isFinished reports true, only a hit of ball 0 on an
                            // allowed ball starts the chain, pushing both ids; any other hit
                            // breaks it. Later hits extend the chain from its top id.
                            if (sequence.flag == 0) {
                                if (ByteBuffer.isFinished(sequence)) {
                                    if (firstId == 0 && Unit.isAllowedBall(secondId, (GameObject) sequence.slots[0])) {
                                        int[] ids = (int[]) sequence.slots[1];
                                        int[] counters = sequence.values;
                                        int top = sequence.values[0] + 1;
                                        counters[0] = top;
                                        ids[top] = firstId;
                                        int[] ids2 = (int[]) sequence.slots[1];
                                        int[] counters2 = sequence.values;
                                        int top2 = sequence.values[0] + 1;
                                        counters2[0] = top2;
                                        ids2[top2] = secondId;
                                    } else {
                                        sequence.flag = 1;
                                    }
                                } else if (!GameCanvas.isLoaded(sequence)) {
                                    if (((int[]) sequence.slots[1])[sequence.values[0]] == firstId) {
                                        int[] ids = (int[]) sequence.slots[1];
                                        int[] counters = sequence.values;
                                        int top = sequence.values[0] + 1;
                                        counters[0] = top;
                                        ids[top] = secondId;
                                    } else if (((int[]) sequence.slots[1])[sequence.values[0]] == secondId) {
                                        int[] ids = (int[]) sequence.slots[1];
                                        int[] counters = sequence.values;
                                        int top = sequence.values[0] + 1;
                                        counters[0] = top;
                                        ids[top] = firstId;
                                    }
                                } else {
                                    sequence.flag = 1;
                                }
                            }
                            // rules.values[0] counts ball-to-ball contacts. On the first one,
                            // values[4] records the ball other than 0 and color holds canMove's
                            // verdict.
                            int[] ruleValues = rules.values;
                            int hits = rules.values[0] + 1;
                            ruleValues[0] = hits;
                            if (hits == 1) {
                                if (firstId == 0) {
                                    rules.values[4] = secondId;
                                } else {
                                    rules.values[4] = firstId;
                                }
                                rules.color = (short) (canMove(rules) ? 1 : 0);
                            }
                            if (rules.color != 0) {
                                int legal = 1;
                                int mode = getMode((GameObject) rules.slots[2]);
                                // In modes 0 to 2, while the rules' values[9] and flag are both 0,
                                // a hit with the Z flag set clears color and makes the shot
                                // illegal.
                                if ((mode == 0 || mode == 1 || mode == 2) && rules.values[9] == 0 && rules.flag == 0 && airborne != 0) {
                                    legal = 0;
                                }
                                rules.color = (short) legal;
                            }
                            if ((GameObject) rules.slots[3] != null) {
                                GameObject challenge = (GameObject) rules.slots[3];
                                // Challenge types are told apart by count. 84 keeps its flag while
                                // not both ids pass inRangeCheck(1, 2). 69 keeps it while ball 0
                                // and ball 4 meet. 161 keeps it while ball 0 is involved. 56 keeps
                                // it while both ids pass inRangeCheck(0, 1) and counts hits in
                                // values[1]. Once cleared, a flag stays cleared.
                                short type = challenge.count;
                                if (type != 84) {
                                    if (type != 69) {
                                        if (type != 161) {
                                            if (type == 56) {
                                                int keep;
                                                if (challenge.flag != 0 && GameCanvas.inRangeCheck(firstId, 0, 1) && GameCanvas.inRangeCheck(secondId, 0, 1)) {
                                                    keep = 1;
                                                } else {
                                                    keep = 0;
                                                }
                                                challenge.flag = (short) keep;
                                                challenge.values[1] = challenge.values[1] + 1;
                                            }
                                        } else {
                                            int keep;
                                            if (challenge.flag != 0 && (firstId == 0 || secondId == 0)) {
                                                keep = 1;
                                            } else {
                                                keep = 0;
                                            }
                                            challenge.flag = (short) keep;
                                        }
                                    } else {
                                        int keep;
                                        if (challenge.flag != 0 && (firstId == 0 || secondId == 0) && (firstId == 4 || secondId == 4)) {
                                            keep = 1;
                                        } else {
                                            keep = 0;
                                        }
                                        challenge.flag = (short) keep;
                                    }
                                } else {
                                    int keep;
                                    if (challenge.flag != 0 && (!GameCanvas.inRangeCheck(firstId, 1, 2) || !GameCanvas.inRangeCheck(secondId, 1, 2))) {
                                        keep = 1;
                                    } else {
                                        keep = 0;
                                    }
                                    challenge.flag = (short) keep;
                                }
                            }
                        }
                        // Sound throttling. A sound is logged only when the log is empty or more
                        // than 1311 has passed since the last entry. The higher of the two balls'
                        // indices is used, and -1 means silent. Times go to game.slots[9] and ids
                        // to slots[8]; clearBuffers sizes both at 50.
                        if (game.values[0] == 0 || now - ((int[]) game.slots[9])[game.values[0] - 1] > 1311) {
                            int firstSound = first.index;
                            int sound;
                            if (firstSound > (sound = second.index)) {
                                sound = firstSound;
                            }
                            if (sound != -1) {
                                ((int[]) game.slots[9])[game.values[0]] = now;
                                ((int[]) game.slots[8])[game.values[0]] = sound;
                                game.values[0] = game.values[0] + 1;
                            }
                        }
                        Unit.logEvent(0, firstId, secondId, game);
                        // While game.slots[3] is not moving, hint bit 1 is set. The first ball
                        // struck, and its position, are stored once.
                        if (!Unit.isMoving((GameObject) game.slots[3])) {
                            GameObject hint = (GameObject) game.slots[7];
                            hint.values[5] = hint.values[5] | 1;
                            if ((Unit) hint.slots[0] == null) {
                                hint.slots[0] = second;
                                hint.values[3] = second.originX;
                                hint.values[4] = second.originZ;
                            }
                        }
                        ((GameObject) ((GameObject) getRoot().slots[9]).slots[8]).flag = 1;
                        GameCanvas.clearRecord(first);
                        GameCanvas.clearRecord(second);
                        GameCanvas.resetFlag(first.stance, obj);
                    } else {
                        // Cushion contact. The flag branch in line with it sets rules.flag when
                        // ball 0 hits with the Z flag clear. Challenge 56 counts ball-0 cushion
                        // hits in values[2], and rules.values[1] counts all cushion hits.
                        int unusedTime = 0;
                        int unusedFlag = 0;
                        int airborne;
                        if (second.positionZ >= 98304) {
                            airborne = 1;
                        } else {
                            airborne = 0;
                        }
                        GameObject game = (GameObject) obj.slots[10];
                        int ballId = second.stance;
                        if ((GameObject) game.slots[6] != null) {
                            GameObject rules = (GameObject) game.slots[6];
                            if (airborne == 0 && ballId == 0) {
                                rules.flag = 1;
                            }
                            if ((GameObject) rules.slots[3] != null) {
                                GameObject challenge = (GameObject) rules.slots[3];
                                if (challenge.count == 56 && ballId == 0) {
                                    challenge.values[2] = challenge.values[2] + 1;
                                }
                            }
                            rules.values[1] = rules.values[1] + 1;
                        }
                        if (!Unit.isMoving((GameObject) game.slots[3])) {
                            GameObject hint = (GameObject) game.slots[7];
                            GameObject tableData = (GameObject) game.slots[5];
                            // The first cushion hint sets bit 2. Bit 4 is added when no ball is
                            // hinted yet, or when the hinted ball is this one, still in states 1
                            // to 16, and not within hint.values[1] of a pocket by isNear.
                            if (!Unit.hasFlag(2, hint)) {
                                hint.values[5] = hint.values[5] | 2;
                                if ((Unit) hint.slots[0] == null || ((Unit) hint.slots[0]).stance == ballId && (((Unit) hint.slots[0]).stateBits & 0x1f) != 0
                                        && !isNear((Unit) hint.slots[0], hint.values[1], tableData)) {
                                    hint.values[5] = hint.values[5] | 4;
                                }
                            }
                        }
                        GameCanvas.clearRecord(second);
                    }
                    GameCanvas.resetFlag(second.stance, obj);
                }
            } else {
                // Nothing queued, so the whole remaining step passes and the step ends.
                obj.values[2] = obj.values[2] + obj.values[1];
                obj.values[1] = 0;
            }
            // Step finished. Every ball not at rest copies its position into its origin and
            // becomes active and flagged again for the next step. Then the clock is reset through
            // Unit.resetAll.
            if (obj.values[1] <= 66) {
                for (int i = 0; i < ((GameObject) ((GameObject) obj.slots[10]).slots[5]).values[1]; i++) {
                    Unit unit = ((Unit[]) ((GameObject) ((GameObject) obj.slots[10]).slots[5]).slots[0])[i];
                    int resting;
                    if ((unit.stateBits & 1) != 0) {
                        resting = 1;
                    } else {
                        resting = 0;
                    }
                    if (resting == 0) {
                        unit.originX = unit.positionX;
                        unit.originY = unit.positionY;
                        unit.originZ = unit.positionZ;
                        unit.active = true;
                        unit.flagged = true;
                    }
                }
                Unit.resetAll((GameObject) obj.slots[11]);
            }
        }
    }

    /**
     * Maps values[6] to a category: -1 gives 0, 0 and 1 give 1, 2 to 4 give 2, 5 to 7 give 3, 8 to
     * 11 give 4, 12 gives 5. Any other value falls back to 0, the same as -1.
     */
    public static int toCategory(GameObject obj) {
        int result = 0;
        switch (obj.values[6]) {
            case -1:
                result = 0;
                break;
            case 0:
            case 1:
                result = 1;
                break;
            case 2:
            case 3:
            case 4:
                result = 2;
                break;
            case 5:
            case 6:
            case 7:
                result = 3;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                result = 4;
                break;
            case 12:
                result = 5;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Compares two zero-terminated buffers. Lengths are measured by Unit.byteLength and compared
     * first, so bytes past either terminator never matter.
     */
    public static boolean bytesEqual(ByteBuffer buf, ByteBuffer other) {
        int length = Unit.byteLength(other.data);
        if (Unit.byteLength(buf.data) != length) {
            return false;
        }
        byte[] data = buf.data;
        for (int i = 0; i < length; i++) {
            if (other.data[i] != data[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the first of each three-int record. Index 2 stores into element 6.
     */
    public static void setSlotX(GameObject obj, int index, int value) {
        ((int[]) obj.slots[0])[index * 3 + 0] = value;
    }

    /**
     * Follows slots[0] for as long as the type is 118. At the first other type, the answer comes
     * from the session flag, so obj only decides how far the chain goes.
     */
    public static boolean isActive(GameObject obj) {
        if (obj.count != 118) {
            return thesimspool.getSession().flag != 0;
        }
        return isActive((GameObject) obj.slots[0]);
    }

    /**
     * Walks down slots[0] until it reaches a type-173 object and stores the level in its
     * values[6].
     */
    public static void setLevel(int level, GameObject obj) {
        if (obj.count != 173) {
            setLevel(level, (GameObject) obj.slots[0]);
            return;
        }
        obj.values[6] = level;
    }

    /**
     * Masks the index with 32767 and the table entry with 65535 through GameCanvas.maskBits. The
     * entry counts as visible when the masked value is positive.
     */
    public static boolean isVisible(int index, GameObject obj) {
        if (GameCanvas.maskBits(((int[]) obj.slots[2])[GameCanvas.maskBits(index, 32767, 0)], 65535, 0) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Animates a chain of segments, each [x0, y0, x1, y1], last to first. Every call moves points
     * by a fixed 2168 along each segment's direction. Segment 0 shorter than 2168 clears the flag
     * in slots[0][0].
     */
    public static void updateSegments(GameObject obj) {
        for (int i = obj.values[0] - 1; i >= 0; i--) {
            int[] seg = ((int[][]) obj.slots[6])[i];
            int dx = seg[0] - seg[2];
            int dy = seg[1] - seg[3];
            int len = thesimspool.vectorLength(dx, dy, obj);
            if (i == 0 && len <= 2168) {
                ((boolean[]) obj.slots[0])[0] = false;
            } else {
                int stepX = 2168;
                int stepY = 2168;
                int zeroLen;
                if (len == 0) {
                    zeroLen = 1;
                } else {
                    zeroLen = 0;
                }
                if (zeroLen == 0) {
                    // Direction scaled to length 2168. For a segment of length 4336 along X this
                    // gives about 2161, because the intermediate product is rounded down before
                    // the division.
                    stepX = (int) (((long) (int) ((long) 2168 * dx >> 16) << 16) / len);
                    stepY = (int) (((long) (int) ((long) 2168 * dy >> 16) << 16) / len);
                }
                // When the next segment is active and obj.flag is clear, the start point stays put
                // and the doubled step is only used for the end point. Otherwise the start point
                // is pulled towards the end.
                if (i != 0 && GameCanvas.isSegmentActive(i + 1, obj) && obj.flag == 0) {
                    stepX <<= 1;
                    stepY <<= 1;
                } else {
                    seg[0] -= stepX;
                    seg[1] -= stepY;
                }
                // Segment 0 with obj.flag set pushes its end point outward. Otherwise, when
                // visible, the end point is clipped to a box of ±values[4] by ±values[5] around
                // (values[2], values[3]).
                if (i == 0 && obj.flag != 0) {
                    seg[2] += stepX;
                    seg[3] += stepY;
                } else if (obj.visible != 0) {
                    int scale = 65536;
                    int ax = seg[0] - obj.values[2];
                    int ay = seg[1] - obj.values[3];
                    int bx = seg[2] - obj.values[2];
                    int by = seg[3] - obj.values[3];
                    int limit = 0;
                    int sameX;
                    // A horizontal bound is only tested when X actually changes along the segment,
                    // since computeRatio divides by bx - ax.
                    if (ax == bx) {
                        sameX = 1;
                    } else {
                        sameX = 0;
                    }
                    if (sameX == 0) {
                        if (bx > obj.values[4]) {
                            limit = -obj.values[4];
                        } else if (bx < -obj.values[4]) {
                            limit = obj.values[4];
                        }
                    }
                    int noLimitX;
                    if (limit == 0) {
                        noLimitX = 1;
                    } else {
                        noLimitX = 0;
                    }
                    if (noLimitX == 0) {
                        // The fraction of the way from a to b at which X reaches the bound. With
                        // ax 0, bx 200 and bound 100: (0 + 100) << 16 / 200 = 32768, which is
                        // half. Only the tighter of the X and Y fractions is kept.
                        scale = thesimspool.min(65536, computeRatio(ax, bx, limit));
                        limit = 0;
                    }
                    int sameY;
                    if (ay == by) {
                        sameY = 1;
                    } else {
                        sameY = 0;
                    }
                    if (sameY == 0) {
                        if (by > obj.values[5]) {
                            limit = -obj.values[5];
                        } else if (by < -obj.values[5]) {
                            limit = obj.values[5];
                        }
                    }
                    int noLimitY;
                    if (limit == 0) {
                        noLimitY = 1;
                    } else {
                        noLimitY = 0;
                    }
                    if (noLimitY == 0) {
                        scale = thesimspool.min(scale, computeRatio(ay, by, limit));
                    }
                    seg[2] = ax + (int) ((long) (bx - ax) * scale >> 16) + obj.values[2];
                    seg[3] = ay + (int) ((long) (by - ay) * scale >> 16) + obj.values[3];
                }
            }
        }
    }

    /**
     * Writes child into the stream obj and recurses, choosing the layout by child.count. The write
     * order is the stream layout. Types outside 83, 40, 203 and 9 write a byte and a flag, then
     * continue down slots[0] until one of those four types ends the chain.
     */
    public static void setFrameBoundsSource(GameObject obj, GameObject child) {
        short type = child.count;
        if (type != 83) {
            if (type != 40) {
                if (type != 203) {
                    if (type != 9) {
                        Unit.writeByte((byte) child.values[0], obj);
                        Unit.setFlagOn(child.flag != 0, obj);
                        setFrameBoundsSource(obj, (GameObject) child.slots[0]);
                        return;
                    }
                    // Game state 4 is resolved before writing: 2 when moving, 3 when canSell
                    // holds, otherwise 5.
                    if (child.values[9] == 4) {
                        if (Unit.isMoving((GameObject) child.slots[3])) {
                            child.values[9] = 2;
                        } else if (canSell((GameObject) child.slots[3])) {
                            child.values[9] = 3;
                        } else {
                            child.values[9] = 5;
                        }
                    } else if (child.values[9] >= 8 && child.values[9] <= 10) {
                        GameObject clock = (GameObject) ((GameObject) child.slots[2]).slots[11];
                        while (((GameObject) child.slots[2]).flag == 0) {
                            ByteBuffer.advanceIndex(500, (GameObject) child.slots[2]);
                            clock.values[2] = clock.values[1];
                        }
                        thesimspool.reset(clock);
                        GameObject rules = (GameObject) child.slots[6];
                        if ((thesimspool.getFlags(rules) & 0xc) != 0) {
                            child.visible = 1;
                        }
                        Unit.releaseSource(child);
                        ByteBuffer.setFrame(rules.values[5], child);
                        GameCanvas.handleEvent(0, (GameObject) child.slots[2]);
                        child.values[9] = 11;
                    } else if (child.values[9] == 11) {
                        GameCanvas.handleEvent(0, (GameObject) child.slots[2]);
                    }
                    thesimspool.writeInt(child.values[6], obj);
                    thesimspool.writeInt(child.values[9], obj);
                    Unit.setFlagOn(child.visible != 0, obj);
                    thesimspool.writeInt(thesimspool.getId((GameObject) child.slots[3]), obj);
                    for (int i = 0; i < child.values[7]; i++) {
                        setFrameBoundsSource(obj, ((GameObject[]) child.slots[4])[i]);
                    }
                    setFrameBoundsSource(obj, (GameObject) child.slots[5]);
                    setFrameBoundsSource(obj, (GameObject) child.slots[6]);
                    return;
                }
                // Type 203: writes bytes, ints and flags. The order of these writes is the stored
                // layout.
                Unit.writeByte((byte) child.values[9], obj);
                Unit.writeByte((byte) child.values[10], obj);
                thesimspool.writeInt(child.values[3], obj);
                Unit.setFlagOn(child.mode != 0, obj);
                Unit.setFlagOn(child.alpha != 0, obj);
                thesimspool.writeInt(child.values[6], obj);
                Unit.setFlagOn(child.kind != 0, obj);
                Unit.writeByte((byte) child.values[8], obj);
                thesimspool.writeInt(child.values[7], obj);
                return;
            }
            // Type 40: writes its fields and flags, then three parts with four ints each in the
            // order slots[1], slots[2], slots[0], then the offsets and remaining fields.
            writeField(child.values[3], obj);
            Unit.setFlagOn(child.alpha != 0, obj);
            Unit.setFlagOn(child.visible != 0, obj);
            GameObject[] parts = new GameObject[3];
            parts[0] = (GameObject) child.slots[1];
            parts[1] = (GameObject) child.slots[2];
            parts[2] = (GameObject) child.slots[0];
            for (int i = 0; i < 3; i++) {
                thesimspool.writeInt(parts[i].values[0], obj);
                thesimspool.writeInt(parts[i].values[1], obj);
                thesimspool.writeInt(parts[i].values[2], obj);
                thesimspool.writeInt(parts[i].values[3], obj);
            }
            GameObject offsets = (GameObject) child.slots[3];
            writeField(offsets.values[0], obj);
            writeField(offsets.values[1], obj);
            writeField(offsets.values[2], obj);
            writeField(child.values[4], obj);
            writeField(child.values[5], obj);
            writeField(child.values[2], obj);
            writeField(child.values[1], obj);
            return;
        }
        // Type 83 (the ball table): writes a leading int, then nine ints for each of 16 units
        // (state, position, four stats, depth), then a trailing int.
        thesimspool.writeInt(child.values[1], obj);
        for (int i = 0; i < 16; i++) {
            Unit unit = ((Unit[]) child.slots[0])[i];
            thesimspool.writeInt(unit.stateBits, obj);
            thesimspool.writeInt(unit.positionX, obj);
            thesimspool.writeInt(unit.positionY, obj);
            thesimspool.writeInt(unit.positionZ, obj);
            thesimspool.writeInt(unit.stats.values[0], obj);
            thesimspool.writeInt(unit.stats.values[1], obj);
            thesimspool.writeInt(unit.stats.values[2], obj);
            thesimspool.writeInt(unit.stats.values[3], obj);
            thesimspool.writeInt(unit.depth, obj);
        }
        thesimspool.writeInt(child.values[0], obj);
    }

    /**
     * Zeroes values[3] before ByteBuffer.recalcOpacity recomputes from it.
     */
    public static void reset(GameObject obj) {
        obj.values[3] = 0;
        ByteBuffer.recalcOpacity(obj);
    }

    /**
     * Projects 58 lines to screen coordinates. For each one, the start and end points are shifted
     * in Z by the camera's values[0], transformed with camera.slots[2] into the shared
     * camera.slots[3], offset, and projected.
     */
    public static void updateSprites(GameObject obj) {
        for (int i = 0; i < 58; i++) {
            int[] line = ((int[][]) obj.slots[68])[i];
            short[] screen = ((short[][]) obj.slots[72])[i];
            ((GameObject) obj.slots[57]).values[0] = line[0];
            ((GameObject) obj.slots[57]).values[1] = 0;
            ((GameObject) obj.slots[57]).values[2] = line[1];
            ((GameObject) obj.slots[58]).values[0] = line[2];
            ((GameObject) obj.slots[58]).values[1] = 0;
            ((GameObject) obj.slots[58]).values[2] = line[3];
            // Offsets come from the first sprite's canvas extents minus 92 or 20, divided by
            // values[0], plus 2168.
            int offsetX = (int) (((long) (ByteBuffer.getCanvasHeightOf(((GameObject[]) obj.slots[7])[0]) - 92 << 16) << 16) / obj.values[0]) + 2168;
            int offsetZ = (int) (((long) (thesimspool.getCanvasWidthOf(((GameObject[]) obj.slots[7])[0]) - 20 << 16) << 16) / obj.values[0]) + 2168;
            GameObject camera = (GameObject) ((GameObject) ((GameObject) obj.slots[12]).slots[3]).slots[0];
            GameObject start = (GameObject) obj.slots[57];
            GameObject end = (GameObject) obj.slots[58];
            start.values[2] = start.values[2] + camera.values[0];
            end.values[2] = end.values[2] + camera.values[0];
            // camera.slots[3] is scratch shared by both transforms, so the start point is copied
            // out before the end point overwrites it.
            ByteBuffer.transformVector((GameObject) camera.slots[3], start, 16, (GameObject) camera.slots[2]);
            start.values[0] = ((GameObject) camera.slots[3]).values[0] + offsetX;
            start.values[1] = ((GameObject) camera.slots[3]).values[1] + 2168;
            start.values[2] = ((GameObject) camera.slots[3]).values[2] + offsetZ;
            ByteBuffer.transformVector((GameObject) camera.slots[3], end, 16, (GameObject) camera.slots[2]);
            end.values[0] = ((GameObject) camera.slots[3]).values[0] + offsetX;
            end.values[1] = ((GameObject) camera.slots[3]).values[1] + 2168;
            end.values[2] = ((GameObject) camera.slots[3]).values[2] + offsetZ;
            screen[0] = GameCanvas.resolveShort(((GameObject) obj.slots[57]).values[0], obj);
            screen[1] = thesimspool.projectY(((GameObject) obj.slots[57]).values[2], obj);
            screen[2] = GameCanvas.resolveShort(((GameObject) obj.slots[58]).values[0], obj);
            screen[3] = thesimspool.projectY(((GameObject) obj.slots[58]).values[2], obj);
        }
        ByteBuffer.reloadChildren(obj);
    }

    /**
     * Prepares a table. Children are cleared first, index is reset to -1, ten short-array rows are
     * allocated in slots[5], the size is stored, and GameCanvas.createTable builds on that state.
     */
    public static void initialize(int size, GameObject obj) {
        ByteBuffer.clearChildren(obj);
        obj.index = -1;
        obj.slots[5] = new short[10][];
        obj.values[0] = size;
        GameCanvas.createTable(obj);
    }

    /**
     * Finds where a path from (x1, z1) to (x2, z2) meets the cushion line after one bounce. The
     * span is split in proportion to the two points' distances from the line, which gives equal
     * angles in and out, and the marker is placed there. Returns false when either point lies on
     * the line.
     */
    public static boolean canInteract(int x1, int z1, int x2, int z2, Unit cushion, Unit marker, GameObject obj) {
        GameObject bounds = (GameObject) ByteBuffer.getSlot((GameObject) ((GameObject) getRoot().slots[9]).slots[7]).slots[5];
        int side = cushion.kind;
        int line;
        int dist1;
        int dist2;
        int span;
        // kind 0 and 1 use an X line (bounds values[5] or values[3]), measuring distances in X and
        // span in Z. kind 2 and 3 use a Z line (values[6] or values[4]).
        if (side != 2 && side != 3) {
            if (side == 0) {
                line = bounds.values[5];
            } else {
                line = bounds.values[3];
            }
            int d1 = x1 - line;
            if (d1 < 0) {
                dist1 = -d1;
            } else {
                dist1 = d1;
            }
            int d2 = x2 - line;
            if (d2 < 0) {
                dist2 = -d2;
            } else {
                dist2 = d2;
            }
            int along = z2 - z1;
            if (along < 0) {
                span = -along;
            } else {
                span = along;
            }
        } else {
            if (side == 2) {
                line = bounds.values[6];
            } else {
                line = bounds.values[4];
            }
            int d1 = z1 - line;
            if (d1 < 0) {
                dist1 = -d1;
            } else {
                dist1 = d1;
            }
            int d2 = z2 - line;
            if (d2 < 0) {
                dist2 = -d2;
            } else {
                dist2 = d2;
            }
            int along = x2 - x1;
            if (along < 0) {
                span = -along;
            } else {
                span = along;
            }
        }
        int touching;
        if (dist1 == 0) {
            touching = 1;
        } else {
            touching = 0;
        }
        boolean result;
        if (touching == 0 && dist2 != 0) {
            int farPart;
            int nearPart;
            // nearPart = span × d1 / (d1 + d2) and farPart = span × d2 / (d1 + d2). With d1 10000,
            // d2 30000 and span 40000: 65536 + 21845 = 87381, so farPart = 30000 and nearPart =
            // 10000.
            if (dist2 > dist1) {
                nearPart = span - (farPart = (int) (((long) span << 16) / (65536 + (int) (((long) dist1 << 16) / dist2))));
            } else {
                farPart = span - (nearPart = (int) (((long) span << 16) / (65536 + (int) (((long) dist2 << 16) / dist1))));
            }
            int hitX;
            int hitZ;
            // Measured from the lower coordinate: the near share from point 1 when it is lower,
            // otherwise the far share from point 2. Both name the same point on the line.
            if (side != 2 && side != 3) {
                if (z1 < z2) {
                    hitZ = z1 + nearPart;
                } else {
                    hitZ = z2 + farPart;
                }
                hitX = line;
            } else {
                if (x1 < x2) {
                    hitX = x1 + nearPart;
                } else {
                    hitX = x2 + farPart;
                }
                hitZ = line;
            }
            Unit.setPosition(hitX, 2168, hitZ, marker);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * An index of -1 reads the item at the cursor in values[1] and advances the cursor. Any other
     * index reads directly and leaves the cursor unchanged.
     */
    public static Object nextItem(int index, GameObject obj) {
        if (index == -1) {
            int current = obj.values[1];
            obj.values[1] = current + 1;
            index = current;
        }
        return ((Object[]) obj.slots[3])[index];
    }

    /**
     * Builds one animated sprite per source node, plus one lead sprite first when withLead is set.
     * It returns the tallest height computed, or -1 when nothing is built.
     */
    public static int buildFrames(boolean alternate, boolean withLead, GameObject source, GameObject target) {
        GameCanvas.clearFlags(target);
        int maxHeight = -1;
        int count = 0;
        int center = -1;
        int leadFlag;
        if (withLead) {
            leadFlag = 1;
        } else {
            leadFlag = 0;
        }
        int leadCount = leadFlag;
        if (source != null) {
            count = source.values[1];
            center = source.values[2];
        }
        for (int i = 0; i < count + leadCount; i++) {
            GameObject resource = createObject(131076, (GameObject) ((GameObject) getRoot().slots[9]).slots[6]);
            GameObject resourceData = (GameObject) resource.slots[0];
            GameCanvas.releaseNode(resource, (GameObject) ((GameObject) getRoot().slots[9]).slots[6]);
            // Distance counts from i, so with a lead the lead sits at i 0. Even distances pick
            // frame 22 or 24 and odd ones 21 or 23, depending on alternate.
            int offset = center - i;
            int distance = offset;
            if (offset < 0) {
                distance = -offset;
            }
            int shift = distance * 50;
            int frameId;
            if (alternate) {
                int pick;
                if (distance % 2 == 0) {
                    pick = 22;
                } else {
                    pick = 21;
                }
                frameId = pick;
            } else {
                int pick;
                if (distance % 2 == 0) {
                    pick = 24;
                } else {
                    pick = 23;
                }
                frameId = pick;
            }
            GameObject frameData = (GameObject) nextItem(frameId, resourceData);
            // Frame data layout: [0] frame count, [1] base height, [2] start position, [3] flip
            // flag, then a point and delay pair for each frame from index 4.
            short frameCount = (short) ((int[]) frameData.slots[0])[0];
            short startPosition = (short) ((int[]) frameData.slots[0])[2];
            boolean flippedFlag;
            if (((int[]) frameData.slots[0])[3] == 0) {
                flippedFlag = false;
            } else {
                flippedFlag = true;
            }
            boolean flipped = flippedFlag;
            ((short[][]) target.slots[17])[i] = thesimspool.newAnimation(frameCount, (byte) 2, (byte) 0, (byte) 2);
            ((short[][]) target.slots[17])[i][4] = 1;
            ((short[][]) target.slots[17])[i][5] = 0;
            short cursor = 4;
            for (int j = 0; j < frameCount; j++) {
                int[] point = new int[2];
                point[0] = ((int[]) frameData.slots[0])[cursor];
                point[1] = 0;
                int rawDelay = ((int[]) frameData.slots[0])[cursor + 1];
                int delay = rawDelay;
                if (j != 0) {
                    // Frames after the first are delayed 50 more for each step from the centre. At
                    // distance 3 each gets +150.
                    delay = rawDelay + shift;
                }
                thesimspool.setFrame(j, (short) delay, point, ((short[][]) target.slots[17])[i]);
                cursor += 2;
            }
            int fromFirst = center - 0;
            int firstAbs = fromFirst;
            if (fromFirst < 0) {
                firstAbs = -fromFirst;
            }
            int firstDistance = firstAbs;
            int fromLast = center - (count - 1);
            int lastDistance = fromLast;
            if (fromLast < 0) {
                lastDistance = -fromLast;
            }
            int farthest = lastDistance;
            if (firstDistance > lastDistance) {
                farthest = firstDistance;
            }
            // Height uses the centre's larger distance to either end. For count 5 and centre 1
            // that is max(1, 3) = 3, giving 200 plus the base height.
            int height = (farthest + 1) * 50 + ((int[]) frameData.slots[0])[1];
            ((GameObject[]) target.slots[10])[i] = new GameObject(74);
            GameObject sprite = ((GameObject[]) target.slots[10])[i];
            ByteBuffer.setPosition((GameObject) sprite.slots[0], startPosition, sprite);
            if (i == 0 && withLead) {
                GameObject lead = (GameObject) target.slots[13];
                GameObject leadSprite = ((GameObject[]) target.slots[10])[i];
                ByteBuffer.setPosition(lead, leadSprite.values[0], leadSprite);
            } else {
                GameObject current = ((GameObject[]) target.slots[10])[i];
                // Non-lead sprites are placed at source node i - leadCount, which shifts the index
                // past the lead.
                ByteBuffer.setPosition(GameCanvas.nodeAt(i - leadCount, source), current.values[0], current);
            }
            thesimspool.setFlipped(flipped, ((GameObject[]) target.slots[10])[i]);
            ByteBuffer.copyBytesValue(((short[][]) target.slots[17])[i], ((GameObject[]) target.slots[10])[i]);
            if (alternate) {
                ByteBuffer.setPositionLink(((GameObject[]) target.slots[10])[i], (GameObject) target.slots[15]);
            } else {
                ByteBuffer.setPositionLink(((GameObject[]) target.slots[10])[i], (GameObject) target.slots[16]);
            }
            if (height > maxHeight) {
                maxHeight = height;
            }
        }
        return maxHeight;
    }

    /**
     * Type-21 objects skip this table and go straight to dispatchEvent. Other types try the
     * commands below first and fall back to dispatchEvent for any command this switch does not
     * handle.
     */
    public static boolean dispatchCommand(int command, GameObject obj) {
        if (obj.count != 21) {
            boolean handled = true;
            GameObject root = getRoot();
            GameObject session = (GameObject) ((GameObject) root.slots[9]).slots[7];
            GameObject game = ByteBuffer.getSlot(session);
            GameObject settings = (GameObject) ((GameObject) root.slots[9]).slots[4];
            GameObject stats = (GameObject) ((GameObject) root.slots[9]).slots[17];
            GameObject players = (GameObject) ((GameObject) root.slots[9]).slots[19];
            switch (command) {
                case -112:
                    {
                        // Defaults to screen 127. When bit 0x8000000 (the flag setSelected
                        // manages) is set in settings entry 2, the settings are applied unless the
                        // game reports status. The game then goes to -101 if selectable; otherwise
                        // the selection is reset and 127 stays.
                        int next = 127;
                        if ((Unit.getFlag(2, settings).values[1] & 0x8000000) != 0) {
                            if (!ByteBuffer.isStatus(game)) {
                                thesimspool.applySettings(Unit.getFlag(2, settings), session);
                            }
                            if (ByteBuffer.isSelectable(game)) {
                                next = -101;
                            } else {
                                ByteBuffer.resetSelection(session);
                            }
                        }
                        thesimspool.showScreen(next, obj);
                        break;
                    }
                case -65:
                    {
                        flushAll(session);
                        setSelected(false, Unit.getFlag(2, settings));
                        thesimspool.reset(stats);
                        thesimspool.reset((GameObject) ((GameObject) root.slots[9]).slots[8]);
                        thesimspool.reset(players);
                        thesimspool.showScreen(-100, obj);
                        break;
                    }
                case -49:
                    {
                        int next;
                        if (Unit.selectedLocale(game) == 3) {
                            next = 27;
                        } else {
                            next = -99;
                        }
                        thesimspool.showScreen(next, obj);
                        break;
                    }
                case -48:
                    {
                        GameObject pending = (GameObject) ((GameObject) getRoot().slots[9]).slots[8];
                        // Screen -45 when there is neither a first index nor a pending index,
                        // otherwise -46.
                        if (-1 == Unit.firstIndex(pending) && -1 == thesimspool.nextPendingIndex(pending)) {
                            thesimspool.showScreen(-45, obj);
                            break;
                        }
                        thesimspool.showScreen(-46, obj);
                        break;
                    }
                case -41:
                    {
                        Unit.setMode(1, game);
                        thesimspool.showScreen(127, obj);
                        break;
                    }
                case -40:
                    {
                        Unit.setMode(0, game);
                        thesimspool.showScreen(-112, obj);
                        break;
                    }
                case -30:
                    {
                        thesimspool.showScreen(-103, obj);
                        break;
                    }
                case 1:
                    {
                        Unit.setMode(2, game);
                        thesimspool.showScreen(127, obj);
                        break;
                    }
                case 2:
                    {
                        Unit.setMode(3, game);
                        thesimspool.showScreen(-53, obj);
                        break;
                    }
                case 3:
                    {
                        // Commands 3, 4 and 5 pick items 0, 1 and 2 and show screen 23. Commands 6
                        // to 17 pick item command - 2 and show screen 2. Item 3 is never chosen
                        // here.
                        GameCanvas.setItem(0, game);
                        thesimspool.showScreen(23, obj);
                        break;
                    }
                case 4:
                    {
                        GameCanvas.setItem(1, game);
                        thesimspool.showScreen(23, obj);
                        break;
                    }
                case 5:
                    {
                        GameCanvas.setItem(2, game);
                        thesimspool.showScreen(23, obj);
                        break;
                    }
                case 6:
                    {
                        GameCanvas.setItem(4, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 7:
                    {
                        GameCanvas.setItem(5, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 8:
                    {
                        GameCanvas.setItem(6, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 9:
                    {
                        GameCanvas.setItem(7, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 10:
                    {
                        GameCanvas.setItem(8, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 11:
                    {
                        GameCanvas.setItem(9, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 12:
                    {
                        GameCanvas.setItem(10, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 13:
                    {
                        GameCanvas.setItem(11, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 14:
                    {
                        GameCanvas.setItem(12, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 15:
                    {
                        GameCanvas.setItem(13, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 16:
                    {
                        GameCanvas.setItem(14, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 17:
                    {
                        GameCanvas.setItem(15, game);
                        thesimspool.showScreen(2, obj);
                        break;
                    }
                case 21:
                    setLevel(3, getSecondChild((GameObject) obj.slots[0]));
                    break;
                case 22:
                    setLevel(10, getSecondChild((GameObject) obj.slots[0]));
                    break;
                case 23:
                    {
                        // Locale 0 goes to screen -54. Locale 1 first picks new directions for
                        // both players, the second one relative to the first player's choice. Any
                        // other locale goes to screen -53.
                        if (Unit.selectedLocale(game) != 0) {
                            if (1 == Unit.selectedLocale(game)) {
                                setDirection(((GameObject[]) players.slots[4])[0], 6, players);
                                setDirection(((GameObject[]) players.slots[4])[1], ((GameObject[]) players.slots[4])[0].values[0], players);
                            }
                            thesimspool.showScreen(-53, obj);
                            break;
                        }
                        thesimspool.showScreen(-54, obj);
                        break;
                    }
                case 25:
                    {
                        Unit.setMode(0, game);
                        GameCanvas.setItem(0, game);
                        thesimspool.showScreen(26, obj);
                        break;
                    }
                case 26:
                    {
                        setDirection((GameObject) players.slots[3], ((GameObject) players.slots[2]).values[0], players);
                        thesimspool.showScreen(-78, obj);
                        break;
                    }
                case 27:
                    {
                        thesimspool.commit(session);
                        thesimspool.showScreen(-104, obj);
                        break;
                    }
                default:
                    handled = false;
                    break;
            }
            if (!handled) {
                handled = dispatchEvent(command, obj);
            }
            return handled;
        }
        return dispatchEvent(command, obj);
    }

    /**
     * Stores a rectangle in the shared fields: color = x, mode = y, kind = width, alpha = height.
     * flushFrame and drawSprite read the same fields.
     */
    public static void setRectSimple(short x, short y, short width, short height, GameObject obj) {
        obj.color = x;
        obj.mode = y;
        obj.kind = width;
        obj.alpha = height;
    }

    /**
     * Builds the status text. Game types other than 2 and 3 start with the player's name and
     * string 23. Type 2 adds string 25. Modes 0 and 1 add a group string, mode 2 adds string 4, a
     * space and the rules' values[8], and other modes add a mode string.
     */
    public static ByteBuffer getTextValue(GameObject obj) {
        int gameType = Unit.selectedLocale((GameObject) obj.slots[13]);
        int mode = getMode((GameObject) obj.slots[13]);
        GameObject player = (GameObject) ((GameObject) obj.slots[13]).slots[3];
        ByteBuffer buf = new ByteBuffer();
        if (gameType != 2 && gameType != 3) {
            thesimspool.append(thesimspool.getString(thesimspool.getId(player), obj).data, buf);
            thesimspool.append(((ByteBuffer[]) obj.slots[15])[23].data, buf);
        }
        if (gameType == 2) {
            thesimspool.append(((ByteBuffer[]) obj.slots[15])[25].data, buf);
        } else if (mode != 0 && mode != 1) {
            if (mode == 2) {
                thesimspool.append(((ByteBuffer[]) obj.slots[15])[4].data, buf);
                thesimspool.append(ByteBuffer.fromString(" ").data, buf);
                thesimspool.append(new ByteBuffer(((GameObject) ((GameObject) obj.slots[13]).slots[6]).values[8]).data, buf);
            } else {
                ((GameObject) obj.slots[16]).tiles[1] = 1;
                switch (mode) {
                    case 4:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[37].data, buf);
                            break;
                        }
                    case 5:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[38].data, buf);
                            break;
                        }
                    case 6:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[39].data, buf);
                            break;
                        }
                    case 7:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[40].data, buf);
                            break;
                        }
                    case 8:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[41].data, buf);
                            break;
                        }
                    case 9:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[42].data, buf);
                            break;
                        }
                    case 10:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[43].data, buf);
                            break;
                        }
                    case 11:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[44].data, buf);
                            break;
                        }
                    case 12:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[45].data, buf);
                            break;
                        }
                    case 13:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[46].data, buf);
                            break;
                        }
                    case 14:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[47].data, buf);
                            break;
                        }
                    case 15:
                        {
                            thesimspool.append(((ByteBuffer[]) obj.slots[15])[48].data, buf);
                            break;
                        }
                    default:
                        break;
                }
            }
        } else {
            // Group 0 uses string 3, or 35 when the profile's values[5] is set. Group 1 uses 2 or
            // 34. Any other group uses string 1.
            int group = player.values[0];
            int textIndex;
            if (group == 0) {
                if (((GameObject) thesimspool.getContext().slots[2]).values[5] == 0) {
                    textIndex = 3;
                } else {
                    textIndex = 35;
                }
            } else if (group == 1) {
                if (((GameObject) thesimspool.getContext().slots[2]).values[5] == 0) {
                    textIndex = 2;
                } else {
                    textIndex = 34;
                }
            } else {
                textIndex = 1;
            }
            thesimspool.append(((ByteBuffer[]) obj.slots[15])[textIndex].data, buf);
        }
        return buf;
    }

    /**
     * The pair schedule is indexed [second][first]. A scheduled time before the given time means
     * the pair is due.
     */
    public static boolean isBlocked(int first, int second, int time, GameObject obj) {
        if (((int[][]) obj.slots[14])[second][first] < time) {
            return true;
        }
        return false;
    }

    /**
     * Fixed-point cosine with bits fractional bits. The angle is reduced into 0..2π and folded
     * into 0..π/2 with a sign, then 1 - c2·x² + c4·x⁴ is evaluated. 205887 is π at 16 bits and is
     * shifted for other precisions.
     */
    public static int computeAngle(int bits, int angle) {
        int piValue;
        if (bits == 16) {
            piValue = 205887;
        } else if (bits < 16) {
            piValue = 205887 >> 16 - bits;
        } else {
            piValue = 205887 << bits - 16;
        }
        int pi = piValue;
        int piCopy;
        if (bits == 16) {
            piCopy = 205887;
        } else if (bits < 16) {
            piCopy = 205887 >> 16 - bits;
        } else {
            piCopy = 205887 << bits - 16;
        }
        int halfPi = piCopy >> 1;
        int reduced = angle;
        int piForTurn;
        if (bits == 16) {
            piForTurn = 205887;
        } else if (bits < 16) {
            piForTurn = 205887 >> 16 - bits;
        } else {
            piForTurn = 205887 << bits - 16;
        }
        int twoPi = piForTurn << 1;
        // Negative angles get 2π added until they are non-negative. Angles above 2π get it
        // subtracted until they are at most 2π, and exactly 2π is left as is.
        if (angle < 0) {
            while ((reduced += twoPi) < 0) {}
        } else if (angle > twoPi) {
            int again;
            do {
                if ((reduced -= twoPi) > twoPi) {
                    again = 1;
                } else {
                    again = 0;
                }
            } while (again != 0);
        }
        int sign = 1;
        // Folding uses cos(r) = cos(2π - r), -cos(r - π) and -cos(π - r) on the three upper
        // quarter-turns.
        if (reduced > pi) {
            if (reduced > pi + halfPi) {
                reduced = (pi << 1) - reduced;
            } else {
                reduced -= pi;
                sign = -1;
            }
        } else if (reduced > halfPi) {
            reduced = pi - reduced;
            sign = -1;
        }
        int squared = (int) ((long) reduced * reduced >> bits);
        int fourthCoefficient;
        if (bits == 16) {
            fourthCoefficient = 2428;
        } else if (bits < 16) {
            fourthCoefficient = 2428 >> 16 - bits;
        } else {
            fourthCoefficient = 2428 << bits - 16;
        }
        int fourthTerm = (int) ((long) fourthCoefficient * squared >> bits);
        int secondCoefficient;
        if (bits == 16) {
            secondCoefficient = 32551;
        } else if (bits < 16) {
            secondCoefficient = 32551 >> 16 - bits;
        } else {
            secondCoefficient = 32551 << bits - 16;
        }
        // Horner form ((c4·x² - c2)·x² + 1) × sign. At 16 bits, angle 102943 (π/2) gives x² =
        // 161699 and a result of 1, which is about zero, while angle 0 gives 65536.
        return ((int) ((long) (fourthTerm - secondCoefficient) * squared >> bits) + (1 << bits)) * sign;
    }

    public static int getFirstByte(GameObject obj) {
        return ((byte[]) ((GameObject) obj.slots[1]).slots[0])[0];
    }

    /**
     * Arc cosine despite its name: sqrt(1 - x) times a cubic in x, at bits fractional bits.
     * Negative inputs use π - f(-x), and inputs of 1.0 or more return 0.
     */
    public static int computeCosine(int bits, int value) {
        if (value < 0) {
            int positive = computeCosine(bits, -value);
            int pi;
            if (bits == 16) {
                pi = 205887;
            } else if (bits < 16) {
                pi = 205887 >> 16 - bits;
            } else {
                pi = 205887 << bits - 16;
            }
            return -(positive - pi);
        }
        if (value >= 1 << bits) {
            return 0;
        }
        int root = Unit.sqrt(bits, (1 << bits) - value);
        int thirdCoefficient;
        if (bits == 16) {
            thirdCoefficient = -1228;
        } else if (bits < 16) {
            thirdCoefficient = -1228 >> 16 - bits;
        } else {
            thirdCoefficient = -1228 << bits - 16;
        }
        int term = (int) ((long) value * thirdCoefficient >> bits);
        int secondCoefficient;
        if (bits == 16) {
            secondCoefficient = 4866;
        } else if (bits < 16) {
            secondCoefficient = 4866 >> 16 - bits;
        } else {
            secondCoefficient = 4866 << bits - 16;
        }
        int partial = (int) ((long) (term + secondCoefficient) * value >> bits);
        int firstCoefficient;
        if (bits == 16) {
            firstCoefficient = 13901;
        } else if (bits < 16) {
            firstCoefficient = 13901 >> 16 - bits;
        } else {
            firstCoefficient = 13901 << bits - 16;
        }
        int partial2 = (int) ((long) (partial - firstCoefficient) * value >> bits);
        int halfPi;
        if (bits == 16) {
            halfPi = 102939;
        } else if (bits < 16) {
            halfPi = 102939 >> 16 - bits;
        } else {
            halfPi = 102939 << bits - 16;
        }
        // At value 0 the cubic is just 102939 (π/2 at 16 bits). With Unit.sqrt giving 65536 for
        // 65536, the result is 102939.
        return (int) ((long) (partial2 + halfPi) * root >> bits);
    }

    /**
     * Maps values[7] (0 to 5) to a resource id for createObject. Out-of-range values fall back to
     * the id for 0.
     */
    public static int getTableValue(GameObject obj) {
        int result = 720918;
        switch (obj.values[7]) {
            case 0:
                result = 720918;
                break;
            case 1:
                result = 983070;
                break;
            case 2:
                result = 1015839;
                break;
            case 3:
                result = 1048608;
                break;
            case 4:
                result = 1081377;
                break;
            case 5:
                result = 1114146;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * For objects other than type 187, ORs reason bits into obj1.values[5]. 0x80 marks a pending
     * sequence. 0x200 marks a sequence that opens with 0 and whose next three entries avoid 0 and
     * 18, under the listed rule conditions. 0x100 marks the opening 0, 1, 9. Type 187 instead
     * copies bit 128 into its first child's flag.
     */
    public static void updateFlags(GameObject obj, GameObject obj1) {
        if (obj1.count != 187) {
            if (thesimspool.isPending((GameObject) obj.slots[1])) {
                obj1.values[5] = obj1.values[5] | 0x80;
            }
            GameObject sequence = (GameObject) obj.slots[1];
            if (sequence.flag == 0 && ((int[]) sequence.slots[1])[0] == 0 && ((int[]) sequence.slots[1])[1] != 18 && ((int[]) sequence.slots[1])[1] != 0
                    && ((int[]) sequence.slots[1])[2] != 18 && ((int[]) sequence.slots[1])[2] != 0 && ((int[]) sequence.slots[1])[3] != 18
                    && ((int[]) sequence.slots[1])[3] != 0 && !((boolean[]) ((GameObject) sequence.slots[0]).slots[0])[0] && ((GameObject) sequence.slots[0]).color != 0
                    && isFlagged(3, sequence)) {
                obj1.values[5] = obj1.values[5] | 0x200;
            }
            GameObject shot = (GameObject) obj.slots[1];
            if (shot.flag == 0 && ((int[]) shot.slots[1])[0] == 0 && ((int[]) shot.slots[1])[1] == 1 && ((int[]) shot.slots[1])[2] == 9
                    && !((boolean[]) ((GameObject) shot.slots[0]).slots[0])[0] && ((GameObject) shot.slots[0]).color != 0
                    && ((boolean[]) ((GameObject) shot.slots[0]).slots[0])[9]) {
                obj1.values[5] = obj1.values[5] | 0x100;
            }
            return;
        }
        ((GameObject[]) obj1.slots[0])[0].flag = (short) (Unit.hasFlag(128, obj) ? 1 : 0);
    }

    /**
     * Ends the app. The focus root is ticked, the session thread is released, and an optional
     * platform request is made when active, with any exception swallowed so notifyDestroyed always
     * runs.
     */
    public static void shutdown(thesimspool pool) {
        pool.running = true;
        tickFocus(GameCanvas.activeContext);
        GameCanvas.releaseThread(thesimspool.getSession());
        System.gc();
        if (pool.active) {
            try {
                ((MIDlet) pool).platformRequest(pool.errorMessage);
            } catch (Exception ignored) {}
        }
        ((MIDlet) pool).notifyDestroyed();
    }

    /**
     * Compares the squared 3D distance to the nearest pocket's origin against threshold. Threshold
     * is therefore a squared 16.16 distance.
     */
    public static boolean isNear(Unit unit, int threshold, GameObject obj) {
        int pocketIndex = thesimspool.nearestPocket(unit.positionX, unit.positionZ, obj);
        int dx = ((Unit[]) obj.slots[2])[pocketIndex].originX - unit.positionX;
        int dy = ((Unit[]) obj.slots[2])[pocketIndex].originY - unit.positionY;
        int dz = ((Unit[]) obj.slots[2])[pocketIndex].originZ - unit.positionZ;
        if ((int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + (int) ((long) dz * dz >> 16) <= threshold) {
            return true;
        }
        return false;
    }

    /**
     * Clears state and allocates 15 animation rows and 15 sprite slots, the sizes buildFrames
     * indexes into. values[4] becomes 2, which setAction then ORs flags into.
     */
    public static void resetBuffers(GameObject obj) {
        GameCanvas.clearState(obj);
        obj.slots[17] = new short[15][];
        obj.slots[10] = new GameObject[15];
        obj.values[4] = 2;
    }

    /**
     * Second-level command table, used directly for type 21 and as the fallback for
     * dispatchCommand. It returns false for commands it does not know.
     */
    private static boolean dispatchEvent(int command, GameObject obj) {
        GameObject root = getRoot();
        GameObject session = (GameObject) ((GameObject) root.slots[9]).slots[7];
        GameObject stats = (GameObject) ((GameObject) root.slots[9]).slots[17];
        boolean handled = true;
        switch (command) {
            case -101:
                {
                    thesimspool.showScreen(-104, obj);
                    break;
                }
            case -99:
                {
                    thesimspool.showScreen(-104, obj);
                    ByteBuffer.resetSelection(session);
                    setupChannels((GameObject) session.slots[0]);
                    GameCanvas.layoutBar((GameObject) session.slots[0]);
                    GameCanvas.updateSelection((GameObject) session.slots[0]);
                    Unit.resetLayout((GameObject) session.slots[0]);
                    GameObject context = thesimspool.getContext();
                    // When the profile in context slot 2 is the one in slot 1 and the locale is 0,
                    // its values[4] is reset from values[3].
                    if ((GameObject) context.slots[2] == (GameObject) context.slots[1] && Unit.selectedLocale((GameObject) session.slots[0]) == 0) {
                        ((GameObject) context.slots[2]).values[4] = ((GameObject) context.slots[2]).values[3];
                    }
                    break;
                }
            // Quit: focus is ticked and state flushed before shutdown destroys the app.
            case -96:
                tickFocus(root);
                Unit.flushState();
                shutdown(GameCanvas.instance);
                break;
            case -94:
                GameCanvas.setActive(false);
                break;
            case -93:
                GameCanvas.setActive(true);
                break;
            case -84:
                setFocus(false, stats);
                break;
            case -83:
                setFocus(true, stats);
                break;
            case -63:
                stats.alpha = 0;
                break;
            case -62:
                stats.alpha = 1;
                break;
            case -60:
                stats.visible = 0;
                break;
            case -59:
                stats.visible = 1;
                break;
            case -57:
                stats.mode = 0;
                break;
            case -56:
                stats.mode = 1;
                break;
            case -29:
                {
                    ByteBuffer.setFlagsAll(session);
                    thesimspool.showScreen(-96, obj);
                    break;
                }
            case -28:
                {
                    flushAll(session);
                    thesimspool.showScreen(-103, obj);
                    break;
                }
            case -27:
                {
                    ByteBuffer.getSlot(session).values[3] = 1;
                    thesimspool.showScreen(-97, obj);
                    break;
                }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public static short readShort(GameObject obj) {
        return ByteBuffer.getAnchorX(thesimspool.childAt(0, (GameObject) obj.slots[5]));
    }

    /**
     * Routes a key by object type and always returns false. Keys 1 to 4 map to directions 0, 2, 1,
     * 3. Type 140 moves only when values[0] is -1, nothing is placed and nothing is pending, and
     * then applies a fixed delta through applyDelta.
     */
    public static boolean handleKey(int key, GameObject obj) {
        short type = obj.count;
        if (type != 140) {
            if (type != 173) {
                if (type != 163) {
                    if (type != 172) {
                        return false;
                    }
                    // Type 172 raises its flag on key 5, but only when neither busy nor pending.
                    if (key == 5 && !thesimspool.isBusy((GameObject) obj.slots[1]) && thesimspool.pendingCount((GameObject) ((GameObject) obj.slots[0]).slots[7]) == 0) {
                        obj.flag = 1;
                    }
                    return false;
                }
                if (key == 1) {
                    setChannel(0, true, (GameObject) obj.slots[1]);
                } else if (key == 2) {
                    setChannel(2, true, (GameObject) obj.slots[1]);
                } else if (key == 3) {
                    setChannel(1, true, (GameObject) obj.slots[1]);
                } else if (key == 4) {
                    setChannel(3, true, (GameObject) obj.slots[1]);
                }
                return false;
            }
            // Type 173 records the key in slots[13], clearing values[5], and forwards the key to
            // its child slot.
            GameObject target = (GameObject) obj.slots[13];
            target.values[4] = key;
            target.values[5] = 0;
            handleKey(key, GameCanvas.getChildSlot(obj));
            return false;
        }
        if (obj.values[0] == -1 && !ByteBuffer.isPlaced((GameObject) obj.slots[1]) && thesimspool.pendingCount((GameObject) ((GameObject) obj.slots[0]).slots[7]) == 0) {
            if (key == 1) {
                ByteBuffer.setActive2(0, true, (GameObject) obj.slots[1]);
            } else if (key == 2) {
                ByteBuffer.setActive2(2, true, (GameObject) obj.slots[1]);
            } else if (key == 3) {
                ByteBuffer.setActive2(1, true, (GameObject) obj.slots[1]);
            } else if (key == 4) {
                ByteBuffer.setActive2(3, true, (GameObject) obj.slots[1]);
            }
            applyDelta(key, 0, 0, (GameObject) ((GameObject) obj.slots[2]).slots[3]);
        }
        return false;
    }

    public static void syncWidget(GameObject obj) {
        GameObject context = thesimspool.getContext();
        GameObject node = Unit.nodeAt(obj.values[0], context);
        thesimspool.attach((GameObject) obj.slots[2], node);
    }

    /**
     * True when the ball lies within [0, values[8]] in X and [0, values[2]] in Z, and no other
     * ball in states 1 to 16 is closer than squared distance 286.
     */
    public static boolean isClearPath(int index, GameObject obj) {
        Unit unit = ((Unit[]) obj.slots[0])[index];
        int x = unit.positionX;
        int z = unit.positionZ;
        int belowX;
        if (x < 0) {
            belowX = 1;
        } else {
            belowX = 0;
        }
        if (belowX == 0) {
            int aboveX;
            if (x > obj.values[8]) {
                aboveX = 1;
            } else {
                aboveX = 0;
            }
            if (aboveX == 0) {
                int belowZ;
                if (z < 0) {
                    belowZ = 1;
                } else {
                    belowZ = 0;
                }
                if (belowZ == 0 && z <= obj.values[2]) {
                    for (int i = 0; i < obj.values[1]; i++) {
                        if (i != index) {
                            Unit other = ((Unit[]) obj.slots[0])[i];
                            if ((other.stateBits & 0x1f) != 0) {
                                int dx = x - other.positionX;
                                int dz = z - other.positionZ;
                                if ((int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16) < 286) {
                                    return false;
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts nodes linked through slots[0], starting at slots[3]. An empty chain gives 0.
     */
    public static short countChain(GameObject obj) {
        short count = 0;
        for (GameObject node = (GameObject) obj.slots[3]; node != null; node = (GameObject) node.slots[0]) {
            count++;
        }
        return count;
    }

    /**
     * Clears three single rows, every chained child flag, five grid rows and one last row. Each
     * row's owner is nulled and its value set to -1 before ByteBuffer.clearAll. values[9] is reset
     * so advanceIndex starts from row 0. Type 159 then runs finishReset; other types refresh their
     * panels.
     */
    public static void clearSlots(GameObject obj) {
        GameCanvas.setFlagOn(false, (GameObject) obj.slots[27]);
        GameObject first = (GameObject) obj.slots[22];
        first.slots[0] = null;
        first.values[0] = -1;
        GameCanvas.syncSlot((GameObject) obj.slots[22]);
        ByteBuffer.clearAll(0, (GameObject) obj.slots[22]);
        GameObject second = (GameObject) obj.slots[23];
        second.slots[0] = null;
        second.values[0] = -1;
        GameCanvas.syncSlot((GameObject) obj.slots[23]);
        ByteBuffer.clearAll(0, (GameObject) obj.slots[23]);
        GameObject third = (GameObject) obj.slots[21];
        third.slots[0] = null;
        third.values[0] = -1;
        ByteBuffer.clearAll(0, (GameObject) obj.slots[21]);
        short chainLength = countChain((GameObject) obj.slots[26]);
        for (int i = 0; i < chainLength; i++) {
            GameCanvas.setFlagOn(false, thesimspool.childAt(i, (GameObject) obj.slots[26]));
        }
        obj.values[9] = 0;
        for (int i = 0; i < 5; i++) {
            GameObject row = ((GameObject[]) obj.slots[25])[i];
            row.slots[0] = null;
            row.values[0] = -1;
            ByteBuffer.clearAll(0, ((GameObject[]) obj.slots[25])[i]);
        }
        GameObject last = (GameObject) obj.slots[24];
        last.slots[0] = null;
        last.values[0] = -1;
        ByteBuffer.clearAll(0, (GameObject) obj.slots[24]);
        GameCanvas.setRootFlags((GameObject) obj.slots[14]);
        ByteBuffer.clearSlotsOf(obj);
        if (obj.count != 159) {
            ByteBuffer.refreshPanels(obj);
            return;
        }
        GameCanvas.finishReset(obj);
    }

    /**
     * Sets the two soft-key commands and texts from values[13]. Texts are read from slots[2] by
     * index. State 3's right command depends on locale 3. An unknown state sets both commands to 0
     * and leaves the texts unchanged.
     */
    public static void configure(GameObject obj) {
        int rightCommand = 0;
        int leftCommand = 0;
        ByteBuffer rightText = null;
        ByteBuffer leftText = null;
        GameObject game = ByteBuffer.getSlot((GameObject) ((GameObject) getRoot().slots[9]).slots[7]);
        switch (obj.values[13]) {
            case 0:
                leftCommand = -97;
                leftText = (ByteBuffer) nextItem(11, (GameObject) obj.slots[2]);
                rightCommand = 0;
                rightText = (ByteBuffer) nextItem(14, (GameObject) obj.slots[2]);
                break;
            case 1:
                leftCommand = -13;
                leftText = (ByteBuffer) nextItem(12, (GameObject) obj.slots[2]);
                rightCommand = -103;
                rightText = (ByteBuffer) nextItem(10, (GameObject) obj.slots[2]);
                break;
            case 2:
                leftCommand = -103;
                leftText = (ByteBuffer) nextItem(13, (GameObject) obj.slots[2]);
                rightCommand = 25;
                rightText = (ByteBuffer) nextItem(10, (GameObject) obj.slots[2]);
                break;
            case 3:
                leftCommand = -28;
                leftText = (ByteBuffer) nextItem(13, (GameObject) obj.slots[2]);
                if (Unit.selectedLocale(game) == 3) {
                    rightCommand = -25;
                } else {
                    rightCommand = -47;
                }
                rightText = (ByteBuffer) nextItem(10, (GameObject) obj.slots[2]);
                break;
            default:
                break;
        }
        if (rightText != null) {
            Unit.setText(rightText, (GameObject) obj.slots[4]);
        }
        ByteBuffer.setCommand(rightCommand, (GameObject) obj.slots[4]);
        if (leftText != null) {
            Unit.setText(leftText, (GameObject) obj.slots[3]);
        }
        ByteBuffer.setCommand(leftCommand, (GameObject) obj.slots[3]);
    }

    /**
     * Looks the index up in slots[7]. A zero entry leaves the index as is; any other value
     * replaces it.
     */
    public static int resolveIndex(int index, GameObject obj) {
        if (((short[]) obj.slots[7])[index] != 0) {
            index = ((short[]) obj.slots[7])[index];
        }
        return index;
    }

    /**
     * Switches the profile's table. An index of -1 takes the choice from UI node 5. The current
     * table resource is released twice before the profile index changes and the new one is
     * created, then items 19, 20 and 23 reload with the byte data for that index.
     */
    public static void loadFrame(int index, GameObject obj) {
        GameObject profile = (GameObject) thesimspool.getContext().slots[2];
        if (index == -1) {
            index = thesimspool.childAt(1, GameCanvas.nodeAt(5, (GameObject) obj.slots[18])).values[2];
        }
        GameObject cache = (GameObject) ((GameObject) getRoot().slots[9]).slots[6];
        GameObject resource = createObject(getTableValue(profile), cache);
        GameCanvas.releaseNode(resource, cache);
        GameCanvas.releaseNode(resource, cache);
        profile.values[7] = index;
        createObject(getTableValue(profile), cache);
        GameObject first = (GameObject) nextItem(19, (GameObject) obj.slots[2]);
        handleBytes(((byte[][]) obj.slots[24])[index], first);
        GameObject second = (GameObject) nextItem(20, (GameObject) obj.slots[2]);
        handleBytes(((byte[][]) obj.slots[24])[index], second);
        GameObject third = (GameObject) nextItem(23, (GameObject) obj.slots[2]);
        handleBytes(((byte[][]) obj.slots[24])[index], third);
        ByteBuffer.reloadChildren((GameObject) obj.slots[28]);
    }

    /**
     * Stores index in values[0], calling ByteBuffer.setSlots when the previous value was not 6 and
     * differs. With loadName, the name string is loaded and the counters reset to values[2] = 3
     * and values[1], [5] and [7] = 0.
     */
    public static void setMode(int index, boolean loadName, GameObject obj) {
        if (6 != obj.values[0] && index != obj.values[0]) {
            ByteBuffer.setSlots(obj, thesimspool.getContext());
        }
        obj.values[0] = index;
        if (loadName) {
            int nameIndex = -1;
            // Indices 0 to 5 pick strings 11, 15, 17, 14, 16 and 18. Any other index leaves -1,
            // which nextItem treats as "take the next item by cursor".
            switch (obj.values[0]) {
                case 0:
                    nameIndex = 11;
                    break;
                case 1:
                    nameIndex = 15;
                    break;
                case 2:
                    nameIndex = 17;
                    break;
                case 3:
                    nameIndex = 14;
                    break;
                case 4:
                    nameIndex = 16;
                    break;
                case 5:
                    nameIndex = 18;
                    break;
                default:
                    break;
            }
            GameObject resource = createObject(-2145222591, (GameObject) ((GameObject) getRoot().slots[9]).slots[6]);
            GameCanvas.setBytes((ByteBuffer) nextItem(nameIndex, (GameObject) resource.slots[0]), (ByteBuffer) obj.slots[3]);
            obj.values[2] = 3;
            obj.values[7] = 0;
            obj.values[1] = 0;
            obj.values[5] = 0;
            GameCanvas.releaseNode(resource, (GameObject) ((GameObject) getRoot().slots[9]).slots[6]);
        }
    }

    /**
     * Only a running timer (positive values[3]) is stopped. It is marked -1 and timer 1 is
     * started.
     */
    public static void stopTimer(GameObject obj) {
        if (obj.values[3] > 0) {
            obj.values[3] = -1;
            GameCanvas.startTimer(1, obj);
        }
    }

    /**
     * Decides whether the first ball hit is legal and ORs a reason bit into values[5] when it is
     * not. Ball 18 is never legal and locale 2 always is. Mode 2 requires values[4] to equal
     * values[8] (bit 0x40). Modes 0 and 1 check the player's group; other modes always allow.
     */
    public static boolean canMove(GameObject obj) {
        if (obj.values[4] == 18) {
            return false;
        }
        if (Unit.selectedLocale(ByteBuffer.getSlot((GameObject) ((GameObject) getRoot().slots[9]).slots[7])) == 2) {
            return true;
        }
        int mode = getMode((GameObject) obj.slots[2]);
        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                boolean matches;
                if (obj.values[4] == obj.values[8]) {
                    matches = true;
                } else {
                    matches = false;
                }
                boolean result = matches;
                if (!matches) {
                    obj.values[5] = obj.values[5] | 0x40;
                }
                return result;
            }
            return true;
        }
        int group = ((GameObject) ByteBuffer.getSlot((GameObject) ((GameObject) getRoot().slots[9]).slots[7]).slots[3]).values[0];
        boolean result = true;
        // With alpha set, only ball 8 is legal. With no group yet (-1), ball 8 is refused with bit
        // 8. Otherwise the ball's category must match the group, or bit 4 is set.
        if (obj.alpha != 0) {
            if (obj.values[4] == 8) {
                result = true;
            } else {
                result = false;
            }
        } else if (group == -1) {
            if (obj.values[4] == 8) {
                obj.values[5] = obj.values[5] | 8;
                result = false;
            }
        } else if (group != Unit.toCategoryOf(obj.values[4])) {
            obj.values[5] = obj.values[5] | 4;
            result = false;
        }
        return result;
    }

    public static boolean checkAccess(GameObject obj) {
        return ByteBuffer.checkState(obj, (GameObject) getRoot().slots[6]);
    }

    /**
     * Fills a link record. values[2] = 1 - value / 2, so value 65536 gives 32768. The origin and
     * ids are copied, and the other body's id is its stance for balls and its kind otherwise.
     */
    private static void initLink(int value, Unit unit, Unit unit1, Unit unit2, GameObject obj, GameObject obj1) {
        obj.values[2] = (int) ((long) -32768 * value >> 16) + 65536;
        obj.values[3] = value;
        obj.alpha = (byte) unit1.stance;
        obj.values[0] = unit.originX;
        obj.values[1] = unit.originZ;
        byte id;
        if (thesimspool.isBall(unit2)) {
            id = (byte) unit2.stance;
        } else {
            id = (byte) unit2.kind;
        }
        obj.visible = id;
        ((Unit) obj.slots[1]).stance = unit1.stance;
    }

    /**
     * Stores offsets in rect[4] to rect[7]. computeRect adds them to rect[0] to rect[3] only when
     * the flag is set.
     */
    public static void setRect(short x, short y, short width, short height, GameObject obj) {
        int[] rect = (int[]) obj.slots[1];
        rect[4] = x;
        rect[5] = y;
        rect[6] = width;
        rect[7] = height;
    }

    /**
     * Non-200 objects just become visible. A type-200 object in locale 0 or 3 flushes its child,
     * drains every pending tile and pending entry, dequeues the profile while the queue check
     * holds, and sets all flags once complete. Other locales do nothing.
     */
    public static void flushAll(GameObject obj) {
        if (obj.count != 200) {
            obj.visible = 1;
            return;
        }
        if (Unit.selectedLocale((GameObject) obj.slots[0]) == 0 || 3 == Unit.selectedLocale((GameObject) obj.slots[0])) {
            flushAll((GameObject) obj.slots[0]);
            GameObject pending = (GameObject) ((GameObject) getRoot().slots[9]).slots[8];
            while (true) {
                int index = Unit.firstIndex(pending);
                if (-1 == index) {
                    break;
                }
                setClipTile(index, ((int[]) pending.slots[8])[index], pending);
            }
            GameObject pending2 = (GameObject) ((GameObject) getRoot().slots[9]).slots[8];
            while (true) {
                int index = thesimspool.nextPendingIndex(pending2);
                if (-1 == index) {
                    break;
                }
                thesimspool.clearPending(index, pending2);
            }
            GameObject profile = (GameObject) thesimspool.getContext().slots[2];
            while (GameCanvas.isEmptyQueue(profile)) {
                ByteBuffer.dequeue(profile);
            }
            if (thesimspool.isComplete((GameObject) obj.slots[0])) {
                ByteBuffer.setFlagsAll(obj);
            }
            return;
        }
    }

    public static GameObject getSecondChild(GameObject obj) {
        return (GameObject) obj.slots[1];
    }

    /**
     * Only units in states 1 to 16 are touched. A fully still unit goes to rest: state 1,
     * inactive, unflagged, index -1. Any motion sets state 2 and active.
     */
    public static void resetIfIdle(Unit unit) {
        if ((unit.stateBits & 0x1f) != 0) {
            if (unit.velocityX == 0 && unit.velocityY == 0 && unit.velocityZ == 0 && unit.spinX == 0 && unit.spinY == 0 && unit.spinZ == 0) {
                unit.flagged = false;
                unit.active = false;
                unit.stateBits = 1;
                unit.index = -1;
                return;
            }
            unit.flagged = true;
            unit.active = true;
            unit.stateBits = 2;
        }
    }

    /**
     * Builds the object for a command. -16 gives a menu, -20 and -21 a dialog whose follow-up
     * command is -22 or -23, and -17 and -15 a screen with an owner. -22 and -23 append a fixed
     * key to the base link and fall back to object -103 when GameCanvas.isActive reports false.
     * Other commands return null.
     */
    public static GameObject createDialog(int command, GameObject obj) {
        GameObject result = null;
        GameObject links = (GameObject) ((GameObject) getRoot().slots[9]).slots[14];
        if (command == -16) {
            GameObject dialog = new GameObject(146);
            result = dialog;
            thesimspool.initMenu(20, 1409067, 21, 22, 0, 7, -97, 6, dialog);
        } else if (command != -20 && command != -21) {
            if (command == -17) {
                GameObject dialog = new GameObject(1);
                result = dialog;
                thesimspool.initScreen(21, 2064447, dialog);
                setOwner(new GameObject(158), dialog);
            } else if (command == -15) {
                result = createDialog(-17, obj);
            } else if (command == -22) {
                ByteBuffer base = (ByteBuffer) links.slots[1];
                ByteBuffer key = ByteBuffer.fromString("MG_BUYURI_");
                if (!GameCanvas.isActive(new ByteBuffer(thesimspool.append(base.data, key)), true, GameCanvas.getRoot())) {
                    result = GameCanvas.createObject(-103, obj);
                }
            } else if (command == -23) {
                ByteBuffer base = (ByteBuffer) links.slots[1];
                ByteBuffer key = ByteBuffer.fromString("MG_CATURI_");
                if (!GameCanvas.isActive(new ByteBuffer(thesimspool.append(base.data, key)), true, GameCanvas.getRoot())) {
                    result = GameCanvas.createObject(-103, obj);
                }
            }
        } else {
            int nextCommand = -22;
            if (command == -21) {
                nextCommand = -23;
            }
            GameObject dialog = new GameObject(65);
            result = dialog;
            thesimspool.initDialog(22, 1441836, nextCommand, -97, 14, dialog);
        }
        return result;
    }

    public static GameObject[] createPanels(GameObject obj) {
        GameObject[] panels = new GameObject[4];
        panels[0] = new GameObject(21, 142);
        panels[1] = new GameObject(233, 142);
        panels[2] = new GameObject(784, 142);
        panels[3] = new GameObject(114, 142);
        return panels;
    }

    /**
     * Draws part of an image at (x, y) offset by the target's index and state. When the target
     * flag is 0, the source is clipped against the target rectangle (color, mode, kind, alpha).
     * Nothing is drawn when the clipped width or height is not positive.
     */
    public static void drawSprite(GameObject obj, short x, short y, short srcX, short srcY, short width, short height, boolean flipX, boolean flipY, GameObject target) {
        short screenX = (short) (x + target.index);
        short screenY = (short) (y + target.state);
        short clipX = screenX;
        short clipY = screenY;
        short clipWidth = width;
        short clipHeight = height;
        if (target.flag == 0) {
            short left = target.color;
            short top = target.mode;
            int right = left + target.kind;
            int spriteRight = screenX + width;
            int bottom = top + target.alpha;
            int spriteBottom = screenY + height;
            if (left > screenX) {
                clipX = left;
            }
            if (top > screenY) {
                clipY = top;
            }
            if (right < spriteRight) {
                spriteRight = right;
            }
            if (bottom < spriteBottom) {
                spriteBottom = bottom;
            }
            clipWidth = (short) (spriteRight - clipX);
            clipHeight = (short) (spriteBottom - clipY);
        }
        if (clipWidth > 0) {
            if (clipHeight <= 0) {
                return;
            }
            short drawX = clipX;
            short drawY = clipY;
            short drawWidth = clipWidth;
            int transform = 0;
            int regionX;
            // Transforms 2 and 1 are the MIDP mirror and mirror-rotate-180 codes, and both
            // together give 3. When mirrored, the source offset is measured from the opposite edge
            // so the clipped part still matches.
            if (flipX) {
                transform = 2;
                regionX = srcX + (screenX + width - (clipX + clipWidth));
            } else {
                regionX = srcX + (clipX - screenX);
            }
            int regionY;
            if (flipY) {
                transform |= 1;
                regionY = srcY + (screenY + height - (drawY + clipHeight));
            } else {
                regionY = srcY + (drawY - screenY);
            }
            Image image = GameCanvas.getImage(obj);
            GameCanvas.setClip(drawX, drawY, drawWidth, clipHeight, target);
            if (transform != 0) {
                ((Graphics) target.slots[7]).drawRegion(image, regionX, regionY, drawWidth, clipHeight, transform, drawX, drawY, 20);
                return;
            }
            ((Graphics) target.slots[7]).drawImage(image, drawX - regionX, drawY - regionY, 20);
        }
    }

    public static void setClipTile(int index, int value, GameObject obj) {
        ByteBuffer.setTile(index, value, 2, obj);
    }

    /**
     * For objects other than type 187: ORs 0x20 into values[5] when hint bit 4 is set, a ball is
     * hinted, color is set, and that ball is allowed or matches the pending sequence's second
     * entry. Type 187 copies bit 32 into its second child's flag.
     */
    public static void updateIcon(GameObject obj, GameObject obj1) {
        if (obj1.count != 187) {
            GameObject sequence = (GameObject) obj.slots[1];
            if (Unit.hasFlag(4, obj1) && (Unit) obj1.slots[0] != null && obj.color != 0 && (((boolean[]) obj.slots[0])[((Unit) obj1.slots[0]).stance]
                    || thesimspool.isPending(sequence) && ((int[]) sequence.slots[1])[1] == ((Unit) obj1.slots[0]).stance)) {
                obj1.values[5] = obj1.values[5] | 0x20;
            }
            return;
        }
        ((GameObject[]) obj1.slots[0])[1].flag = (short) (Unit.hasFlag(32, obj) ? 1 : 0);
    }

    public static void setPaused(boolean first, boolean second, GameObject obj) {
        thesimspool.setFlags(first, second, true, obj);
    }

    /**
     * Draws characters start to end. An empty string is skipped, and text entirely outside the
     * target clip returns early.
     */
    public static void drawText(ByteBuffer buf, short x, short y, short width, short height, GameObject font, byte align, int start, int end, short areaWidth, GameObject target) {
        if (buf.data[start] == 0) {
            return;
        }
        short screenX = (short) (x + target.index);
        short screenY = (short) (y + target.state);
        short left = target.color;
        short top = target.mode;
        short clipWidth = target.kind;
        short clipHeight = target.alpha;
        // Text wholly inside the clip raises the target flag for the duration of the draw. It is
        // cleared afterwards.
        if (screenX >= left && screenY >= top && (short) (screenX + width - 1) <= (short) (left + clipWidth - 1)
                && (short) (screenY + height - 1) <= (short) (top + clipHeight - 1)) {
            target.flag = 1;
        } else {
            int overlaps;
            if (screenX + width > left && screenY + height > top && left + clipWidth > screenX && top + clipHeight > screenY) {
                overlaps = 1;
            } else {
                overlaps = 0;
            }
            if (overlaps == 0) {
                return;
            }
        }
        ByteBuffer.drawCharacters(target, buf, (short) (x + ByteBuffer.getDelta(align, width, areaWidth)), y, start, end, font);
        target.flag = 0;
    }

    /**
     * Mode 0 moves by a fixed 6554. Otherwise the delta is amount × 64 × 5308 >> 16, so amount 10
     * gives 640 × 5308 >> 16 = 51. Directions 1 and 2 go through setDelta, 3 and 4 through
     * adjustVertical; others do nothing.
     */
    public static void applyDelta(int direction, int amount, int mode, GameObject obj) {
        int delta;
        if (mode == 0) {
            delta = 6554;
        } else {
            delta = (int) ((long) (amount << 16 >> 10) * 5308 >> 16);
        }
        switch (direction) {
            case 1:
                GameCanvas.setDelta(-delta, (GameObject) obj.slots[0]);
                return;
            case 2:
                GameCanvas.setDelta(delta, (GameObject) obj.slots[0]);
                break;
            case 3:
                thesimspool.adjustVertical(-delta, (GameObject) obj.slots[0]);
                return;
            case 4:
                thesimspool.adjustVertical(delta, (GameObject) obj.slots[0]);
                return;
            default:
                break;
        }
    }

    /**
     * Stacks items vertically in the list. When they overflow the list height minus 11, the height
     * is cut to whole rows below the header and the header moves to the bottom. For example height
     * 100, header 10, rows of 18 + 2: (100 - 10) / 20 × 20 = 80.
     */
    public static void layoutItems(GameObject obj, int spacing, short margin) {
        GameObject header = thesimspool.childAt(0, obj);
        GameObject list = thesimspool.childAt(1, obj);
        GameObject upArrow = thesimspool.childAt(0, header);
        GameObject downArrow = thesimspool.childAt(1, header);
        short width = thesimspool.getWidth(obj);
        int available = ByteBuffer.getHeight(obj) - margin;
        short listWidth = thesimspool.getWidth(list);
        if (listWidth == 0) {
            listWidth = width;
        }
        int listHeight = available - ByteBuffer.getAnchorX(list);
        short headerHeight = ByteBuffer.getHeight(header);
        obj.slots[5] = upArrow;
        obj.slots[6] = downArrow;
        ByteBuffer.setLayout(list, obj);
        int count = obj.values[1];
        short itemHeight = ByteBuffer.getHeight(GameCanvas.nodeAt(0, obj));
        if (count * itemHeight + (count - 1) * spacing > listHeight - 11) {
            int rowHeight = itemHeight + spacing;
            listHeight = (listHeight - headerHeight) / rowHeight * rowHeight;
            Unit.setOffset(GameCanvas.getDepthOf(header), (short) (available - headerHeight), header);
        }
        ByteBuffer.setRectValues(listWidth, (short) listHeight, list);
        int offset = 0;
        for (int i = 0; i < count; i++) {
            GameObject item = GameCanvas.nodeAt(i, obj);
            Unit.setOffset((short) 0, (short) offset, item);
            Unit.setParent(list, item);
            // Only items GameCanvas.isOwned accepts take up space. Others stay at the current
            // offset.
            if (GameCanvas.isOwned(item)) {
                offset += itemHeight + spacing;
            }
        }
        thesimspool.relayout(obj);
    }

    /**
     * Last covered coordinate: start + size - 1.
     */
    public static short getBottom(GameObject obj) {
        return (short) (obj.color + obj.visible - 1);
    }

    /**
     * Rule bit 2 in the first slot's values[3] forbids everything. Mode 2 checks only the
     * allowed-ball flag for the sequence id at index. Other modes also require Unit.isAllowedBall.
     */
    public static boolean isFlagged(int index, GameObject obj) {
        if ((((GameObject) obj.slots[0]).values[3] & 2) != 0) {
            return false;
        }
        if (getMode(ByteBuffer.getSlot((GameObject) ((GameObject) getRoot().slots[9]).slots[7])) == 2) {
            return ((boolean[]) ((GameObject) obj.slots[0]).slots[0])[((int[]) obj.slots[1])[index]];
        }
        if (Unit.isAllowedBall(((int[]) obj.slots[1])[index], (GameObject) obj.slots[0]) && ((boolean[]) ((GameObject) obj.slots[0]).slots[0])[((int[]) obj.slots[1])[index]]) {
            return true;
        }
        return false;
    }

    public static int[] newVec3(int x, int y, int z) {
        int[] v = new int[3];
        v[0] = x;
        v[1] = y;
        v[2] = z;
        return v;
    }

    /**
     * Pops at least once, then keeps popping until the stack is empty or its top has the given id.
     */
    public static void skipUntil(int id, GameObject obj) {
        do {
            removeFirst(obj);
        } while (getSecondChild(obj) != null && thesimspool.getId(getSecondChild(obj)) != id);
    }

    /**
     * Shows both scroll arrows only when there are items and either the start or end rectangle is
     * not zero in both components.
     */
    public static void updateVisibility(GameObject obj) {
        if ((GameObject) obj.slots[5] != null) {
            boolean show = false;
            if (obj.values[1] > 0) {
                short[] range = new short[2];
                GameObject view = (GameObject) obj.slots[7];
                ByteBuffer.computeRect(range, thesimspool.getScrollStart(obj), false, view);
                int startZeroX;
                if (range[0] == 0) {
                    startZeroX = 1;
                } else {
                    startZeroX = 0;
                }
                int firstZeroX = startZeroX;
                int startZeroY;
                if (range[1] == 0) {
                    startZeroY = 1;
                } else {
                    startZeroY = 0;
                }
                int firstZeroY = startZeroY;
                GameObject view2 = (GameObject) obj.slots[7];
                ByteBuffer.computeRect(range, ByteBuffer.getMode(obj), true, view2);
                int endZeroX;
                if (range[0] == 0) {
                    endZeroX = 1;
                } else {
                    endZeroX = 0;
                }
                int endZeroY;
                if (range[1] == 0) {
                    endZeroY = 1;
                } else {
                    endZeroY = 0;
                }
                boolean scrollable;
                if (firstZeroX != 0 && firstZeroY != 0 && endZeroX != 0 && endZeroY != 0) {
                    scrollable = false;
                } else {
                    scrollable = true;
                }
                show = scrollable;
            }
            GameCanvas.setFlagOn(show, (GameObject) obj.slots[5]);
            GameCanvas.setFlagOn(show, (GameObject) obj.slots[6]);
        }
    }

    public static int compareDepth(Unit first, Unit second, Unit third, GameObject obj) {
        return Unit.crossDepth(first, second, third, true, obj);
    }

    /**
     * Hides slots[7] and unpauses its selected node. Frames are then rebuilt from the source list
     * only when the flag is set and useSource is requested; otherwise only the lead is built. The
     * height goes to values[6].
     */
    public static void refreshState(boolean useSource, GameObject obj) {
        if ((GameObject) obj.slots[7] != null) {
            GameCanvas.setFlagOn(false, (GameObject) obj.slots[7]);
            setPaused(false, false, GameCanvas.nodeAt(((GameObject) obj.slots[18]).values[2], (GameObject) obj.slots[18]));
        }
        boolean hasLeadValue;
        if ((GameObject) obj.slots[13] == null) {
            hasLeadValue = false;
        } else {
            hasLeadValue = true;
        }
        boolean hasLead = hasLeadValue;
        if (obj.flag != 0 && useSource) {
            int height = buildFrames(false, hasLeadValue, (GameObject) obj.slots[18], obj);
            obj.values[6] = height;
        } else {
            int height = buildFrames(false, hasLead, null, obj);
            obj.values[6] = height;
        }
        Unit.refreshView((GameObject) obj.slots[16]);
    }

    /**
     * Looks up a fixed-point cost with base 0, 80 or 160 (× 65536) and span 22 × 65536 for tiers 0
     * to 2. Other tiers return -2147483647.
     */
    public static int getCostForTier(int amount, int tier, GameObject obj) {
        switch (tier) {
            case 0:
                return GameCanvas.lookupFixed(amount, 0, 1441792, obj);
            case 1:
                return GameCanvas.lookupFixed(amount, 5242880, 1441792, obj);
            case 2:
                return GameCanvas.lookupFixed(amount, 10485760, 1441792, obj);
            default:
                return -2147483647;
        }
    }

    public static int[] newArray(int size) {
        int[] array = new int[size];
        for (int i = 0; i < size; i++) {
            array[i] = 0;
        }
        return array;
    }

    /**
     * Copies the choice from UI node 2 into the current options and the per-profile record.
     * setHeader1 does the same for node 3, and dispatchState copies both values back.
     */
    public static void setHeader0(GameObject obj) {
        GameObject profile = (GameObject) thesimspool.getContext().slots[2];
        GameObject options = (GameObject) profile.slots[2];
        short value = (short) thesimspool.childAt(1, GameCanvas.nodeAt(2, (GameObject) obj.slots[18])).values[2];
        ((int[]) options.slots[0])[0] = value;
        int index = profile.values[0];
        ((int[]) ((GameObject[]) obj.slots[26])[index].slots[0])[0] = value;
    }

    public static void setHeader1(GameObject obj) {
        GameObject profile = (GameObject) thesimspool.getContext().slots[2];
        GameObject options = (GameObject) profile.slots[2];
        short value = (short) thesimspool.childAt(1, GameCanvas.nodeAt(3, (GameObject) obj.slots[18])).values[2];
        ((int[]) options.slots[0])[1] = value;
        int index = profile.values[0];
        ((int[]) ((GameObject[]) obj.slots[26])[index].slots[0])[1] = value;
    }

    public static int getVersion() {
        return 4;
    }

    /**
     * Stores the choice from UI node 6 as the profile's values[1] and reloads item 21 with the
     * byte data for that index.
     */
    public static void setIndex(GameObject obj) {
        GameObject profile = (GameObject) thesimspool.getContext().slots[2];
        int index = thesimspool.childAt(1, GameCanvas.nodeAt(6, (GameObject) obj.slots[18])).values[2];
        profile.values[1] = index;
        GameObject item = (GameObject) nextItem(21, (GameObject) obj.slots[2]);
        handleBytes(((byte[][]) obj.slots[22])[index], item);
        ByteBuffer.reloadChildren((GameObject) obj.slots[28]);
    }

    public static void initVector(int initialCapacity, int increment, GameObject obj) {
        Vector vector = new Vector<>(initialCapacity, increment);
        obj.slots[0] = vector;
    }

    /**
     * initLink fills the record. Its unit is then placed either at unit3's origin or by
     * GameCanvas.linkUnits, attached to unit, and the record is flagged live.
     */
    public static void setupSegment(int value, Unit unit, Unit unit1, Unit unit2, Unit unit3, boolean usePosition, GameObject obj, GameObject obj1) {
        initLink(value, unit, unit1, unit2, obj, obj1);
        if (usePosition) {
            Unit.setPosition(unit3.originX, unit3.originY, unit3.originZ, (Unit) obj.slots[1]);
        } else {
            GameCanvas.linkUnits(unit1, unit3, (Unit) obj.slots[1], obj1);
        }
        GameCanvas.attachUnit(unit, (Unit) obj.slots[1], (GameObject) obj.slots[0]);
        obj.flag = 1;
    }

    /**
     * Clears the flag for every type except 122 and 147. Type 123 also turns its flags off, and
     * type 46 also hides the game's slots[1].
     */
    public static void clearFlags(GameObject obj) {
        short type = obj.count;
        if (type != 46) {
            if (type != 92) {
                if (type != 123) {
                    if (type != 122 && type != 147) {
                        obj.flag = 0;
                        return;
                    }
                    return;
                }
                obj.flag = 0;
                Unit.setFlagsOff(false, obj);
                return;
            }
            obj.flag = 0;
            return;
        }
        obj.flag = 0;
        ((GameObject) ByteBuffer.getSlot((GameObject) ((GameObject) getRoot().slots[9]).slots[7]).slots[1]).visible = 0;
    }

    /**
     * Decrements the current thread's count. When it reaches zero or below, that thread's button
     * map entry is cleared.
     */
    public static void releaseThread() {
        int threadIndex = thesimspool.threadIndex(Thread.currentThread());
        int[] counts = GameCanvas.codeTable;
        int remaining = counts[threadIndex] - 1;
        counts[threadIndex] = remaining;
        if (remaining <= 0) {
            GameCanvas.buttonMap[threadIndex] = 0;
        }
    }

    /**
     * Skips two ints, reads a count byte, then reads that many ints. The array has count + 1
     * entries, so the last one stays 0.
     */
    public static void readHeader(GameObject obj) {
        GameObject reader = new GameObject(154);
        reader.slots[1] = (GameObject) obj.slots[0];
        GameCanvas.readInt(reader);
        GameCanvas.readInt(reader);
        short count = readByte(reader);
        obj.slots[2] = new int[count + 1];
        for (int i = 0; i < count; i++) {
            int value = GameCanvas.readInt(reader);
            ((int[]) obj.slots[2])[i] = value;
        }
    }

    /**
     * Reads strings until the next zero, or until no byte rejected by ByteBuffer.isValid remains
     * before it. Each string is copied into a new buffer. A count of 0 or less returns null.
     */
    public static ByteBuffer[] readStrings(GameObject obj, int count, GameObject obj1) {
        ByteBuffer[] strings = null;
        if (count > 0) {
            strings = new ByteBuffer[count];
            int next = 0;
            while (true) {
                int hasWord;
                if (((ByteBuffer) obj.slots[1]).data[obj.values[0]] != 0) {
                    int pos = obj.values[0];
                    while (true) {
                        if (((ByteBuffer) obj.slots[1]).data[pos] == 0) {
                            hasWord = 0;
                            break;
                        }
                        if (!ByteBuffer.isValid(((ByteBuffer) obj.slots[1]).data[pos], obj)) {
                            hasWord = 1;
                            break;
                        }
                        pos++;
                    }
                } else {
                    hasWord = 0;
                }
                if (hasWord == 0) {
                    return strings;
                }
                strings[next++] = new ByteBuffer(ByteBuffer.copy(Unit.readFrame(obj)));
            }
        }
        return strings;
    }

    /**
     * Everything reached through getRoot hangs off the active object's first slot.
     */
    public static GameObject getRoot() {
        return (GameObject) GameCanvas.activeObject.slots[0];
    }

    /**
     * When index is 0, trailing bytes 32 and 29 are trimmed from the length. Lines are then
     * counted into a one-element array in slots[5]. A null text sets the length to 0.
     */
    public static void updateLabel(boolean wrap, GameObject obj) {
        ByteBuffer text = (ByteBuffer) obj.slots[3];
        int length = obj.values[0];
        if (text != null && (GameObject) obj.slots[2] != null) {
            if (obj.index == 0) {
                for (; length > 0 && (text.data[length - 1] == 32 || text.data[length - 1] == 29); length--) {}
                obj.values[0] = length;
            }
            short[] lines = new short[1];
            lines[0] = (short) GameCanvas.countLines(text, 0, length, wrap, (GameObject) obj.slots[2]);
            obj.slots[5] = lines;
            return;
        }
        if (text == null) {
            obj.values[0] = 0;
        }
    }

    public static boolean hasFlagSet(GameObject obj) {
        return obj.mode != 0;
    }

    /**
     * Prepares obj1 for use: cursor -1, count, visibility and flag. A holder that points back to
     * obj1 goes in slots[1], and a one-element array holding obj goes in slots[2].
     */
    public static void initFrame(GameObject obj, int count, boolean visible, GameObject obj1) {
        obj1.values[0] = -1;
        obj1.slots[2] = null;
        obj1.values[2] = 1;
        obj1.values[1] = count;
        obj1.visible = (short) (visible ? 1 : 0);
        obj1.flag = 1;
        GameObject holder = new GameObject(104);
        obj1.slots[1] = holder;
        ((GameObject) obj1.slots[1]).slots[4] = obj1;
        obj1.slots[2] = new GameObject[obj1.values[2]];
        ((GameObject[]) obj1.slots[2])[0] = obj;
    }

    /**
     * Type 71 goes to Unit.dispatchUnit. Type 79 first copies its two option values for index into
     * the profile options. Everything then reaches ByteBuffer.dispatchKeyState.
     */
    public static void dispatchState(int index, GameObject obj) {
        short type = obj.count;
        if (type != 71) {
            if (type != 79) {
                ByteBuffer.dispatchKeyState(index, obj);
                return;
            }
            GameObject options = (GameObject) ((GameObject) thesimspool.getContext().slots[2]).slots[2];
            for (int i = 0; i < 2; i++) {
                ((int[]) options.slots[0])[i] = ((int[]) ((GameObject[]) obj.slots[26])[index].slots[0])[i];
            }
            ByteBuffer.dispatchKeyState(index, obj);
            return;
        }
        Unit.dispatchUnit(index, obj);
    }

    /**
     * values[7] only grows: it becomes the larger of itself and the current selection. In state 3
     * that node is pushed to the root.
     */
    public static void updateHeight(GameObject obj) {
        obj.visible = 0;
        int current = obj.values[7];
        int selected;
        if (current > (selected = ((GameObject) obj.slots[18]).values[2])) {
            selected = current;
        }
        obj.values[7] = selected;
        if (obj.values[3] == 3) {
            ByteBuffer.setSlotFrom(GameCanvas.nodeAt(obj.values[7], (GameObject) obj.slots[18]), getRoot());
        }
    }

    public static short getDepth(GameObject obj) {
        return obj.kind;
    }

    /**
     * Sets up channels by locale: 0 gives two (100 and 175), 1 gives two of 100, 2 and 3 give one.
     * slots[3] always points at the first channel.
     */
    public static void setupChannels(GameObject obj) {
        switch (Unit.selectedLocale(obj)) {
            case 0:
                obj.values[7] = 2;
                ((GameObject[]) obj.slots[4])[0] = new GameObject(0, 100);
                ((GameObject[]) obj.slots[4])[1] = new GameObject(1, 175);
                break;
            case 1:
                obj.values[7] = 2;
                ((GameObject[]) obj.slots[4])[0] = new GameObject(0, 100);
                ((GameObject[]) obj.slots[4])[1] = new GameObject(1, 100);
                break;
            case 2:
            case 3:
                obj.values[7] = 1;
                ((GameObject[]) obj.slots[4])[0] = new GameObject(0, 100);
                break;
            default:
                break;
        }
        obj.slots[3] = ((GameObject[]) obj.slots[4])[0];
    }

    public static short readByte(GameObject obj) {
        return GameCanvas.nextValue(obj);
    }

    /**
     * Length of a 16.16 vector, computed from the 64-bit sum of squares. The shift grows in steps
     * of 2 while the sum stays below 2^(61 - shift), up to 28. That is the largest even shift
     * whose reduced value still fits a positive int.
     */
    public static int computeLength(GameObject obj) {
        long x = obj.values[0];
        long y = obj.values[1];
        long z = obj.values[2];
        long squared = x * x + y * y + z * z;
        long mask = -2305843009213693952L;
        int shift;
        for (shift = 0; (squared & mask) == 0L && shift < 28; shift += 2, mask >>= 2) {}
        // For (65536, 0, 0) the sum is 2^32 and the shift reaches 28. The reduced value is 2^28,
        // its root at 28 bits is 2^28, and shifting right by 12 gives 65536.
        int dropped = 32 - shift;
        int reduced = (int) (squared >> dropped);
        if (dropped >= 16) {
            return Unit.sqrt(shift, reduced) << dropped - 16;
        }
        return Unit.sqrt(shift, reduced) >> 16 - dropped;
    }

    public static short getStatus(GameObject obj) {
        return obj.flag;
    }

    public static ByteBuffer copyBytes(byte[] bytes, ByteBuffer buf) {
        ByteBuffer copy = new ByteBuffer(buf.data);
        thesimspool.append(bytes, copy);
        return copy;
    }

    /**
     * Type 176 detaches any previous child before attaching the new one. The new child then
     * inherits visibility from tiles[4] and timer 0 starts. Other types just store the owner in
     * slots[7].
     */
    public static void setOwner(GameObject obj, GameObject obj1) {
        if (obj1.count != 176) {
            obj1.slots[7] = obj;
            return;
        }
        if ((GameObject) obj1.slots[4] != null) {
            Unit.setParent(null, (GameObject) obj1.slots[4]);
            obj1.slots[4] = null;
        }
        obj1.slots[4] = obj;
        if ((GameObject) obj1.slots[4] != null) {
            Unit.setParent(obj1, (GameObject) obj1.slots[4]);
            GameCanvas.setFlagOn(obj1.tiles[4] != 0, (GameObject) obj1.slots[4]);
            GameCanvas.startTimer(0, obj1);
        }
    }

    /**
     * Bit 0x8000000 holds the selection. Bit 0x4000000 is set when the selection changes and stays
     * set if it was already set.
     */
    public static void setSelected(boolean selected, GameObject obj) {
        boolean wasSelected;
        if ((obj.values[1] & 0x8000000) != 0) {
            wasSelected = true;
        } else {
            wasSelected = false;
        }
        boolean changed;
        if (wasSelected == selected && (obj.values[1] & 0x4000000) == 0) {
            changed = false;
        } else {
            changed = true;
        }
        int withChange = ByteBuffer.setBitFlag(obj.values[1], changed, 67108864);
        obj.values[1] = withChange;
        int withSelection = ByteBuffer.setBitFlag(obj.values[1], selected, 134217728);
        obj.values[1] = withSelection;
    }

    /**
     * Adds delta to a bit field, reading it with GameCanvas.maskBits and writing it back with
     * ByteBuffer.setBits.
     */
    public static int mixValue(int bits, int delta, int mask, int shift) {
        return ByteBuffer.setBits(bits, GameCanvas.maskBits(bits, mask, shift) + delta, mask, shift);
    }

    public static void readHeader2(GameObject obj, GameObject obj1) {
        obj1.alpha = readByte(obj);
        obj1.color = readByte(obj);
        obj1.mode = readByte(obj);
        obj1.visible = readByte(obj);
        int flagValue;
        if ((Unit.readFlags(obj) & 1) != 0) {
            flagValue = 1;
        } else {
            flagValue = 0;
        }
        obj1.flag = (short) flagValue;
    }

    /**
     * Pops the newest element. linkChild pushes at slots[1] and chains older elements through
     * their slots[0]. Each element's values[2] counts its links and the list's values[0] its size.
     */
    public static void removeFirst(GameObject obj) {
        GameObject head = (GameObject) obj.slots[1];
        if (head != null) {
            if (head == (GameObject) obj.slots[0]) {
                obj.slots[1] = null;
                obj.slots[0] = null;
            } else {
                obj.slots[1] = (GameObject) head.slots[0];
                head.slots[0] = null;
            }
            head.values[2] = head.values[2] - 1;
            obj.values[0] = obj.values[0] - 1;
        }
    }

    /**
     * Acts only when visibility changes. On showing, the channel is enabled, the measured size is
     * stored in slots[8], and the slots are refreshed.
     */
    public static void setVisible(boolean visible, GameObject obj) {
        if (obj.tiles[1] != (visible ? 1 : 0)) {
            obj.tiles[1] = (short) (visible ? 1 : 0);
            if (visible) {
                Unit.setChannelOn(obj.values[1], true, obj);
                short[] size = (short[]) obj.slots[8];
                short[] measured = Unit.makePair(thesimspool.getWidth(obj), ByteBuffer.getHeight(obj));
                size[0] = measured[0];
                size[1] = measured[1];
                GameCanvas.refreshSlots(obj);
            }
        }
    }

    private static void writeField(int value, GameObject obj) {
        thesimspool.writeInt(value, obj);
    }

    /**
     * Reads the header, then an index, then a flag byte. Bits 1, 2, 4 and 8 are spread into state,
     * tiles[0], kind and index.
     */
    public static void initSprite(GameObject obj, GameObject obj1) {
        readHeader2(obj, obj1);
        GameObject index = (GameObject) ByteBuffer.setupIndex((byte) -20, true, false, obj);
        obj1.slots[2] = index;
        byte flags = Unit.readFlags(obj);
        int first;
        if ((flags & 1) != 0) {
            first = 1;
        } else {
            first = 0;
        }
        obj1.state = (short) first;
        int second;
        if ((flags & 2) != 0) {
            second = 1;
        } else {
            second = 0;
        }
        obj1.tiles[0] = (short) second;
        int third;
        if ((flags & 4) != 0) {
            third = 1;
        } else {
            third = 0;
        }
        obj1.kind = (short) third;
        int fourth;
        if ((flags & 8) != 0) {
            fourth = 1;
        } else {
            fourth = 0;
        }
        obj1.index = (short) fourth;
    }

    /**
     * Pushes obj on top. An empty list also sets its tail (slots[0]) to obj, so the single element
     * is both ends, which removeFirst checks.
     */
    public static void linkChild(GameObject obj, GameObject obj1) {
        obj.values[2] = obj.values[2] + 1;
        if ((GameObject) obj1.slots[0] == null) {
            obj1.slots[0] = obj;
            obj1.slots[1] = obj;
        } else {
            obj.slots[0] = (GameObject) obj1.slots[1];
            obj1.slots[1] = obj;
        }
        obj1.values[0] = obj1.values[0] + 1;
    }

    /**
     * Looks for a ball in state 512. Index 0 is not checked.
     */
    public static boolean hasSpecialItem(GameObject obj) {
        GameObject table = (GameObject) ((GameObject) obj.slots[10]).slots[5];
        for (int i = table.values[1] - 1; i > 0; i--) {
            if ((((Unit[]) table.slots[0])[i].stateBits & 0x200) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types 212 and 94 return the first item of slots[1]'s data, but only when
     * ByteBuffer.isGrounded holds; otherwise null. Other types return slots[1].
     */
    public static GameObject getTarget(GameObject obj) {
        short type = obj.count;
        if (type != 212 && type != 94) {
            return (GameObject) obj.slots[1];
        }
        GameObject result = null;
        if ((GameObject) obj.slots[1] != null && ByteBuffer.isGrounded((GameObject) obj.slots[1])) {
            result = (GameObject) nextItem(0, (GameObject) ((GameObject) obj.slots[1]).slots[0]);
        }
        return result;
    }

    /**
     * Types 139 and 73 move index and state. Other types move state and tiles[0] and then update
     * motion.
     */
    public static void moveBy(short dx, short dy, GameObject obj) {
        short type = obj.count;
        if (type != 139 && type != 73) {
            obj.state += dx;
            obj.tiles[0] = (short) (obj.tiles[0] + dy);
            Unit.updateMotion(obj);
            return;
        }
        obj.index += dx;
        obj.state += dy;
    }

    /**
     * Empties the sound log: 50 times set to 0 and ids to -1, plus 16 pocket entries. updateWorld
     * writes both logs.
     */
    public static void clearBuffers(GameObject obj) {
        obj.values[0] = 0;
        for (int i = 49; i >= 0; i--) {
            ((int[]) obj.slots[9])[i] = 0;
            ((int[]) obj.slots[8])[i] = -1;
        }
        for (int i = 15; i >= 0; i--) {
            ((int[]) obj.slots[13])[i] = 0;
            ((int[]) obj.slots[12])[i] = -1;
        }
    }

    /**
     * Appends at cursor values[1] and advances it. values[2] and values[3] both follow the
     * high-water mark. The array must already have room for length bytes.
     */
    public static int writeBytes(byte[] bytes, int length, GameObject obj) {
        System.arraycopy(bytes, 0, (byte[]) obj.slots[0], obj.values[1], length);
        obj.values[1] = obj.values[1] + length;
        if (obj.values[1] > obj.values[2]) {
            obj.values[2] = obj.values[1];
            obj.values[3] = obj.values[1];
        }
        return length;
    }

    /**
     * Fraction (16.16) of the way from from to to at which the coordinate reaches -limit.
     */
    private static int computeRatio(int from, int to, int limit) {
        return (int) (((long) (-from - limit) << 16) / (to - from));
    }

    public static void setupBlend(int value, Unit unit, Unit unit1, Unit unit2, GameObject obj, GameObject obj1) {
        initLink(value, unit, unit1, unit2, obj, obj1);
        GameCanvas.linkUnits(unit1, unit2, (Unit) obj.slots[1], obj1);
        GameCanvas.attachUnit(unit, (Unit) obj.slots[1], (GameObject) obj.slots[0]);
        obj.flag = 1;
    }

    /**
     * Reparents slots[6] under slots[5], then releases each of the six root slots that are not
     * null. Nothing happens without slots[6].
     */
    public static void updateTargets(GameObject obj) {
        if ((GameObject) obj.slots[6] != null) {
            Unit.setParent((GameObject) obj.slots[5], (GameObject) obj.slots[6]);
            GameObject[] slotsList = (GameObject[]) ((GameObject) getRoot().slots[9]).slots[13];
            for (int i = 0; i < 6; i++) {
                if (slotsList[i] != null) {
                    GameCanvas.releaseSlot(slotsList[i]);
                }
            }
        }
    }

    /**
     * resetBuffers sets values[4] to 2 first. Action 1 then gives 0x22 and any other action 0x42.
     */
    public static void setAction(int action, GameObject obj) {
        resetBuffers(obj);
        obj.values[8] = action;
        obj.flag = 1;
        if (obj.values[8] == 1) {
            obj.values[4] = obj.values[4] | 0x20;
            return;
        }
        obj.values[4] = obj.values[4] | 0x40;
    }

    /**
     * True only when the game's rule state values[9] is 0, 1 or 2.
     */
    public static boolean canSell(GameObject obj) {
        int state = ((GameObject) ByteBuffer.getSlot((GameObject) ((GameObject) getRoot().slots[9]).slots[7]).slots[6]).values[9];
        if (state != 2 && state != 1 && state != 0) {
            return false;
        }
        return true;
    }

    public static void showInfo(int index, GameObject obj) {
        if ((GameObject) obj.slots[14] != null) {
            GameCanvas.showText((ByteBuffer) nextItem(index, (GameObject) ((GameObject) obj.slots[12]).slots[0]), null, (GameObject) obj.slots[14]);
        }
    }

    /**
     * Rewinds the item cursor and reads item 0 as an Integer, which leaves the cursor at 1.
     */
    public static void resetCounter(GameObject obj) {
        GameObject items = (GameObject) ((GameObject) obj.slots[4]).slots[0];
        items.values[1] = 0;
        ((Integer) nextItem(-1, items)).intValue();
        obj.tiles[1] = 0;
    }

    public static void resetState(GameObject obj) {
        obj.values[4] = 0;
        obj.flag = 1;
        obj.values[5] = 0;
        obj.flag = 1;
    }

    /**
     * Adds six type-209 children, numbered 0 to 5, to the vector in slots[0].
     */
    public static void createChildren(GameObject obj) {
        for (int i = 0; i < 6; i++) {
            GameObject child = new GameObject(i, 209);
            ((Vector) ((GameObject) obj.slots[0]).slots[0]).addElement(child);
        }
        obj.slots[2] = (GameObject) obj.slots[1];
    }

    /**
     * Sets the root focus object's visibility. Hiding it also resets its child's root flags.
     */
    private static void setFocus(boolean focused, GameObject obj) {
        GameObject focus = (GameObject) ((GameObject) getRoot().slots[9]).slots[12];
        focus.visible = (short) (focused ? 1 : 0);
        if (!focused) {
            GameCanvas.setRootFlags((GameObject) focus.slots[0]);
        }
    }

    /**
     * Attaches the next grid row and advances values[9]. clearSlots resets the counter, so rows
     * are taken in order from 0.
     */
    public static void advanceIndex(GameObject obj) {
        GameCanvas.syncSlot(((GameObject[]) obj.slots[25])[obj.values[9]]);
        thesimspool.attachChild((GameObject) obj.slots[5], 1006, ((GameObject[]) obj.slots[25])[obj.values[9]]);
        obj.values[9] = obj.values[9] + 1;
    }

    /**
     * Serialized size. Type 5 is a container: 8 plus the sizes of its children. Type 119 stores
     * its size in values[1], and any other type is 4 plus computeCount.
     */
    public static int computeSize(GameObject obj) {
        short type = obj.count;
        if (type != 5) {
            if (type != 119) {
                return 4 + computeCount(obj);
            }
            return obj.values[1];
        }
        int size = 8;
        for (int i = 0; i < obj.values[0]; i++) {
            size += computeSize(((GameObject[]) obj.slots[0])[i]);
        }
        return size;
    }

    public static void tickFocus(GameObject obj) {
        if (obj.count != 101) {
            return;
        }
        GameObject settings = (GameObject) ((GameObject) obj.slots[9]).slots[4];
        ByteBuffer.setFlag(1, settings);
        GameCanvas.refreshRoot(1, (GameObject) settings.slots[0]);
    }

    /**
     * When the flag's low byte is set, the setRect offsets are added to each edge. Otherwise the
     * base rectangle is returned.
     */
    public static short[] computeRect(GameObject obj) {
        int[] rect = (int[]) obj.slots[1];
        if ((byte) obj.flag != 0) {
            return thesimspool.newRect((short) (rect[0] + rect[4]), (short) (rect[1] + rect[5]), (short) (rect[2] + rect[6]),
                    (short) (rect[3] + rect[7]));
        }
        return thesimspool.newRect((short) rect[0], (short) rect[1], (short) rect[2], (short) rect[3]);
    }

    /**
     * Only type-200 objects hold the mode, in values[1]. Any other object defers to the root
     * session.
     */
    public static int getMode(GameObject obj) {
        if (obj.count != 200) {
            return getMode((GameObject) ((GameObject) getRoot().slots[9]).slots[7]);
        }
        return obj.values[1];
    }

    /**
     * Glyph metrics take 8 shorts per glyph, so glyph 3 starts at 24. Glyph 255 has no width.
     * Shifted alternate glyphs use entry 2, others entry 6, and non-compact text adds entry 4.
     */
    public static int lookupValue(GameObject metrics, byte ch, boolean compact, boolean shifted, boolean useAlternate, GameObject font) {
        short[] widths = (short[]) metrics.slots[1];
        int glyph = GameCanvas.resolveIndexOf(thesimspool.mapGlyph(ch, shifted, font), font);
        int width;
        if (glyph == 255) {
            width = 0;
        } else {
            int base = glyph << 3;
            if (shifted && useAlternate) {
                width = widths[base + 2];
            } else {
                width = widths[base + 6];
            }
            if (!compact) {
                width += widths[base + 4];
            }
        }
        return width;
    }

    /**
     * Matches value against the low byte of tiles[4] in the first five nodes. A miss also returns
     * 0, so it cannot be told apart from a match at 0.
     */
    public static int findIndex(short value, GameObject obj) {
        for (int i = 0; i < 5; i++) {
            if (value == Unit.toShort((byte) GameCanvas.nodeAt(i, (GameObject) obj.slots[18]).tiles[4])) {
                return i;
            }
        }
        return 0;
    }

    public static GameObject getNode(GameObject obj) {
        if (obj.count != 54) {
            return (GameObject) thesimspool.getContext().slots[2];
        }
        return (GameObject) thesimspool.getContext().slots[3];
    }

    /**
     * Clamps to 0..255, stores the result in both alpha and color, and refreshes only the first
     * child.
     */
    public static void setLevelClamped(short level, GameObject obj) {
        if (level > 255) {
            level = 255;
        }
        if (level < 0) {
            level = 0;
        }
        obj.alpha = level;
        obj.color = obj.alpha;
        for (int i = 0; i < 1; i++) {
            thesimspool.refresh(((GameObject[]) obj.slots[1])[i]);
        }
    }

    /**
     * Writes the data length minus 4 as a 16-bit big-endian value after two zero bytes at offset
     * 33, a 4-byte tag at 37, and the data from 41, then decodes the whole header array. header
     * must be at least 41 + data.length bytes long. The image size goes to visible and flag.
     */
    public static void loadImage(byte[] header, byte[] data, GameObject obj) {
        int length = data.length - 4;
        header[33] = 0;
        header[34] = 0;
        header[35] = (byte) (length >>> 8);
        header[36] = (byte) (length & 0xff);
        Unit.writeString("\u504c\u5445", header, 37);
        System.arraycopy(data, 0, header, 41, data.length);
        Image image = Image.createImage(header, 0, header.length);
        obj.visible = (short) image.getWidth();
        obj.flag = (short) image.getHeight();
        obj.slots[1] = image;
    }

    public static GameObject createObject(int id, GameObject obj) {
        return GameCanvas.createNode(id, GameCanvas.root(), 0, obj);
    }

    /**
     * Channels 0 to 3 toggle slots 65, 63, 62 and 64. Other channels do nothing.
     */
    public static void setChannel(int channel, boolean enabled, GameObject obj) {
        switch (channel) {
            case 0:
                GameCanvas.setFlagOn(enabled, (GameObject) obj.slots[65]);
                return;
            case 1:
                GameCanvas.setFlagOn(enabled, (GameObject) obj.slots[63]);
                break;
            case 2:
                GameCanvas.setFlagOn(enabled, (GameObject) obj.slots[62]);
                return;
            case 3:
                GameCanvas.setFlagOn(enabled, (GameObject) obj.slots[64]);
                return;
            default:
                break;
        }
    }

    /**
     * Returns false only when value is at or after start (end - offset) and either the span is -1
     * or value lies beyond start + span. With start 90 and span 5: 93 and 80 give true, 96 gives
     * false.
     */
    public static boolean inRange(int value, int index, int end, int offset, GameObject obj) {
        int span = ((int[]) obj.slots[4])[index];
        int start = end - offset;
        if (value >= start && (-1 == span || value > start + span)) {
            return false;
        }
        return true;
    }

    /**
     * Type 110 counts its int array, or 0 when it is null. Other types keep a 24-bit count in the
     * low bits of values[1].
     */
    public static int computeCount(GameObject obj) {
        if (obj.count != 110) {
            return GameCanvas.maskBits(obj.values[1], 16777215, 0);
        }
        int length;
        if ((int[]) obj.slots[0] == null) {
            length = 0;
        } else {
            length = ((int[]) obj.slots[0]).length;
        }
        return length;
    }

    public static void copyPoint(GameObject obj, GameObject obj1) {
        linkChild(obj, (GameObject) obj1.slots[0]);
        GameCanvas.writeState(obj, (GameObject) obj1.slots[1]);
    }

    /**
     * From 6, the next choice comes straight from randomShort(0, 5). Otherwise an offset from
     * randomShort(1, 5) is added modulo 6. The name is reloaded unless the object is the current
     * one in slots[2].
     */
    private static void setDirection(GameObject obj, int previous, GameObject obj1) {
        int next;
        if (6 == previous) {
            next = ByteBuffer.randomShort((short) 0, (short) 5);
        } else {
            next = (previous + ByteBuffer.randomShort((short) 1, (short) 5)) % 6;
        }
        boolean loadName;
        if (obj != (GameObject) obj1.slots[2]) {
            loadName = true;
        } else {
            loadName = false;
        }
        setMode(next, loadName, obj);
    }

    public static void handleBytes(byte[] bytes, GameObject obj) {
        if (obj.count != 34) {
            return;
        }
        Unit.loadData((GameObject) obj.slots[2], bytes, obj);
    }

    public static boolean isAffordable(GameObject obj) {
        if (Unit.lookupValue(thesimspool.childAt(0, (GameObject) obj.slots[5])) <= thesimspool.getWidth((GameObject) obj.slots[5])) {
            return true;
        }
        return false;
    }

    /**
     * Nulls the entry instead of removing it, so other indices stay valid, and flags the list as
     * changed.
     */
    public static void removeFromList(GameObject obj, GameObject obj1) {
        int indexOf = ((Vector) obj1.slots[0]).indexOf(obj);
        if (indexOf >= 0) {
            ((Vector) obj1.slots[0]).setElementAt(null, indexOf);
            obj1.flag = 1;
        }
    }

    /**
     * Returns the offset just past the written bytes, so calls can be chained.
     */
    public static int writeAt(GameObject obj, int length, byte[] bytes, int offset) {
        ByteBuffer.ensureCapacityFrom(bytes, offset, length, (GameObject) obj.slots[1]);
        return offset + length;
    }

    public static void addToPair(int dx, int dy, short[] pair) {
        pair[0] = (short) (short) (pair[0] + dx);
        pair[1] = (short) (short) (pair[1] + dy);
    }

    public static GameObject getCurrentNode(GameObject obj) {
        return Unit.nodeAt(((GameObject) obj.slots[2]).values[0], obj);
    }
}
