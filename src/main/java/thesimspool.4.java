/*
 * Static helpers that act on shared GameObject and Unit trees, most of them reached through
 * Simulation.getRoot() and its slot 9. moveTo clamps a unit into level bounds and then spirals it
 * outward until Simulation.isClearPath accepts the spot. reflect and steerToward derive new
 * vectors with 16.16 fixed-point math (products shifted right by 16). createSprite builds a screen
 * object from a negative id. readState2 restores objects from a byte stream, and reset clears
 * objects; both dispatch on the object's type and recurse into child slots. The stream reads must
 * follow the order in which the data was written.
 */
import javax.microedition.midlet.MIDlet;

public class thesimspool extends MIDlet implements Runnable {
    public boolean dirty;
    /**
     * The int cast keeps only the low 32 bits of the millisecond clock, so this value can be
     * negative and wraps; only differences between two such values are meaningful.
     */
    public int startTime = (int) System.currentTimeMillis();
    /**
     * Volatile, so a write from one thread is seen by another thread that reads the flag.
     */
    public volatile boolean running;
    public Thread thread;
    public boolean paused;
    public int lastFrame;

    /**
     * moveTo passes the clamped X and Z here, so the two ints act as the first and third
     * coordinates given to Unit.setBounds, with 2168 fixed in the middle. The method then resets
     * the unit's rect to defaults, sets flags to exactly 1 (any earlier bits are dropped), and
     * clears the target, with -1 standing for no target index.
     */
    public static void setPosition(int unitHeight, int unitSpeed, Unit unit) {
        Unit.setBounds(unitHeight, 2168, unitSpeed, unit);
        ByteBuffer.initDefaults(unit.rect);
        unit.flags = 1;
        unit.target = null;
        unit.targetIndex = -1;
    }

    /**
     * Looks up the unit by index in the Unit array in levelData.objects[0]. It clamps X into
     * [ints[5], ints[3]] and Z into [groundLimit, ints[4]], then places the unit. When flag1 is
     * set, it searches for a clear spot, and it always ends by setting the flag on
     * levelData.objects[3]. Example: with targetX 500000 and ints[3] 400000, the unit is placed at
     * X 400000.
     */
    public static void moveTo(int unitIndex, int targetX, int targetZ, boolean flag, boolean flag1, GameObject levelData) {
        Unit unit = ((Unit[]) levelData.objects[0])[unitIndex];
        int clampedX = targetX;
        int clampedZ = targetZ;

        // flag replaces the level's own lower Z bound, ints[6], with the fixed value 98304.
        int groundLimit = flag ? 98304 : levelData.ints[6];

        // Clamp X to level bounds
        if (targetX > levelData.ints[3]) {
            clampedX = levelData.ints[3];
        } else if (targetX < levelData.ints[5]) {
            clampedX = levelData.ints[5];
        }

        // Clamp Z to level bounds
        if (targetZ > levelData.ints[4]) {
            clampedZ = levelData.ints[4];
        } else if (targetZ < groundLimit) {
            clampedZ = groundLimit;
        }

        setPosition(clampedX, clampedZ, unit);

        // The spiral offsets are added to the unclamped targetX and targetZ, not to the clamped
        // position, and Unit.setBounds is called directly, so the flags and target are not reset
        // while searching.
        if (flag1) {
            int spiralAngle = 0;
            int spiralRadius = 1;

            // The loop ends only when Simulation.isClearPath reports true and has no step limit.
            // Each pass moves the unit before the check runs again, so the check always sees the
            // newest candidate spot.
            while (!Simulation.isClearPath(unitIndex, levelData)) {
                // Compute next spiral step using direction vector
                GameObject direction = new GameObject(newRootObject(), 7);
                direction.ints[0] = ByteBuffer.sinFixed(16, spiralAngle);
                direction.ints[2] = Simulation.computeAngle(16, spiralAngle);

                // 16.16 multiply of the direction component by 4337 times the ring number.
                // Example: a component of 65536 (1.0) at radius 2 gives 65536 * 8674 >> 16 = 8674.
                int stepX = (int) ((long) direction.ints[0] * (4337 * spiralRadius) >> 16);
                int stepZ = (int) ((long) direction.ints[2] * (4337 * spiralRadius) >> 16);

                Unit.setBounds(targetX + stepX, 2168, targetZ + stepZ,
                        ((Unit[]) levelData.objects[0])[unitIndex]);

                // Step an eighth of a turn (fixed-point pi is 205887); after a full turn widen the radius
                spiralAngle += 205887 << 1 >> 3;
                // The step is 411774 >> 3 = 51471. Eight steps reach 411768, which is still below
                // 411774, so each ring visits nine angles before the angle resets to 0 and the
                // radius grows by one.
                if (spiralAngle >= 205887 << 1) {
                    spiralAngle = 0;
                    spiralRadius++;
                }
            }
        }

        GameCanvas.setFlag(true, (GameObject) levelData.objects[3]);
    }

    public static void reflect(Unit unit) {
        // Only acts when at least one of bits 1 to 4 (mask 0x1e) is set in flags; otherwise the
        // unit is left untouched.
        if ((unit.flags & 0x1e) == 0)
            return;

        int speedX = unit.speedX;
        int speedZ = unit.speedZ;

        // Scales both radius components by 2168 in 16.16, so they can be compared with the speed.
        int radiusX = (int) ((long) unit.radiusX * 2168 >> 16);
        int radiusZ = (int) ((long) unit.radiusZ * 2168 >> 16);

        // Squared lengths in 16.16: each term is a*a >> 16. Example: a speedX of 0x20000 (2.0)
        // gives 0x40000 (4.0). If a component's magnitude exceeds about 181.0, its square no
        // longer fits in an int after the cast.
        int speedMagSq = (int) ((long) speedX * speedX >> 16) + (int) ((long) speedZ * speedZ >> 16);
        int radiusMagSq = (int) ((long) radiusX * radiusX >> 16) + (int) ((long) radiusZ * radiusZ >> 16);

        // When speed reaches the scaled radius length, state 8 is set. Each radius component is
        // then rebuilt from the speed turned a quarter turn (radiusZ from -speedX, radiusX from
        // speedZ), but only on the axis where that speed is smaller than the scaled radius on the
        // other axis.
        if (speedMagSq >= radiusMagSq) {
            unit.flags = 8;

            if ((speedX < 0 ? -speedX : speedX) < (radiusZ < 0 ? -radiusZ : radiusZ)) {
                unit.radiusZ = (int) ((long) -speedX * 1980644 >> 16);
            }
            if ((speedZ < 0 ? -speedZ : speedZ) < (radiusX < 0 ? -radiusX : radiusX)) {
                unit.radiusX = (int) ((long) speedZ * 1980644 >> 16);
            }
        } else if (unit.restitution == 0) {
            unit.flags = 16;
        } else {
            unit.flags = 8;
            unit.radiusZ = -(int) ((long) speedX * 1980644 >> 16);
            unit.radiusX = (int) ((long) speedZ * 1980644 >> 16);
        }
    }

    // Maps control and special characters to printable ones or to 0
    public static byte mapChar(byte b, boolean isFlipped, GameObject gormPool) {
        // Masking with 0xFF lets values above 127 compare as 128 to 255. Without the mask, a
        // signed byte could never equal 173, 160 or 255.
        int ub = b & 0xFF;
        if (ub == 173) {
            // 173 becomes '-' only when isFlipped is set; otherwise it maps to 0 like the other
            // removed codes. All bytes not listed pass through unchanged.
            return isFlipped ? (byte) '-' : 0;
        }
        if (ub == 30 || ub == 160) {
            return ' ';
        }
        return (ub == 31 || ub == 10 || ub == 13 || ub == 29 || ub == 255) ? 0 : b;
    }

    public static GameObject getCurrent() {
        // Reads slot 19 of the object in root slot 9; both casts throw if a slot holds a different
        // type.
        return (GameObject) ((GameObject) Simulation.getRoot().objects[9]).objects[19];
    }

    /**
     * Each id case fills at most one of the five holders, through setBounds, setupScreen or
     * setAttributes. The chain at the end picks level0, then sprite3, level1, sprite4, and finally
     * any result set by a case. Ids with no case, and -53/-78 while the selector is disabled, fall
     * back to Simulation.createDialog(id, gormPool).
     */
    public static GameObject createSprite(int id, GameObject gormPool) {
        GameObject level0 = null;
        GameObject level1 = null;
        GameObject selector;
        GameObject sprite3 = null;
        GameObject sprite4 = null;

        GameObject root = Simulation.getRoot();
        // owner is derived from the same root slot 9 / slot 7 object that is also kept as camera.
        // It is looked up on every call, whatever the id.
        GameObject owner = ByteBuffer.getOwner((GameObject) ((GameObject) root.objects[9]).objects[7]);

        GameObject camera = (GameObject) ((GameObject) root.objects[9]).objects[7];
        GameObject result = null;

        switch (id) {
            case -14: {
                level0 = new GameObject(65);
                setBounds(25, 1441836, -28, -97, 9, level0);
                break;
            }
            case -13: {
                level0 = new GameObject(65);
                int xCurve;
                // The horizontal offset passed to setBounds depends on whether the owner is in the
                // placed state: -29 if so, otherwise -96.
                if (isPlacedState(owner)) {
                    xCurve = -29;
                } else {
                    xCurve = -96;
                }
                setBounds(24, 1441836, xCurve, -97, 8, level0);
                break;
            }
            case -12: {
                level1 = new GameObject(162);
                setupScreen(9, 1310760, level1);
                break;
            }
            case -11: {
                level1 = new GameObject(1, 18);
                setupScreen(10, 1277991, level1);
                Simulation.setOwner(new GameObject(158), level1);
                break;
            }
            case -10:
            case -66: {
                // The boolean argument selects the variant: true for -10, false for -66. Both ids
                // share screen 17 and get a new GameObject(158) as owner.
                result = new GameObject(id == -10, 70);
                setupScreen(17, 1343529, result);
                Simulation.setOwner(new GameObject(158), result);
                break;
            }
            case -9: {
                level1 = new GameObject(106);
                setupScreen(19, 1376298, level1);
                Simulation.setOwner(new GameObject(158), level1);
                break;
            }
            case -8: {
                result = new GameObject(owner, 173);
                setupScreen(37, 1671219, result);
                break;
            }
            case -7: {
                // Id -7 clears the camera's children before building its screen.
                ByteBuffer.clearChildren(camera);
                level1 = new GameObject(19);
                setupScreen(7, 1245222, level1);
                Simulation.setOwner(new GameObject(158), level1);
                break;
            }
            case -6: {
                result = new GameObject(179);
                setupScreen(3, 1179684, result);
                break;
            }
            case -5: {
                level0 = new GameObject(132);
                setBounds(5, 1441836, -83, -84, 15, level0);
                break;
            }
            case -3: {
                level1 = new GameObject(10);
                setupScreen(6, 1998909, level1);
                Simulation.setOwner(new GameObject(158), level1);
                break;
            }
            case -4: {
                level1 = new GameObject(10);
                setupScreen(18, 1998909, level1);
                Simulation.setOwner(new GameObject(158), level1);
                break;
            }
            case -26: {
                result = new GameObject(193);
                setupScreen(2, 1212453, result);
                break;
            }
            case -46: {
                level1 = new GameObject(185);
                setupScreen(31, 1638450, level1);
                level1.objects[14] = new GameObject(128);
                break;
            }
            case -45: {
                level1 = new GameObject(3, 159);
                setupScreen(27, 1572912, level1);
                level1.objects[14] = new GameObject(false, 128);
                break;
            }
            case -44: {
                level1 = new GameObject(1, 159);
                setupScreen(27, 1572912, level1);
                level1.objects[14] = new GameObject(false, 128);
                break;
            }
            case -43: {
                level1 = new GameObject(2, 159);
                setupScreen(27, 1572912, level1);
                level1.objects[14] = new GameObject(false, 128);
                break;
            }
            case -42: {
                level1 = new GameObject(0, 159);
                setupScreen(27, 1572912, level1);
                level1.objects[14] = new GameObject(false, 128);
                break;
            }
            case -24: {
                sprite4 = new GameObject(67);
                setAttributes(23, 1474605, 7, 12, 0, 7, 0, 7, sprite4);
                break;
            }
            case -50: {
                level1 = new GameObject(130);
                setupScreen(32, 1835064, level1);
                level1.objects[14] = new GameObject(128);
                break;
            }
            case -67: {
                sprite3 = new GameObject(146);
                setAttributes(15, 1409067, 18, 19, 0, 7, -97, 6, sprite3);
                break;
            }
            case -51: {
                result = new GameObject(117);
                setupScreen(35, 1933371, result);
                break;
            }
            case -52: {
                result = new GameObject(168);
                setupScreen(34, 1900602, result);
                break;
            }
            case -77:
            case -76:
            case -75:
            case -74:
            case -73:
            case -72: {
                sprite3 = new GameObject(146);
                // The two values grow as the id falls. Example: id -72 gives 30 and 24, and id -77
                // gives 35 and 29.
                setAttributes(11, 1409067, 30 + (-72 - id), 24 + (-72 - id), 0, 7, -97, 6, sprite3);
                break;
            }
            case -78:
            case -53: {
                selector = (GameObject) ((GameObject) root.objects[9]).objects[17];
                // When the selector in root slot 9 / slot 17 is disabled, no object is built here.
                // handleKey2(-99) runs instead, and the call then goes on to createDialog below.
                if (selector.enabled != 0) {
                    result = new GameObject(id == -78, 16);
                    setupScreen(8, 1736757, result);
                } else
                    handleKey2(-99, gormPool);
                break;
            }
            default:
                break;
        }

        if (level0 != null) {
            result = level0;
        } else if (sprite3 != null) {
            result = sprite3;
        } else if (level1 != null) {
            result = level1;
        } else if (sprite4 != null) {
            result = sprite4;
        } else if (result == null) {
            result = Simulation.createDialog(id, gormPool);
        }
        return result;
    }

    /**
     * Sets type and allocates only the arrays whose count is nonzero. A zero count leaves that
     * field exactly as it was, so reusing an object can keep an older array.
     */
    public static void allocate(short type, int objectCount, int shortCount, int intCount, GameObject obj) {
        obj.type = type;
        if (objectCount != 0) {
            obj.objects = new Object[objectCount];
        }
        if (shortCount != 0) {
            obj.shorts = new short[shortCount];
        }
        if (intCount != 0) {
            obj.ints = new int[intCount];
        }
    }

    public static void insertByte(int position, byte insertedByte, ByteBuffer base) {
        // Treats data as a zero-terminated string and gets its length from Unit.cStringLength.
        int curSize = Unit.cStringLength(base.data);
        // A position past the current length is ignored. A position equal to the length appends
        // before the terminator.
        if (position > curSize) {
            return;
        }

        Simulation.ensureCapacity(curSize + 1, base);

        // Shifts from the end down to the insert point, so no byte is overwritten before it is
        // copied, and the terminator moves too. Example: "abc" (length 3) with 'x' at 1:
        // data[4]=data[3], data[3]=data[2], data[2]=data[1], then data[1]='x', giving "axbc".
        for (int k = curSize + 1; k > position; k--) {
            base.data[k] = base.data[k - 1];
        }
        base.data[position] = insertedByte;
    }

    public static boolean isActive(GameObject levelData) {
        // Only states 2 and 3 in ints[4] count as active.
        int state = levelData.ints[4];
        return state == 2 || state == 3;
    }

    /**
     * Scans indices from ints[6]-1 down to 1 of the owner's unit list, skipping unit 0, which is
     * the reference. A candidate is eligible when its low five flag bits are not all zero and
     * Unit.checkCondition accepts it. The nearest one by squared distance is chosen, and an angle
     * from the reference toward it is written into levelData.objects[0].
     */
    public static void steerToward(GameObject levelData) {
        // Find the nearest eligible unit to the first unit of the current owner
        GameObject owner = ByteBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().objects[9]).objects[7]);

        GameObject levelData2 = (GameObject) owner.objects[6];
        GameObject levelData3 = (GameObject) owner.objects[5];
        Unit[] levelData3_0 = ((Unit[]) levelData3.objects[0]);

        int firstUnitX = levelData3_0[0].posX;
        int firstUnitZ = levelData3_0[0].posZ;

        Unit targetUnit = null;
        int minDist = Integer.MAX_VALUE;

        for (int i = levelData2.ints[6] - 1; i > 0; i--) {
            Unit candidate = levelData3_0[i];

            if ((candidate.flags & 31) != 0 && Unit.checkCondition(i, levelData2)) {
                int dx = firstUnitX - candidate.posX;
                int dz = firstUnitZ - candidate.posZ;

                int distSq = (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16);

                // The comparison is strict and the scan runs downward, so when distances tie, the
                // highest index found first is kept.
                if (distSq < minDist) {
                    minDist = distSq;
                    targetUnit = candidate;
                }
            }
        }

        if (targetUnit != null) {
            // Follows the same root slot 9 / slot 7 path as the first lookup to reach unit 0 again
            // as the reference point.
            GameObject vector = ByteBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().objects[9]).objects[7]);
            Unit uDx = ((Unit[]) ((GameObject) vector.objects[5]).objects[0])[0];

            int refX = uDx.posX;
            int refZ = uDx.posZ;

            int deltaX = refX - targetUnit.posX;
            int deltaZ = refZ - targetUnit.posZ;

            GameObject direction = (GameObject) levelData.objects[1];
            direction.ints[0] = deltaX;
            direction.ints[2] = deltaZ;

            // The offset is stored into levelData.objects[1] first because
            // Simulation.computeLength reads it from there.
            int mag = Simulation.computeLength((GameObject) levelData.objects[1]);
            // A dot product with the unit Z axis (0, 1.0). The X term is always 0, so the result
            // equals deltaZ.
            int dot = (int) ((long) deltaX * 0 >> 16) + (int) ((long) deltaZ * 0x10000 >> 16);
            // A zero length, with the target on the reference point, skips the update, which also
            // avoids dividing by zero.
            boolean zSkew = mag == 0;
            if (!zSkew) {
                // (deltaZ << 16) / length is deltaZ/length in 16.16. Example: a target straight
                // along +Z gives 65536 (1.0) before Unit.clampAngle. A negative deltaX then
                // mirrors the angle to the other side.
                int angle = Unit.clampAngle((int) (((long) dot << 16) / mag));
                if (deltaX < 0) {
                    angle = -angle;
                }

                GameObject vectorB2 = (GameObject) levelData.objects[0];
                GameObject spawnTrajectory = new GameObject(ByteBuffer.newObject(16), angle, 16, 0x20);

                GameCanvas.copyDims(spawnTrajectory, ((GameObject) vectorB2.objects[2]));
                // The computed trajectory is copied into the dims of vectorB2.objects[2], and
                // vectorB2 is then marked active.
                vectorB2.active = 1;
            }
        }
    }

    /**
     * Restores fields from the gormPool stream according to obj.type. Every read consumes bytes,
     * so the order of reads here must match the layout of the stream exactly. A mismatch shifts
     * every later field. Flag bytes count as true only when they equal 1.
     */
    public static void readState2(GameObject gormPool, GameObject obj) {
        switch (obj.type) {
            case 40: {
                obj.active = 1;
                obj.ints[3] = readShort2(gormPool);
                obj.locked = (short) (Unit.nextByte(gormPool) == 1 ? 1 : 0);
                obj.visible = (short) (Unit.nextByte(gormPool) == 1 ? 1 : 0);

                GameObject[] units = new GameObject[]{
                        ((GameObject) obj.objects[1]),
                        ((GameObject) obj.objects[2]),
                        ((GameObject) obj.objects[0])
                };
                for (int i = 0; i < 3; i++) {
                    // Java evaluates arguments left to right, so the four readInt calls fill the
                    // rect arguments in stream order. The loop restores children in the order 1,
                    // 2, 0.
                    Unit.setRect(GameCanvas.readInt(gormPool), GameCanvas.readInt(gormPool),
                            GameCanvas.readInt(gormPool), GameCanvas.readInt(gormPool), units[i]);
                }

                GameObject vectorB6 = ((GameObject) obj.objects[3]);
                GameCanvas.copyDims(new GameObject(readShort2(gormPool), readShort2(gormPool), readShort2(gormPool), 7), vectorB6);
                // The stream stores these fields in the order ints[4], ints[5], ints[2], ints[1],
                // not in index order.
                obj.ints[4] = readShort2(gormPool);
                obj.ints[5] = readShort2(gormPool);
                obj.ints[2] = readShort2(gormPool);
                obj.ints[1] = readShort2(gormPool);
                break;
            }
            case 83: {
                obj.ints[1] = GameCanvas.readInt(gormPool);
                Unit[] levelData3 = (Unit[]) obj.objects[0];

                // Exactly 16 units, each taking nine ints: flags, three bounds values, four rect
                // values and one more.
                for (int i = 0; i < 16; i++) {
                    Unit unit = levelData3[i];
                    unit.flags = GameCanvas.readInt(gormPool);
                    Unit.setBounds(GameCanvas.readInt(gormPool),
                            GameCanvas.readInt(gormPool),
                            GameCanvas.readInt(gormPool), unit);
                    Unit.setRect(GameCanvas.readInt(gormPool),
                            GameCanvas.readInt(gormPool),
                            GameCanvas.readInt(gormPool),
                            GameCanvas.readInt(gormPool), unit.rect);
                    // The ninth int of each unit is read and dropped. It must still be consumed so
                    // that the next unit's fields stay aligned.
                    GameCanvas.readInt(gormPool);
                }
                obj.ints[0] = GameCanvas.readInt(gormPool);
                break;
            }
            case 203: {
                obj.ints[9] = (int) Unit.nextByte(gormPool);
                obj.ints[10] = (int) Unit.nextByte(gormPool);
                obj.ints[3] = (int) GameCanvas.readInt(gormPool);
                obj.enabled = (short) (Unit.nextByte(gormPool) == 1 ? 1 : 0);
                obj.locked = (short) (Unit.nextByte(gormPool) == 1 ? 1 : 0);
                obj.ints[6] = (int) GameCanvas.readInt(gormPool);
                obj.checked = (short) (Unit.nextByte(gormPool) == 1 ? 1 : 0);
                obj.ints[8] = (int) Unit.nextByte(gormPool);
                obj.ints[7] = (int) GameCanvas.readInt(gormPool);
                break;
            }
            case 9: {
                obj.ints[6] = (int) GameCanvas.readInt(gormPool);
                obj.ints[9] = (int) GameCanvas.readInt(gormPool);
                obj.visible = (short) (Unit.nextByte(gormPool) == 1 ? 1 : 0);
                int sel = (int) GameCanvas.readInt(gormPool);

                // ints[7] gives how many children are restored. It is not read from the stream, so
                // it must already be set.
                for (int i = 0; i < obj.ints[7]; i++) {
                    readState2(gormPool, ((GameObject[]) obj.objects[4])[i]);
                }
                // The selected child is chosen by the stored index, which must lie within the
                // child array or the lookup throws.
                obj.objects[3] = ((GameObject[]) obj.objects[4])[sel];
                readState2(gormPool, ((GameObject) obj.objects[5]));
                readState2(gormPool, ((GameObject) obj.objects[6]));
                // Set after all children are read, once the nested state is complete.
                obj.ints[3] = 1;
                break;
            }
            default: {
                // Any type not listed reads one value byte and one active flag, then recurses into
                // objects[0]. The recursion ends only at a listed type, and a null objects[0]
                // throws.
                byte nextByte = Unit.nextByte(gormPool);
                obj.ints[0] = nextByte;

                byte nextByte2 = Unit.nextByte(gormPool);
                obj.active = (short) (nextByte2 == 1 ? 1 : 0);

                readState2(gormPool, ((GameObject) obj.objects[0]));
                break;
            }
        }
    }

    public static void release(GameObject levelData) {
        GameObject levelData2 = (GameObject) levelData.objects[0];
        if (levelData2 != null) {
            // The child is closed through Unit.closeUnit only when it is linked or has content.
            // The slot is nulled either way.
            if (ByteBuffer.isLinked(levelData2) || hasContent(levelData2)) {
                Unit.closeUnit(levelData2);
            }
            levelData.objects[0] = null;
        }
        // The counter is cleared even when no child was attached.
        levelData.ints[1] = 0;
    }

    public static void reset(GameObject root) {
        // Puts an object back into its starting state according to type. Several cases recurse
        // into child objects or hand off to other classes' reset routines.
        switch (root.type) {
            case 89:
                // Type 89 zeroes the six 3-entry arrays in slots 2 to 7, the 11-entry array in
                // slot 0, the 3x3 table in slot 9 and the 12-entry array in slot 1. Slot 8 is
                // filled with -1 instead of 0.
                for (int i = 0; i < 3; i++) {
                    ((int[]) root.objects[3])[i] = 0;
                    ((int[]) root.objects[2])[i] = 0;
                    ((int[]) root.objects[4])[i] = 0;
                    ((int[]) root.objects[6])[i] = 0;
                    ((int[]) root.objects[7])[i] = 0;
                    ((int[]) root.objects[5])[i] = 0;
                }
                root.ints[3] = 0;

                for (int i = 0; i < 11; i++) {
                    ((int[]) root.objects[0])[i] = 0;
                }

                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        ((int[][]) root.objects[9])[i][j] = 0;
                    }
                    ((int[]) root.objects[8])[i] = -1;
                }

                for (int i = 0; i < 12; i++) {
                    ((int[]) root.objects[1])[i] = 0;
                }

                Unit.resetCounters(root);
                break;

            case 102:
                root.visible = 1;
                root.locked = 0;
                root.phase = 1;
                root.ints[0] = 0;
                root.enabled = 1;
                // Resetting a type-102 object also sets GameCanvas to running.
                GameCanvas.setRunning(true);
                break;

            case 35: {
                root.active = 0;
                root.ints[0] = -1;
                // All 18 entries are set to 0x12 (18), not to zero.
                for (int i = 0; i < 18; i++) {
                    ((int[]) root.objects[1])[i] = 0x12;
                }
                break;
            }
            case 187: {
                for (int i = 0; i < 16; i++) {
                    ((GameObject[]) root.objects[0])[i].active = 0;
                }
                break;
            }
            case 175: {
                ((GameObject) root.objects[3]).active = 0;
                ((GameObject) root.objects[3]).ints[3] = 0;
                break;
            }

            case 20:
                root.ints[5] = 0;
                root.ints[6] = 0;
                root.objects[0] = null;
                root.ints[3] = 0;
                root.ints[4] = 0;
                break;

            case 137:
                root.active = 1;
                root.ints[2] = 0;
                // Fills a triangular table in which row i has i + 1 cells, for ints[0] rows.
                // Example: row 2 visits cells 0, 1 and 2, and each gets 0xffff0000, which as an
                // int is -65536.
                for (int i = 0; i < root.ints[0]; i++) {
                    for (int j = 0; j < i + 1; j++) {
                        ((int[][]) root.objects[14])[i][j] = (i <= 0 && j != 0) ? Integer.MAX_VALUE : 0xffff0000;
                    }
                }
                // Clears velocity, stats and the visible and marked flags of all 16 units found
                // under root slot 10 / slot 5.
                for (int i = 0; i < 0x10; i++) {
                    GameObject unitCollection = (GameObject) ((GameObject) root.objects[10]).objects[5];
                    Unit u = ((Unit[]) unitCollection.objects[0])[i];

                    Unit.setVelocity(0, 0, 0, u);
                    Unit.setStats(0, 0, 0, u);

                    u.visible = false;
                    u.marked = false;
                }

                GameObject p = (GameObject) root.objects[11];
                // Recurses so that the object in slot 11 is reset by its own type.
                reset(p);
                break;

            case 128: {
                GameObject rootLevelData = (GameObject) root.objects[5];
                if (rootLevelData != null) {
                    GameObject grandParent = getAncestor(0, rootLevelData);

                    // When the grandparent's limit is below the own limit, half the difference is
                    // used, and motion is updated only if shorts[2] is nonzero. Example: limits 10
                    // and 30 give (30 - 10) / 2 = 10. Otherwise the own limit is used unchanged
                    // and motion is always updated.
                    if (getLimit(grandParent) < getLimit(rootLevelData)) {
                        short newLimit = (short) ((getLimit((GameObject) root.objects[5]) - getLimit(grandParent)) / 2);
                        GameCanvas.setLevelValue(newLimit, root);

                        if (root.shorts[2] != 0) {
                            GameCanvas.updateMotion(root);
                        }
                    } else {
                        short newLimit = getLimit((GameObject) root.objects[5]);
                        GameCanvas.setLevelValue(newLimit, root);
                        GameCanvas.updateMotion(root);
                    }
                }
                break;
            }

            case 211: {
                GameObject levelData = (GameObject) root.objects[1];
                reset(levelData);
                break;
            }

            case 39: {
                ByteBuffer.resetState2(root);
                break;
            }

            case 40:
                // Type 40 hands off to both Simulation reset routines, clears ints 1 and 2, and
                // restores defaults on the three children in the order 1, 2, 0.
                Simulation.reset(root);
                Simulation.resetState(root);
                root.ints[2] = 0;
                root.ints[1] = 0;
                ByteBuffer.initDefaults((GameObject) root.objects[1]);
                ByteBuffer.initDefaults((GameObject) root.objects[2]);
                ByteBuffer.initDefaults((GameObject) root.objects[0]);
                root.active = 1;
                break;

            default:
                // Any other type gets -1 in ints 1 and 2 and 0 in ints[0], then its score is reset
                // through Unit.resetScore.
                root.ints[1] = -1;
                root.ints[2] = -1;
                root.ints[0] = 0;
                Unit.resetScore(root);
                break;
        }
    }
}
