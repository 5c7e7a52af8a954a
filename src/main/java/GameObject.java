/*
 * Builds game entities of many kinds from one class by switching on an integer type code in each
 * constructor overload; an entity's data lives in three generic arrays (slots for object
 * references, tiles for shorts, values for ints) whose per-type meaning comes only from the branch
 * that filled them. Each branch asks thesimspool.allocate for its layout and then fills fields,
 * often by building child GameObjects through these same constructors, so one call can build a
 * whole tree (case 200 builds a type 9, which builds a type 20). Helpers on thesimspool,
 * Simulation, Unit, ByteBuffer and GameCanvas finish setup, and some branches write into shared
 * state such as GameCanvas.activeObject or read from thesimspool.getRoot. The overload matters as
 * much as the number: new GameObject(159) yields a type-59 layout with 21 slots, while new
 * GameObject(v, 159) yields type 159 with 29.
 */
import java.util.Vector;

// Every constructor first lets thesimspool.allocate size the slot, tile and value arrays for its type code.
public final class GameObject {
   /**
    * Written only by the type-164 branch, which sets it to 0.
    */
   public short state;
   /**
    * Written only by types 9 and 102, both of which set it to 1.
    */
   public short mode;
   /**
    * Written only by the type-64 branch of the three-int constructor, which sets it to 1.
    */
   public short kind;
   /**
    * Most branches that call ByteBuffer.markDirty set this to -1 right after that call (types 0,
    * 27, 81, 104, 133, 176, 206); types 30, 42, 127, 164 and 198 call markDirty without touching
    * it.
    */
   public short index;
   /**
    * Integer fields whose meaning depends on the type code; the indexes each branch writes stay
    * below the fourth argument it passed to allocate, e.g. type 159 asks for 14 and writes up to
    * values[13].
    */
   public int[] values;
   /**
    * Set to 1 by many one-value types (37, 52, 69, 76, 84 and others), to 0 by 154 and 158, to 6
    * by 181, and to the boolean argument by the default branch of the boolean overload.
    */
   public short flag;
   /**
    * Set to 1 by type 102 and to 255 by types 118 and 156; type 118 gets its 255 by copying alpha,
    * so alpha has to be assigned first there.
    */
   public short color;
   /**
    * Set to 1 by types 78 and 102, to 0 by type 10, and to the boolean argument by type 70 of the
    * boolean overload.
    */
   public short visible;
   /**
    * Only branches whose allocate call passes a nonzero third argument write here, and they stay
    * under that count: type 0 asks for five and writes tiles[1] and tiles[4], type 81 asks for six
    * and writes tiles[5].
    */
   public short[] tiles;
   /**
    * Holds mixed references (arrays, ByteBuffers, Vectors, Units, other GameObjects), so each
    * reader must cast to what the building branch stored; case 2, for example, puts a GameObject
    * in slots[0], a GameObject[68] in slots[1] and an int[68] in slots[2].
    */
   public Object[] slots;
   public short count;
   /**
    * Set to 1 by type 40, 255 by type 118, and to the boolean argument by type 79 of the boolean
    * overload.
    */
   public short alpha;

   /**
    * Three-int overload for types 64 and 114, with a type-110 fallback for any other code. For 64,
    * first and second go to values[0] and values[1]; for 114 both go to Simulation.initVector, so
    * new GameObject(0, 32, 114) matches the one-int GameObject(114). The fallback treats first as
    * an int-array length: zero leaves slots[0] null, a negative length throws
    * NegativeArraySizeException. With first 0 and second 32 the fallback ends with the same fields
    * as GameObject(110).
    */
   public GameObject(int first, int second, int type) {
      switch(type) {
         case 64:
            thesimspool.allocate((short)64, 0, 0, 5, this);
            this.kind = 1;
            this.values[0] = first;
            this.values[1] = second;
            this.values[3] = 7;
            break;
         case 114:
            thesimspool.allocate((short)114, 1, 0, 0, this);
            Simulation.initVector(first, second, this);
            break;
         default:
            thesimspool.allocate((short)110, 1, 0, 2, this);
            this.slots[0] = null;
            this.values[0] = second;
            if (first != 0) {
               this.slots[0] = new int[first];
            }
      }
   }

   /**
    * Int-and-type overload; value's role depends on type: stored three times for 7, once for 55,
    * passed to Unit.startTimer for 175 and 100, to Simulation.initEntry for 95 and 209, used as a
    * byte-array length for 142, stored in values[13] for 159, and passed to Simulation.setAction
    * by the default, which builds type 18 whatever code was asked for.
    */
   public GameObject(int value, int type) {
      switch(type) {
         case 55:
            thesimspool.allocate((short)55, 0, 0, 1, this);
            this.values[0] = value;
            break;
         case 175:
            thesimspool.allocate((short)175, 9, 0, 3, this);
            Unit.startTimer(value, this);
            // Builds 78 separate type-45 cells, each set up by GameCanvas.initState, which go into
            // slots[4] as one array; slots[3] later gets one more standalone type-45 object.
            GameObject[] cells = new GameObject[78];

            for(int i = 0; i < 78; ++i) {
               cells[i] = new GameObject(45);
            }

            this.slots[4] = cells;
            this.values[2] = 1;
            this.slots[5] = new Unit(18, 1);
            this.slots[6] = new Unit(18, 1);
            this.slots[3] = new GameObject(45);
            // reset runs last, after slots 3 to 6 and values[2] are filled, so anything it reads
            // from them is already in place.
            thesimspool.reset(this);
            break;
         case 100:
            thesimspool.allocate((short)100, 2, 0, 2, this);
            Unit.startTimer(value, this);
            break;
         case 95:
            thesimspool.allocate((short)95, 6, 2, 1, this);
            Simulation.initEntry(value, this);
            break;
         case 7:
            thesimspool.allocate((short)7, 0, 0, 3, this);
            this.values[0] = value;
            this.values[1] = value;
            this.values[2] = value;
            break;
         case 142:
            thesimspool.allocate((short)142, 1, 0, 2, this);
            this.slots[0] = null;
            // The top byte holds 5 and the low 24 bits hold value: value 100 gives 83886080 | 100
            // = 83886180. A value of 2^24 or more reaches into the top byte, and a negative value
            // makes the byte-array allocation on the next line throw NegativeArraySizeException.
            this.values[1] = 5 << 24 | value;
            this.slots[0] = new byte[value];
            break;
         case 159:
            thesimspool.allocate((short)159, 29, 0, 14, this);
            // setAction runs before the writes below, so those writes take precedence over
            // anything it put in slots[25] or values[10], values[11] and values[13].
            Simulation.setAction(1, this);
            this.slots[25] = new GameObject[5];
            this.values[13] = value;
            this.values[10] = -1;
            this.values[11] = -1;
            break;
         case 209:
            thesimspool.allocate((short)209, 10, 3, 1, this);
            Simulation.initEntry(value, this);
            this.slots[7] = new GameObject[3];
            this.slots[8] = new GameObject[2];
            this.slots[6] = new byte[10][];
            // ByteBuffer.initFrames runs only after slots 6, 7 and 8 hold their arrays, so they
            // exist when it runs; slots[6] is an outer array of 10 byte rows with no rows created
            // yet.
            ByteBuffer.initFrames(this);
            break;
         default:
            // Every code without its own case lands here and builds type 18, passing value to
            // setAction, whereas the one-int overload's setAction types pass a fixed 0 or 1.
            thesimspool.allocate((short)18, 19, 0, 9, this);
            Simulation.setAction(value, this);
      }
   }

   /**
    * Main one-argument overload, covering most codes with default settings. Several keys share a
    * layout: 8, 18 and 70 build type 8; 27, 95 and 209 build type 27; 59, 79 and 159 build 59; 60,
    * 98 and 119 build 60; 63 and 121 build 63; 53 and 173 build 53; 90, 124 and 197 build 90; 157
    * and 166 build 166; any unlisted code builds 215. Other overloads build distinct layouts for
    * many of these numbers, so callers must choose the overload as well as the code.
    */
   public GameObject(int type) {
      switch(type) {
         case 0:
            thesimspool.allocate((short)0, 8, 5, 4, this);
            ByteBuffer.markDirty(this);
            // index is set after markDirty, so -1 is what remains whatever that call leaves there.
            this.index = -1;
            this.tiles[1] = 1;
            this.values[2] = -1;
            this.values[3] = -1;
            this.tiles[4] = 1;
            this.tiles[1] = 0;
            break;
         case 1:
            thesimspool.allocate((short)1, 20, 0, 11, this);
            Simulation.setAction(0, this);
            this.slots[19] = null;
            break;
         case 2: {
            thesimspool.allocate((short)2, 3, 0, 0, this);
            this.slots[1] = null;
            this.slots[2] = null;
            ByteBuffer empty = new ByteBuffer();
            // The library child goes through the ByteBuffer-and-int overload; 196 is not 119, so
            // it takes that constructor's type-196 branch, which stores the Simulation.bytesEqual
            // result in its slots[1] and calls ByteBuffer.resolve.
            GameObject library = new GameObject(Simulation.bytesEqual(ByteBuffer.fromString("gamelib").data, empty), 196);
            this.slots[0] = library;
            // slots[1] and slots[2] are two 68-entry arrays, one of GameObjects and one of ints,
            // left empty here.
            this.slots[1] = new GameObject[68];
            this.slots[2] = new int[68];
            break;
         }
         case 3:
            thesimspool.allocate((short)3, 0, 0, 1, this);
            this.values[0] = 2;
            break;
         case 7:
            thesimspool.allocate((short)7, 0, 0, 3, this);
            this.values[0] = 0;
            this.values[1] = 0;
            this.values[2] = 0;
            break;
         case 8:
         case 18:
         case 70:
            // Keys 8, 18 and 70 all get this 18-slot, 7-value type-8 layout; new GameObject(true,
            // 70) from the boolean overload builds a separate type-70 layout instead.
            thesimspool.allocate((short)8, 18, 0, 7, this);
            Simulation.resetBuffers(this);
            break;
         case 9:
            thesimspool.allocate((short)9, 14, 0, 10, this);
            this.slots[4] = new GameObject[4];
            this.slots[10] = new int[20];
            this.slots[11] = new int[20];
            // Slots 9 and 13 take Simulation.newArray results of 50 and 16 entries, while slots 8
            // and 12 get plain int arrays of the same two lengths.
            this.slots[9] = Simulation.newArray(50);
            this.slots[8] = new int[50];
            this.slots[13] = Simulation.newArray(16);
            this.slots[12] = new int[16];
            this.values[9] = -1;
            this.values[3] = 2;
            this.values[7] = 2;
            this.mode = 1;
            this.values[4] = 0;
            this.values[6] = 128;
            this.flag = 1;
            // slots[7] holds a type-20 child whose values start as 89711, 792 and 321 before that
            // child's own reset runs.
            this.slots[7] = new GameObject(20);

            for(int i = 0; i < 4; ++i) {
               ((GameObject[])this.slots[4])[i] = null;
            }

            Unit.clearCounters(this);
            break;
         case 10:
            thesimspool.allocate((short)10, 19, 0, 9, this);
            Simulation.setAction(1, this);
            this.visible = 0;
            break;
         case 12:
            thesimspool.allocate((short)12, 1, 0, 0, this);
            break;
         case 13:
            thesimspool.allocate((short)13, 0, 0, 0, this);
            break;
         case 15:
            thesimspool.allocate((short)15, 3, 0, 0, this);
            this.slots[2] = null;
            this.slots[0] = new byte[2];

            for(int i = 0; i < 2; ++i) {
               ((byte[])this.slots[0])[i] = 0;
            }
            break;
         case 16:
            thesimspool.allocate((short)16, 22, 0, 7, this);
            Simulation.resetBuffers(this);
            break;
         case 17:
            thesimspool.allocate((short)17, 1, 0, 0, this);
            // The type-24 child carries an empty String in its slots[1] and null in its slots[0].
            this.slots[0] = new GameObject(24);
            break;
         case 19:
            thesimspool.allocate((short)19, 19, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 20:
            thesimspool.allocate((short)20, 1, 0, 7, this);
            // The product is computed in long because 76677 * 76677 is 5879362329, past the int
            // range, so an int multiply would wrap before the shift; shifting right by 16 divides
            // by 65536 and leaves 89711, which fits in an int.
            this.values[0] = (int)((long)76677 * 76677 >> 16);
            this.values[2] = 321;
            this.values[1] = 792;
            this.values[3] = 0;
            this.values[4] = 0;
            thesimspool.reset(this);
            break;
         case 21:
            thesimspool.allocate((short)21, 2, 0, 0, this);
            break;
         case 23:
            thesimspool.allocate((short)23, 0, 0, 0, this);
            break;
         case 24:
            thesimspool.allocate((short)24, 3, 0, 0, this);
            this.slots[1] = new String();
            this.slots[0] = null;
            break;
         case 25:
            thesimspool.allocate((short)25, 0, 0, 0, this);
            break;
         case 27:
         case 95:
         case 209:
            // Keys 27, 95 and 209 all build this type-27 layout; the type-95 and type-209 layouts
            // come only from the int-and-type overload.
            thesimspool.allocate((short)27, 4, 1, 0, this);
            ByteBuffer.markDirty(this);
            this.index = -1;
            break;
         case 28:
            thesimspool.allocate((short)28, 0, 0, 1, this);
            this.values[0] = 0;
            break;
         case 29:
            thesimspool.allocate((short)29, 22, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 30:
            thesimspool.allocate((short)30, 2, 0, 0, this);
            ByteBuffer.markDirty(this);
            break;
         case 31:
            thesimspool.allocate((short)31, 0, 0, 0, this);
            break;
         case 32:
            thesimspool.allocate((short)32, 0, 0, 4, this);
            this.values[0] = 0;
            this.values[1] = 0;
            this.values[2] = 0;
            this.values[3] = 0;
            break;
         case 33:
            thesimspool.allocate((short)33, 2, 0, 0, this);
            Unit.clearFirstSlot(this);
            break;
         case 34:
            thesimspool.allocate((short)34, 3, 0, 0, this);
            Unit.clearFirstSlot(this);
            break;
         case 37:
            thesimspool.allocate((short)37, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 38:
            thesimspool.allocate((short)38, 4, 0, 0, this);
            this.slots[1] = new ByteBuffer(ByteBuffer.fromString("static"));
            this.slots[3] = new ByteBuffer(ByteBuffer.fromString("wap"));
            this.slots[2] = new ByteBuffer(ByteBuffer.fromString("wapstatic"));
            new ByteBuffer(ByteBuffer.fromString(""));
            this.slots[0] = new ByteBuffer(ByteBuffer.fromString("NULL"));
            break;
         case 39:
            thesimspool.allocate((short)39, 5, 0, 8, this);
            this.slots[0] = new boolean[4];
            this.slots[4] = new int[4];
            this.values[0] = 6;
            // slots[2] holds a type-103 child whose slots[0] is a two-entry int array of zeros.
            this.slots[2] = new GameObject(103);
            this.slots[3] = new ByteBuffer();
            // bindObject runs after slots 0, 2, 3 and 4 and values[0] are set, so all are in place
            // when it runs.
            ByteBuffer.bindObject(this);
            break;
         case 40:
            thesimspool.allocate((short)40, 4, 0, 8, this);
            this.alpha = 1;
            this.values[6] = Unit.computeCos(16, 0);
            // 4611686018427387904 is 2^62; dividing by the computeCos result c and shifting right
            // by 30 gives floor(2^32 / c) for positive c: c = 65536 gives 65536, c = 4096 gives
            // 1048576. A zero result makes the division throw ArithmeticException, and values of c
            // below 2 give a quotient that no longer fits in an int.
            this.values[7] = (int)(4611686018427387904L / Unit.computeCos(16, 0) >> 30);
            this.values[0] = 0;
            this.values[3] = 0;
            // Slots 0 to 2 get three separate type-32 children with four zero values each, slot 3
            // a type-7 child with three zeros, all before reset runs.
            this.slots[1] = new GameObject(32);
            this.slots[2] = new GameObject(32);
            this.slots[0] = new GameObject(32);
            this.slots[3] = new GameObject(7);
            this.values[4] = 0;
            this.values[5] = 0;
            this.values[2] = 0;
            this.values[1] = 0;
            thesimspool.reset(this);
            break;
         case 42:
            thesimspool.allocate((short)42, 3, 0, 0, this);
            ByteBuffer.markDirty(this);
            this.slots[2] = new short[3];
            break;
         case 44:
            thesimspool.allocate((short)44, 0, 0, 0, this);
            break;
         case 45:
            thesimspool.allocate((short)45, 2, 0, 4, this);
            GameCanvas.initState(this);
            break;
         case 46:
            thesimspool.allocate((short)46, 1, 0, 3, this);
            this.slots[0] = null;
            this.values[1] = 17;
            break;
         case 47:
            thesimspool.allocate((short)47, 0, 0, 0, this);
            break;
         case 49:
            thesimspool.allocate((short)49, 0, 0, 0, this);
            break;
         case 50:
            thesimspool.allocate((short)50, 0, 0, 0, this);
            break;
         case 51:
            thesimspool.allocate((short)51, 0, 0, 0, this);
            break;
         case 52:
            thesimspool.allocate((short)52, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 53:
         case 173:
            // Keys 53 and 173 share this type-53 layout; the 17-slot type-173 layout comes only
            // from the GameObject-and-int overload.
            thesimspool.allocate((short)53, 7, 0, 5, this);
            GameCanvas.setupCanvas(this);
            break;
         case 54:
            thesimspool.allocate((short)54, 21, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 55:
            thesimspool.allocate((short)55, 0, 0, 1, this);
            this.values[0] = -1;
            break;
         case 56:
            thesimspool.allocate((short)56, 0, 0, 3, this);
            this.flag = 1;
            break;
         case 58:
            thesimspool.allocate((short)58, 0, 0, 0, this);
            break;
         case 59:
         case 79:
         case 159:
            // Keys 59, 79 and 159 share this type-59 layout; distinct type-79 and type-159 layouts
            // come from the boolean and int-and-type overloads.
            thesimspool.allocate((short)59, 21, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 60:
         case 98:
         case 119:
            // Keys 60, 98 and 119 give an empty type-60 object; the type-98 layout comes from the
            // record overload and type 119 from the ByteBuffer-and-int overload.
            thesimspool.allocate((short)60, 0, 0, 0, this);
            break;
         case 61:
            thesimspool.allocate((short)61, 9, 5, 2, this);
            thesimspool.initSprite(this);
            break;
         case 62:
            thesimspool.allocate((short)62, 2, 0, 1, this);
            break;
         case 63:
         case 121:
            // Keys 63 and 121 share this type-63 layout; the GameObject, frame and unused overload
            // builds type 121 instead.
            thesimspool.allocate((short)63, 1, 0, 1, this);
            this.values[0] = -1;
            break;
         case 65:
            thesimspool.allocate((short)65, 19, 0, 12, this);
            Unit.initUnit(this);
            break;
         case 66:
            thesimspool.allocate((short)66, 0, 0, 0, this);
            break;
         case 67:
            thesimspool.allocate((short)67, 19, 0, 13, this);
            Simulation.resetBuffers(this);
            break;
         case 69:
            thesimspool.allocate((short)69, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 71:
            thesimspool.allocate((short)71, 21, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 72:
            thesimspool.allocate((short)72, 1, 0, 3, this);
            this.slots[0] = null;
            this.values[1] = 17;
            break;
         case 74:
            thesimspool.allocate((short)74, 3, 0, 1, this);
            // The short-array overload runs this same allocate and allocateBuffer pair and then
            // replaces slots[2] with its argument.
            thesimspool.allocateBuffer(this);
            break;
         case 75: {
            thesimspool.allocate((short)75, 2, 0, 0, this);
            ByteBuffer empty = new ByteBuffer();
            // prefix holds the Simulation.bytesEqual result for the bytes of "a" and an empty
            // buffer; each panel name below is bytesEqual of a numbered ByteBuffer (1 or 2) with
            // that prefix.
            ByteBuffer prefix = new ByteBuffer(Simulation.bytesEqual(ByteBuffer.fromString("a").data, empty));
            // Each child goes through the private four-argument overload as a type-5 object
            // holding its name, the array from its own Simulation.createPanels(this) call and a
            // count of 4; the trailing 5 is not read.
            this.slots[0] = new GameObject(Simulation.bytesEqual(new ByteBuffer(1).data, prefix), Simulation.createPanels(this), 4, 5);
            this.slots[1] = new GameObject(Simulation.bytesEqual(new ByteBuffer(2).data, prefix), Simulation.createPanels(this), 4, 5);
            break;
         }
         case 76:
            thesimspool.allocate((short)76, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 77:
            thesimspool.allocate((short)77, 0, 0, 0, this);
            break;
         case 78:
            thesimspool.allocate((short)78, 2, 0, 0, this);
            this.slots[1] = new GameObject(141);
            // slots[0] shares the first entry of the root's slots[1] array, so the root must
            // already exist with a GameObject array there; otherwise the cast or the index throws.
            this.slots[0] = ((GameObject[])thesimspool.getRoot().slots[1])[0];
            this.visible = 1;
            thesimspool.notifyChange(true, Unit.current());
            break;
         case 81:
            thesimspool.allocate((short)81, 5, 6, 0, this);
            ByteBuffer.markDirty(this);
            this.index = -1;
            // Type 81 asks for six tiles, so index 5 is the last one.
            this.tiles[5] = -1;
            break;
         case 84:
            thesimspool.allocate((short)84, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 86:
            thesimspool.allocate((short)86, 19, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 88:
            thesimspool.allocate((short)88, 1, 0, 0, this);
            // The type-156 child has color 255 and two slots.
            this.slots[0] = new GameObject(156);
            break;
         case 89:
            thesimspool.allocate((short)89, 10, 0, 4, this);
            this.slots[3] = new int[3];
            this.slots[2] = new int[3];
            this.slots[4] = new int[3];
            this.slots[6] = new int[3];
            this.slots[7] = new int[3];
            this.slots[5] = new int[3];
            // Nine int arrays and a 3-by-3 int matrix fill all ten slots before reset runs; slots
            // 0 and 1 are the long ones at 11 and 12 entries, the rest hold 3.
            this.slots[0] = new int[11];
            this.slots[9] = new int[3][3];
            this.slots[8] = new int[3];
            this.slots[1] = new int[12];
            thesimspool.reset(this);
            break;
         case 90:
         case 124:
         case 197:
            // Keys 90, 124 and 197 share this type-90 layout; distinct type-124 and type-197
            // layouts come from the GameObject-and-int overload.
            thesimspool.allocate((short)90, 5, 1, 0, this);
            thesimspool.resetState2(this);
            break;
         case 91:
            thesimspool.allocate((short)91, 19, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 92:
            thesimspool.allocate((short)92, 1, 0, 3, this);
            this.slots[0] = null;
            this.values[1] = 17;
            break;
         case 93:
            thesimspool.allocate((short)93, 3, 0, 1, this);
            // Only slots[1] gets children, twenty type-177 objects each holding 0 in values[0] and
            // a type-7 zero triple in its slots[0]; slots[0] (20 entries) and slots[2] (4 entries)
            // stay empty.
            this.slots[1] = new GameObject[20];
            this.slots[2] = new GameObject[4];
            this.slots[0] = new GameObject[20];

            for(int i = 0; i < 20; ++i) {
               ((GameObject[])this.slots[1])[i] = new GameObject(177);
            }
            break;
         case 94:
            thesimspool.allocate((short)94, 2, 0, 2, this);
            // initRoot runs before values 0 and 1 are written, so these two assignments take
            // precedence over anything it sets there; type 212 makes the same call without them.
            thesimspool.initRoot(this);
            this.values[1] = -2;
            this.values[0] = 2031678;
            break;
         case 99:
            thesimspool.allocate((short)99, 0, 0, 0, this);
            break;
         case 101:
            thesimspool.allocate((short)101, 10, 5, 2, this);
            thesimspool.initSprite(this);
            // The type-112 child (21 slots) is built and passed to GameCanvas.dispatch before
            // thesimspool.refreshFromRoot runs on this object.
            this.slots[9] = new GameObject(112);
            GameCanvas.dispatch((GameObject)this.slots[9]);
            thesimspool.refreshFromRoot(this);
            break;
         case 102:
            thesimspool.allocate((short)102, 0, 0, 1, this);
            this.color = 1;
            this.mode = 1;
            this.visible = 1;
            this.values[0] = 0;
            break;
         case 103:
            thesimspool.allocate((short)103, 1, 0, 0, this);
            this.slots[0] = new int[2];

            for(int i = 0; i < ((int[])this.slots[0]).length; ++i) {
               ((int[])this.slots[0])[i] = 0;
            }
            break;
         case 104:
            thesimspool.allocate((short)104, 5, 1, 0, this);
            ByteBuffer.markDirty(this);
            this.index = -1;
            break;
         case 105:
            thesimspool.allocate((short)105, 2, 0, 1, this);
            thesimspool.allocateBuffer(this);
            break;
         case 106:
            thesimspool.allocate((short)106, 19, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 107:
            thesimspool.allocate((short)107, 0, 0, 0, this);
            break;
         case 108:
            thesimspool.allocate((short)108, 7, 0, 5, this);
            GameCanvas.setupCanvas(this);
            // Same setup as type 53, except values[4] is forced to 1 after setupCanvas returns;
            // types 179 and 193 do the same with a six-value layout.
            this.values[4] = 1;
            break;
         case 110:
            thesimspool.allocate((short)110, 1, 0, 2, this);
            this.slots[0] = null;
            this.values[0] = 32;
            break;
         case 112:
            thesimspool.allocate((short)112, 21, 0, 0, this);
            break;
         case 114:
            thesimspool.allocate((short)114, 1, 0, 0, this);
            Simulation.initVector(0, 32, this);
            break;
         case 115:
            thesimspool.allocate((short)115, 0, 0, 0, this);
            break;
         case 116:
            thesimspool.allocate((short)116, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 117:
            thesimspool.allocate((short)117, 19, 0, 7, this);
            Simulation.resetBuffers(this);
            break;
         case 118: {
            thesimspool.allocate((short)118, 2, 0, 0, this);
            this.slots[1] = null;
            // alpha is assigned before color copies it, so both end at 255.
            this.alpha = 255;
            this.slots[0] = new GameObject(210);
            this.color = this.alpha;
            // Registers this object in slot 3 of the shared GameCanvas.activeObject, so that
            // object must exist before any type 118 is built; each new 118 replaces the previous
            // one there.
            GameCanvas.activeObject.slots[3] = this;
            // children holds exactly one type-88 object, whose own slots[0] is a type-156 child.
            GameObject[] children = new GameObject[1];

            for(int i = 0; i < 1; ++i) {
               children[i] = new GameObject(88);
            }

            this.slots[1] = children;
            break;
         }
         case 120:
            thesimspool.allocate((short)120, 2, 0, 0, this);
            break;
         case 122:
            thesimspool.allocate((short)122, 1, 0, 3, this);
            this.slots[0] = null;
            this.values[1] = 17;
            break;
         case 123:
            thesimspool.allocate((short)123, 1, 0, 3, this);
            this.slots[0] = null;
            this.values[1] = 17;
            break;
         case 125:
            thesimspool.allocate((short)125, 0, 0, 0, this);
            break;
         case 126:
            thesimspool.allocate((short)126, 0, 0, 12, this);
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
         case 127:
            thesimspool.allocate((short)127, 3, 1, 0, this);
            ByteBuffer.markDirty(this);
            break;
         case 128:
            thesimspool.allocate((short)128, 10, 5, 7, this);
            // Same fields as new GameObject(true, 128) from the boolean overload.
            Unit.initPanel(true, this);
            break;
         case 130:
            thesimspool.allocate((short)130, 20, 0, 9, this);
            Simulation.setAction(0, this);
            // setAction(0) runs first; slots[19] then gets a 14-entry ByteBuffer array, where type
            // 1 leaves slots[19] null.
            this.slots[19] = new ByteBuffer[14];

            for(int i = 0; i < ((ByteBuffer[])this.slots[19]).length; ++i) {
               ((ByteBuffer[])this.slots[19])[i] = null;
            }
            break;
         case 132:
            thesimspool.allocate((short)132, 19, 0, 12, this);
            Unit.initUnit(this);
            break;
         case 133:
            thesimspool.allocate((short)133, 5, 1, 0, this);
            ByteBuffer.markDirty(this);
            this.index = -1;
            break;
         case 134:
            thesimspool.allocate((short)134, 1, 0, 3, this);
            this.slots[0] = null;
            this.values[1] = 17;
            break;
         case 136:
            thesimspool.allocate((short)136, 9, 0, 1, this);
            this.slots[8] = new short[2][];
            this.slots[7] = new short[2][];
            this.values[0] = 0;

            for(int i = 0; i < ((short[][])this.slots[8]).length; ++i) {
               ((short[][])this.slots[8])[i] = null;
            }

            for(int i = 0; i < ((short[][])this.slots[7]).length; ++i) {
               ((short[][])this.slots[7])[i] = null;
            }
            break;
         case 138:
            thesimspool.allocate((short)138, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 141:
            thesimspool.allocate((short)141, 2, 0, 0, this);
            break;
         case 143:
            thesimspool.allocate((short)143, 4, 0, 0, this);
            this.slots[1] = new ByteBuffer[16];

            for(int i = 0; i < ((ByteBuffer[])this.slots[1]).length; ++i) {
               ((ByteBuffer[])this.slots[1])[i] = null;
            }
            break;
         case 144:
            thesimspool.allocate((short)144, 0, 0, 0, this);
            break;
         case 145:
            thesimspool.allocate((short)145, 2, 0, 5, this);
            this.slots[1] = null;
            this.values[0] = 0;
            // The type-104 child gets a back-reference to this object in its slots[4], the last of
            // the five slots type 104 allocates; type 152 sets up the same link in its own
            // slots[4].
            this.slots[0] = new GameObject(104);
            ((GameObject)this.slots[0]).slots[4] = this;
            this.slots[1] = new int[13];
            break;
         case 146:
            thesimspool.allocate((short)146, 19, 0, 13, this);
            Simulation.resetBuffers(this);
            break;
         case 147:
            thesimspool.allocate((short)147, 1, 0, 3, this);
            this.slots[0] = null;
            this.values[1] = 17;
            break;
         case 148:
            thesimspool.allocate((short)148, 19, 0, 11, this);
            Simulation.setAction(1, this);
            break;
         case 149:
            thesimspool.allocate((short)149, 2, 0, 0, this);
            break;
         case 150: {
            thesimspool.allocate((short)150, 7, 0, 1, this);
            // java.util.Vector(0, 32) starts with capacity 0 and grows by 32 elements at a time;
            // type 167 builds the same Vector for its slots[0].
            Vector list = new Vector(0, 32);
            this.slots[5] = list;
            break;
         }
         case 151:
            thesimspool.allocate((short)151, 1, 0, 0, this);
            Unit.clearFirstSlot(this);
            break;
         case 152:
            thesimspool.allocate((short)152, 5, 0, 0, this);
            this.slots[4] = new GameObject(104);
            ((GameObject)this.slots[4]).slots[4] = this;
            break;
         case 153: {
            thesimspool.allocate((short)153, 4, 0, 5, this);
            this.slots[2] = null;
            this.slots[3] = null;
            this.values[4] = 0;
            ByteBuffer buffer = new ByteBuffer();
            this.slots[1] = buffer;
            break;
         }
         case 154:
            thesimspool.allocate((short)154, 5, 0, 6, this);
            this.flag = 0;
            break;
         case 156:
            thesimspool.allocate((short)156, 2, 0, 0, this);
            this.color = 255;
            break;
         case 157:
         case 166:
            // Keys 157 and 166 share this empty type-166 layout; a type-157 object with five slots
            // comes from the GameObject-and-int overload.
            thesimspool.allocate((short)166, 0, 0, 0, this);
            break;
         case 158:
            // Same fields as the default branch of the boolean overload called with false.
            thesimspool.allocate((short)158, 3, 0, 0, this);
            this.flag = 0;
            break;
         case 160:
            thesimspool.allocate((short)160, 1, 0, 2, this);
            this.values[0] = 68;
            break;
         case 161:
            thesimspool.allocate((short)161, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 162:
            thesimspool.allocate((short)162, 19, 0, 7, this);
            Simulation.resetBuffers(this);
            break;
         case 164: {
            thesimspool.allocate((short)164, 6, 3, 1, this);
            ByteBuffer.markDirty(this);
            this.state = 0;
            ByteBuffer buffer = new ByteBuffer();
            this.slots[3] = buffer;
            this.tiles[1] = 1;
            break;
         }
         case 165:
            thesimspool.allocate((short)165, 1, 0, 3, this);
            this.slots[0] = null;
            this.values[1] = 17;
            break;
         case 167: {
            thesimspool.allocate((short)167, 1, 0, 3, this);
            this.values[1] = 65536;
            this.values[0] = 0;
            Vector list = new Vector(0, 32);
            this.slots[0] = list;
            break;
         }
         case 168:
            thesimspool.allocate((short)168, 19, 0, 9, this);
            Simulation.setAction(0, this);
            break;
         case 169:
            thesimspool.allocate((short)169, 0, 0, 0, this);
            break;
         case 170:
            thesimspool.allocate((short)170, 4, 0, 0, this);
            this.slots[2] = new GameObject[8];
            this.slots[3] = new int[8];

            for(int i = 0; i < ((GameObject[])this.slots[2]).length; ++i) {
               ((GameObject[])this.slots[2])[i] = null;
            }

            for(int i = 0; i < ((int[])this.slots[3]).length; ++i) {
               ((int[])this.slots[3])[i] = 0;
            }
            break;
         case 171:
            thesimspool.allocate((short)171, 0, 0, 0, this);
            break;
         case 174:
            thesimspool.allocate((short)174, 0, 0, 1, this);
            this.values[0] = 0;
            break;
         case 176:
            thesimspool.allocate((short)176, 9, 6, 5, this);
            ByteBuffer.markDirty(this);
            this.index = -1;
            this.slots[8] = new int[20];
            this.slots[6] = new ByteBuffer();
            this.slots[5] = new ByteBuffer();
            // dispatch runs last, after index, slots 5, 6 and 8 are set.
            GameCanvas.dispatch(this);
            break;
         case 177:
            thesimspool.allocate((short)177, 3, 0, 1, this);
            this.values[0] = 0;
            this.slots[0] = new GameObject(7);
            break;
         case 178:
            thesimspool.allocate((short)178, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 179:
            thesimspool.allocate((short)179, 7, 0, 6, this);
            GameCanvas.setupCanvas(this);
            this.values[4] = 1;
            break;
         case 180:
            thesimspool.allocate((short)180, 2, 0, 4, this);
            GameCanvas.initState(this);
            break;
         case 181: {
            thesimspool.allocate((short)181, 1, 0, 0, this);
            this.slots[0] = null;
            this.flag = 6;
            // slots[0] receives its own five-entry copy of 5, 6, 7, 9 and 11, filled element by
            // element from the local array.
            short[] sizes = new short[]{5, 6, 7, 9, 11};
            this.slots[0] = new short[5];

            for(int i = 0; i < 5; ++i) {
               ((short[])this.slots[0])[i] = sizes[i];
            }
            break;
         }
         case 182:
            thesimspool.allocate((short)182, 0, 0, 0, this);
            break;
         case 183:
            thesimspool.allocate((short)183, 0, 0, 0, this);
            break;
         case 184:
            thesimspool.allocate((short)184, 0, 0, 0, this);
            break;
         case 185:
            thesimspool.allocate((short)185, 19, 0, 7, this);
            Simulation.resetBuffers(this);
            break;
         case 186:
            thesimspool.allocate((short)186, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 187: {
            thesimspool.allocate((short)187, 1, 0, 0, this);
            // The sixteen type-55 entries built here (values[0] of -1) are all replaced below,
            // because the sixteen assignments that follow hit each index 0 to 15 once.
            GameObject[] entries = new GameObject[16];

            for(int i = 0; i < 16; ++i) {
               entries[i] = new GameObject(55);
            }

            // Each entry ends with a fixed number by index: 0 holds 4, 1 holds 5, 2 holds 3, 3
            // holds 9, 4 holds 6, 5 holds 7, 6 holds 8, 7 holds 13, 8 holds 15, 9 holds 12, 10
            // holds 10, 11 holds 1, 12 holds 2, 13 holds 0, 14 holds 11 and 15 holds 14;
            // reordering these lines changes that table.
            this.slots[0] = entries;
            ((GameObject[])this.slots[0])[8] = new GameObject(15, 55);
            ((GameObject[])this.slots[0])[15] = new GameObject(14, 55);
            ((GameObject[])this.slots[0])[7] = new GameObject(13, 55);
            ((GameObject[])this.slots[0])[9] = new GameObject(12, 55);
            ((GameObject[])this.slots[0])[14] = new GameObject(11, 55);
            ((GameObject[])this.slots[0])[10] = new GameObject(10, 55);
            ((GameObject[])this.slots[0])[3] = new GameObject(9, 55);
            ((GameObject[])this.slots[0])[6] = new GameObject(8, 55);
            ((GameObject[])this.slots[0])[5] = new GameObject(7, 55);
            ((GameObject[])this.slots[0])[4] = new GameObject(6, 55);
            ((GameObject[])this.slots[0])[1] = new GameObject(5, 55);
            ((GameObject[])this.slots[0])[0] = new GameObject(4, 55);
            ((GameObject[])this.slots[0])[2] = new GameObject(3, 55);
            ((GameObject[])this.slots[0])[12] = new GameObject(2, 55);
            ((GameObject[])this.slots[0])[11] = new GameObject(1, 55);
            ((GameObject[])this.slots[0])[13] = new GameObject(0, 55);
            // reset runs after every entry of slots[0] holds its final object.
            thesimspool.reset(this);
            break;
         }
         case 189:
            thesimspool.allocate((short)189, 6, 2, 5, this);
            // values[3] is cleared after resetState2, so it is 0 whatever that call leaves there.
            thesimspool.resetState2(this);
            this.values[3] = 0;
            break;
         case 190:
            thesimspool.allocate((short)190, 0, 0, 0, this);
            break;
         case 191:
            thesimspool.allocate((short)191, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 192:
            thesimspool.allocate((short)192, 0, 0, 0, this);
            break;
         case 193:
            thesimspool.allocate((short)193, 7, 0, 6, this);
            GameCanvas.setupCanvas(this);
            this.values[4] = 1;
            break;
         case 194:
            thesimspool.allocate((short)194, 0, 0, 0, this);
            break;
         case 195:
            thesimspool.allocate((short)195, 0, 0, 1, this);
            this.flag = 1;
            break;
         case 198:
            thesimspool.allocate((short)198, 5, 1, 1, this);
            ByteBuffer.markDirty(this);
            this.slots[4] = new int[1];
            break;
         case 200:
            thesimspool.allocate((short)200, 1, 0, 2, this);
            this.values[0] = 0;
            this.values[1] = -1;
            // slots[0] holds a type-9 child, which builds its own nested arrays and a type-20
            // child.
            this.slots[0] = new GameObject(9);
            break;
         case 201:
            thesimspool.allocate((short)201, 1, 0, 0, this);
            break;
         case 202:
            thesimspool.allocate((short)202, 19, 0, 9, this);
            Simulation.setAction(1, this);
            break;
         case 204:
            thesimspool.allocate((short)204, 0, 0, 0, this);
            break;
         case 205:
            thesimspool.allocate((short)205, 0, 0, 0, this);
            break;
         case 206:
            thesimspool.allocate((short)206, 8, 3, 2, this);
            ByteBuffer.markDirty(this);
            this.index = -1;
            this.tiles[1] = 1;
            break;
         case 208:
            thesimspool.allocate((short)208, 2, 0, 0, this);
            break;
         case 210:
            thesimspool.allocate((short)210, 2, 0, 1, this);
            this.slots[0] = new GameObject[4];
            this.slots[1] = new int[4];
            break;
         case 211:
            thesimspool.allocate((short)211, 6, 0, 0, this);
            this.slots[4] = new GameObject[2];
            this.slots[5] = new GameObject[6];
            // slots[0] gets a type-114 child, the same as new GameObject(0, 32, 114).
            this.slots[0] = new GameObject(114);

            for(int i = 0; i < ((GameObject[])this.slots[4]).length; ++i) {
               ((GameObject[])this.slots[4])[i] = null;
            }

            for(int i = 0; i < ((GameObject[])this.slots[5]).length; ++i) {
               ((GameObject[])this.slots[5])[i] = null;
            }

            this.slots[1] = new GameObject(39);
            this.slots[3] = new GameObject(39);

            // Both entries of slots[4] end up as type-39 objects, slots 1 and 3 are two more
            // separate type-39 objects, and all six entries of slots[5] stay null.
            for(int i = 0; i < 2; ++i) {
               ((GameObject[])this.slots[4])[i] = new GameObject(39);
            }
            break;
         case 212:
            thesimspool.allocate((short)212, 2, 0, 1, this);
            thesimspool.initRoot(this);
            break;
         default:
            // Any code without a case here builds type 215 with Simulation.resetBuffers.
            thesimspool.allocate((short)215, 19, 0, 7, this);
            Simulation.resetBuffers(this);
      }
   }

   /**
    * Builds the type-5 named panel holder; being private, it is reached only from case 75: name
    * goes into slots[1], panels into slots[0] and panelCount into values[0], and the fourth
    * argument is not read.
    */
   private GameObject(ByteBuffer name, GameObject[] panels, int panelCount, int unused) {
      thesimspool.allocate((short)5, 2, 0, 2, this);
      this.slots[0] = null;
      this.slots[1] = new ByteBuffer(name);
      this.values[0] = panelCount;
      this.slots[0] = panels;
   }

   /**
    * Type 73 gets eight slots and any other code becomes type 139 with seven; both have three
    * values and pass keyCodes to GameCanvas.expandKeyCodes after allocate.
    */
   public GameObject(int[] keyCodes, int type) {
      if (type == 73) {
         thesimspool.allocate((short)73, 8, 0, 3, this);
      } else {
         thesimspool.allocate((short)139, 7, 0, 3, this);
      }

      GameCanvas.expandKeyCodes(keyCodes, this);
   }

   /**
    * Fills a type-7 triple with three given numbers; the fourth argument is not read. Type-7
    * triples also come as all zeros from GameObject(7), one repeated value from GameObject(v, 7)
    * and a copy from GameObject(source, 7).
    */
   public GameObject(int x, int y, int z, int unused) {
      thesimspool.allocate((short)7, 0, 0, 3, this);
      this.values[0] = x;
      this.values[1] = y;
      this.values[2] = z;
   }

   /**
    * Same as GameObject(74), except the given array is stored in slots[2] after allocateBuffer, so
    * it ends up there whatever that call left in the slot.
    */
   public GameObject(short[] data) {
      thesimspool.allocate((short)74, 3, 0, 1, this);
      thesimspool.allocateBuffer(this);
      this.slots[2] = data;
   }

   /**
    * Type 119 builds a path buffer from name and loads a resource through it; any other code
    * builds a type-196 object that keeps name in slots[1] and calls ByteBuffer.resolve.
    */
   public GameObject(ByteBuffer name, int type) {
      if (type == 119) {
         thesimspool.allocate((short)119, 3, 0, 5, this);
         this.slots[0] = new byte[4];
         this.slots[1] = new ByteBuffer();
         // target is the empty buffer just stored in slots[1]; copyBytes writes path into that
         // same object, so slots[1] keeps its identity and gains the path.
         ByteBuffer target = (ByteBuffer)this.slots[1];
         ByteBuffer separator = GameCanvas.createCodeBuffer((byte)47);
         // The path is built in two calls: Simulation.bytesEqual first takes name's bytes with a
         // buffer from code 47, then takes the bytes of a buffer from code 46 with that result.
         ByteBuffer withName = Simulation.bytesEqual(name.data, separator);
         ByteBuffer path = Simulation.bytesEqual(GameCanvas.createCodeBuffer((byte)46).data, withName);
         GameCanvas.copyBytes(path, target);
         Unit.loadResource(0, this);
         // When isLoaded is false, the header block below is skipped and only slots 0 and 1 are
         // set by this branch.
         if (GameCanvas.isLoaded(this)) {
            // values[1] and values[4] both hold 4096 while the two readInt calls run, and are
            // replaced once the header is read.
            this.values[1] = 4096;
            this.values[4] = this.values[1];
            int start = GameCanvas.readInt(this);
            int end = GameCanvas.readInt(this);
            this.values[2] += 8;
            // A start of 0, or a start past end, collapses to end: start 0 with end 500 gives 500
            // and 500; start 600 with end 500 gives 500 and 500; start 100 with end 500 is kept as
            // is.
            if (start == 0 || end < start) {
               start = end;
            }

            // values[3] and values[4] both begin at the start offset and values[1] at the end
            // offset before seekStream(0) runs.
            this.values[4] = start;
            this.values[1] = end;
            this.values[3] = start;
            Dispatcher.seekStream(0, this);
         }
      } else {
         thesimspool.allocate((short)196, 3, 0, 0, this);
         this.slots[2] = null;
         this.slots[1] = new ByteBuffer(name);
         ByteBuffer.resolve(this);
      }
   }

   /**
    * The boolean reaches a different place per type: visible for 70, Unit.initPanel for 128, alpha
    * for 79 and flag for the type-158 default; type 16 does not read it and matches
    * GameObject(16).
    */
   public GameObject(boolean enabled, int type) {
      switch(type) {
         case 70:
            thesimspool.allocate((short)70, 19, 0, 9, this);
            Simulation.setAction(1, this);
            this.visible = (short)(enabled ? 1 : 0);
            break;
         case 128:
            thesimspool.allocate((short)128, 10, 5, 7, this);
            Unit.initPanel(enabled, this);
            break;
         case 79:
            thesimspool.allocate((short)79, 32, 0, 13, this);
            Simulation.setAction(1, this);
            // setAction runs first, so these assignments take precedence in slots 21 to 31 (all
            // but 28 are written here); the byte and short holders have 2, 3, 6 or 8 rows with no
            // rows created yet.
            this.slots[26] = new GameObject[6];
            this.slots[27] = new ByteBuffer[6];
            this.slots[30] = new short[8][];
            this.slots[31] = new short[6][];
            this.slots[29] = new short[3][];
            this.slots[23] = new byte[8][];
            this.slots[24] = new byte[6][];
            this.slots[22] = new byte[3][];
            this.slots[21] = new byte[2][];
            this.alpha = (short)(enabled ? 1 : 0);
            this.values[10] = 3;
            this.values[12] = 0;
            this.values[9] = 0;
            this.values[11] = 0;
            this.slots[25] = new GameObject(103);

            // Six type-103 children fill slots[26], each with its own two-int zero array, and one
            // more sits in slots[25].
            for(int i = 0; i < 6; ++i) {
               ((GameObject[])this.slots[26])[i] = new GameObject(103);
            }
            break;
         case 16:
            thesimspool.allocate((short)16, 22, 0, 7, this);
            Simulation.resetBuffers(this);
            break;
         default:
            thesimspool.allocate((short)158, 3, 0, 0, this);
            this.flag = (short)(enabled ? 1 : 0);
      }
   }

   /**
    * type is not read; first lands in slots[1] and second in slots[0], the reverse of argument
    * order.
    */
   public GameObject(ByteBuffer first, ByteBuffer second, int type) {
      thesimspool.allocate((short)129, 2, 0, 1, this);
      this.slots[1] = new ByteBuffer(first);
      this.slots[0] = new ByteBuffer(second);
   }

   /**
    * first goes to slots[1], fifth to slots[2], third to slots[3] and owner to slots[0]; type is
    * not read.
    */
   public GameObject(ByteBuffer first, ByteBuffer second, ByteBuffer third, ByteBuffer fourth, ByteBuffer fifth, GameObject owner, int type) {
      thesimspool.allocate((short)4, 4, 0, 0, this);
      this.slots[1] = new ByteBuffer(first);
      new ByteBuffer(second);
      this.slots[2] = new ByteBuffer(fifth);
      new ByteBuffer(fourth);
      this.slots[3] = new ByteBuffer(third);
      this.slots[0] = owner;
   }

   /**
    * Type 98 is filled entirely by thesimspool.loadRecord from source, recordType and recordIndex
    * with the flag true.
    */
   public GameObject(ByteBuffer source, byte recordType, int recordIndex) {
      thesimspool.allocate((short)98, 3, 0, 4, this);
      thesimspool.loadRecord(source, recordType, recordIndex, true, this);
   }

   /**
    * Builds objects tied to an existing source: copies of its values for 7 and 32, and otherwise a
    * new object that keeps source in a slot (0 for 35 and the default type 68, 3 for 83, 10 for
    * 137, 2 for 157 and 203, 13 for 173, 5 for 214) or hands it to Unit.initFromSource (124 and
    * 197).
    */
   public GameObject(GameObject source, int type) {
      switch(type) {
         case 7:
            thesimspool.allocate((short)7, 0, 0, 3, this);
            this.values[0] = source.values[0];
            this.values[1] = source.values[1];
            this.values[2] = source.values[2];
            break;
         case 32:
            thesimspool.allocate((short)32, 0, 0, 4, this);
            this.values[0] = source.values[0];
            this.values[1] = source.values[1];
            this.values[2] = source.values[2];
            this.values[3] = source.values[3];
            break;
         case 35:
            thesimspool.allocate((short)35, 2, 0, 1, this);
            this.slots[1] = new int[18];
            this.slots[0] = source;
            thesimspool.reset(this);
            break;
         case 83: {
            thesimspool.allocate((short)83, 4, 0, 9, this);
            // Three Unit arrays: 16 in slots[0], 4 in slots[1] and 6 in slots[2]; only the first
            // two are filled by this branch.
            this.slots[0] = new Unit[16];
            this.slots[2] = new Unit[6];
            this.slots[1] = new Unit[4];
            this.values[8] = 65536;
            this.values[2] = 131072;
            this.slots[3] = source;
            new GameObject(0, 7);
            this.values[6] = 0;
            this.values[4] = 0;
            this.values[3] = 0;
            this.values[5] = 0;

            for(int i = 0; i < 16; ++i) {
               ((Unit[])this.slots[0])[i] = new Unit(i, 1);
            }

            // values[7] serves as a running counter for the first Unit constructor argument: it
            // moves past the 16 used by the loop above, then each of the four Units in slots[1]
            // takes the next number with a post-increment. If values[7] starts at 0, these four
            // get 16 to 19 and values[7] ends at 20.
            this.values[7] += 16;
            ((Unit[])this.slots[1])[0] = new Unit(this.values[7]++, 0, 0, 3);
            ((Unit[])this.slots[1])[1] = new Unit(this.values[7]++, 1, this.values[8], 3);
            ((Unit[])this.slots[1])[2] = new Unit(this.values[7]++, 2, 0, 3);
            ((Unit[])this.slots[1])[3] = new Unit(this.values[7]++, 3, this.values[2], 3);
            // Each bound is one Unit's depth shifted by 2168: Unit 2 plus 2168 into values[6],
            // Unit 3 minus 2168 into values[4], Unit 1 minus 2168 into values[3], Unit 0 plus 2168
            // into values[5].
            this.values[6] = ((Unit[])this.slots[1])[2].depth + 2168;
            this.values[4] = ((Unit[])this.slots[1])[3].depth - 2168;
            this.values[3] = ((Unit[])this.slots[1])[1].depth - 2168;
            this.values[5] = ((Unit[])this.slots[1])[0].depth + 2168;
            // Six segments take numbers from the counter at segmentId, +5, +10, +15, +20 and +25,
            // and the += 30 below moves values[7] past all of them: if values[7] is 20 here, the
            // segments use 20 through 45 and values[7] becomes 50.
            int segmentId = this.values[7];
            ByteBuffer.addSegment(segmentId, 0, 6766, 0, 0, 6766, 162422, 146409, 3526, this);
            segmentId += 5;
            ByteBuffer.addSegment(segmentId, 1, 65536, 6766, 58770, 0, 59478, 43465, 3526, this);
            segmentId += 5;
            ByteBuffer.addSegment(segmentId, 4, 0, 124306, 6766, 131072, 265365, 249352, 3526, this);
            segmentId += 5;
            ByteBuffer.addSegment(segmentId, 5, 58770, 131072, 65536, 124306, 368309, 352296, 3526, this);
            segmentId += 5;
            ByteBuffer.addSegment(segmentId, 2, 0, 60336, 0, 70736, 220757, 191017, 0, this);
            ByteBuffer.addSegment(segmentId + 5, 3, 65536, 70736, 65536, 60336, 14870, 396904, 0, this);
            this.values[7] += 30;
            // The int cast keeps only the low 32 bits of the millisecond clock, so the stored
            // value wraps and can be negative; it goes into values[0] of the shared
            // GameCanvas.activeObject, which must already exist.
            int now = (int)System.currentTimeMillis();
            GameCanvas.activeObject.values[0] = now;
            break;
         }
         case 124: {
            // This branch never assigns slots[7], yet the loop below stores sixteen entries into
            // it, so a GameObject array of at least 16 must already be there from allocate or
            // Unit.initFromSource.
            thesimspool.allocate((short)124, 73, 2, 1, this);
            Unit.initFromSource(source, this);
            this.slots[33] = new boolean[6];
            this.slots[68] = Unit.createTable(58, 4);
            this.slots[72] = new short[58][4];
            // slots[71] gets 100 separate three-short arrays rather than one shared row.
            short[][] points = new short[100][];

            for(int i = 0; i < 100; ++i) {
               points[i] = new short[3];
            }

            this.slots[71] = points;
            this.slots[55] = new GameObject[9];
            this.slots[66] = new ByteBuffer[16];
            this.values[0] = 8912896;
            // Slots 57 to 59 each get a type-7 triple from its own thesimspool.initialValue()
            // call, all three values equal within each object.
            this.slots[57] = new GameObject(thesimspool.initialValue(), 7);
            this.slots[58] = new GameObject(thesimspool.initialValue(), 7);
            this.slots[59] = new GameObject(thesimspool.initialValue(), 7);
            // The group chosen for each of the sixteen type-64 children depends on
            // Unit.isCentered: when not centered, index 0 maps to 0, 1 to 7 map to 1, 8 maps to 8
            // and 9 to 15 map to 3; when centered, indexes 0 to 8 keep their own number and 9 to
            // 15 map to 1 to 7.
            boolean uncentered = !Unit.isCentered(this);

            for(int i = 0; i < 16; ++i) {
               int group = i >= 16 ? 10 : (uncentered ? (i == 0 ? 0 : (i < 8 ? 1 : (i == 8 ? 8 : 3))) : (i < 9 ? i : i - 8));
               ((GameObject[])this.slots[7])[i] = new GameObject(i, group, 64);
               ((ByteBuffer[])this.slots[66])[i] = new ByteBuffer(i);
            }

            // slots[5] is a further type-64 object holding 17 and 10 in values[0] and values[1].
            this.slots[5] = new GameObject(17, 10, 64);

            for(int i = 0; i < 6; ++i) {
               ((boolean[])this.slots[33])[i] = false;
            }

            // Zeros all 58 by 4 entries of both tables in one descending pass; slots[68] comes
            // from Unit.createTable and slots[72] is the short table built above.
            for(int row = 57; row >= 0; --row) {
               for(int col = 3; col >= 0; --col) {
                  ((int[][])this.slots[68])[row][col] = 0;
                  ((short[][])this.slots[72])[row][col] = 0;
               }
            }

            for(int i = 8; i >= 0; --i) {
               ((GameObject[])this.slots[55])[i] = null;
            }

            this.slots[60] = new GameObject(0, 7);
            this.slots[56] = new GameObject(32);
            // initDefaults receives the type-32 child in slots[56] right after its four values
            // were set to zero.
            ByteBuffer.initDefaults((GameObject)this.slots[56]);
            break;
         }
         case 137: {
            thesimspool.allocate((short)137, 15, 0, 3, this);
            this.slots[14] = (int[][])null;
            this.slots[0] = new GameObject[20];
            this.slots[13] = Simulation.newArray(256);
            this.slots[12] = Simulation.newArray(256);
            this.slots[10] = source;
            this.values[1] = 0;
            this.flag = 1;
            this.slots[1] = new GameObject(93);
            this.values[2] = 0;
            this.slots[2] = new GameObject(126);
            this.slots[3] = new GameObject(126);
            this.slots[4] = new GameObject(7);
            this.slots[5] = new GameObject(7);
            this.slots[8] = new GameObject(7);
            this.slots[7] = new GameObject(7);
            this.slots[6] = new GameObject(7);
            this.slots[9] = new GameObject(7);
            // initMatrix runs on the two type-126 children, whose twelve values were zeroed when
            // they were built.
            thesimspool.initMatrix(16, (GameObject)this.slots[2]);
            thesimspool.initMatrix(16, (GameObject)this.slots[3]);
            // values[0] comes from values[7] of the source's slots[5] object, so source must carry
            // a GameObject there; it sets the row count of the table below.
            this.values[0] = ((GameObject)((GameObject)this.slots[10]).slots[5]).values[7];
            this.slots[14] = new int[this.values[0]][];

            // Row r of slots[14] has r + 1 entries, each -65536: with values[0] of 3 the rows have
            // 1, 2 and 3 entries. A negative values[0] makes the outer allocation throw
            // NegativeArraySizeException, and 0 leaves the table empty.
            for(int row = 0; row < this.values[0]; ++row) {
               ((int[][])this.slots[14])[row] = new int[row + 1];

               for(int col = 0; col < row + 1; ++col) {
                  ((int[][])this.slots[14])[row][col] = -65536;
               }
            }

            // Two 256-entry tables come from Unit.computeSin(16, angle): slots[13] steps the angle
            // by 64 (0 up to 16320) and slots[12] by 256 (0 up to 65280), so the second covers
            // four times the span of the first.
            int fineAngle = 0;
            int coarseAngle = 0;

            for(int i = 0; i < 256; ++i) {
               ((int[])this.slots[13])[i] = Unit.computeSin(16, fineAngle);
               ((int[])this.slots[12])[i] = Unit.computeSin(16, coarseAngle);
               fineAngle += 64;
               coarseAngle += 256;
            }

            // slots[11] wraps the source's slots[5] through the default branch of this overload,
            // since 68 has no case of its own; that builds type 68 with the object in its slots[0]
            // and a 32000-entry array in slots[1].
            this.slots[11] = new GameObject((GameObject)((GameObject)this.slots[10]).slots[5], 68);
            break;
         }
         case 157:
            thesimspool.allocate((short)157, 5, 0, 1, this);
            this.slots[0] = new GameObject[2];
            this.slots[1] = new GameObject[2];
            this.slots[2] = source;
            this.values[0] = 0;

            for(int i = 0; i < ((GameObject[])this.slots[0]).length; ++i) {
               ((GameObject[])this.slots[0])[i] = null;
            }

            for(int i = 0; i < ((GameObject[])this.slots[1]).length; ++i) {
               ((GameObject[])this.slots[1])[i] = null;
            }
            break;
         case 173: {
            thesimspool.allocate((short)173, 17, 0, 8, this);
            GameCanvas.setupCanvas(this);
            this.slots[15] = new ByteBuffer[49];
            this.slots[10] = new GameObject[14];
            GameObject[] tables = new GameObject[2];

            for(int i = 0; i < 2; ++i) {
               tables[i] = new GameObject(136);
            }

            this.slots[14] = tables;
            this.slots[13] = source;
            // slots[16] is a type-128 panel set up with enabled false, and slots[7] below a
            // type-157 object holding the same source.
            this.slots[16] = new GameObject(false, 128);
            this.values[6] = -1;
            this.values[5] = -1;
            this.values[7] = -1;
            this.values[4] = 4;
            this.slots[7] = new GameObject(source, 157);
            this.slots[12] = null;
            this.slots[8] = new GameObject(143);

            for(int i = 0; i < ((GameObject[])this.slots[10]).length; ++i) {
               ((GameObject[])this.slots[10])[i] = null;
            }
            break;
         }
         case 197:
            thesimspool.allocate((short)197, 33, 1, 0, this);
            Unit.initFromSource(source, this);
            break;
         case 203:
            thesimspool.allocate((short)203, 4, 0, 12, this);
            this.slots[0] = new boolean[16];
            this.slots[2] = source;
            this.values[9] = 4;
            this.values[10] = 4;
            this.values[4] = 18;
            this.values[3] = 0;
            this.values[5] = 0;
            this.values[8] = 1;
            // The type-35 child receives this object, still under construction, as its source;
            // values 3, 4, 5, 8, 9 and 10 are set beforehand, so they are in place when the
            // child's reset runs.
            this.slots[1] = new GameObject(this, 35);

            for(int i = 0; i < 16; ++i) {
               ((boolean[])this.slots[0])[i] = false;
            }

            // Only a source at level 3 gets a slots[3] child, picked by the mode read through
            // Simulation.getWorld().slots[9].slots[7], so that chain must exist: modes 4 to 15 map
            // to types 69, 84, 56, 161, 191, 138, 178, 76, 195, 116, 37 and 186 in order, and any
            // other mode or level leaves slots[3] unassigned by this branch. Each case returns
            // from the constructor, which is the end of the branch anyway.
            if (Unit.levelOf((GameObject)this.slots[2]) == 3) {
               switch(Simulation.getMode(ByteBuffer.nameOf((GameObject)((GameObject)Simulation.getWorld().slots[9]).slots[7]))) {
                  case 4:
                     this.slots[3] = new GameObject(69);
                     return;
                  case 5:
                     this.slots[3] = new GameObject(84);
                     return;
                  case 6:
                     this.slots[3] = new GameObject(56);
                     return;
                  case 7:
                     this.slots[3] = new GameObject(161);
                     return;
                  case 8:
                     this.slots[3] = new GameObject(191);
                     return;
                  case 9:
                     this.slots[3] = new GameObject(138);
                     return;
                  case 10:
                     this.slots[3] = new GameObject(178);
                     return;
                  case 11:
                     this.slots[3] = new GameObject(76);
                     return;
                  case 12:
                     this.slots[3] = new GameObject(195);
                     return;
                  case 13:
                     this.slots[3] = new GameObject(116);
                     return;
                  case 14:
                     this.slots[3] = new GameObject(37);
                     return;
                  case 15:
                     this.slots[3] = new GameObject(186);
                     return;
                  default:
                     return;
               }
            }
            break;
         case 214: {
            thesimspool.allocate((short)214, 7, 0, 6, this);
            this.slots[6] = Unit.createTable(3, 4);
            this.slots[0] = new boolean[3];
            this.slots[5] = source;
            this.slots[4] = new Unit(17, 1);
            this.values[1] = 0;
            this.slots[3] = new GameObject(0, 7);
            this.slots[1] = new GameObject(0, 7);
            this.slots[2] = new GameObject(0, 7);
            this.values[2] = 0;
            this.values[3] = 0;
            this.values[4] = 0;
            this.values[5] = 0;
            // source must carry four Units in slots[1], as the type-83 branch builds; their depths
            // are read as left, right, top and bottom.
            int left = ((Unit[])source.slots[1])[0].depth;
            int right = ((Unit[])source.slots[1])[1].depth;
            int top = ((Unit[])source.slots[1])[2].depth;
            int bottom = ((Unit[])source.slots[1])[3].depth;
            // The center adds the whole first depth to half the second; the half-extent subtracts
            // before shifting because - binds tighter than >>. Left 0 and right 65536 give
            // values[2] = 32768 and values[4] = (65536 - 2168 - 2168) >> 1 = 30600.
            this.values[2] = left + (right >> 1);
            this.values[3] = top + (bottom >> 1);
            this.values[4] = right - 2168 - (left + 2168) >> 1;
            this.values[5] = bottom - 2168 - (top + 2168) >> 1;

            // Clears all twelve entries of the 3-by-4 table and the three booleans in one
            // descending pass.
            for(int row = 2; row >= 0; --row) {
               for(int col = 3; col >= 0; --col) {
                  ((int[][])this.slots[6])[row][col] = 0;
               }

               ((boolean[])this.slots[0])[row] = false;
            }
            break;
         }
         default:
            // Type 68 keeps source in slots[0], -1 in values[1] and values[2], and a 32000-entry
            // Simulation.newArray result in slots[1].
            thesimspool.allocate((short)68, 2, 0, 3, this);
            this.slots[1] = null;
            this.slots[0] = source;
            this.values[1] = -1;
            this.values[2] = -1;
            this.slots[1] = Simulation.newArray(32000);
      }
   }

   /**
    * Builds type 121 through Simulation.initFrame with source, frame and false; the third argument
    * is not read, and this differs from GameObject(121), which builds type 63.
    */
   public GameObject(GameObject source, int frame, int unused) {
      thesimspool.allocate((short)121, 3, 0, 3, this);
      Simulation.initFrame(source, frame, false, this);
   }

   /**
    * The four values are zeroed before setupFrom runs, so any it leaves untouched read 0.
    */
   public GameObject(GameObject source, int first, int second, int unused) {
      thesimspool.allocate((short)32, 0, 0, 4, this);
      this.values[0] = 0;
      this.values[1] = 0;
      this.values[2] = 0;
      this.values[3] = 0;
      thesimspool.setupFrom(source, first, second, this);
   }

   /**
    * Every branch allocates a three-slot layout (four for the default type 207) and then passes
    * all three objects to Unit.applyMove; the assignments after that call (values[1] for 85,
    * values[0] for 140 and 172, flag for 188) come last and so take precedence over anything it
    * set there.
    */
   public GameObject(GameObject first, GameObject second, GameObject third, int type) {
      switch(type) {
         case 14:
            thesimspool.allocate((short)14, 3, 0, 2, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 26:
            thesimspool.allocate((short)26, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 48:
            thesimspool.allocate((short)48, 3, 0, 1, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 57:
            thesimspool.allocate((short)57, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 82:
            thesimspool.allocate((short)82, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 85:
            thesimspool.allocate((short)85, 3, 0, 3, this);
            Unit.applyMove(first, second, third, this);
            this.values[1] = -1;
            break;
         case 87:
            thesimspool.allocate((short)87, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 97:
            thesimspool.allocate((short)97, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 140:
            thesimspool.allocate((short)140, 3, 0, 1, this);
            Unit.applyMove(first, second, third, this);
            this.values[0] = -1;
            break;
         case 163:
            thesimspool.allocate((short)163, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 172:
            thesimspool.allocate((short)172, 3, 0, 1, this);
            Unit.applyMove(first, second, third, this);
            this.values[0] = -1;
            break;
         case 188:
            thesimspool.allocate((short)188, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            this.flag = 1;
            break;
         case 199:
            thesimspool.allocate((short)199, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            break;
         case 213:
            thesimspool.allocate((short)213, 3, 0, 0, this);
            Unit.applyMove(first, second, third, this);
            break;
         default:
            thesimspool.allocate((short)207, 4, 0, 0, this);
            Unit.applyMove(first, second, third, this);
      }
   }

   /**
    * Type 109 keeps owner in slots[1] and parent in slots[0], with two separate 27-entry
    * Simulation.newArray results in slots 2 and 3; type is not read.
    */
   public GameObject(GameObject owner, GameObject parent, int type) {
      thesimspool.allocate((short)109, 4, 0, 0, this);
      this.slots[2] = Simulation.newArray(27);
      this.slots[3] = Simulation.newArray(27);
      this.slots[1] = owner;
      this.slots[0] = parent;
   }
}
