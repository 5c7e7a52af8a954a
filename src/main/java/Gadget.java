/*
 * Builds game objects of many different layouts from one class. Each constructor switches on a
 * numeric kind, calls Trace.allocate with a layout code, three counts and the new object, and only
 * then fills the untyped slots array, the int values array, the short flags array and a few short
 * scalars for that kind. slots, values and flags are never assigned in this class, so that first
 * call must come before any indexing. Across the branches, each of the three counts is larger than
 * the highest slots, flags and values index that branch writes; kind 46, for example, passes 5, 6,
 * 0 and then writes flags[5]. Much of the setup is handed to static helpers on Trace, Builder,
 * Fixed, Arrays and thesimspool, which receive the half-built object. Many kinds build nested
 * Gadgets through these same constructors, so one call can produce a tree of objects, and a few
 * branches also write to the shared Trace.globals object.
 */
import java.util.Vector;

/**
 * Generic game object whose slot layout is chosen by a type code passed to the constructors.
 */
public final class Gadget {
    /**
     * Untyped per-kind storage. Depending on the kind, a slot holds a child Gadget, a Gadget or
     * Builder array, a Trace, a Vector, a String or a primitive array, so every read needs a cast
     * that matches the kind that built the object.
     */
    public Object[] slots;
    /**
     * Per-kind integer state. Each branch writes into it only after Trace.allocate, and only at
     * indices below the fourth count it passed.
     */
    public int[] values;
    /**
     * Set to 1 by the kind 131 layout of the three-int constructor; no other constructor here
     * writes it.
     */
    public short state;
    /**
     * Most kinds that write it store 1; kinds 14 and 149 store 0, kind 177 stores 6, and the
     * boolean constructor's default branch stores its flag as 1 or 0.
     */
    public short active;
    /**
     * Set to 1 by kinds 95 and 99.
     */
    public short dirty;
    /**
     * Set to 1 by kind 95 and to 255 by kind 151; kind 111 copies it from level, which is also
     * 255.
     */
    public short mode;
    /**
     * Holds the flag for the boolean form of kind 182, 1 for kinds 71 and 95, and 0 for kind 175.
     */
    public short visible;
    /**
     * Indexed as flags[1], flags[4] and flags[5] by kinds 46, 73, 74 and 196. Each of these passes
     * a third allocate count above the highest index it writes.
     */
    public short[] flags;
    /**
     * Holds the flag for the boolean kind 142, 255 for kind 111 and 1 for kind 129.
     */
    public short level;
    public short count;
    public short cursorX;
    /**
     * Set to -1 right after thesimspool.initObject by kinds 46, 73, 87/108/126, 100, 196, 204 and
     * 207.
     */
    public short target;

    /**
     * Builds the layouts that take one integer. What value means depends on the kind: a stored
     * number, an argument to initLevel or initSprite, or a byte-array length. A kind with no case
     * falls to the default, which allocates code 57 and passes value to Trace.initView, so an
     * unknown kind still yields a view rather than an error.
     */
    public Gadget(int value, int kind) {
        switch (kind) {
            case 173:
                Trace.allocate((short) 173, 0, 0, 1, this);
                // Same layout as Gadget(173), but it stores the caller's value where that form
                // stores -1. Kind 76 builds sixteen of these, holding the numbers 0 to 15.
                this.values[0] = value;
                return;
            case 24:
                {
                    // thesimspool.initLevel runs before this branch fills slots 3 to 6. Of the 79
                    // kind-157 objects built here, 78 go into the array in slots[4] and one more
                    // goes into slots[3].
                    Trace.allocate((short) 24, 9, 0, 3, this);
                    thesimspool.initLevel(value, this);
                    Gadget[] items = new Gadget[78];
                    for (int index = 0; index < 78; index++) {
                        items[index] = new Gadget(157);
                    }
                    this.slots[4] = items;
                    this.values[2] = 1;
                    this.slots[5] = new Builder(18, 3);
                    this.slots[6] = new Builder(18, 3);
                    this.slots[3] = new Gadget(157);
                    // Fixed.refresh runs last, once every slot this branch sets is in place.
                    Fixed.refresh(this);
                    return;
                }
            case 37:
                Trace.allocate((short) 37, 2, 0, 2, this);
                thesimspool.initLevel(value, this);
                return;
            case 87:
                // Gadget(87) on its own takes the shared 126 object layout. This form instead
                // allocates code 87 and hands value to Arrays.initSprite.
                Trace.allocate((short) 87, 6, 2, 1, this);
                Arrays.initSprite(value, this);
                return;
            case 183:
                Trace.allocate((short) 183, 0, 0, 3, this);
                // Puts the same number in all three values, so value 5 gives 5, 5, 5. The
                // zero-argument Gadget(183) zeroes the triple, and the parent form copies it from
                // another object.
                this.values[0] = value;
                this.values[1] = value;
                this.values[2] = value;
                return;
            case 121:
                Trace.allocate((short) 121, 1, 0, 2, this);
                // slots[0] is cleared before the array is made, so a negative value, which makes
                // new byte[value] throw NegativeArraySizeException, leaves slots[0] null.
                this.slots[0] = null;
                // The length sits in the low bits with the bits of 0x5000000 OR-ed on top; for
                // example, value 16 gives 0x5000010.
                this.values[1] = 0x5000000 | value;
                this.slots[0] = new byte[value];
                return;
            case 159:
                Trace.allocate((short) 159, 29, 0, 14, this);
                // initView gets 1 here, not value. value is kept in values[13], values[10] and
                // values[11] start at -1, and slots[25] is a five-place Gadget array with null
                // entries.
                Trace.initView(1, this);
                this.slots[25] = new Gadget[5];
                this.values[13] = value;
                this.values[10] = -1;
                this.values[11] = -1;
                return;
            case 108:
                // Gadget(108) on its own takes the shared 126 layout. This form adds sprite setup,
                // three- and two-place Gadget arrays and ten null byte rows, and Trace.setupActor
                // runs after all of them are in place.
                Trace.allocate((short) 108, 10, 3, 1, this);
                Arrays.initSprite(value, this);
                this.slots[7] = new Gadget[3];
                this.slots[8] = new Gadget[2];
                this.slots[6] = new byte[10][];
                Trace.setupActor(this);
                return;
            default:
                // Any unlisted kind ends here, allocating code 57 with 19 slots and 9 values.
                Trace.allocate((short) 57, 19, 0, 9, this);
                Trace.initView(value, this);
                return;
        }
    }

    /**
     * Builds layouts whose only input is a flag, stored as a short 1 or 0: in visible for 182, in
     * level for 142, in active for the default (code 14), or passed to Fixed.initPanel for 36.
     * Kind 110 ignores the flag and matches Gadget(110), while Gadget(182) on its own takes the
     * code 17 label layout instead.
     */
    public Gadget(boolean flag, int kind) {
        switch (kind) {
            case 182:
                Trace.allocate((short) 182, 19, 0, 9, this);
                Trace.initView(1, this);
                // The boolean becomes 1 or 0 after initView has run, so it replaces any visible
                // value that call set.
                this.visible = (short) (flag ? 1 : 0);
                return;
            case 36:
                Trace.allocate((short) 36, 10, 5, 7, this);
                // Gadget(36) on its own is the same as this form with flag true; kind 125 builds
                // one with false.
                Fixed.initPanel(flag, this);
                return;
            case 142:
                // The short and byte row arrays in slots 21 to 24 and 29 to 31 are created with
                // every row null. slots[27] holds six null Trace places.
                Trace.allocate((short) 142, 32, 0, 13, this);
                Trace.initView(1, this);
                this.slots[26] = new Gadget[6];
                this.slots[27] = new Trace[6];
                this.slots[30] = new short[8][];
                this.slots[31] = new short[6][];
                this.slots[29] = new short[3][];
                this.slots[23] = new byte[8][];
                this.slots[24] = new byte[6][];
                this.slots[22] = new byte[3][];
                this.slots[21] = new byte[2][];
                // level holds the flag as 1 or 0. values[10] starts at 3, and values 9, 11 and 12
                // start at 0.
                this.level = (short) (flag ? 1 : 0);
                this.values[10] = 3;
                this.values[12] = 0;
                this.values[9] = 0;
                this.values[11] = 0;
                // slots[25] and each of the six entries of slots[26] are kind-6 objects, each
                // holding a zeroed two-int array.
                this.slots[25] = new Gadget(6);
                for (int index = 0; index < 6; index++) {
                    ((Gadget[]) this.slots[26])[index] = new Gadget(6);
                }
                return;
            case 110:
                Trace.allocate((short) 110, 22, 0, 7, this);
                thesimspool.setupLabel(this);
                return;
            default:
                Trace.allocate((short) 14, 3, 0, 0, this);
                this.active = (short) (flag ? 1 : 0);
                return;
        }
    }

    /**
     * Kind 131 keeps the pair in values[0] and values[1], with state 1 and values[3] fixed at 7.
     * Kind 210 passes the pair to Builder.setRange. Any other kind takes layout 68: values[0] gets
     * second, and slots[0] gets an int array of length first only when first is non-zero. A zero
     * first leaves slots[0] null, and a negative one throws NegativeArraySizeException.
     */
    public Gadget(int first, int second, int kind) {
        if (kind != 131) {
            if (kind != 210) {
                // Gadget(68) on its own uses the same layout with values[0] fixed at 32 and no
                // array.
                Trace.allocate((short) 68, 1, 0, 2, this);
                this.slots[0] = null;
                this.values[0] = second;
                if (first != 0) {
                    this.slots[0] = new int[first];
                }
                return;
            }
            // Gadget(210) on its own reaches this layout with the fixed range 0 to 32, which is
            // what kind 209 uses.
            Trace.allocate((short) 210, 1, 0, 0, this);
            Builder.setRange(first, second, this);
            return;
        }
        // Kind 172 builds sixteen of these, with first as the entry's index and second as its
        // mapped group, plus one more with 17 and 10.
        Trace.allocate((short) 131, 0, 0, 5, this);
        this.state = 1;
        this.values[0] = first;
        this.values[1] = second;
        this.values[3] = 7;
    }

    /**
     * kind is ignored. Each path goes into a new Trace built from it, and the order is crossed:
     * the first argument ends up in slots[1] and the second in slots[0].
     */
    public Gadget(Trace first, Trace second, int kind) {
        Trace.allocate((short) 97, 2, 0, 1, this);
        Trace firstCopy = new Trace(first);
        this.slots[1] = firstCopy;
        Trace secondCopy = new Trace(second);
        this.slots[0] = secondCopy;
    }

    /**
     * Kind 113 builds a path from the given one with '.' and '/' added, opens it through
     * Arrays.open and, if it opens, reads a two-int header that fixes its sizes. Every other kind
     * takes layout 194: slots[2] is cleared, slots[1] gets a new Trace built from path, and
     * Trace.initResource does the rest. Gadget(2) builds its library object through the 194 form.
     */
    public Gadget(Trace path, int kind) {
        if (kind != 113) {
            Trace.allocate((short) 194, 3, 0, 0, this);
            this.slots[2] = null;
            Trace pathCopy = new Trace(path);
            this.slots[1] = pathCopy;
            Trace.initResource(this);
            return;
        }
        Trace.allocate((short) 113, 3, 0, 5, this);
        // slots[0] is a four-byte buffer, and slots[1] is the empty Trace that Fixed.copy fills
        // with the joined path.
        this.slots[0] = new byte[4];
        this.slots[1] = new Trace();
        Trace fullPath = (Trace) this.slots[1];
        // Bytes 47 and 46 are ASCII '/' and '.'. The caller's path data is joined with '/', that
        // result with '.', and the whole is copied into the Trace in slots[1], so the full path is
        // stored before Arrays.open runs.
        Trace slash = Trace.ofChar((byte) 47);
        Trace withSlash = Builder.append(path.data, slash);
        Fixed.copy(Builder.append(Trace.ofChar((byte) 46).data, withSlash), fullPath);
        Arrays.open(0, this);
        // If the open fails, no header is read and none of values 1 to 4 is set here.
        if (Fixed.isOpen(this)) {
            // 4096 goes into values[1] and values[4] before the two header reads and is replaced
            // right after them.
            this.values[1] = 4096;
            this.values[4] = this.values[1];
            int first = Builder.readInt(this);
            int second = Builder.readInt(this);
            // Moves values[2] forward by 8 once both header ints have been read.
            this.values[2] = this.values[2] + 8;
            // A zero first, or one larger than second, is replaced by second. For example, 0 and
            // 100 give values[4] = values[3] = values[1] = 100; 200 and 100 give the same; 50 and
            // 100 keep 50 in values[3] and values[4] and put 100 in values[1].
            if (first == 0 || second < first) {
                first = second;
            }
            this.values[4] = first;
            this.values[1] = second;
            this.values[3] = first;
            // Trace.prepare runs only after the three sizes are stored.
            Trace.prepare(0, this);
        }
    }

    /**
     * Allocates code 203 and hands asset, mode and index to thesimspool.loadAsset, with true as
     * its fourth argument.
     */
    public Gadget(Trace asset, byte mode, int index) {
        Trace.allocate((short) 203, 3, 0, 4, this);
        thesimspool.loadAsset(asset, mode, index, true, this);
    }

    /**
     * Builder.initList runs before entries is stored, so anything that call leaves in slots[2] is
     * replaced. The caller's array is stored as a reference, so later changes to it show through.
     * Gadget(104) on its own runs initList without storing an array.
     */
    public Gadget(short[] entries) {
        Trace.allocate((short) 104, 3, 0, 1, this);
        Builder.initList(this);
        this.slots[2] = entries;
    }

    /**
     * Used by kind 67 to build its two named lists, and kind is ignored. slots[0] is cleared first
     * and given items only after the name's Trace and the value are stored.
     */
    private Gadget(Trace name, Gadget[] items, int value, int kind) {
        Trace.allocate((short) 164, 2, 0, 2, this);
        this.slots[0] = null;
        Trace nameCopy = new Trace(name);
        this.slots[1] = nameCopy;
        this.values[0] = value;
        this.slots[0] = items;
    }

    /**
     * Kind 65 allocates eight slots under code 65, and every other kind falls to code 28 with
     * seven. Both pass data on to Fixed.loadData, so only the code and slot count differ.
     */
    public Gadget(int[] data, int kind) {
        if (kind != 65) {
            Trace.allocate((short) 28, 7, 0, 3, this);
            Fixed.loadData(data, this);
            return;
        }
        Trace.allocate((short) 65, 8, 0, 3, this);
        Fixed.loadData(data, this);
    }

    /**
     * Joins three existing Gadgets into a new object through Trace.link. Kinds differ only in
     * layout code, value count and a few starting values: 90 and 160 start values[0] at -1, 205
     * starts values[1] at -1, and 134 sets active to 1. An unknown kind takes code 43 with four
     * slots instead of three.
     */
    public Gadget(Gadget first, Gadget second, Gadget third, int kind) {
        switch (kind) {
            case 12:
                Trace.allocate((short) 12, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
            case 50:
                Trace.allocate((short) 50, 3, 0, 2, this);
                Trace.link(first, second, third, this);
                return;
            case 75:
                Trace.allocate((short) 75, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
            case 78:
                Trace.allocate((short) 78, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
            case 80:
                Trace.allocate((short) 80, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
            case 90:
                Trace.allocate((short) 90, 3, 0, 1, this);
                Trace.link(first, second, third, this);
                // The -1 is written after Trace.link, so it replaces whatever that call put in
                // values[0].
                this.values[0] = -1;
                return;
            case 93:
                Trace.allocate((short) 93, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
            case 134:
                Trace.allocate((short) 134, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                this.active = 1;
                return;
            case 152:
                Trace.allocate((short) 152, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
            case 160:
                Trace.allocate((short) 160, 3, 0, 1, this);
                Trace.link(first, second, third, this);
                this.values[0] = -1;
                return;
            case 168:
                Trace.allocate((short) 168, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
            case 197:
                Trace.allocate((short) 197, 3, 0, 1, this);
                Trace.link(first, second, third, this);
                return;
            case 201:
                Trace.allocate((short) 201, 3, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
            case 205:
                Trace.allocate((short) 205, 3, 0, 3, this);
                Trace.link(first, second, third, this);
                // Written after link, so values[1] ends at -1 whatever link stored there.
                this.values[1] = -1;
                return;
            default:
                Trace.allocate((short) 43, 4, 0, 0, this);
                Trace.link(first, second, third, this);
                return;
        }
    }

    /**
     * kind is ignored and the result is always the 183 triple. Unlike Gadget(value, 183), which
     * repeats one number, this form takes three separate numbers.
     */
    public Gadget(int x, int y, int z, int kind) {
        Trace.allocate((short) 183, 0, 0, 3, this);
        this.values[0] = x;
        this.values[1] = y;
        this.values[2] = z;
    }

    /**
     * kind is ignored. slots 2 and 3 get 27-int arrays from Arrays.newInts, and the two Gadgets
     * are kept by reference, crossed: second in slots[0] and first in slots[1].
     */
    public Gadget(Gadget first, Gadget second, int kind) {
        Trace.allocate((short) 56, 4, 0, 0, this);
        this.slots[2] = Arrays.newInts(27);
        this.slots[3] = Arrays.newInts(27);
        this.slots[1] = first;
        this.slots[0] = second;
    }

    /**
     * Builds layouts attached to an existing object. Most branches keep parent in a slot, while
     * 103 and 183 only copy its first four or three values. Any kind with no case, 166 included,
     * allocates a 32000-int table under code 166. Several branches read deep inside parent, so it
     * must be non-null and shaped as that branch expects, or a cast or null access fails.
     */
    public Gadget(Gadget parent, int kind) {
        switch (kind) {
            case 42:
                {
                    Trace.allocate((short) 42, 15, 0, 3, this);
                    // slots[14] is cleared first, and the triangle table replaces it only after
                    // parent is stored in slots[10], because the table's size is read through that
                    // slot.
                    this.slots[14] = null;
                    this.slots[0] = new Gadget[20];
                    this.slots[13] = Arrays.newInts(256);
                    this.slots[12] = Arrays.newInts(256);
                    this.slots[10] = parent;
                    this.values[1] = 0;
                    this.active = 1;
                    // slots[1] is a kind-32 object holding twenty kind-171 entries. slots 2 and 3
                    // are zeroed kind-86 records that get capacity 16 below, and slots 4 to 9 are
                    // zeroed kind-183 triples.
                    this.slots[1] = new Gadget(32);
                    this.values[2] = 0;
                    this.slots[2] = new Gadget(86);
                    this.slots[3] = new Gadget(86);
                    this.slots[4] = new Gadget(183);
                    this.slots[5] = new Gadget(183);
                    this.slots[8] = new Gadget(183);
                    this.slots[7] = new Gadget(183);
                    this.slots[6] = new Gadget(183);
                    this.slots[9] = new Gadget(183);
                    Fixed.setCapacity(16, (Gadget) this.slots[2]);
                    Fixed.setCapacity(16, (Gadget) this.slots[3]);
                    // The size is read from parent.slots[5].values[7], so parent.slots[5] must
                    // already hold a Gadget. A negative size would make the new int[][] throw.
                    this.values[0] = ((Gadget) ((Gadget) this.slots[10]).slots[5]).values[7];
                    this.slots[14] = new int[this.values[0]][];
                    // Row r gets r + 1 cells, each -65536. A size of 3 gives rows of lengths 1, 2
                    // and 3, six cells in all.
                    for (int row = 0; row < this.values[0]; row++) {
                        ((int[][]) this.slots[14])[row] = new int[(row + 1)];
                        for (int col = 0; col < row + 1; col++) {
                            ((int[][]) this.slots[14])[row][col] = -65536;
                        }
                    }
                    int low = 0;
                    int high = 0;
                    // Fills two 256-entry tables with Trace.fixedValue(16, x), stepping x by 64
                    // for slots[13] and by 256 for slots[12]. Entry i uses 64*i and 256*i, so the
                    // last entry passes 16320 and 65280.
                    for (int index = 0; index < 256; index++) {
                        ((int[]) this.slots[13])[index] = Trace.fixedValue(16, low);
                        ((int[]) this.slots[12])[index] = Trace.fixedValue(16, high);
                        low += 64;
                        high += 256;
                    }
                    // 166 has no case of its own, so this nested call takes the default branch: it
                    // keeps parent.slots[5] in its slots[0] and allocates its 32000-int table.
                    this.slots[11] = new Gadget((Gadget) ((Gadget) this.slots[10]).slots[5], 166);
                    return;
                }
            case 51:
                {
                    Trace.allocate((short) 51, 4, 0, 9, this);
                    // slots[0] gets sixteen Builders numbered 0 to 15, slots[1] gets four boundary
                    // Builders, and slots[2] gets six Builder places that stay null here.
                    this.slots[0] = new Builder[16];
                    this.slots[2] = new Builder[6];
                    this.slots[1] = new Builder[4];
                    this.values[8] = 65536;
                    this.values[2] = 131072;
                    this.slots[3] = parent;
                    new Gadget(0, 183);
                    this.values[6] = 0;
                    this.values[4] = 0;
                    this.values[3] = 0;
                    this.values[5] = 0;
                    for (int index = 0; index < 16; index++) {
                        ((Builder[]) this.slots[0])[index] = new Builder(index, 3);
                    }
                    // values[7] works as a running id counter: it first skips 16, then each
                    // boundary Builder takes the next id. Starting from 0, the four Builders get
                    // ids 16 to 19 and the counter ends at 20.
                    this.values[7] = this.values[7] + 16;
                    int id = this.values[7];
                    this.values[7] = id + 1;
                    ((Builder[]) this.slots[1])[0] = new Builder(id, 0, 0, 1);
                    id = this.values[7];
                    this.values[7] = id + 1;
                    ((Builder[]) this.slots[1])[1] = new Builder(id, 1, this.values[8], 1);
                    id = this.values[7];
                    this.values[7] = id + 1;
                    ((Builder[]) this.slots[1])[2] = new Builder(id, 2, 0, 1);
                    id = this.values[7];
                    this.values[7] = id + 1;
                    ((Builder[]) this.slots[1])[3] = new Builder(id, 3, this.values[2], 1);
                    // The positions of Builders 0 and 2 plus 2114 go to values[5] and values[6];
                    // those of Builders 1 and 3 minus 2114 go to values[3] and values[4]. Kind 181
                    // later reads the same four positions from this object's slots[1].
                    this.values[6] = ((Builder[]) this.slots[1])[2].position + 2114;
                    this.values[4] = ((Builder[]) this.slots[1])[3].position - 2114;
                    this.values[3] = ((Builder[]) this.slots[1])[1].position - 2114;
                    this.values[5] = ((Builder[]) this.slots[1])[0].position + 2114;
                    // Six walls take ids 5 apart, starting from the counter. With the counter at
                    // 20 they get 20, 25, 30, 35, 40 and 45, and the final +30 moves the counter
                    // to 50, past the last wall's block.
                    int wallId = this.values[7];
                    thesimspool.addWall(wallId, 0, 6766, 0, 0, 6766, 162422, 146409, 3526, this);
                    wallId += 5;
                    thesimspool.addWall(wallId, 1, 65536, 6766, 58770, 0, 59478, 43465, 3526, this);
                    wallId += 5;
                    thesimspool.addWall(wallId, 4, 0, 124306, 6766, 131072, 265365, 249352, 3526, this);
                    wallId += 5;
                    thesimspool.addWall(wallId, 5, 58770, 131072, 65536, 124306, 368309, 352296, 3526, this);
                    wallId += 5;
                    thesimspool.addWall(wallId, 2, 0, 60336, 0, 70736, 220757, 191017, 0, this);
                    thesimspool.addWall(wallId + 5, 3, 65536, 70736, 65536, 60336, 14870, 396904, 0, this);
                    this.values[7] = this.values[7] + 30;
                    // The current time in milliseconds is narrowed to int, keeping only its low 32
                    // bits, and written into the shared Trace.globals object.
                    Trace.globals.values[0] = (int) System.currentTimeMillis();
                    return;
                }
            case 83:
                Trace.allocate((short) 83, 33, 1, 0, this);
                // Gadget(83) on its own takes the shared 199 layout. This form instead binds to
                // parent through Builder.bindParent, with 33 slots and one flag.
                Builder.bindParent(parent, this);
                return;
            case 91:
                Trace.allocate((short) 91, 2, 0, 1, this);
                // Kind 118 builds this with its own still-unfinished object as parent.
                // Fixed.refresh runs after parent and the 18-int array are stored.
                this.slots[1] = new int[18];
                this.slots[0] = parent;
                Fixed.refresh(this);
                return;
            case 102:
                Trace.allocate((short) 102, 5, 0, 1, this);
                // Two two-place Gadget arrays start with null entries and values[0] at 0. Kind 125
                // builds one of these from its own parent.
                this.slots[0] = new Gadget[2];
                this.slots[1] = new Gadget[2];
                this.slots[2] = parent;
                this.values[0] = 0;
                for (int index = 0; index < ((Gadget[]) this.slots[0]).length; index++) {
                    ((Gadget[]) this.slots[0])[index] = null;
                }
                for (int index = 0; index < ((Gadget[]) this.slots[1]).length; index++) {
                    ((Gadget[]) this.slots[1])[index] = null;
                }
                return;
            case 103:
                Trace.allocate((short) 103, 0, 0, 4, this);
                // Copies parent's first four values, so parent.values needs at least four entries.
                // Gadget(103) on its own builds the same layout zeroed.
                this.values[0] = parent.values[0];
                this.values[1] = parent.values[1];
                this.values[2] = parent.values[2];
                this.values[3] = parent.values[3];
                return;
            case 118:
                Trace.allocate((short) 118, 4, 0, 12, this);
                // Sixteen booleans start false, and slots[2] keeps parent. slots[1] is a kind-91
                // object that receives this object while this constructor is still running.
                this.slots[0] = new boolean[16];
                this.slots[2] = parent;
                this.values[9] = 4;
                this.values[10] = 4;
                this.values[4] = 18;
                this.values[3] = 0;
                this.values[5] = 0;
                this.values[8] = 1;
                this.slots[1] = new Gadget(this, 91);
                for (int index = 0; index < 16; index++) {
                    ((boolean[]) this.slots[0])[index] = false;
                }
                // Only when Fixed.getKind(parent) is 3 does slots[3] get an object. Its type comes
                // from thesimspool.lookupType applied to the description of
                // Trace.game().slots[9].slots[7]. Types 4 to 15 map in order to kinds 35, 29, 156,
                // 61, 174, 77, 47, 109, 69, 188, 132 and 193, so type 9, for example, builds a
                // kind-77 object. Any other type, or any other parent kind, leaves slots[3] unset.
                if (Fixed.getKind((Gadget) this.slots[2]) == 3) {
                    int type = thesimspool.lookupType(Trace.describe((Gadget) ((Gadget) Trace.game().slots[9]).slots[7]));
                    if (type == 4) {
                        this.slots[3] = new Gadget(35);
                        return;
                    } else if (type == 5) {
                        this.slots[3] = new Gadget(29);
                        return;
                    } else if (type == 6) {
                        this.slots[3] = new Gadget(156);
                        return;
                    } else if (type == 7) {
                        this.slots[3] = new Gadget(61);
                        return;
                    } else if (type == 8) {
                        this.slots[3] = new Gadget(174);
                        return;
                    } else if (type == 9) {
                        this.slots[3] = new Gadget(77);
                        return;
                    } else if (type == 10) {
                        this.slots[3] = new Gadget(47);
                        return;
                    } else if (type == 11) {
                        this.slots[3] = new Gadget(109);
                        return;
                    } else if (type == 12) {
                        this.slots[3] = new Gadget(69);
                        return;
                    } else if (type == 13) {
                        this.slots[3] = new Gadget(188);
                        return;
                    } else if (type == 14) {
                        this.slots[3] = new Gadget(132);
                        return;
                    } else if (type != 15) {
                        return;
                    } else {
                        this.slots[3] = new Gadget(193);
                        return;
                    }
                } else {
                    return;
                }
            case 125:
                Trace.allocate((short) 125, 17, 0, 8, this);
                thesimspool.initDialog(this);
                // slots[15] holds 49 Trace places, slots[10] fourteen Gadget places that are
                // nulled below, and slots[14] two kind-137 objects. Gadget(125) on its own takes
                // the shorter code 123 dialog layout instead.
                this.slots[15] = new Trace[49];
                this.slots[10] = new Gadget[14];
                this.slots[14] = new Gadget[2];
                for (int index = 0; index < 2; index++) {
                    ((Gadget[]) this.slots[14])[index] = new Gadget(137);
                }
                this.slots[13] = parent;
                this.slots[16] = new Gadget(false, 36);
                // values 5, 6 and 7 start at -1, and values[4] starts at 4.
                this.values[6] = -1;
                this.values[5] = -1;
                this.values[7] = -1;
                this.values[4] = 4;
                // slots[7] is a kind-102 object built on the same parent, not on this object.
                // slots[8] is a kind-195 object with sixteen null Trace places.
                this.slots[7] = new Gadget(parent, 102);
                this.slots[12] = null;
                this.slots[8] = new Gadget(195);
                for (int index = 0; index < ((Gadget[]) this.slots[10]).length; index++) {
                    ((Gadget[]) this.slots[10])[index] = null;
                }
                return;
            case 172:
                Trace.allocate((short) 172, 73, 2, 1, this);
                // slots[7] is not created in this branch. The loop below casts it to Gadget[] and
                // writes sixteen entries, so it relies on Builder.bindParent having left an array
                // of that size there.
                Builder.bindParent(parent, this);
                this.slots[33] = new boolean[6];
                // The result of Arrays.newGrid(58, 4) is used below as an int[][]. slots 68 and 72
                // are both 58 by 4 and are zeroed by the reversed loop.
                this.slots[68] = Arrays.newGrid(58, 4);
                this.slots[72] = new short[58][4];
                this.slots[71] = new short[100][];
                for (int index = 0; index < 100; index++) {
                    ((short[][]) this.slots[71])[index] = new short[3];
                }
                this.slots[55] = new Gadget[9];
                this.slots[66] = new Trace[16];
                this.values[0] = 12189696;
                // Three kind-183 triples are built, each from one call to thesimspool.nextValue,
                // made in the order slots 57, 58, 59.
                this.slots[57] = new Gadget(thesimspool.nextValue(), 183);
                this.slots[58] = new Gadget(thesimspool.nextValue(), 183);
                this.slots[59] = new Gadget(thesimspool.nextValue(), 183);
                boolean alternate = !Builder.isFlagged(this);
                // Each entry is a kind-131 object holding its index and a group. When
                // Builder.isFlagged is false, index 0 maps to 0, 1 to 7 map to 1, 8 maps to 8 and
                // 9 to 15 map to 3. When it is true, 0 to 8 map to themselves and 9 to 15 map to 1
                // to 7, so index 12 gives 4. slots[66] gets a matching Trace built from each
                // index.
                for (int index = 0; index < 16; index++) {
                    ((Gadget[]) this.slots[7])[index] = new Gadget(index, index >= 16 ? 10 : alternate ? index == 0 ? 0 : index < 8 ? 1 : index == 8 ? 8 : 3 : index < 9 ? index : index - 8, 131);
                    ((Trace[]) this.slots[66])[index] = new Trace(index);
                }
                // An extra kind-131 entry with index 17 and group 10 goes into slots[5], apart
                // from the sixteen.
                this.slots[5] = new Gadget(17, 10, 131);
                for (int index = 0; index < 6; index++) {
                    ((boolean[]) this.slots[33])[index] = false;
                }
                // Runs from the last row and column down to zero; the order has no effect because
                // every cell becomes 0.
                for (int row = 57; row >= 0; row--) {
                    for (int col = 3; col >= 0; col--) {
                        ((int[][]) this.slots[68])[row][col] = 0;
                        ((short[][]) this.slots[72])[row][col] = 0;
                    }
                }
                for (int index = 8; index >= 0; index--) {
                    ((Gadget[]) this.slots[55])[index] = null;
                }
                this.slots[60] = new Gadget(0, 183);
                // slots[56] is a zeroed four-value kind-103 record, passed to Arrays.initPoint
                // once it is stored. slots[60] is a zeroed triple.
                this.slots[56] = new Gadget(103);
                Arrays.initPoint((Gadget) this.slots[56]);
                return;
            case 181:
                {
                    // parent must carry, as kind 51 does, a Builder array of at least four entries
                    // in slots[1]. Those four positions give the centre and half-extents below.
                    Trace.allocate((short) 181, 7, 0, 6, this);
                    this.slots[6] = Arrays.newGrid(3, 4);
                    this.slots[0] = new boolean[3];
                    this.slots[5] = parent;
                    this.slots[4] = new Builder(17, 3);
                    this.values[1] = 0;
                    this.slots[3] = new Gadget(0, 183);
                    this.slots[1] = new Gadget(0, 183);
                    this.slots[2] = new Gadget(0, 183);
                    this.values[2] = 0;
                    this.values[3] = 0;
                    this.values[4] = 0;
                    this.values[5] = 0;
                    int x0 = ((Builder[]) parent.slots[1])[0].position;
                    int x1 = ((Builder[]) parent.slots[1])[1].position;
                    int y0 = ((Builder[]) parent.slots[1])[2].position;
                    int y1 = ((Builder[]) parent.slots[1])[3].position;
                    // values[2] and values[3] add half of the second position to the first.
                    // values[4] and values[5] halve the gap left after taking 2114 off each end,
                    // since the shift binds looser than the subtraction. With x0 = 0 and x1 =
                    // 65536, values[2] = 32768 and values[4] = (65536 - 2114 - 2114) >> 1 = 30654.
                    this.values[2] = x0 + (x1 >> 1);
                    this.values[3] = y0 + (y1 >> 1);
                    this.values[4] = x1 - 2114 - (x0 + 2114) >> 1;
                    this.values[5] = y1 - 2114 - (y0 + 2114) >> 1;
                    // Clears the 3 by 4 grid and the three booleans, from the last row down.
                    for (int row = 2; row >= 0; row--) {
                        for (int col = 3; col >= 0; col--) {
                            ((int[][]) this.slots[6])[row][col] = 0;
                        }
                        ((boolean[]) this.slots[0])[row] = false;
                    }
                    return;
                }
            case 183:
                Trace.allocate((short) 183, 0, 0, 3, this);
                // Copies parent's first three values, so parent.values needs at least three
                // entries.
                this.values[0] = parent.values[0];
                this.values[1] = parent.values[1];
                this.values[2] = parent.values[2];
                return;
            default:
                // Reached by kind 166 and by every other unlisted kind. slots[1] is cleared first
                // and then given a 32000-int array from Arrays.newInts, with values 1 and 2 at -1.
                Trace.allocate((short) 166, 2, 0, 3, this);
                this.slots[1] = null;
                this.slots[0] = parent;
                this.values[1] = -1;
                this.values[2] = -1;
                this.slots[1] = Arrays.newInts(32000);
                return;
        }
    }

    /**
     * kind is ignored. Trace.copyFrom receives source, value, false and this object, and does all
     * of the setup.
     */
    public Gadget(Gadget source, int value, int kind) {
        Trace.allocate((short) 138, 3, 0, 3, this);
        Trace.copyFrom(source, value, false, this);
    }

    /**
     * kind is ignored. The four values are zeroed before Builder.initRect receives source, first
     * and second, so that call starts from a clean rectangle.
     */
    public Gadget(Gadget source, int first, int second, int kind) {
        Trace.allocate((short) 103, 0, 0, 4, this);
        this.values[0] = 0;
        this.values[1] = 0;
        this.values[2] = 0;
        this.values[3] = 0;
        Builder.initRect(source, first, second, this);
    }

    /**
     * Builds each layout that needs only its kind. Some kinds share a branch and a layout code:
     * 17, 57 and 182 take 17; 83, 172 and 199 take 199; 87, 108 and 126 take 126; 102 and 163 take
     * 163; 113, 122 and 203 take 122; 115 and 138 take 115; 123 and 125 take 123. Any kind without
     * a case takes code 213 with a view set up like kinds 52 and 161.
     */
    public Gadget(int kind) {
        switch (kind) {
            case 0:
                Trace.allocate((short) 0, 19, 0, 11, this);
                Trace.initView(1, this);
                return;
            case 1:
                Trace.allocate((short) 1, 19, 0, 7, this);
                thesimspool.setupLabel(this);
                return;
            case 2:
                {
                    Trace.allocate((short) 2, 3, 0, 0, this);
                    // slots 1 and 2 are cleared before the library object is built. That object is
                    // a layout-194 Gadget made from "gamelib" joined with an empty Trace, and
                    // afterwards two 67-entry arrays, one of Gadgets and one of ints, are stored.
                    this.slots[1] = null;
                    this.slots[2] = null;
                    Trace empty = new Trace();
                    Gadget library = new Gadget(Builder.append(Builder.fromString("gamelib").data, empty), 194);
                    this.slots[0] = library;
                    this.slots[1] = new Gadget[67];
                    this.slots[2] = new int[67];
                    return;
                }
            case 3:
                Trace.allocate((short) 3, 0, 0, 1, this);
                this.values[0] = 2;
                return;
            case 4:
                Trace.allocate((short) 4, 0, 0, 0, this);
                return;
            case 5:
                Trace.allocate((short) 5, 1, 0, 2, this);
                this.values[0] = 67;
                return;
            case 6:
                Trace.allocate((short) 6, 1, 0, 0, this);
                // A two-int array, zeroed explicitly. Kinds 59 and 142 nest this layout.
                this.slots[0] = new int[2];
                for (int index = 0; index < ((int[]) this.slots[0]).length; index++) {
                    ((int[]) this.slots[0])[index] = 0;
                }
                return;
            case 7:
                Trace.allocate((short) 7, 19, 0, 13, this);
                thesimspool.setupLabel(this);
                return;
            case 8:
                Trace.allocate((short) 8, 19, 0, 12, this);
                thesimspool.setupList(this);
                return;
            case 9:
                Trace.allocate((short) 9, 19, 0, 9, this);
                Trace.initView(1, this);
                return;
            case 10:
                Trace.allocate((short) 10, 1, 0, 3, this);
                // Kinds 10, 41, 64, 85, 117, 127, 141 and 162 build this same shape under their
                // own codes: slots[0] empty and values[1] at 17.
                this.slots[0] = null;
                this.values[1] = 17;
                return;
            case 11:
                Trace.allocate((short) 11, 1, 0, 0, this);
                return;
            case 13:
                Trace.allocate((short) 13, 3, 0, 0, this);
                this.slots[2] = null;
                // Two zero bytes in slots[0], with slots[2] cleared.
                this.slots[0] = new byte[2];
                for (int index = 0; index < 2; index++) {
                    ((byte[]) this.slots[0])[index] = 0;
                }
                return;
            case 14:
                Trace.allocate((short) 14, 3, 0, 0, this);
                this.active = 0;
                return;
            case 15:
                Trace.allocate((short) 15, 1, 0, 0, this);
                // Holds a kind-22 object, whose slots[1] is an empty String and whose slots[0] is
                // null.
                this.slots[0] = new Gadget(22);
                return;
            case 16:
                Trace.allocate((short) 16, 19, 0, 9, this);
                Trace.initView(0, this);
                return;
            case 17:
            case 57:
            case 182:
                Trace.allocate((short) 17, 18, 0, 7, this);
                thesimspool.setupLabel(this);
                return;
            case 18:
                Trace.allocate((short) 18, 5, 1, 1, this);
                thesimspool.initObject(this);
                // The one-int array is stored after initObject, so it replaces anything that call
                // left in slots[4].
                this.slots[4] = new int[1];
                return;
            case 19:
                Trace.allocate((short) 19, 2, 0, 0, this);
                return;
            case 21:
                Trace.allocate((short) 21, 0, 0, 0, this);
                return;
            case 22:
                Trace.allocate((short) 22, 3, 0, 0, this);
                this.slots[1] = new String();
                this.slots[0] = null;
                return;
            case 23:
                Trace.allocate((short) 23, 0, 0, 0, this);
                return;
            case 25:
                Trace.allocate((short) 25, 0, 0, 1, this);
                this.values[0] = 0;
                return;
            case 26:
                Trace.allocate((short) 26, 2, 0, 1, this);
                Builder.initBuffer(this);
                return;
            case 27:
                Trace.allocate((short) 27, 0, 0, 0, this);
                return;
            case 29:
                Trace.allocate((short) 29, 0, 0, 1, this);
                this.active = 1;
                return;
            case 30:
                Trace.allocate((short) 30, 1, 0, 3, this);
                this.values[1] = 65536;
                this.values[0] = 0;
                // java.util.Vector(0, 32) starts with no capacity and grows by 32 elements each
                // time it fills. values[1] starts at 65536 and values[0] at 0.
                this.slots[0] = new Vector(0, 32);
                return;
            case 32:
                Trace.allocate((short) 32, 3, 0, 1, this);
                // Only slots[1] is filled, with twenty kind-171 entries that each hold a zeroed
                // triple; the twenty places of slots[0] and the four of slots[2] stay null. Kind
                // 42 stores one of these objects.
                this.slots[1] = new Gadget[20];
                this.slots[2] = new Gadget[4];
                this.slots[0] = new Gadget[20];
                for (int index = 0; index < 20; index++) {
                    ((Gadget[]) this.slots[1])[index] = new Gadget(171);
                }
                return;
            case 33:
                Trace.allocate((short) 33, 3, 0, 0, this);
                thesimspool.initObject(this);
                this.slots[2] = new short[3];
                return;
            case 34:
                Trace.allocate((short) 34, 0, 0, 0, this);
                return;
            case 35:
                Trace.allocate((short) 35, 0, 0, 1, this);
                this.active = 1;
                return;
            case 36:
                Trace.allocate((short) 36, 10, 5, 7, this);
                Fixed.initPanel(true, this);
                return;
            case 40:
                Trace.allocate((short) 40, 2, 0, 4, this);
                Builder.setupChannel(this);
                return;
            case 41:
                Trace.allocate((short) 41, 1, 0, 3, this);
                this.slots[0] = null;
                this.values[1] = 17;
                return;
            case 44:
                Trace.allocate((short) 44, 0, 0, 0, this);
                return;
            case 45:
                Trace.allocate((short) 45, 0, 0, 0, this);
                return;
            case 46:
                Trace.allocate((short) 46, 5, 6, 0, this);
                thesimspool.initObject(this);
                // The -1 values in target and flags[5] are written after initObject, so they
                // replace whatever that call stored there.
                this.target = -1;
                this.flags[5] = -1;
                return;
            case 47:
                Trace.allocate((short) 47, 0, 0, 1, this);
                this.active = 1;
                return;
            case 48:
                Trace.allocate((short) 48, 19, 0, 7, this);
                thesimspool.setupLabel(this);
                return;
            case 49:
                Trace.allocate((short) 49, 19, 0, 9, this);
                Trace.initView(1, this);
                return;
            case 52:
                Trace.allocate((short) 52, 21, 0, 9, this);
                Trace.initView(1, this);
                return;
            case 53:
                Trace.allocate((short) 53, 2, 0, 0, this);
                Fixed.initMenu(this);
                return;
            case 54:
                Trace.allocate((short) 54, 19, 0, 7, this);
                thesimspool.setupLabel(this);
                return;
            case 55:
                Trace.allocate((short) 55, 6, 2, 5, this);
                thesimspool.initSim(this);
                this.values[3] = 0;
                return;
            case 58:
                Trace.allocate((short) 58, 0, 0, 0, this);
                return;
            case 59:
                Trace.allocate((short) 59, 5, 0, 8, this);
                this.slots[0] = new boolean[4];
                this.slots[4] = new int[4];
                this.values[0] = 6;
                // slots[2] is a kind-6 int pair and slots[3] an empty Trace. thesimspool.initSlots
                // runs after slots 0, 2, 3 and 4 and values[0] = 6 are set. Kind 209 builds four
                // of these.
                this.slots[2] = new Gadget(6);
                this.slots[3] = new Trace();
                thesimspool.initSlots(this);
                return;
            case 60:
                Trace.allocate((short) 60, 0, 0, 0, this);
                return;
            case 61:
                Trace.allocate((short) 61, 0, 0, 1, this);
                this.active = 1;
                return;
            case 62:
                Trace.allocate((short) 62, 19, 0, 9, this);
                Trace.initView(1, this);
                return;
            case 63:
                Trace.allocate((short) 63, 1, 0, 0, this);
                return;
            case 64:
                Trace.allocate((short) 64, 1, 0, 3, this);
                this.slots[0] = null;
                this.values[1] = 17;
                return;
            case 66:
                Trace.allocate((short) 66, 3, 0, 0, this);
                Fixed.initMenu(this);
                return;
            case 67:
                {
                    Trace.allocate((short) 67, 2, 0, 0, this);
                    // Both entries come from the private four-argument constructor. Each takes a
                    // name made from new Trace(1) or new Trace(2) joined with a base built from
                    // "a", a list from Fixed.listItems(this) called on this partly built object,
                    // and the number 4.
                    Trace empty = new Trace();
                    Trace base = new Trace(Builder.append(Builder.fromString("a").data, empty));
                    this.slots[0] = new Gadget(Builder.append(new Trace(1).data, base), Fixed.listItems(this), 4, 164);
                    this.slots[1] = new Gadget(Builder.append(new Trace(2).data, base), Fixed.listItems(this), 4, 164);
                    return;
                }
            case 68:
                Trace.allocate((short) 68, 1, 0, 2, this);
                this.slots[0] = null;
                this.values[0] = 32;
                return;
            case 69:
                Trace.allocate((short) 69, 0, 0, 1, this);
                this.active = 1;
                return;
            case 70:
                Trace.allocate((short) 70, 0, 0, 0, this);
                return;
            case 71:
                {
                    Trace.allocate((short) 71, 2, 0, 0, this);
                    Gadget child = new Gadget(120);
                    this.slots[1] = child;
                    // slots[0] takes the first entry of the Gadget array in Fixed.menu().slots[1],
                    // so that menu must already exist with a non-empty array there. Then true and
                    // Trace.context() are passed to Arrays.setEnabled.
                    this.slots[0] = ((Gadget[]) Fixed.menu().slots[1])[0];
                    this.visible = 1;
                    Arrays.setEnabled(true, Trace.context());
                    return;
                }
            case 72:
                Trace.allocate((short) 72, 19, 0, 9, this);
                Trace.initView(1, this);
                return;
            case 73:
                Trace.allocate((short) 73, 8, 3, 2, this);
                thesimspool.initObject(this);
                this.target = -1;
                this.flags[1] = 1;
                return;
            case 74:
                Trace.allocate((short) 74, 6, 3, 1, this);
                thesimspool.initObject(this);
                // cursorX, slots[3] and flags[1] are all set after initObject, so they replace any
                // value it stored in them.
                this.cursorX = 0;
                this.slots[3] = new Trace();
                this.flags[1] = 1;
                return;
            case 76:
                {
                    Trace.allocate((short) 76, 1, 0, 0, this);
                    // Starts with sixteen kind-173 entries holding -1, then replaces every one
                    // below. Each index gets exactly one number from 0 to 15, a fixed permutation:
                    // entry 0 holds 4, entry 8 holds 15, and entry 13 holds 0.
                    Gadget[] entries = new Gadget[16];
                    for (int index = 0; index < 16; index++) {
                        entries[index] = new Gadget(173);
                    }
                    this.slots[0] = entries;
                    ((Gadget[]) this.slots[0])[8] = new Gadget(15, 173);
                    ((Gadget[]) this.slots[0])[15] = new Gadget(14, 173);
                    ((Gadget[]) this.slots[0])[7] = new Gadget(13, 173);
                    ((Gadget[]) this.slots[0])[9] = new Gadget(12, 173);
                    ((Gadget[]) this.slots[0])[14] = new Gadget(11, 173);
                    ((Gadget[]) this.slots[0])[10] = new Gadget(10, 173);
                    ((Gadget[]) this.slots[0])[3] = new Gadget(9, 173);
                    ((Gadget[]) this.slots[0])[6] = new Gadget(8, 173);
                    ((Gadget[]) this.slots[0])[5] = new Gadget(7, 173);
                    ((Gadget[]) this.slots[0])[4] = new Gadget(6, 173);
                    ((Gadget[]) this.slots[0])[1] = new Gadget(5, 173);
                    ((Gadget[]) this.slots[0])[0] = new Gadget(4, 173);
                    ((Gadget[]) this.slots[0])[2] = new Gadget(3, 173);
                    ((Gadget[]) this.slots[0])[12] = new Gadget(2, 173);
                    ((Gadget[]) this.slots[0])[11] = new Gadget(1, 173);
                    ((Gadget[]) this.slots[0])[13] = new Gadget(0, 173);
                    // Fixed.refresh runs only once the whole permutation is in place.
                    Fixed.refresh(this);
                    return;
                }
            case 77:
                Trace.allocate((short) 77, 0, 0, 1, this);
                this.active = 1;
                return;
            case 79:
                Trace.allocate((short) 79, 0, 0, 0, this);
                return;
            case 81:
                Trace.allocate((short) 81, 1, 0, 0, this);
                // Holds a kind-151 object whose mode is 255. Kind 111 builds one of these.
                this.slots[0] = new Gadget(151);
                return;
            case 82:
                Trace.allocate((short) 82, 10, 0, 4, this);
                // Seven three-int arrays, a 3 by 3 grid, an 11-int array and a 12-int array are
                // all created before Fixed.refresh runs.
                this.slots[3] = new int[3];
                this.slots[2] = new int[3];
                this.slots[4] = new int[3];
                this.slots[6] = new int[3];
                this.slots[7] = new int[3];
                this.slots[5] = new int[3];
                this.slots[0] = new int[11];
                this.slots[9] = new int[3][3];
                this.slots[8] = new int[3];
                this.slots[1] = new int[12];
                Fixed.refresh(this);
                return;
            case 83:
            case 172:
            case 199:
                Trace.allocate((short) 199, 5, 1, 0, this);
                thesimspool.initSim(this);
                return;
            case 84:
                Trace.allocate((short) 84, 19, 0, 9, this);
                Trace.initView(1, this);
                return;
            case 85:
                Trace.allocate((short) 85, 1, 0, 3, this);
                this.slots[0] = null;
                this.values[1] = 17;
                return;
            case 86:
                Trace.allocate((short) 86, 0, 0, 12, this);
                // All twelve values are zeroed explicitly. Kind 42 builds two of these and sets
                // each one's capacity to 16 through Fixed.setCapacity.
                this.values[0] = 0;
                this.values[4] = 0;
                this.values[8] = 0;
                this.values[1] = 0;
                this.values[5] = 0;
                this.values[9] = 0;
                this.values[2] = 0;
                this.values[6] = 0;
                this.values[10] = 0;
                this.values[3] = 0;
                this.values[7] = 0;
                this.values[11] = 0;
                return;
            case 87:
            case 108:
            case 126:
                Trace.allocate((short) 126, 4, 1, 0, this);
                thesimspool.initObject(this);
                this.target = -1;
                return;
            case 88:
                Trace.allocate((short) 88, 0, 0, 0, this);
                return;
            case 92:
                Trace.allocate((short) 92, 4, 0, 0, this);
                // Stores Traces made from fixed strings: "NULL" in slots[0], "static" in slots[1],
                // "wapstatic" in slots[2] and "wap" in slots[3].
                this.slots[1] = new Trace(Builder.fromString("static"));
                this.slots[3] = new Trace(Builder.fromString("wap"));
                this.slots[2] = new Trace(Builder.fromString("wapstatic"));
                new Trace(Builder.fromString(""));
                this.slots[0] = new Trace(Builder.fromString("NULL"));
                return;
            case 94:
                Trace.allocate((short) 94, 10, 5, 2, this);
                // Fixed.initScene runs first. The kind-106 child in slots[9] is registered with
                // thesimspool before Trace.attach receives this object, so the child is in place
                // when attach runs.
                Fixed.initScene(this);
                this.slots[9] = new Gadget(106);
                thesimspool.register((Gadget) this.slots[9]);
                Trace.attach(this);
                return;
            case 95:
                Trace.allocate((short) 95, 0, 0, 1, this);
                this.mode = 1;
                this.dirty = 1;
                this.visible = 1;
                this.values[0] = 0;
                return;
            case 96:
                Trace.allocate((short) 96, 0, 0, 0, this);
                return;
            case 98:
                Trace.allocate((short) 98, 2, 0, 1, this);
                Builder.initList(this);
                return;
            case 99:
                Trace.allocate((short) 99, 14, 0, 10, this);
                // slots 9 and 13 take their 50- and 16-int arrays from Arrays.newInts, while slots
                // 8, 10, 11 and 12 get plain arrays. slots[7] is a kind-192 child, and
                // Arrays.setupBoard runs last, after every slot and preset value is stored.
                this.slots[4] = new Gadget[4];
                this.slots[10] = new int[20];
                this.slots[11] = new int[20];
                this.slots[9] = Arrays.newInts(50);
                this.slots[8] = new int[50];
                this.slots[13] = Arrays.newInts(16);
                this.slots[12] = new int[16];
                this.values[9] = -1;
                this.values[3] = 2;
                this.values[7] = 2;
                this.dirty = 1;
                this.values[4] = 0;
                this.values[6] = 128;
                this.active = 1;
                this.slots[7] = new Gadget(192);
                for (int index = 0; index < 4; index++) {
                    ((Gadget[]) this.slots[4])[index] = null;
                }
                Arrays.setupBoard(this);
                return;
            case 100:
                Trace.allocate((short) 100, 5, 1, 0, this);
                thesimspool.initObject(this);
                this.target = -1;
                return;
            case 101:
                Trace.allocate((short) 101, 2, 0, 2, this);
                Builder.initBuffer(this);
                // values[1] and values[0] are set after Builder.initBuffer, so they replace
                // whatever that call put in those two places.
                this.values[1] = -2;
                this.values[0] = 1998909;
                return;
            case 102:
            case 163:
                Trace.allocate((short) 163, 0, 0, 0, this);
                return;
            case 103:
                Trace.allocate((short) 103, 0, 0, 4, this);
                this.values[0] = 0;
                this.values[1] = 0;
                this.values[2] = 0;
                this.values[3] = 0;
                return;
            case 104:
                Trace.allocate((short) 104, 3, 0, 1, this);
                Builder.initList(this);
                return;
            case 106:
                Trace.allocate((short) 106, 21, 0, 0, this);
                return;
            case 109:
                Trace.allocate((short) 109, 0, 0, 1, this);
                this.active = 1;
                return;
            case 110:
                Trace.allocate((short) 110, 22, 0, 7, this);
                thesimspool.setupLabel(this);
                return;
            case 111:
                {
                    Trace.allocate((short) 111, 2, 0, 0, this);
                    this.slots[1] = null;
                    // level is set to 255 before mode copies it, so mode becomes 255 too.
                    this.level = 255;
                    this.slots[0] = new Gadget(208);
                    this.mode = this.level;
                    // Writes this object into the shared Trace.globals.slots[3], replacing any
                    // earlier holder, before slots[1] gets its one kind-81 entry.
                    Trace.globals.slots[3] = this;
                    Gadget[] entries = new Gadget[1];
                    for (int index = 0; index < 1; index++) {
                        entries[index] = new Gadget(81);
                    }
                    this.slots[1] = entries;
                    return;
                }
            case 112:
                Trace.allocate((short) 112, 0, 0, 0, this);
                return;
            case 113:
            case 122:
            case 203:
                Trace.allocate((short) 122, 0, 0, 0, this);
                return;
            case 114:
                Trace.allocate((short) 114, 2, 0, 0, this);
                return;
            case 115:
            case 138:
                Trace.allocate((short) 115, 1, 0, 1, this);
                this.values[0] = -1;
                return;
            case 116:
                Trace.allocate((short) 116, 0, 0, 0, this);
                return;
            case 117:
                Trace.allocate((short) 117, 1, 0, 3, this);
                this.slots[0] = null;
                this.values[1] = 17;
                return;
            case 119:
                Trace.allocate((short) 119, 0, 0, 0, this);
                return;
            case 120:
                Trace.allocate((short) 120, 2, 0, 0, this);
                return;
            case 123:
            case 125:
                Trace.allocate((short) 123, 7, 0, 5, this);
                thesimspool.initDialog(this);
                return;
            case 127:
                Trace.allocate((short) 127, 1, 0, 3, this);
                this.slots[0] = null;
                this.values[1] = 17;
                return;
            case 129:
                Trace.allocate((short) 129, 4, 0, 8, this);
                this.level = 1;
                // values[7] divides 2^62 (4611686018427387904) by thesimspool.toFixed(16, 0) in
                // long arithmetic and shifts the quotient right by 30, since the shift binds
                // looser than the division. A divisor of 65536 would give 2^46 >> 30 = 65536, and
                // a zero divisor would throw ArithmeticException.
                this.values[6] = thesimspool.toFixed(16, 0);
                this.values[7] = (int) (4611686018427387904L / thesimspool.toFixed(16, 0) >> 30);
                this.values[0] = 0;
                this.values[3] = 0;
                // slots 0 to 2 hold zeroed four-value kind-103 records and slots[3] a zeroed
                // triple; Fixed.refresh runs after all of them are stored.
                this.slots[1] = new Gadget(103);
                this.slots[2] = new Gadget(103);
                this.slots[0] = new Gadget(103);
                this.slots[3] = new Gadget(183);
                this.values[4] = 0;
                this.values[5] = 0;
                this.values[2] = 0;
                this.values[1] = 0;
                Fixed.refresh(this);
                return;
            case 130:
                Trace.allocate((short) 130, 0, 0, 0, this);
                return;
            case 132:
                Trace.allocate((short) 132, 0, 0, 1, this);
                this.active = 1;
                return;
            case 133:
                Trace.allocate((short) 133, 2, 0, 0, this);
                thesimspool.initObject(this);
                return;
            case 135:
                Trace.allocate((short) 135, 0, 0, 0, this);
                return;
            case 136:
                Trace.allocate((short) 136, 3, 1, 0, this);
                thesimspool.initObject(this);
                return;
            case 137:
                Trace.allocate((short) 137, 9, 0, 1, this);
                // Two tables of two short rows each, every row starting null. Kind 125 builds two
                // of these objects.
                this.slots[8] = new short[2][];
                this.slots[7] = new short[2][];
                this.values[0] = 0;
                for (int index = 0; index < ((short[][]) this.slots[8]).length; index++) {
                    ((short[][]) this.slots[8])[index] = null;
                }
                for (int index = 0; index < ((short[][]) this.slots[7]).length; index++) {
                    ((short[][]) this.slots[7])[index] = null;
                }
                return;
            case 139:
                Trace.allocate((short) 139, 2, 0, 5, this);
                this.slots[1] = null;
                this.values[0] = 0;
                // The kind-207 child gets a back-reference to this object in its slots[4], which
                // exists because code 207 allocates five slots. Kind 186 sets up the same link
                // from its own slots[4].
                this.slots[0] = new Gadget(207);
                ((Gadget) this.slots[0]).slots[4] = this;
                this.slots[1] = new int[13];
                return;
            case 140:
                Trace.allocate((short) 140, 20, 0, 11, this);
                Trace.initView(0, this);
                this.slots[19] = null;
                return;
            case 141:
                Trace.allocate((short) 141, 1, 0, 3, this);
                this.slots[0] = null;
                this.values[1] = 17;
                return;
            case 143:
                Trace.allocate((short) 143, 2, 0, 0, this);
                return;
            case 144:
                Trace.allocate((short) 144, 1, 0, 0, this);
                Fixed.initMenu(this);
                return;
            case 145:
                Trace.allocate((short) 145, 7, 0, 1, this);
                this.slots[5] = new Vector(0, 32);
                return;
            case 146:
                Trace.allocate((short) 146, 2, 0, 1, this);
                return;
            case 148:
                Trace.allocate((short) 148, 4, 0, 5, this);
                this.slots[2] = null;
                this.slots[3] = null;
                this.values[4] = 0;
                this.slots[1] = new Trace();
                return;
            case 149:
                Trace.allocate((short) 149, 5, 0, 6, this);
                this.active = 0;
                return;
            case 151:
                Trace.allocate((short) 151, 2, 0, 0, this);
                this.mode = 255;
                return;
            case 153:
                Trace.allocate((short) 153, 7, 0, 6, this);
                thesimspool.initDialog(this);
                this.values[4] = 1;
                return;
            case 154:
                Trace.allocate((short) 154, 20, 0, 9, this);
                Trace.initView(0, this);
                // Fourteen Trace places, all null, where kind 140 leaves slots[19] empty.
                this.slots[19] = new Trace[14];
                for (int index = 0; index < ((Trace[]) this.slots[19]).length; index++) {
                    ((Trace[]) this.slots[19])[index] = null;
                }
                return;
            case 155:
                Trace.allocate((short) 155, 0, 0, 0, this);
                return;
            case 156:
                Trace.allocate((short) 156, 0, 0, 3, this);
                this.active = 1;
                return;
            case 157:
                Trace.allocate((short) 157, 2, 0, 4, this);
                Builder.setupChannel(this);
                return;
            case 158:
                Trace.allocate((short) 158, 9, 5, 2, this);
                Fixed.initScene(this);
                return;
            case 161:
                Trace.allocate((short) 161, 21, 0, 9, this);
                Trace.initView(1, this);
                return;
            case 162:
                Trace.allocate((short) 162, 1, 0, 3, this);
                this.slots[0] = null;
                this.values[1] = 17;
                return;
            case 165:
                Trace.allocate((short) 165, 0, 0, 0, this);
                return;
            case 167:
                Trace.allocate((short) 167, 4, 0, 0, this);
                this.slots[2] = new Gadget[8];
                this.slots[3] = new int[8];
                for (int index = 0; index < ((Gadget[]) this.slots[2]).length; index++) {
                    ((Gadget[]) this.slots[2])[index] = null;
                }
                for (int index = 0; index < ((int[]) this.slots[3]).length; index++) {
                    ((int[]) this.slots[3])[index] = 0;
                }
                return;
            case 169:
                Trace.allocate((short) 169, 7, 0, 6, this);
                thesimspool.initDialog(this);
                this.values[4] = 1;
                return;
            case 170:
                Trace.allocate((short) 170, 0, 0, 1, this);
                this.values[0] = 0;
                return;
            case 171:
                Trace.allocate((short) 171, 3, 0, 1, this);
                this.values[0] = 0;
                this.slots[0] = new Gadget(183);
                return;
            case 173:
                Trace.allocate((short) 173, 0, 0, 1, this);
                this.values[0] = -1;
                return;
            case 174:
                Trace.allocate((short) 174, 0, 0, 1, this);
                this.active = 1;
                return;
            case 175:
                Trace.allocate((short) 175, 19, 0, 9, this);
                Trace.initView(1, this);
                this.visible = 0;
                return;
            case 176:
                Trace.allocate((short) 176, 0, 0, 1, this);
                this.active = 1;
                return;
            case 177:
                {
                    Trace.allocate((short) 177, 1, 0, 0, this);
                    this.slots[0] = null;
                    // active starts at 6. slots[0] gets a fresh five-short array filled element by
                    // element with 5, 6, 7, 9 and 11, so the local defaults array is not shared
                    // with the object.
                    this.active = 6;
                    short[] defaults = new short[5];
                    defaults[0] = 5;
                    defaults[1] = 6;
                    defaults[2] = 7;
                    defaults[3] = 9;
                    defaults[4] = 11;
                    this.slots[0] = new short[5];
                    for (int index = 0; index < 5; index++) {
                        ((short[]) this.slots[0])[index] = defaults[index];
                    }
                    return;
                }
            case 179:
                Trace.allocate((short) 179, 0, 0, 0, this);
                return;
            case 180:
                Trace.allocate((short) 180, 0, 0, 0, this);
                return;
            case 183:
                Trace.allocate((short) 183, 0, 0, 3, this);
                this.values[0] = 0;
                this.values[1] = 0;
                this.values[2] = 0;
                return;
            case 185:
                Trace.allocate((short) 185, 7, 0, 5, this);
                thesimspool.initDialog(this);
                this.values[4] = 1;
                return;
            case 186:
                Trace.allocate((short) 186, 5, 0, 0, this);
                this.slots[4] = new Gadget(207);
                ((Gadget) this.slots[4]).slots[4] = this;
                return;
            case 187:
                Trace.allocate((short) 187, 0, 0, 0, this);
                return;
            case 188:
                Trace.allocate((short) 188, 0, 0, 1, this);
                this.active = 1;
                return;
            case 190:
                Trace.allocate((short) 190, 19, 0, 7, this);
                thesimspool.setupLabel(this);
                return;
            case 191:
                Trace.allocate((short) 191, 19, 0, 12, this);
                thesimspool.setupList(this);
                return;
            case 192:
                Trace.allocate((short) 192, 1, 0, 7, this);
                // Squares 76677 in long arithmetic, because 5,879,362,329 is beyond the int range,
                // then shifts off 16 bits: 5,879,362,329 >> 16 = 89711, which fits in an int
                // again.
                this.values[0] = (int) ((long) 76677 * 76677 >> 16);
                this.values[2] = 321;
                this.values[1] = 792;
                this.values[3] = 0;
                this.values[4] = 0;
                // Fixed.refresh runs after the five values are set.
                Fixed.refresh(this);
                return;
            case 193:
                Trace.allocate((short) 193, 0, 0, 1, this);
                this.active = 1;
                return;
            case 195:
                Trace.allocate((short) 195, 4, 0, 0, this);
                // Sixteen Trace places, all null. Kind 125 keeps one of these objects in its
                // slots[8].
                this.slots[1] = new Trace[16];
                for (int index = 0; index < ((Trace[]) this.slots[1]).length; index++) {
                    ((Trace[]) this.slots[1])[index] = null;
                }
                return;
            case 196:
                Trace.allocate((short) 196, 8, 5, 4, this);
                thesimspool.initObject(this);
                // flags[1] is written as 1 and then 0, so it ends at 0. flags[4] ends at 1, and
                // target, values[2] and values[3] at -1.
                this.target = -1;
                this.flags[1] = 1;
                this.values[2] = -1;
                this.values[3] = -1;
                this.flags[4] = 1;
                this.flags[1] = 0;
                return;
            case 198:
                Trace.allocate((short) 198, 1, 0, 2, this);
                this.values[0] = 0;
                this.values[1] = -1;
                // slots[0] holds a kind-99 object, which in turn builds a kind-192 child, so this
                // call creates three objects.
                this.slots[0] = new Gadget(99);
                return;
            case 200:
                Trace.allocate((short) 200, 22, 0, 9, this);
                Trace.initView(1, this);
                return;
            case 202:
                Trace.allocate((short) 202, 0, 0, 0, this);
                return;
            case 204:
                Trace.allocate((short) 204, 9, 6, 5, this);
                thesimspool.initObject(this);
                this.target = -1;
                // Registers itself with thesimspool only after its 20-int array and two empty
                // Traces are stored.
                this.slots[8] = new int[20];
                this.slots[6] = new Trace();
                this.slots[5] = new Trace();
                thesimspool.register(this);
                return;
            case 206:
                Trace.allocate((short) 206, 2, 0, 0, this);
                return;
            case 207:
                Trace.allocate((short) 207, 5, 1, 0, this);
                thesimspool.initObject(this);
                this.target = -1;
                return;
            case 208:
                Trace.allocate((short) 208, 2, 0, 1, this);
                // A four-place Gadget array and four ints. Kind 111 keeps one of these in its
                // slots[0].
                this.slots[0] = new Gadget[4];
                this.slots[1] = new int[4];
                return;
            case 209:
                Trace.allocate((short) 209, 6, 0, 0, this);
                // slots[4] is nulled and then filled with two kind-59 objects, while slots[5]
                // keeps six null places. Together with slots 1 and 3 that makes four kind-59
                // objects, plus a kind-210 range in slots[0].
                this.slots[4] = new Gadget[2];
                this.slots[5] = new Gadget[6];
                this.slots[0] = new Gadget(210);
                for (int index = 0; index < ((Gadget[]) this.slots[4]).length; index++) {
                    ((Gadget[]) this.slots[4])[index] = null;
                }
                for (int index = 0; index < ((Gadget[]) this.slots[5]).length; index++) {
                    ((Gadget[]) this.slots[5])[index] = null;
                }
                this.slots[1] = new Gadget(59);
                this.slots[3] = new Gadget(59);
                for (int index = 0; index < 2; index++) {
                    ((Gadget[]) this.slots[4])[index] = new Gadget(59);
                }
                return;
            case 210:
                Trace.allocate((short) 210, 1, 0, 0, this);
                // The fixed range is 0 to 32, the same as Gadget(0, 32, 210).
                Builder.setRange(0, 32, this);
                return;
            case 211:
                Trace.allocate((short) 211, 0, 0, 0, this);
                return;
            case 212:
                Trace.allocate((short) 212, 0, 0, 0, this);
                return;
            default:
                // Reached by every kind without a case, allocating code 213 with 21 slots and 9
                // values before Trace.initView(1, this).
                Trace.allocate((short) 213, 21, 0, 9, this);
                Trace.initView(1, this);
                return;
        }
    }
}
