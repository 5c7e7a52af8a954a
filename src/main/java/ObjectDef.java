/*
 * Builds game objects whose whole shape is picked by an integer type code. Each constructor first
 * calls thesimspool.register with a registration code and three counts. It then writes into the
 * values, slots and refs arrays or passes the object to a helper in ActorUtil, Codec, Game or
 * GameCanvas. The indices written into this object's refs, slots and values afterwards stay below
 * register's second, third and fourth arguments, so an index and its count must change together.
 * Many branches build children through other constructors of this class, giving nested trees; some
 * children point back at their parent, and types 14 and 202 write into the shared Game.instance.
 */
import java.util.Vector;

/**
 * Generic game object. The type code passed to a constructor selects how the
 * value and reference slots are laid out and which helper fills them in.
 */
public final class ObjectDef {

    /**
     * selectedIndex is set to -1 by the branches that call thesimspool.reset, and to 0 by type
     * 133. mode is set only by the type 190 layout. stateFlag is set to 1 by types 112 and 172.
     */
    public short originX, stateFlag, mode, selectedIndex;
    /**
     * Integer slots whose meaning depends on the type code. Constructors here index it only after
     * thesimspool.register, and never at or beyond register's fourth argument.
     */
    public int[] values;
    /**
     * active is used as a 0 or 1 flag by most types, but type 68 stores 5 in it. layer takes 1 or
     * 255, and priority takes 0, 1 or 255, depending on the branch.
     */
    public short active, layer, priority;
    /**
     * Short slots, written only by types 7, 118, 133 and 177, which pass a non-zero third count to
     * register.
     */
    public short[] slots;
    /**
     * Mixed references: primitive arrays, arrays of arrays, child ObjectDefs, ActorUtil and Codec
     * objects, a Vector or a String. Readers must cast each index to the type that the same type
     * code stored there; a wrong cast throws ClassCastException.
     */
    public Object[] refs;
    /**
     * locked is set to 1 by type 110 and to the flag argument by the boolean type 188.
     */
    public short reserved, locked;

    /**
     * Three layouts selected by type. Type 190 stores length and value as plain numbers. Type 142
     * forwards both to Game.setupGrid. Any other type registers as 84 with an optional int buffer.
     * For example, new ObjectDef(3, 1, 190), as built in the parent type 62 loop, ends with
     * values[0]=3, values[1]=1, values[3]=7 and mode=1.
     */
    public ObjectDef(int length, int value, int type) {
        super();
        if(type != 190) {
            if(type != 142) {
                // Uses the same code and counts as the one-argument type 84, but puts the caller's
                // value in values[0] instead of 32.
                thesimspool.register(((short)84), 1, 0, 2, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[0] = value;
                // A zero length leaves refs[0] null, so readers must cope with a missing buffer. A
                // negative length makes new int[] throw NegativeArraySizeException.
                if(length != 0) {
                    this.refs[0] = new int[length];
                }
            }
            else {
                // The one-argument type 142 always passes 0 and 32; this path forwards the
                // caller's length and value to Game.setupGrid instead.
                thesimspool.register(((short)142), 1, 0, 0, ((ObjectDef)this));
                Game.setupGrid(length, value, ((ObjectDef)this));
            }
        }
        else {
            // Registers no refs and five values. values[2] and values[4] are not assigned here.
            thesimspool.register(((short)190), 0, 0, 5, ((ObjectDef)this));
            this.mode = 1;
            this.values[0] = length;
            this.values[1] = value;
            this.values[3] = 7;
        }
    }

    /**
     * Switches on type, and any code without a case falls to the default, which registers as 210.
     * Several labels share a branch and a registration code, so 19, 107 and 121 all register as
     * 107. A branch may build further objects through this same constructor, so one call can
     * create a whole tree.
     */
    public ObjectDef(int type) {
        super();
        switch(type) {
            case 1: {
                // Type 159 runs the same GameCanvas.initDefaults helper with other counts and then
                // overrides two values.
                thesimspool.register(((short)1), 2, 0, 1, ((ObjectDef)this));
                GameCanvas.initDefaults(((ObjectDef)this));
                break;
            }
            case 2: {
                // Same registration and Codec.initFlag call as the boolean constructor's type 2
                // when its flag is true.
                thesimspool.register(((short)2), 10, 5, 7, ((ObjectDef)this));
                Codec.initFlag(true, ((ObjectDef)this));
                break;
            }
            case 4: {
                thesimspool.register(((short)4), 2, 0, 5, ((ObjectDef)this));
                // refs[1] is cleared before the child is built, so it is null if the nested
                // constructor throws.
                this.refs[1] = null;
                this.values[0] = 0;
                // The type 198 child registers five refs, which is why its refs[4] can hold the
                // back-link to this parent. Type 12 sets up the same link.
                this.refs[0] = new ObjectDef(198);
                ((ObjectDef)this.refs[0]).refs[4] = ((ObjectDef)this);
                // A thirteen-int buffer, zero-filled as every new Java int array is.
                this.refs[1] = new int[13];
                break;
            }
            case 6: {
                thesimspool.register(((short)6), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 7: {
                thesimspool.register(((short)7), 8, 5, 4, ((ObjectDef)this));
                // reset runs after register but before the assignments below, so these values are
                // what the object holds when construction ends.
                thesimspool.reset(((ObjectDef)this));
                this.selectedIndex = -1;
                // slots[1] is set to 1 here and to 0 two steps later, so it ends as 0.
                this.slots[1] = 1;
                this.values[2] = -1;
                this.values[3] = -1;
                this.slots[4] = 1;
                this.slots[1] = 0;
                break;
            }
            case 8: {
                thesimspool.register(((short)8), 5, 0, 8, ((ObjectDef)this));
                // One count sizes both the boolean array in refs[0] and the int array in refs[4],
                // keeping them index-parallel.
                int count = 4;
                this.refs[0] = new boolean[count];
                this.refs[4] = new int[count];
                this.values[0] = 6;
                // The type 131 child carries a zeroed two-int array in its refs[0].
                this.refs[2] = new ObjectDef(131);
                this.refs[3] = new ActorUtil();
                // ActorUtil.initSlots runs last, after the child objects and the ActorUtil in
                // refs[3] exist.
                ActorUtil.initSlots(((ObjectDef)this));
                break;
            }
            case 9: {
                thesimspool.register(((short)9), 3, 1, 0, ((ObjectDef)this));
                // Type 9 has one slot, and only reset writes it.
                thesimspool.reset(((ObjectDef)this));
                break;
            }
            case 10: {
                // Type 186 uses the identical registration and Codec.initPanel call.
                thesimspool.register(((short)10), 19, 0, 12, ((ObjectDef)this));
                Codec.initPanel(((ObjectDef)this));
                break;
            }
            case 11: {
                thesimspool.register(((short)11), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 12: {
                thesimspool.register(((short)12), 5, 0, 0, ((ObjectDef)this));
                // Same parent link as type 4, stored at refs[4] instead of refs[0].
                this.refs[4] = new ObjectDef(198);
                ((ObjectDef)this.refs[4]).refs[4] = ((ObjectDef)this);
                break;
            }
            case 13: {
                thesimspool.register(((short)13), 2, 0, 0, ((ObjectDef)this));
                break;
            }
            case 14: {
                thesimspool.register(((short)14), 2, 0, 0, ((ObjectDef)this));
                this.refs[1] = null;
                // Type 14 is the only branch that sets priority to 255.
                this.priority = 255;
                // The type 145 child holds a four-entry ObjectDef array and a four-int array.
                this.refs[0] = new ObjectDef(145);
                // Publishes this object through the shared Game.instance before the constructor
                // returns. Other code reading Game.instance.refs[1] sees it with refs[1] still
                // null until the array below is stored.
                Game.instance.refs[1] = ((ObjectDef)this);
                int count = 1;
                ObjectDef[] entries = new ObjectDef[count];
                int index;
                for(index = 0; index < count; ++index) {
                    // A single type 203 entry, whose refs[0] is a type 176 object with layer 255.
                    entries[index] = new ObjectDef(203);
                }

                this.refs[1] = ((Object)entries);
                break;
            }
            case 16: {
                // Type 16 uses the view helper with 13 values; the other ActorUtil.initView types
                // register 7 values.
                thesimspool.register(((short)16), 19, 0, 13, ((ObjectDef)this));
                ActorUtil.initView(((ObjectDef)this));
                break;
            }
            case 17: {
                thesimspool.register(((short)17), 0, 0, 1, ((ObjectDef)this));
                this.values[0] = 0;
                break;
            }
            case 18: {
                thesimspool.register(((short)18), 1, 0, 7, ((ObjectDef)this));
                // The long cast matters: 76677*76677 = 5879362329, which overflows int, while in
                // long it fits and shifting right by 16 gives 89711.
                int base = 76677;
                this.values[0] = ((int)(((long)base * base) >> 16));
                this.values[2] = 321;
                this.values[1] = 792;
                this.values[3] = 0;
                this.values[4] = 0;
                ActorUtil.initLayout(((ObjectDef)this));
                break;
            }
            case 19: 
            case 107: 
            case 121: {
                // Codes 19, 107 and 121 all register as 107. The boolean constructor's type 121
                // and the (int, int) default registration 19 are different layouts.
                thesimspool.register(((short)107), 18, 0, 7, ((ObjectDef)this));
                ActorUtil.initView(((ObjectDef)this));
                break;
            }
            case 20: {
                thesimspool.register(((short)20), 19, 0, 9, ((ObjectDef)this));
                // Registers 19 refs and 9 values and tags with 1. Types 47, 49, 119, 132 and 168
                // repeat this exactly.
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 21: {
                thesimspool.register(((short)21), 0, 0, 1, ((ObjectDef)this));
                // Type 21 differs from types 17 and 102 only in starting values[0] at 2 instead of
                // 0.
                this.values[0] = 2;
                break;
            }
            case 22: {
                thesimspool.register(((short)22), 2, 0, 0, ((ObjectDef)this));
                break;
            }
            case 24: {
                thesimspool.register(((short)24), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 26: {
                // Types 74, 120, 147, 161, 174, 182 and 200 use the same one-ref, three-value
                // layout with values[1]=17 and refs[0] cleared.
                thesimspool.register(((short)26), 1, 0, 3, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[1] = 17;
                break;
            }
            case 27: {
                thesimspool.register(((short)27), 9, 0, 1, ((ObjectDef)this));
                // Six separate three-int arrays in refs[1]-refs[6].
                this.refs[2] = new int[3];
                this.refs[1] = new int[3];
                this.refs[3] = new int[3];
                this.refs[5] = new int[3];
                this.refs[6] = new int[3];
                this.refs[4] = new int[3];
                int size = 3;
                // A 3x3 int matrix, with a three-int row at refs[7] and a twelve-int array at
                // refs[0].
                this.refs[8] = new int[size][size];
                this.refs[7] = new int[size];
                this.refs[0] = new int[12];
                ActorUtil.initLayout(((ObjectDef)this));
                break;
            }
            case 28: {
                thesimspool.register(((short)28), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 30: {
                thesimspool.register(((short)30), 0, 0, 3, ((ObjectDef)this));
                // Types 39, 48, 57, 91, 93, 100, 128, 155, 162, 173, 197 and 205 register one
                // value and set active to 1; type 30 differs only in its three values. These are
                // the kinds that parent type 196 picks from.
                this.active = 1;
                break;
            }
            case 31: 
            case 55: {
                // Codes 31 and 55 share registration 31 here. The (ObjectDef, int) constructor's
                // type 55 is a different layout.
                thesimspool.register(((short)31), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 32: {
                thesimspool.register(((short)32), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 34: {
                thesimspool.register(((short)34), 0, 0, 1, ((ObjectDef)this));
                // -1 is the start value for type 34. The (int, int) type 34 stores the caller's
                // value instead, which is how type 76 fills its table.
                this.values[0] = -1;
                break;
            }
            case 35: {
                thesimspool.register(((short)35), 1, 0, 3, ((ObjectDef)this));
                // values[1] starts at 65536 and values[0] at 0.
                this.values[1] = 65536;
                this.values[0] = 0;
                // A Vector with initial capacity 0 and a capacity increment of 32, so its backing
                // array grows in steps of 32 as elements are added.
                Vector queue = new Vector(0, 32);
                this.refs[0] = ((Object)queue);
                break;
            }
            case 36: {
                thesimspool.register(((short)36), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 38: {
                thesimspool.register(((short)38), 5, 0, 6, ((ObjectDef)this));
                // Type 38 starts inactive, with five refs and six values.
                this.active = 0;
                break;
            }
            case 39: {
                thesimspool.register(((short)39), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 40: {
                thesimspool.register(((short)40), 2, 0, 1, ((ObjectDef)this));
                break;
            }
            case 42: {
                thesimspool.register(((short)42), 2, 0, 4, ((ObjectDef)this));
                // Types 42 and 67 share ActorUtil.initRange and their counts; type 53 creates 79
                // of these type 42 objects.
                ActorUtil.initRange(((ObjectDef)this));
                break;
            }
            case 43: 
            case 157: {
                // Codes 43 and 157 register as 43 here. The (ObjectDef, int) type 157 builds a
                // much larger 17-ref layout.
                thesimspool.register(((short)43), 7, 0, 5, ((ObjectDef)this));
                Game.initUnit(((ObjectDef)this));
                break;
            }
            case 44: {
                thesimspool.register(((short)44), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 45: 
            case 82: {
                // Codes 45 and 82 share registration 82 with values[0] = -1.
                thesimspool.register(((short)82), 1, 0, 1, ((ObjectDef)this));
                this.values[0] = -1;
                break;
            }
            case 46: {
                thesimspool.register(((short)46), 2, 0, 0, ((ObjectDef)this));
                this.refs[1] = new ObjectDef(60);
                // Requires ActorUtil.current() to return an object whose refs[1] is a non-empty
                // ObjectDef array; otherwise the cast or the index throws.
                this.refs[0] = ((ObjectDef[])ActorUtil.current().refs[1])[0];
                this.priority = 1;
                // Attaches Codec.currentObject() rather than this object, with the flag set to
                // true.
                ActorUtil.attach(true, Codec.currentObject());
                break;
            }
            case 47: {
                thesimspool.register(((short)47), 19, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 48: {
                thesimspool.register(((short)48), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 49: {
                thesimspool.register(((short)49), 19, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 50: 
            case 69: 
            case 108: {
                // Codes 50, 69 and 108 register as 108 here. The (int, int) constructor's types 50
                // and 69 instead call GameCanvas.initIndexed with larger layouts.
                thesimspool.register(((short)108), 4, 1, 0, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                this.selectedIndex = -1;
                break;
            }
            case 51: {
                thesimspool.register(((short)51), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 54: {
                thesimspool.register(((short)54), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 57: {
                thesimspool.register(((short)57), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 58: {
                thesimspool.register(((short)58), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 60: {
                thesimspool.register(((short)60), 2, 0, 0, ((ObjectDef)this));
                break;
            }
            case 62: 
            case 146: 
            case 178: {
                // Codes 62, 146 and 178 share registration 146 and Codec.initState. Type 127 uses
                // the same helper with more refs.
                thesimspool.register(((short)146), 5, 1, 0, ((ObjectDef)this));
                Codec.initState(((ObjectDef)this));
                break;
            }
            case 63: {
                thesimspool.register(((short)63), 20, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(0, ((ObjectDef)this));
                // A new array already holds nulls, so the loop below leaves its contents
                // unchanged.
                this.refs[19] = new ActorUtil[3];
                int index;
                for(index = 0; index < ((ActorUtil[])this.refs[19]).length; ++index) {
                    ((ActorUtil[])this.refs[19])[index] = null;
                }

                break;
            }
            case 64: {
                thesimspool.register(((short)64), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 65: {
                thesimspool.register(((short)65), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 66: {
                thesimspool.register(((short)66), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 67: {
                thesimspool.register(((short)67), 2, 0, 4, ((ObjectDef)this));
                ActorUtil.initRange(((ObjectDef)this));
                break;
            }
            case 68: {
                thesimspool.register(((short)68), 1, 0, 0, ((ObjectDef)this));
                this.refs[0] = null;
                // Type 68 is the only branch that sets active to 5.
                this.active = 5;
                int count = 5;
                // Five step lengths 4, 5, 6, 8 and 10, copied one by one into a fresh short array
                // that refs[0] keeps.
                short[] steps = new short[count];
                steps[0] = 4;
                steps[1] = 5;
                steps[2] = 6;
                steps[3] = 8;
                steps[4] = 10;
                this.refs[0] = new short[count];
                int index;
                for(index = 0; index < count; ++index) {
                    ((short[])this.refs[0])[index] = steps[index];
                }

                break;
            }
            case 70: {
                thesimspool.register(((short)70), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 71: {
                thesimspool.register(((short)71), 5, 1, 0, ((ObjectDef)this));
                // Type 71 matches type 198 except that it registers as 71.
                thesimspool.reset(((ObjectDef)this));
                this.selectedIndex = -1;
                break;
            }
            case 73: {
                thesimspool.register(((short)73), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 74: {
                thesimspool.register(((short)74), 1, 0, 3, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[1] = 17;
                break;
            }
            case 76: {
                thesimspool.register(((short)76), 1, 0, 0, ((ObjectDef)this));
                int count = 16;
                // The sixteen type 34 placeholders each start with values[0] = -1.
                ObjectDef[] entries = new ObjectDef[count];
                int index;
                for(index = 0; index < count; ++index) {
                    entries[index] = new ObjectDef(34);
                }

                // Each of the sixteen indices is then replaced exactly once by a type 34 object
                // carrying one of 0..15. For example, index 13 holds 0, index 8 holds 15 and index
                // 10 holds 10.
                this.refs[0] = ((Object)entries);
                ((ObjectDef[])this.refs[0])[8] = new ObjectDef(15, 34);
                ((ObjectDef[])this.refs[0])[15] = new ObjectDef(14, 34);
                ((ObjectDef[])this.refs[0])[7] = new ObjectDef(13, 34);
                ((ObjectDef[])this.refs[0])[9] = new ObjectDef(12, 34);
                ((ObjectDef[])this.refs[0])[14] = new ObjectDef(11, 34);
                ((ObjectDef[])this.refs[0])[10] = new ObjectDef(10, 34);
                ((ObjectDef[])this.refs[0])[3] = new ObjectDef(9, 34);
                ((ObjectDef[])this.refs[0])[6] = new ObjectDef(8, 34);
                ((ObjectDef[])this.refs[0])[5] = new ObjectDef(7, 34);
                ((ObjectDef[])this.refs[0])[4] = new ObjectDef(6, 34);
                ((ObjectDef[])this.refs[0])[1] = new ObjectDef(5, 34);
                ((ObjectDef[])this.refs[0])[0] = new ObjectDef(4, 34);
                ((ObjectDef[])this.refs[0])[2] = new ObjectDef(3, 34);
                ((ObjectDef[])this.refs[0])[12] = new ObjectDef(2, 34);
                ((ObjectDef[])this.refs[0])[11] = new ObjectDef(1, 34);
                ((ObjectDef[])this.refs[0])[13] = new ObjectDef(0, 34);
                // ActorUtil.initLayout runs after the table is complete.
                ActorUtil.initLayout(((ObjectDef)this));
                break;
            }
            case 77: {
                thesimspool.register(((short)77), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 78: {
                thesimspool.register(((short)78), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 79: {
                // refs[4] and refs[5] are ObjectDef arrays of 2 and 6. refs[0] is a type 142 grid
                // built with Game.setupGrid(0, 32).
                thesimspool.register(((short)79), 6, 0, 0, ((ObjectDef)this));
                this.refs[4] = new ObjectDef[2];
                this.refs[5] = new ObjectDef[6];
                this.refs[0] = new ObjectDef(142);
                int index;
                for(index = 0; index < ((ObjectDef[])this.refs[4]).length; ++index) {
                    ((ObjectDef[])this.refs[4])[index] = null;
                }

                for(index = 0; index < ((ObjectDef[])this.refs[5]).length; ++index) {
                    ((ObjectDef[])this.refs[5])[index] = null;
                }

                this.refs[1] = new ObjectDef(8);
                this.refs[3] = new ObjectDef(8);
                // refs[1], refs[3] and both refs[4] entries get their own type 8 objects. refs[5]
                // keeps its six nulls.
                for(index = 0; index < ((ObjectDef[])this.refs[4]).length; ++index) {
                    ((ObjectDef[])this.refs[4])[index] = new ObjectDef(8);
                }

                break;
            }
            case 81: {
                thesimspool.register(((short)81), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 83: {
                thesimspool.register(((short)83), 19, 0, 7, ((ObjectDef)this));
                ActorUtil.initView(((ObjectDef)this));
                break;
            }
            case 84: {
                thesimspool.register(((short)84), 1, 0, 2, ((ObjectDef)this));
                this.refs[0] = null;
                // Type 84 puts 32 in values[0]; the three-int constructor's fallback uses the
                // caller's value instead.
                this.values[0] = 32;
                break;
            }
            case 85: {
                thesimspool.register(((short)85), 3, 0, 1, ((ObjectDef)this));
                // Game.initList fills this three-ref layout. The short[] constructor uses the same
                // call and then sets refs[2], and type 96 uses it with two refs.
                Game.initList(((ObjectDef)this));
                break;
            }
            case 88: {
                thesimspool.register(((short)88), 2, 0, 0, ((ObjectDef)this));
                break;
            }
            case 89: {
                thesimspool.register(((short)89), 5, 0, 1, ((ObjectDef)this));
                // Same growth rule as type 35's queue, stored at refs[3].
                Vector queue = new Vector(0, 32);
                this.refs[3] = ((Object)queue);
                break;
            }
            case 90: {
                thesimspool.register(((short)90), 1, 0, 2, ((ObjectDef)this));
                this.values[0] = 0;
                this.values[1] = -1;
                // Building the type 172 child runs Game.startGame, so constructing a type 90
                // object also starts that.
                this.refs[0] = new ObjectDef(172);
                break;
            }
            case 91: {
                thesimspool.register(((short)91), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 92: {
                thesimspool.register(((short)92), 1, 0, 0, ((ObjectDef)this));
                break;
            }
            case 93: {
                thesimspool.register(((short)93), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 94: {
                thesimspool.register(((short)94), 3, 0, 0, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                // The short[3] is stored after reset, so refs[2] holds it at the end.
                this.refs[2] = new short[3];
                break;
            }
            case 95: {
                thesimspool.register(((short)95), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 96: {
                thesimspool.register(((short)96), 2, 0, 1, ((ObjectDef)this));
                Game.initList(((ObjectDef)this));
                break;
            }
            case 97: {
                thesimspool.register(((short)97), 1, 0, 2, ((ObjectDef)this));
                this.values[0] = 67;
                break;
            }
            case 100: {
                thesimspool.register(((short)100), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 101: {
                thesimspool.register(((short)101), 1, 0, 0, ((ObjectDef)this));
                break;
            }
            case 102: {
                thesimspool.register(((short)102), 0, 0, 1, ((ObjectDef)this));
                this.values[0] = 0;
                break;
            }
            case 103: {
                thesimspool.register(((short)103), 3, 0, 0, ((ObjectDef)this));
                this.refs[1] = null;
                this.refs[2] = null;
                ActorUtil empty = new ActorUtil();
                // refs[0] is built from a Game.lookup result with type 165. refs[1] and refs[2]
                // are cleared first, then given parallel arrays of 67 entries.
                this.refs[0] = new ObjectDef(Game.lookup(Codec.load("gamelib").value, empty), 165);
                int count = 67;
                this.refs[1] = new ObjectDef[count];
                this.refs[2] = new int[count];
                break;
            }
            case 104: {
                thesimspool.register(((short)104), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 105: {
                thesimspool.register(((short)105), 2, 0, 0, ((ObjectDef)this));
                Codec.initBasic(((ObjectDef)this));
                break;
            }
            case 109: {
                thesimspool.register(((short)109), 1, 0, 0, ((ObjectDef)this));
                this.refs[0] = new ObjectDef(189);
                break;
            }
            case 110: {
                thesimspool.register(((short)110), 4, 0, 8, ((ObjectDef)this));
                this.locked = 1;
                // values[6] and values[7] come from two separate nextBits calls.
                int scale = thesimspool.nextBits(16, 0);
                this.values[6] = scale;
                // 0x4000000000000000L is 2^62, so the result is about 2^32 divided by the returned
                // value. For instance, a result of 32768 gives 2^47 >> 30 = 131072.
                int inverse = ((int)((0x4000000000000000L / ((long)thesimspool.nextBits(16, 0))) >> 30));
                this.values[7] = inverse;
                this.values[0] = 0;
                this.values[3] = 0;
                // Three type 126 children start with four zero values each. The type 158 child at
                // refs[3] starts with three zeros.
                this.refs[1] = new ObjectDef(126);
                this.refs[2] = new ObjectDef(126);
                this.refs[0] = new ObjectDef(126);
                this.refs[3] = new ObjectDef(158);
                this.values[4] = 0;
                this.values[5] = 0;
                this.values[2] = 0;
                this.values[1] = 0;
                ActorUtil.initLayout(((ObjectDef)this));
                break;
            }
            case 111: {
                thesimspool.register(((short)111), 7, 0, 6, ((ObjectDef)this));
                Game.initUnit(((ObjectDef)this));
                // Game.initUnit runs before values[4] is set to 1. Types 114 and 152 do the same,
                // and type 43 leaves values[4] to the helper.
                this.values[4] = 1;
                break;
            }
            case 112: {
                thesimspool.register(((short)112), 0, 0, 1, ((ObjectDef)this));
                this.layer = 1;
                this.stateFlag = 1;
                this.priority = 1;
                this.values[0] = 0;
                break;
            }
            case 113: {
                thesimspool.register(((short)113), 3, 0, 0, ((ObjectDef)this));
                this.active = 0;
                break;
            }
            case 114: {
                thesimspool.register(((short)114), 7, 0, 5, ((ObjectDef)this));
                Game.initUnit(((ObjectDef)this));
                this.values[4] = 1;
                break;
            }
            case 116: {
                thesimspool.register(((short)116), 9, 6, 5, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                this.selectedIndex = -1;
                // A twenty-int buffer and two fresh ActorUtil objects, all set before
                // GameCanvas.dispatch runs on this object.
                this.refs[8] = new int[20];
                this.refs[6] = new ActorUtil();
                this.refs[5] = new ActorUtil();
                GameCanvas.dispatch(((ObjectDef)this));
                break;
            }
            case 117: {
                thesimspool.register(((short)117), 21, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 118: {
                thesimspool.register(((short)118), 5, 6, 0, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                this.selectedIndex = -1;
                // Type 118 has six slots and marks the last one with -1.
                this.slots[5] = -1;
                break;
            }
            case 119: {
                thesimspool.register(((short)119), 19, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                // Same as type 20 except that priority is explicitly 0.
                this.priority = 0;
                break;
            }
            case 120: {
                thesimspool.register(((short)120), 1, 0, 3, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[1] = 17;
                break;
            }
            case 140: 
            case 188: 
            case 123: {
                // Codes 140, 188 and 123 register as 140 here. The boolean type 188 and the (int,
                // int) type 123 build larger layouts.
                thesimspool.register(((short)140), 21, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 124: {
                thesimspool.register(((short)124), 2, 0, 0, ((ObjectDef)this));
                ActorUtil empty = new ActorUtil();
                // One shared label object feeds both children. Each child combines it with a
                // different ActorUtil, built from 1 or 2, and becomes a type 179 object through
                // the private constructor, with values[0] = 4.
                ActorUtil shared = new ActorUtil(Game.lookup(Codec.load("a").value, empty));
                this.refs[0] = new ObjectDef(Game.combine(new ActorUtil(1).value, shared), Codec.encode(((ObjectDef)this)), 4, 179);
                this.refs[1] = new ObjectDef(Game.combine(new ActorUtil(2).value, shared), Codec.encode(((ObjectDef)this)), 4, 179);
                break;
            }
            case 126: {
                // Type 126 starts with four zeros. The (ObjectDef, int) type 126 copies four
                // values from a parent instead.
                thesimspool.register(((short)126), 0, 0, 4, ((ObjectDef)this));
                this.values[0] = 0;
                this.values[1] = 0;
                this.values[2] = 0;
                this.values[3] = 0;
                break;
            }
            case 127: {
                thesimspool.register(((short)127), 6, 2, 5, ((ObjectDef)this));
                Codec.initState(((ObjectDef)this));
                // values[3] is cleared after Codec.initState, so it is 0 whatever the helper left.
                this.values[3] = 0;
                break;
            }
            case 128: {
                thesimspool.register(((short)128), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 129: {
                thesimspool.register(((short)129), 3, 0, 1, ((ObjectDef)this));
                this.values[0] = 0;
                // Each type 129 carries a type 158 child with three zero values.
                this.refs[0] = new ObjectDef(158);
                break;
            }
            case 130: {
                thesimspool.register(((short)130), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 131: {
                thesimspool.register(((short)131), 1, 0, 0, ((ObjectDef)this));
                this.refs[0] = new int[2];
                int index;
                // Writes zeros into a fresh int array, so the contents stay as they were.
                for(index = 0; index < ((int[])this.refs[0]).length; ++index) {
                    ((int[])this.refs[0])[index] = 0;
                }

                break;
            }
            case 132: {
                thesimspool.register(((short)132), 19, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 133: {
                thesimspool.register(((short)133), 6, 2, 0, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                // Type 133 is the only reset-based branch whose selection starts at 0; it also
                // marks slots[0] with 1.
                this.selectedIndex = 0;
                this.refs[3] = new ActorUtil();
                this.slots[0] = 1;
                break;
            }
            case 135: {
                thesimspool.register(((short)135), 9, 0, 1, ((ObjectDef)this));
                int count = 2;
                // Two rows each for refs[8] and refs[7], with every row null until assigned.
                this.refs[8] = new short[count][];
                this.refs[7] = new short[count][];
                this.values[0] = 0;
                int index;
                for(index = 0; index < ((short[][])this.refs[8]).length; ++index) {
                    ((short[][])this.refs[8])[index] = null;
                }

                for(index = 0; index < ((short[][])this.refs[7]).length; ++index) {
                    ((short[][])this.refs[7])[index] = null;
                }

                break;
            }
            case 136: {
                thesimspool.register(((short)136), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 137: {
                thesimspool.register(((short)137), 9, 5, 2, ((ObjectDef)this));
                // Type 185 starts with the same GameCanvas.setupView call and then adds a type 195
                // child.
                GameCanvas.setupView(((ObjectDef)this));
                break;
            }
            case 138: {
                thesimspool.register(((short)138), 19, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(0, ((ObjectDef)this));
                break;
            }
            case 139: {
                thesimspool.register(((short)139), 22, 0, 7, ((ObjectDef)this));
                ActorUtil.initView(((ObjectDef)this));
                break;
            }
            case 141: {
                thesimspool.register(((short)141), 1, 0, 0, ((ObjectDef)this));
                Codec.initBasic(((ObjectDef)this));
                break;
            }
            case 142: {
                thesimspool.register(((short)142), 1, 0, 0, ((ObjectDef)this));
                // Passes 0 and 32, which matches the (int, int, int) constructor called with
                // length 0, value 32 and type 142.
                Game.setupGrid(0, 32, ((ObjectDef)this));
                break;
            }
            case 143: {
                thesimspool.register(((short)143), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 144: {
                thesimspool.register(((short)144), 19, 0, 7, ((ObjectDef)this));
                ActorUtil.initView(((ObjectDef)this));
                break;
            }
            case 145: {
                thesimspool.register(((short)145), 2, 0, 1, ((ObjectDef)this));
                int count = 4;
                // Index-parallel arrays of four ObjectDef references and four ints.
                this.refs[0] = new ObjectDef[count];
                this.refs[1] = new int[count];
                break;
            }
            case 147: {
                thesimspool.register(((short)147), 1, 0, 3, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[1] = 17;
                break;
            }
            case 151: {
                thesimspool.register(((short)151), 20, 0, 11, ((ObjectDef)this));
                thesimspool.setTag(0, ((ObjectDef)this));
                // Type 151 leaves refs[19] null, where type 63 puts a three-entry ActorUtil array.
                this.refs[19] = null;
                break;
            }
            case 152: {
                thesimspool.register(((short)152), 7, 0, 6, ((ObjectDef)this));
                Game.initUnit(((ObjectDef)this));
                this.values[4] = 1;
                break;
            }
            case 153: {
                thesimspool.register(((short)153), 2, 0, 0, ((ObjectDef)this));
                break;
            }
            case 154: {
                thesimspool.register(((short)154), 19, 0, 11, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 155: {
                thesimspool.register(((short)155), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 156: {
                thesimspool.register(((short)156), 2, 0, 0, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                break;
            }
            case 158: {
                thesimspool.register(((short)158), 0, 0, 3, ((ObjectDef)this));
                // Three zero values. The (int, int) type 158 fills all three with one value, and
                // the (ObjectDef, int) type 158 copies them from a parent.
                this.values[0] = 0;
                this.values[1] = 0;
                this.values[2] = 0;
                break;
            }
            case 159: {
                thesimspool.register(((short)159), 2, 0, 2, ((ObjectDef)this));
                GameCanvas.initDefaults(((ObjectDef)this));
                // These two assignments follow GameCanvas.initDefaults, so values[0] and values[1]
                // end with these numbers.
                this.values[1] = -2;
                this.values[0] = 1998909;
                break;
            }
            case 160: {
                thesimspool.register(((short)160), 19, 0, 7, ((ObjectDef)this));
                ActorUtil.initView(((ObjectDef)this));
                break;
            }
            case 161: {
                thesimspool.register(((short)161), 1, 0, 3, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[1] = 17;
                break;
            }
            case 162: {
                thesimspool.register(((short)162), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 164: {
                thesimspool.register(((short)164), 5, 1, 1, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                // A one-int array stored after reset.
                this.refs[4] = new int[1];
                break;
            }
            case 167: {
                thesimspool.register(((short)167), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 168: {
                thesimspool.register(((short)168), 19, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 169: {
                thesimspool.register(((short)169), 4, 0, 0, ((ObjectDef)this));
                // Eight ObjectDef references and eight ints kept index-parallel. The loops refill
                // them with null and 0.
                this.refs[2] = new ObjectDef[8];
                this.refs[3] = new int[8];
                int index;
                for(index = 0; index < ((ObjectDef[])this.refs[2]).length; ++index) {
                    ((ObjectDef[])this.refs[2])[index] = null;
                }

                for(index = 0; index < ((int[])this.refs[3]).length; ++index) {
                    ((int[])this.refs[3])[index] = 0;
                }

                break;
            }
            case 171: {
                thesimspool.register(((short)171), 3, 0, 1, ((ObjectDef)this));
                int count = 20;
                // refs[1] gets twenty type 129 objects, each with its own type 158 child, so forty
                // objects in all. refs[0] and refs[2] stay as arrays of nulls.
                this.refs[1] = new ObjectDef[count];
                this.refs[2] = new ObjectDef[4];
                this.refs[0] = new ObjectDef[count];
                int index;
                for(index = 0; index < count; ++index) {
                    ((ObjectDef[])this.refs[1])[index] = new ObjectDef(129);
                }

                break;
            }
            case 172: {
                thesimspool.register(((short)172), 14, 0, 10, ((ObjectDef)this));
                // Buffers come in pairs: refs[9] and refs[8] have 50 ints, refs[13] and refs[12]
                // have 16, and refs[10] and refs[11] have 20.
                this.refs[4] = new ObjectDef[4];
                this.refs[10] = new int[20];
                this.refs[11] = new int[20];
                this.refs[9] = ActorUtil.allocateInts(50);
                this.refs[8] = new int[50];
                this.refs[13] = ActorUtil.allocateInts(16);
                this.refs[12] = new int[16];
                this.values[9] = -1;
                this.values[3] = 2;
                this.values[7] = 2;
                this.stateFlag = 1;
                this.values[4] = 0;
                this.values[6] = 128;
                this.active = 1;
                // The type 18 child computes its own numbers and runs ActorUtil.initLayout.
                this.refs[7] = new ObjectDef(18);
                int index;
                for(index = 0; index < 4; ++index) {
                    ((ObjectDef[])this.refs[4])[index] = null;
                }

                // Game.startGame runs last, after every buffer and value above is in place.
                Game.startGame(((ObjectDef)this));
                break;
            }
            case 173: {
                thesimspool.register(((short)173), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 174: {
                thesimspool.register(((short)174), 1, 0, 3, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[1] = 17;
                break;
            }
            case 175: 
            case 208: 
            case 209: {
                // Codes 175, 208 and 209 register as 208 here. The (ActorUtil, int) type 175 and
                // the (ActorUtil, byte, int) constructor, which registers as 209, are different
                // layouts.
                thesimspool.register(((short)208), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 176: {
                thesimspool.register(((short)176), 1, 0, 0, ((ObjectDef)this));
                // Type 176 is the only branch that sets layer to 255; type 203 puts one in its
                // refs[0].
                this.layer = 255;
                break;
            }
            case 177: {
                thesimspool.register(((short)177), 8, 3, 2, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                this.selectedIndex = -1;
                // Type 177 marks slots[1] with 1, unlike type 7, whose slots[1] ends as 0.
                this.slots[1] = 1;
                break;
            }
            case 180: {
                thesimspool.register(((short)180), 0, 0, 0, ((ObjectDef)this));
                break;
            }
            case 182: {
                thesimspool.register(((short)182), 1, 0, 3, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[1] = 17;
                break;
            }
            case 183: {
                thesimspool.register(((short)183), 3, 0, 0, ((ObjectDef)this));
                this.refs[2] = null;
                // A two-byte array; its second byte is written as 0.
                this.refs[0] = new byte[2];
                ((byte[])this.refs[0])[1] = 0;
                break;
            }
            case 184: {
                thesimspool.register(((short)184), 0, 0, 12, ((ObjectDef)this));
                // All twelve values are zeroed. The order of the writes has no effect on the
                // result.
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
                break;
            }
            case 185: {
                thesimspool.register(((short)185), 10, 5, 2, ((ObjectDef)this));
                GameCanvas.setupView(((ObjectDef)this));
                // The type 195 child, with 21 refs, is passed to GameCanvas.dispatch before
                // ActorUtil.initExtras runs on this object.
                this.refs[9] = new ObjectDef(195);
                GameCanvas.dispatch(((ObjectDef)this.refs[9]));
                ActorUtil.initExtras(((ObjectDef)this));
                break;
            }
            case 186: {
                thesimspool.register(((short)186), 19, 0, 12, ((ObjectDef)this));
                Codec.initPanel(((ObjectDef)this));
                break;
            }
            case 187: {
                thesimspool.register(((short)187), 19, 0, 7, ((ObjectDef)this));
                ActorUtil.initView(((ObjectDef)this));
                break;
            }
            case 189: {
                thesimspool.register(((short)189), 3, 0, 0, ((ObjectDef)this));
                // Type 189 holds an empty String in refs[1] and a null in refs[0].
                this.refs[1] = new String();
                this.refs[0] = null;
                break;
            }
            case 192: {
                thesimspool.register(((short)192), 22, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            case 194: {
                thesimspool.register(((short)194), 4, 0, 5, ((ObjectDef)this));
                // refs[2] and refs[3] are cleared, values[4] is zeroed and refs[1] gets a fresh
                // ActorUtil.
                this.refs[2] = null;
                this.refs[3] = null;
                this.values[4] = 0;
                this.refs[1] = new ActorUtil();
                break;
            }
            case 195: {
                // Type 195 registers 21 refs and no values, and sets nothing itself.
                thesimspool.register(((short)195), 21, 0, 0, ((ObjectDef)this));
                break;
            }
            case 197: {
                thesimspool.register(((short)197), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 198: {
                thesimspool.register(((short)198), 5, 1, 0, ((ObjectDef)this));
                thesimspool.reset(((ObjectDef)this));
                // Type 198 is the child that types 4 and 12 build and link back to themselves
                // through its refs[4].
                this.selectedIndex = -1;
                break;
            }
            case 200: {
                thesimspool.register(((short)200), 1, 0, 3, ((ObjectDef)this));
                this.refs[0] = null;
                this.values[1] = 17;
                break;
            }
            case 203: {
                thesimspool.register(((short)203), 2, 0, 0, ((ObjectDef)this));
                // Each type 203 owns a type 176 object.
                this.refs[0] = new ObjectDef(176);
                break;
            }
            case 204: {
                thesimspool.register(((short)204), 3, 0, 0, ((ObjectDef)this));
                Codec.initBasic(((ObjectDef)this));
                break;
            }
            case 205: {
                thesimspool.register(((short)205), 0, 0, 1, ((ObjectDef)this));
                this.active = 1;
                break;
            }
            case 206: {
                thesimspool.register(((short)206), 21, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                break;
            }
            default: {
                // Any code without a case lands here and registers as 210; type 157 relies on this
                // by passing 210.
                thesimspool.register(((short)210), 4, 0, 0, ((ObjectDef)this));
                // Sixteen ActorUtil entries, all null after the loop.
                this.refs[1] = new ActorUtil[16];
                int index;
                for(index = 0; index < ((ActorUtil[])this.refs[1]).length; ++index) {
                    ((ActorUtil[])this.refs[1])[index] = null;
                }

            }
        }
    }

    /**
     * Builds the types that take one extra number. Codes without a case register as 19, with 19
     * refs and 9 values, and the number becomes the tag given to thesimspool.setTag.
     */
    public ObjectDef(int value, int type) {
        super();
        switch(type) {
            case 34: {
                thesimspool.register(((short)34), 0, 0, 1, ((ObjectDef)this));
                // type 76 builds its table of indexed entries from these objects.
                this.values[0] = value;
                break;
            }
            case 53: {
                thesimspool.register(((short)53), 9, 0, 3, ((ObjectDef)this));
                // Codec.initSized uses value, and then 78 fresh type 42 objects fill refs[4].
                Codec.initSized(value, ((ObjectDef)this));
                int count = 78;
                ObjectDef[] entries = new ObjectDef[count];
                int index;
                for(index = 0; index < count; ++index) {
                    entries[index] = new ObjectDef(42);
                }

                this.refs[4] = ((Object)entries);
                this.values[2] = 1;
                // Two separate Codec objects built with 18 and 1, plus one more type 42 at
                // refs[3], are set before ActorUtil.initLayout runs.
                this.refs[5] = new Codec(18, 1);
                this.refs[6] = new Codec(18, 1);
                this.refs[3] = new ObjectDef(42);
                ActorUtil.initLayout(((ObjectDef)this));
                break;
            }
            case 56: {
                thesimspool.register(((short)56), 2, 0, 2, ((ObjectDef)this));
                Codec.initSized(value, ((ObjectDef)this));
                break;
            }
            case 50: {
                thesimspool.register(((short)50), 6, 2, 1, ((ObjectDef)this));
                // Unlike the one-argument codes 50 and 69, which both register as 108, this path
                // keeps the code 50 and passes value to GameCanvas.initIndexed.
                GameCanvas.initIndexed(value, ((ObjectDef)this));
                break;
            }
            case 158: {
                thesimspool.register(((short)158), 0, 0, 3, ((ObjectDef)this));
                // Copies one number into all three values, so new ObjectDef(0, 158) gives three
                // zeros.
                this.values[0] = value;
                this.values[1] = value;
                this.values[2] = value;
                break;
            }
            case 61: {
                thesimspool.register(((short)61), 1, 0, 2, ((ObjectDef)this));
                this.refs[0] = null;
                // ORs value into the low bits. For example, a value of 16 gives 0x5000010. A
                // negative value sets high bits and also makes the byte array allocation throw.
                this.values[1] = 0x5000000 | value;
                this.refs[0] = new byte[value];
                break;
            }
            case 123: {
                // Larger than the one-argument code 123, which registers as 140. This path keeps
                // 29 refs and 14 values, stores the caller's value in values[13] and marks
                // values[10] and values[11] with -1.
                thesimspool.register(((short)123), 29, 0, 14, ((ObjectDef)this));
                thesimspool.setTag(1, ((ObjectDef)this));
                this.refs[25] = new ObjectDef[5];
                this.values[13] = value;
                this.values[10] = -1;
                this.values[11] = -1;
                break;
            }
            case 69: {
                thesimspool.register(((short)69), 10, 3, 1, ((ObjectDef)this));
                GameCanvas.initIndexed(value, ((ObjectDef)this));
                // Arrays of 3 and 2 ObjectDefs and ten byte rows, all set before Codec.initBuffers
                // runs.
                this.refs[7] = new ObjectDef[3];
                this.refs[8] = new ObjectDef[2];
                this.refs[6] = new byte[10][];
                Codec.initBuffers(((ObjectDef)this));
                break;
            }
            default: {
                thesimspool.register(((short)19), 19, 0, 9, ((ObjectDef)this));
                thesimspool.setTag(value, ((ObjectDef)this));
            }
        }
    }

    /**
     * Every type other than 163 registers as 106 with seven refs; type 163 registers with eight.
     * Both then copy data in through ActorUtil.loadValues.
     */
    public ObjectDef(int[] data, int type) {
        super();
        if(type != 163) {
            thesimspool.register(((short)106), 7, 0, 3, ((ObjectDef)this));
            ActorUtil.loadValues(data, ((ObjectDef)this));
        }
        else {
            thesimspool.register(((short)163), 8, 0, 3, ((ObjectDef)this));
            ActorUtil.loadValues(data, ((ObjectDef)this));
        }
    }

    /**
     * Ignores type and always registers as 158, storing the three numbers in order.
     */
    public ObjectDef(int first, int second, int third, int type) {
        super();
        thesimspool.register(((short)158), 0, 0, 3, ((ObjectDef)this));
        this.values[0] = first;
        this.values[1] = second;
        this.values[2] = third;
    }

    /**
     * Registers like the one-argument type 85. entries is stored after Game.initList, so refs[2]
     * holds the caller's array, not a copy.
     */
    public ObjectDef(short[] entries) {
        super();
        thesimspool.register(((short)85), 3, 0, 1, ((ObjectDef)this));
        Game.initList(((ObjectDef)this));
        this.refs[2] = entries;
    }

    /**
     * Type 175 builds a record from a labelled path and reads two ints from it. Every other type
     * registers as 165 with a copy of source and finishes in ActorUtil.initFromSource.
     */
    public ObjectDef(ActorUtil source, int type) {
        super();
        if(type != 175) {
            thesimspool.register(((short)165), 3, 0, 0, ((ObjectDef)this));
            // refs[2] is cleared before ActorUtil.initFromSource runs.
            this.refs[2] = null;
            this.refs[1] = new ActorUtil(source);
            ActorUtil.initFromSource(((ObjectDef)this));
        }
        else {
            thesimspool.register(((short)175), 3, 0, 5, ((ObjectDef)this));
            this.refs[0] = new byte[4];
            this.refs[1] = new ActorUtil();
            // target is the same object stored in refs[1], so the write below fills refs[1].
            ActorUtil target = (ActorUtil)this.refs[1];
            ActorUtil suffix = Game.lookupLabel(((byte)47));
            ActorUtil inner = Game.combine(source.value, suffix);
            // Composes the label for byte 46, then source, then the label for byte 47 into one
            // value, and writes it into target.
            thesimspool.write(Game.combine(Game.lookupLabel(((byte)46)).value, inner), target);
            Game.prepare(0, ((ObjectDef)this));
            // When GameCanvas.isReady fails, values[1]-values[4] keep whatever register and
            // Game.prepare left.
            if(GameCanvas.isReady(((ObjectDef)this))) {
                int initialSize = 4096;
                // Both size values start at 4096 before the two reads.
                this.values[1] = initialSize;
                this.values[4] = this.values[1];
                int first = Codec.readInt(((ObjectDef)this));
                int second = Codec.readInt(((ObjectDef)this));
                // values[2] is moved on by 8 after the two reads.
                this.values[2] += 8;
                // keep the smaller non-zero value
                if((first == 0) || (second < first)) {
                    // Tracing the test: first=0, second=500 gives 500; first=300, second=200 gives
                    // 200; first=300, second=400 keeps 300; first=300, second=0 gives 0.
                    first = second;
                }

                // The chosen number goes into both values[4] and values[3]. values[1] always takes
                // the second read as is.
                this.values[4] = first;
                this.values[1] = second;
                this.values[3] = first;
                // The position is reset to 0 after the header reads.
                Codec.setPosition(0, ((ObjectDef)this));
            }
        }
    }

    /**
     * Labelled blocks pick the path: each listed case breaks out of done, and any other type
     * breaks out of fallback only. Unlisted types therefore register as 113 and store flag in
     * active, which matches the one-argument type 113 when flag is false.
     */
    public ObjectDef(boolean flag, int type) {
        super();
        done: {
            fallback: {
                switch(type) {
                    case 2: {
                        // Same as the one-argument type 2, but the flag is passed through instead
                        // of fixed at true.
                        thesimspool.register(((short)2), 10, 5, 7, ((ObjectDef)this));
                        Codec.initFlag(flag, ((ObjectDef)this));
                        break done;
                    }
                    default: {
                        break fallback;
                    }
                    case 139: {
                        thesimspool.register(((short)139), 22, 0, 7, ((ObjectDef)this));
                        ActorUtil.initView(((ObjectDef)this));
                        break done;
                    }
                    case 188: {
                        int count = 6;
                        // Registers 31 refs and 13 values, the largest layout in this constructor,
                        // and tags with 1.
                        thesimspool.register(((short)188), 31, 0, 13, ((ObjectDef)this));
                        thesimspool.setTag(1, ((ObjectDef)this));
                        // count sizes both the ObjectDef array in refs[26] and the short and byte
                        // rows in refs[30] and refs[24]. All rows stay null until filled.
                        this.refs[26] = new ObjectDef[count];
                        this.refs[29] = new short[8][];
                        this.refs[30] = new short[count][];
                        this.refs[28] = new short[3][];
                        this.refs[23] = new byte[8][];
                        this.refs[24] = new byte[count][];
                        this.refs[22] = new byte[3][];
                        this.refs[21] = new byte[2][];
                        this.locked = ((short)(flag ? 1 : 0));
                        this.values[10] = 3;
                        this.values[12] = 0;
                        this.values[9] = 0;
                        this.values[11] = 0;
                        // refs[25] and each of the six refs[26] entries get their own type 131
                        // object with a zeroed two-int array.
                        this.refs[25] = new ObjectDef(131);
                        int index;
                        for(index = 0; index < count; ++index) {
                            ((ObjectDef[])this.refs[26])[index] = new ObjectDef(131);
                        }

                        break done;
                    }
                    case 121: {
                        thesimspool.register(((short)121), 19, 0, 9, ((ObjectDef)this));
                        thesimspool.setTag(1, ((ObjectDef)this));
                        // Same layout as the one-argument type 20, but priority comes from the
                        // flag.
                        this.priority = ((short)(flag ? 1 : 0));
                        break done;
                    }
                }
            }

            thesimspool.register(((short)113), 3, 0, 0, ((ObjectDef)this));
            this.active = ((short)(flag ? 1 : 0));
        }
    }

    /**
     * Ignores type and registers as 98. Note the order: refs[1] holds a copy of the first argument
     * and refs[0] a copy of the second.
     */
    public ObjectDef(ActorUtil first, ActorUtil second, int type) {
        super();
        thesimspool.register(((short)98), 2, 0, 1, ((ObjectDef)this));
        this.refs[1] = new ActorUtil(first);
        this.refs[0] = new ActorUtil(second);
    }

    public ObjectDef(ActorUtil source, byte mode, int size) {
        super();
        thesimspool.register(((short)209), 3, 0, 4, ((ObjectDef)this));
        // Always registers as 209 with four values and lets GameCanvas.openRecord fill the object
        // from source, mode and size, with the flag set to true.
        GameCanvas.openRecord(source, mode, size, true, ((ObjectDef)this));
    }

    /**
     * Every branch passes the three children to GameCanvas.setChildren. The branches differ only
     * in registration code, value count, and whether values[0], values[1] or active get a start
     * value; unknown types register as 150 with four refs.
     */
    public ObjectDef(ObjectDef first, ObjectDef second, ObjectDef third, int type) {
        super();
        switch(type) {
            case 115: {
                thesimspool.register(((short)115), 3, 0, 1, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                // Types 115 and 37 start values[0] at -1; type 25 uses values[1].
                this.values[0] = -1;
                break;
            }
            case 134: {
                thesimspool.register(((short)134), 3, 0, 2, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 125: {
                thesimspool.register(((short)125), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 193: {
                thesimspool.register(((short)193), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 80: {
                thesimspool.register(((short)80), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 37: {
                thesimspool.register(((short)37), 3, 0, 1, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                this.values[0] = -1;
                break;
            }
            case 25: {
                thesimspool.register(((short)25), 3, 0, 3, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                this.values[1] = -1;
                break;
            }
            case 191: {
                thesimspool.register(((short)191), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 211: {
                thesimspool.register(((short)211), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 170: {
                thesimspool.register(((short)170), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 99: {
                thesimspool.register(((short)99), 3, 0, 1, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 87: {
                thesimspool.register(((short)87), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            case 199: {
                thesimspool.register(((short)199), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                // Type 199 is the only branch here that marks active.
                this.active = 1;
                break;
            }
            case 181: {
                thesimspool.register(((short)181), 3, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
                break;
            }
            default: {
                thesimspool.register(((short)150), 4, 0, 0, ((ObjectDef)this));
                GameCanvas.setChildren(first, second, third, ((ObjectDef)this));
            }
        }
    }

    /**
     * Ignores type and registers as 23. Two 27-int buffers are placed at refs[2] and refs[3], and
     * the arguments are stored in reverse order: second in refs[0], first in refs[1].
     */
    public ObjectDef(ObjectDef first, ObjectDef second, int type) {
        super();
        thesimspool.register(((short)23), 4, 0, 0, ((ObjectDef)this));
        this.refs[2] = ActorUtil.allocateInts(27);
        this.refs[3] = ActorUtil.allocateInts(27);
        this.refs[1] = first;
        this.refs[0] = second;
    }

    /**
     * Ignores type and registers as 72. Copies of the first, fifth and third labels go to refs[1],
     * refs[2] and refs[3], and owner goes to refs[0].
     */
    public ObjectDef(ActorUtil first, ActorUtil second, ActorUtil third, ActorUtil fourth, ActorUtil fifth, ObjectDef owner, int type) {
        super();
        thesimspool.register(((short)72), 4, 0, 0, ((ObjectDef)this));
        this.refs[1] = new ActorUtil(first);
        new ActorUtil(second);
        this.refs[2] = new ActorUtil(fifth);
        new ActorUtil(fourth);
        this.refs[3] = new ActorUtil(third);
        this.refs[0] = owner;
    }

    /**
     * Ignores type and registers as 126. The four values are zeroed before ActorUtil.initFrom
     * fills the object from source, first and second.
     */
    public ObjectDef(ObjectDef source, int first, int second, int type) {
        super();
        thesimspool.register(((short)126), 0, 0, 4, ((ObjectDef)this));
        this.values[0] = 0;
        this.values[1] = 0;
        this.values[2] = 0;
        this.values[3] = 0;
        ActorUtil.initFrom(source, first, second, ((ObjectDef)this));
    }

    /**
     * The parent's role depends on the branch. Branches 15, 52, 55, 157 and 196 keep it as a ref;
     * 62 and 178 pass it to GameCanvas.initFromParent; 201 reads four Codec origins from its
     * refs[1]; 202 keeps it at refs[3]; 126 and 158 copy its values. The default registers as 166
     * and keeps the parent plus a 32000-int buffer.
     */
    public ObjectDef(ObjectDef parent, int type) {
        super();
        switch(type) {
            case 15: {
                thesimspool.register(((short)15), 15, 0, 3, ((ObjectDef)this));
                this.refs[14] = (int[][])null;
                // Room for 20 ObjectDef references, all null here.
                this.refs[0] = new ObjectDef[20];
                // Two 256-int lookup tables, filled by the loop further down.
                this.refs[13] = ActorUtil.allocateInts(256);
                this.refs[12] = ActorUtil.allocateInts(256);
                this.refs[10] = parent;
                this.values[1] = 0;
                this.active = 1;
                this.refs[1] = new ObjectDef(171);
                this.values[2] = 0;
                // Two type 184 blocks of twelve zeros each, later passed to GameCanvas.setStyle
                // with 16.
                this.refs[2] = new ObjectDef(184);
                this.refs[3] = new ObjectDef(184);
                // Six separate type 158 triples of zeros, at refs[4] to refs[9].
                this.refs[4] = new ObjectDef(158);
                this.refs[5] = new ObjectDef(158);
                this.refs[8] = new ObjectDef(158);
                this.refs[7] = new ObjectDef(158);
                this.refs[6] = new ObjectDef(158);
                this.refs[9] = new ObjectDef(158);
                GameCanvas.setStyle(16, ((ObjectDef)this.refs[2]));
                GameCanvas.setStyle(16, ((ObjectDef)this.refs[3]));
                // Requires parent.refs[5] to be an ObjectDef with at least eight values. Its
                // values[7] sets the row count, and a negative count makes the allocation below
                // throw.
                this.values[0] = ((ObjectDef)((ObjectDef)this.refs[10]).refs[5]).values[7];
                // triangular table: row n holds n + 1 entries
                this.refs[14] = new int[this.values[0]][];
                int row;
                // With values[0] = 3, rows of length 1, 2 and 3 are made, giving six entries, each
                // set to -65536.
                for(row = 0; row < this.values[0]; ++row) {
                    ((int[][])this.refs[14])[row] = new int[row + 1];
                    int column;
                    for(column = 0; column < row + 1; ++column) {
                        ((int[][])this.refs[14])[row][column] = -65536;
                    }
                }

                int slowStep = 0;
                int fastStep = 0;
                int index;
                // Both tables step linearly through Game.pack(16, step). Index 2 packs 128 and
                // 512, and index 255 packs 16320 and 65280.
                for(index = 0; index < 256; ++index) {
                    ((int[])this.refs[13])[index] = Game.pack(16, slowStep);
                    ((int[])this.refs[12])[index] = Game.pack(16, fastStep);
                    slowStep += 64;
                    fastStep += 256;
                }

                // The explicit ObjectDef cast picks this same constructor, and 166 falls to its
                // default branch. The child therefore keeps parent.refs[5] and allocates its own
                // 32000-int buffer.
                this.refs[11] = new ObjectDef(((ObjectDef)((ObjectDef)this.refs[10]).refs[5]), 166);
                break;
            }
            case 52: {
                thesimspool.register(((short)52), 2, 0, 1, ((ObjectDef)this));
                this.refs[1] = new int[18];
                // Type 52 is built by type 196 with itself as the parent, so refs[0] points back
                // to that owner.
                this.refs[0] = parent;
                ActorUtil.initLayout(((ObjectDef)this));
                break;
            }
            case 55: {
                thesimspool.register(((short)55), 5, 0, 1, ((ObjectDef)this));
                this.refs[0] = new ObjectDef[2];
                this.refs[1] = new ObjectDef[2];
                // Types 157 and 55 share the parent: type 157 passes its own parent here.
                this.refs[2] = parent;
                this.values[0] = 0;
                int index;
                for(index = 0; index < ((ObjectDef[])this.refs[0]).length; ++index) {
                    ((ObjectDef[])this.refs[0])[index] = null;
                }

                for(index = 0; index < ((ObjectDef[])this.refs[1]).length; ++index) {
                    ((ObjectDef[])this.refs[1])[index] = null;
                }

                break;
            }
            case 62: {
                // Registers 73 refs, the largest layout in the class. GameCanvas.initFromParent
                // runs first, so the refs[7] array read in the loop below must have been filled by
                // it.
                thesimspool.register(((short)62), 73, 2, 1, ((ObjectDef)this));
                GameCanvas.initFromParent(parent, ((ObjectDef)this));
                this.refs[33] = new boolean[6];
                // A 58x4 grid from thesimspool.createGrid alongside a 58x4 short table; both are
                // zeroed further down.
                this.refs[68] = thesimspool.createGrid(58, 4);
                this.refs[72] = new short[58][4];
                // A hundred three-short rows, each allocated here rather than left null.
                short[][] triples = new short[100][];
                int index;
                for(index = 0; index < 100; ++index) {
                    triples[index] = new short[3];
                }

                this.refs[71] = ((Object)triples);
                this.refs[55] = new ObjectDef[9];
                this.refs[66] = new ActorUtil[16];
                this.values[0] = 12189696;
                // Three type 158 children built from Codec.baseValue().
                this.refs[57] = new ObjectDef(Codec.baseValue(), 158);
                this.refs[58] = new ObjectDef(Codec.baseValue(), 158);
                this.refs[59] = new ObjectDef(Codec.baseValue(), 158);
                boolean standard;
                if(!Codec.isAlternate(((ObjectDef)this))) {
                    standard = true;
                }
                else {
                    standard = false;
                }

                // The group comes from the layout. In the standard one, index 0 gives 0, indices
                // 1-7 give 1, index 8 gives 8 and indices 9-15 give 3. In the alternate one, index
                // 8 or below keeps its own number, and 9-15 map to 1-7, so index 12 gives 4.
                for(index = 0; index < 16; ++index) {
                    ObjectDef[] children = (ObjectDef[])this.refs[7];
                    int group;
                    if(index >= 16) {
                        group = 10;
                    }
                    else if(standard) {
                        if(index == 0) {
                            group = 0;
                        }
                        else if(index < 8) {
                            group = 1;
                        }
                        else if(index == 8) {
                            group = 8;
                        }
                        else {
                            group = 3;
                        }
                    }
                    else if(index < 9) {
                        group = index;
                    }
                    else {
                        group = index - 8;
                    }

                    // Each child is a type 190 object through the three-int constructor, with
                    // values[0] = index and values[1] = group. A matching ActorUtil built from
                    // index goes into refs[66].
                    children[index] = new ObjectDef(index, group, 190);
                    ((ActorUtil[])this.refs[66])[index] = new ActorUtil(index);
                }

                // refs[5] gets one more type 190 with 17 and 10.
                this.refs[5] = new ObjectDef(17, 10, 190);
                for(index = 0; index < 6; ++index) {
                    ((boolean[])this.refs[33])[index] = false;
                }

                int row;
                int column;
                // Zeroes both 58x4 tables, counting down.
                for(row = 57; row >= 0; --row) {
                    for(column = 3; column >= 0; --column) {
                        ((int[][])this.refs[68])[row][column] = 0;
                        ((short[][])this.refs[72])[row][column] = 0;
                    }
                }

                for(index = 8; index >= 0; --index) {
                    ((ObjectDef[])this.refs[55])[index] = null;
                }

                // refs[60] is a zeroed triple. refs[56] is a type 126 object that Game.clearBoard
                // then works on.
                this.refs[60] = new ObjectDef(0, 158);
                this.refs[56] = new ObjectDef(126);
                Game.clearBoard(((ObjectDef)this.refs[56]));
                break;
            }
            case 126: {
                thesimspool.register(((short)126), 0, 0, 4, ((ObjectDef)this));
                // Copies the parent's first four values, the counterpart of the one-argument type
                // 126.
                this.values[0] = parent.values[0];
                this.values[1] = parent.values[1];
                this.values[2] = parent.values[2];
                this.values[3] = parent.values[3];
                break;
            }
            case 157: {
                // Registers 17 refs and 8 values, unlike the one-argument 157, which registers as
                // 43 with 7 refs.
                thesimspool.register(((short)157), 17, 0, 8, ((ObjectDef)this));
                Game.initUnit(((ObjectDef)this));
                this.refs[15] = new ActorUtil[49];
                this.refs[10] = new ObjectDef[14];
                ObjectDef[] entries = new ObjectDef[2];
                int index;
                // Two type 135 objects, each with two pairs of null short rows.
                for(index = 0; index < 2; ++index) {
                    entries[index] = new ObjectDef(135);
                }

                this.refs[14] = ((Object)entries);
                this.refs[13] = parent;
                // A type 2 object built with its flag false.
                this.refs[16] = new ObjectDef(false, 2);
                // values[5], values[6] and values[7] start at -1, and values[4] at 4.
                this.values[6] = -1;
                this.values[5] = -1;
                this.values[7] = -1;
                this.values[4] = 4;
                // A type 55 object that shares this object's parent.
                this.refs[7] = new ObjectDef(parent, 55);
                this.refs[12] = null;
                // 210 has no case in the one-argument switch, so this child takes its default
                // layout with a sixteen-entry ActorUtil array.
                this.refs[8] = new ObjectDef(210);
                for(index = 0; index < ((ObjectDef[])this.refs[10]).length; ++index) {
                    ((ObjectDef[])this.refs[10])[index] = null;
                }

                break;
            }
            case 158: {
                thesimspool.register(((short)158), 0, 0, 3, ((ObjectDef)this));
                // Copies the parent's first three values.
                this.values[0] = parent.values[0];
                this.values[1] = parent.values[1];
                this.values[2] = parent.values[2];
                break;
            }
            case 178: {
                thesimspool.register(((short)178), 33, 1, 0, ((ObjectDef)this));
                GameCanvas.initFromParent(parent, ((ObjectDef)this));
                break;
            }
            case 196: {
                // Registers 4 refs and 12 values. Type 52 at refs[1] links back to this object,
                // and refs[3] is picked only when the parent's Game.typeOf is 3.
                thesimspool.register(((short)196), 4, 0, 12, ((ObjectDef)this));
                this.refs[0] = new boolean[16];
                this.refs[2] = parent;
                // Only values 3, 4, 5, 8, 9 and 10 get start values here.
                this.values[9] = 4;
                this.values[10] = 4;
                this.values[4] = 18;
                this.values[3] = 0;
                this.values[5] = 0;
                this.values[8] = 1;
                this.refs[1] = new ObjectDef(((ObjectDef)this), 52);
                int index;
                for(index = 0; index < 16; ++index) {
                    ((boolean[])this.refs[0])[index] = false;
                }

                if(Game.typeOf(((ObjectDef)this.refs[2])) == 3) {
                    // Reads through Game.getRoot().refs[9].refs[7], so the root must already hold
                    // those objects. Categories 4 through 15 each map to one of the single-flag
                    // types. Any other category, or a parent whose type is not 3, leaves refs[3]
                    // as register set it.
                    switch(ActorUtil.categoryOf(ActorUtil.readKind(((ObjectDef)((ObjectDef)Game.getRoot().refs[9]).refs[7])))) {
                        case 4: {
                            this.refs[3] = new ObjectDef(57);
                            break;
                        }
                        case 5: {
                            this.refs[3] = new ObjectDef(91);
                            break;
                        }
                        case 6: {
                            this.refs[3] = new ObjectDef(30);
                            break;
                        }
                        case 7: {
                            this.refs[3] = new ObjectDef(100);
                            break;
                        }
                        case 8: {
                            this.refs[3] = new ObjectDef(197);
                            break;
                        }
                        case 9: {
                            this.refs[3] = new ObjectDef(93);
                            break;
                        }
                        case 10: {
                            this.refs[3] = new ObjectDef(162);
                            break;
                        }
                        case 11: {
                            this.refs[3] = new ObjectDef(39);
                            break;
                        }
                        case 12: {
                            this.refs[3] = new ObjectDef(173);
                            break;
                        }
                        case 13: {
                            this.refs[3] = new ObjectDef(155);
                            break;
                        }
                        case 14: {
                            this.refs[3] = new ObjectDef(128);
                            break;
                        }
                        case 15: {
                            this.refs[3] = new ObjectDef(48);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }

                break;
            }
            case 201: {
                thesimspool.register(((short)201), 7, 0, 6, ((ObjectDef)this));
                // A 3x4 grid and three flags, all zeroed by the loop at the end.
                this.refs[6] = thesimspool.createGrid(3, 4);
                this.refs[0] = new boolean[3];
                this.refs[5] = parent;
                // A fresh Codec built with 17 and 1, plus three zeroed triples at refs[1] to
                // refs[3].
                this.refs[4] = new Codec(17, 1);
                this.values[1] = 0;
                this.refs[3] = new ObjectDef(0, 158);
                this.refs[1] = new ObjectDef(0, 158);
                this.refs[2] = new ObjectDef(0, 158);
                this.values[2] = 0;
                this.values[3] = 0;
                this.values[4] = 0;
                this.values[5] = 0;
                // Requires parent.refs[1] to be a Codec array with at least four entries.
                int originA = ((Codec[])parent.refs[1])[0].originX;
                int originB = ((Codec[])parent.refs[1])[1].originX;
                int originC = ((Codec[])parent.refs[1])[2].originX;
                int originD = ((Codec[])parent.refs[1])[3].originX;
                // Each centre is the first origin plus half of the second. With originA=0 and
                // originB=65536, values[2]=32768.
                this.values[2] = originA + (originB >> 1);
                this.values[3] = originC + (originD >> 1);
                // Subtraction binds tighter than the shift, so this is (originB - originA - 4228)
                // >> 1. With the same inputs, values[4] = 61308 >> 1 = 30654. Odd differences
                // round toward negative infinity.
                this.values[4] = originB - 2114 - (originA + 2114) >> 1;
                this.values[5] = originD - 2114 - (originC + 2114) >> 1;
                int row;
                int column;
                // Clears each grid row and its matching flag, counting down.
                for(row = 2; row >= 0; --row) {
                    for(column = 3; column >= 0; --column) {
                        ((int[][])this.refs[6])[row][column] = 0;
                    }

                    ((boolean[])this.refs[0])[row] = false;
                }

                break;
            }
            case 202: {
                thesimspool.register(((short)202), 4, 0, 9, ((ObjectDef)this));
                // Codec arrays of 16, 6 and 4. Only refs[0] and refs[1] are filled here.
                this.refs[0] = new Codec[16];
                this.refs[2] = new Codec[6];
                this.refs[1] = new Codec[4];
                // values[8] and values[2] set the second arguments of the Codec objects built for
                // refs[1][1] and refs[1][3].
                this.values[8] = 65536;
                this.values[2] = 131072;
                this.refs[3] = parent;
                new ObjectDef(0, 158);
                this.values[6] = 0;
                this.values[4] = 0;
                this.values[3] = 0;
                this.values[5] = 0;
                int index;
                // The sixteen Codec objects get ids 0 to 15.
                for(index = 0; index < 16; ++index) {
                    ((Codec[])this.refs[0])[index] = new Codec(index, 1);
                }

                // values[7] is raised by 16 from whatever it held. Starting from 0, the four Codec
                // objects below take ids 16 to 19, leaving values[7] at 20.
                this.values[7] += 16;
                ((Codec[])this.refs[1])[0] = new Codec(this.values[7]++, 0, 0, 4);
                ((Codec[])this.refs[1])[1] = new Codec(this.values[7]++, 1, this.values[8], 4);
                ((Codec[])this.refs[1])[2] = new Codec(this.values[7]++, 2, 0, 4);
                ((Codec[])this.refs[1])[3] = new Codec(this.values[7]++, 3, this.values[2], 4);
                // Each bound offsets one of the four origins by 2114, inward in the same pattern
                // that type 201 uses to compute its spans.
                this.values[6] = ((Codec[])this.refs[1])[2].originX + 2114;
                this.values[4] = ((Codec[])this.refs[1])[3].originX - 2114;
                this.values[3] = ((Codec[])this.refs[1])[1].originX - 2114;
                this.values[5] = ((Codec[])this.refs[1])[0].originX + 2114;
                // each segment takes five consecutive ids
                int segment = this.values[7];
                thesimspool.placeSegment(segment, 0, 6766, 0, 0, 6766, 162422, 146409, 3526, ((ObjectDef)this));
                segment += 5;
                thesimspool.placeSegment(segment, 1, 65536, 6766, 58770, 0, 59478, 43465, 3526, ((ObjectDef)this));
                segment += 5;
                thesimspool.placeSegment(segment, 4, 0, 124306, 6766, 131072, 265365, 249352, 3526, ((ObjectDef)this));
                segment += 5;
                thesimspool.placeSegment(segment, 5, 58770, 131072, 65536, 124306, 368309, 352296, 3526, ((ObjectDef)this));
                segment += 5;
                thesimspool.placeSegment(segment, 2, 0, 60336, 0, 70736, 220757, 191017, 0, ((ObjectDef)this));
                // The last segment uses segment + 5 without moving segment. Adding 30 afterwards
                // makes values[7] point past all six segments, to 50 in the example.
                thesimspool.placeSegment(segment + 5, 3, 65536, 70736, 65536, 60336, 14870, 396904, 0, ((ObjectDef)this));
                this.values[7] += 30;
                // The cast keeps only the low 32 bits of the millisecond clock, so the stored
                // number wraps and may be negative.
                Game.instance.values[0] = ((int)System.currentTimeMillis());
                break;
            }
            default: {
                // Any type without a case registers as 166. refs[1] is cleared before the
                // 32000-int buffer replaces it, and values[1] and values[2] start at -1.
                thesimspool.register(((short)166), 2, 0, 3, ((ObjectDef)this));
                this.refs[1] = null;
                this.refs[0] = parent;
                this.values[1] = -1;
                this.values[2] = -1;
                this.refs[1] = ActorUtil.allocateInts(32000);
            }
        }
    }

    /**
     * Ignores type and registers as 45, then lets ActorUtil.initLink fill the object from source
     * and index, with the flag set to false.
     */
    public ObjectDef(ObjectDef source, int index, int type) {
        super();
        thesimspool.register(((short)45), 3, 0, 3, ((ObjectDef)this));
        ActorUtil.initLink(source, index, false, ((ObjectDef)this));
    }

    /**
     * Only type 124 reaches this, building type 179 objects. source is copied into refs[1], and
     * children is stored in refs[0] as the same array, after refs[0] is first cleared.
     */
    private ObjectDef(ActorUtil source, ObjectDef[] children, int value, int type) {
        super();
        thesimspool.register(((short)179), 2, 0, 2, ((ObjectDef)this));
        this.refs[0] = null;
        this.refs[1] = new ActorUtil(source);
        this.values[0] = value;
        this.refs[0] = children;
    }
}
