/*
 * Builds generic records whose layout is chosen by a numeric type code. Each constructor branch
 * first calls thesimspool.initEntity with a kind and the sizes of the object, short and int slot
 * arrays, then fills those slots. Many branches also build nested SimEntity children through other
 * constructors of this class. Helpers in Body, ByteText, Codec and GameState receive the entity
 * itself to finish setup: some run right after initEntity, others only after the slots are filled.
 * The same code can give different layouts in different overloads, several codes share one branch
 * and kind, and a few branches also write shared state such as thesimspool.rootEntity or
 * GameState.current().
 */
import java.util.Vector;

/**
 * The fields are public and are written directly by the constructors below; every helper call
 * passes `this`, so those helpers can read or set any of these fields too.
 */
public final class SimEntity {
    /**
     * Holds mixed contents per kind: nested SimEntity objects, SimEntity, Body or ByteText arrays,
     * primitive arrays, ByteText, String or Vector. A reader must cast each slot to what its kind
     * stored there, e.g. type 14 keeps SimEntity[] in slots 0 to 2 while type 45 keeps int[3] in
     * slots 0 to 5.
     */
    public Object[] children;
    /**
     * Integer slots; the indexes written below always stay under the int count passed to
     * initEntity, e.g. type 62 asks for 8 and writes ints[0] through ints[7].
     */
    public int[] ints;
    /**
     * Short slots, sized by the third count; most kinds pass 0 and never touch it, while type 60
     * asks for 4 and writes shorts[1] and shorts[3].
     */
    public short[] shorts;
    /**
     * Set to 1 by the three-int default branch (kind 190); no other code here writes it.
     */
    public short count;
    public short kind;
    public short depth;
    public short phase;
    /**
     * Set to -1 right after Body.initBody in the Body kinds 10, 11, 37, 60, 63, 118 and 149, so -1
     * is its starting value for those kinds.
     */
    public short target;
    public short flag;
    public short mode;
    /**
     * Starts at 255 for type 3 and at 1 for types 147 and 151.
     */
    public short level;
    /**
     * Set to 1 in type 62, copied from flag (255) in type 131, and set from enabled (0 or 1) in
     * the boolean default branch.
     */
    public short toggle;

    /**
     * Types 98 and 90 here match their single-argument forms, which equal this constructor called
     * with first 0 and second 32; e.g. new SimEntity(98) runs initStorage(0,32,this).
     */
    public SimEntity(int first,int second,int type)
    {
        // initEntity arguments: type, object slots, short slots, int slots
        switch(type)
        {
        case 98:
            thesimspool.initEntity((short)98,1,0,0,this);
            thesimspool.initStorage(first,second,this);
            return;

        case 90:
            thesimspool.initEntity((short)90,1,0,2,this);
            children[0] = null;
            // ints[0] takes second, and an int[first] buffer is made only when first is non-zero,
            // so first 0 leaves slot 0 null; a negative first throws NegativeArraySizeException.
            ints[0] = second;
            if(first!=0)
                children[0] = new int[first];
            return;

        // Any other type becomes kind 190 with count 1, ints[0]=first, ints[1]=second and
        // ints[3]=7, leaving ints[2] and ints[4] as initEntity left them; type 154 below builds
        // its sixteen entries through this branch.
        default:
            thesimspool.initEntity((short)190,0,0,5,this);
            count = 1;
            ints[0] = first;
            ints[1] = second;
            ints[3] = 7;
            return;
        }
    }

    /**
     * Several codes share a branch and pass one kind to initEntity (6/74 to 74, 11/15/168 to 11,
     * 35/86/171 to 35, 52/117/123 to 117, 53/158/183 to 183, 67/126 to 67, 92/154/164 to 164,
     * 106/152 to 106), and unknown codes fall to kind 195. A code can mean another layout in
     * another overload, e.g. 128 here gives three zero ints but (value,128) copies value into all
     * three.
     */
    public SimEntity(int type)
    {
        switch(type)
        {
        case 1:
            // Types 1, 16, 18, 30, 56, 84, 157 and 180 share this exact setup apart from the kind:
            // one null object slot and ints[1] set to 17.
            thesimspool.initEntity((short)1,1,0,3,this);
            children[0] = null;
            ints[1] = 17;
            return;

        case 2:
            thesimspool.initEntity((short)2,0,0,0,this);
            return;

        case 3:
            thesimspool.initEntity((short)3,2,0,0,this);
            // level starts at 255; type 141 wraps exactly one such type-3 entity.
            level = 255;
            return;

        case 4:
            thesimspool.initEntity((short)4,1,0,2,this);
            ints[0] = 48;
            return;

        case 5:
            thesimspool.initEntity((short)5,0,0,0,this);
            return;

        case 6:
        // Types 6 and 74 both build kind 74 here, while the (SimEntity,int) overload gives type 6
        // a separate 17-slot kind 6 layout.
        case 74:
            thesimspool.initEntity((short)74,7,0,5,this);
            ByteText.resetFields(this);
            return;

        case 8:
            thesimspool.initEntity((short)8,0,0,0,this);
            return;

        case 9:
            thesimspool.initEntity((short)9,0,0,0,this);
            return;

        case 10:
            // The Body kinds (10, 11, 24, 27, 37, 49, 60, 63, 116, 118, 149, 165) call
            // Body.initBody right after initEntity and before their own writes, so values such as
            // target = -1 override whatever initBody left in those fields.
            thesimspool.initEntity((short)10,5,1,0,this);
            Body.initBody(this);
            target = -1;
            return;

        case 11:
        // Types 15 and 168 take the plain Body layout under kind 11 here; the (int,int) overload
        // gives them indexed layouts under kinds 15 and 168.
        case 15:
        case 168:
            thesimspool.initEntity((short)11,4,1,0,this);
            Body.initBody(this);
            target = -1;
            return;

        case 14:
            // Slot 1 gets twenty type-129 entities, each owning a fresh type-128 child with three
            // zero ints; slots 0 (twenty entries) and 2 (four entries) stay arrays of null
            // references here.
            thesimspool.initEntity((short)14,3,0,1,this);
            children[1] = new SimEntity[20];
            children[2] = new SimEntity[4];
            children[0] = new SimEntity[20];
            for(int i=0;i<20;++i)
                ((SimEntity[])children[1])[i] = new SimEntity(129);
            return;

        case 16:
            thesimspool.initEntity((short)16,1,0,3,this);
            children[0] = null;
            ints[1] = 17;
            return;

        case 17:
            thesimspool.initEntity((short)17,2,0,0,this);
            mode = 0;
            return;

        case 18:
            thesimspool.initEntity((short)18,1,0,3,this);
            children[0] = null;
            ints[1] = 17;
            return;

        case 20:
            thesimspool.initEntity((short)20,0,0,0,this);
            return;

        case 22:
        {
            // Each entry is a private type-94 entity. Its name is built by appendBytes from a
            // numbered ByteText and a prefix made from GameState.lookup("a"), its items are the
            // array returned by childArray(this), and its value is 4. Only slots 0 and 1 are
            // filled, matching the two object slots requested.
            thesimspool.initEntity((short)22,2,0,0,this);
            ByteText empty = new ByteText();
            ByteText prefix = new ByteText(thesimspool.appendBytes(GameState.lookup("a").bytes,empty));
            SimEntity firstEntry = new SimEntity(thesimspool.appendBytes(new ByteText(1).bytes,prefix),thesimspool.childArray(this),4,94);
            children[0] = firstEntry;
            SimEntity secondEntry = new SimEntity(thesimspool.appendBytes(new ByteText(2).bytes,prefix),thesimspool.childArray(this),4,94);
            children[1] = secondEntry;
            return;
        }

        case 23:
        {
            thesimspool.initEntity((short)23,3,0,0,this);
            // Slot 1 starts as an empty String and slot 0 as null; slot 2 is left as initEntity
            // made it.
            String text = new String();
            children[1] = text;
            children[0] = null;
            return;
        }

        case 24:
            thesimspool.initEntity((short)24,3,1,0,this);
            Body.initBody(this);
            return;

        case 25:
            thesimspool.initEntity((short)25,0,0,0,this);
            return;

        case 27:
        {
            // phase is reset to 0 after initBody runs, slot 3 receives an empty ByteText, and
            // shorts[1] is set to 1.
            thesimspool.initEntity((short)27,6,3,1,this);
            Body.initBody(this);
            phase = 0;
            ByteText text = new ByteText();
            children[3] = text;
            shorts[1] = 1;
            return;
        }

        case 28:
        {
            // The parent stores a type-37 child in slot 4, and the child's own slot 4 points back,
            // forming a reference cycle; type 37 requests five object slots, so index 4 exists on
            // the child. Type 48 below does the same through its slot 0.
            thesimspool.initEntity((short)28,5,0,0,this);
            SimEntity child = new SimEntity(37);
            children[4] = child;
            ((SimEntity)children[4]).children[4] = this;
            return;
        }

        case 30:
            thesimspool.initEntity((short)30,1,0,3,this);
            children[0] = null;
            ints[1] = 17;
            return;

        case 31:
            thesimspool.initEntity((short)31,0,0,0,this);
            return;

        case 33:
        {
            // initList runs first; the writes to slots 5 to 7 and ints[4] after it override
            // whatever initList stored there.
            thesimspool.initEntity((short)33,8,0,5,this);
            thesimspool.initList(this);
            children[6] = null;
            children[7] = null;
            ints[4] = 0;
            ByteText text = new ByteText();
            children[5] = text;
            return;
        }

        case 34:
            thesimspool.initEntity((short)34,5,0,6,this);
            mode = 0;
            return;

        case 35:
        case 86:
        case 171:
            thesimspool.initEntity((short)35,0,0,0,this);
            return;

        case 37:
            thesimspool.initEntity((short)37,5,1,0,this);
            Body.initBody(this);
            target = -1;
            return;

        case 38:
        {
            thesimspool.initEntity((short)38,5,0,8,this);
            // Slot 0 holds three booleans, slot 4 three ints, slot 2 a type-105 child with two
            // zero ints and slot 3 an empty ByteText; ByteText.resetEntityState runs last, with
            // all of these in place.
            children[0] = new boolean[3];
            children[4] = new int[3];
            ints[0] = 6;
            SimEntity child = new SimEntity(105);
            children[2] = child;
            ByteText text = new ByteText();
            children[3] = text;
            ByteText.resetEntityState(this);
            return;
        }

        case 39:
            // The actor kinds differ only in their object and int counts and in the flag passed to
            // initActor: 1 here and for 43, 68, 80, 81, 108, 117, 125 and 195, and 0 for 132 and
            // 177.
            thesimspool.initEntity((short)39,22,0,9,this);
            thesimspool.initActor(1,this);
            return;

        case 40:
            // Types 40, 72 and 100 share this setup: ByteText.resetFields runs, then ints[4] is
            // forced to 1; types 6/74 call resetFields without that override.
            thesimspool.initEntity((short)40,7,0,6,this);
            ByteText.resetFields(this);
            ints[4] = 1;
            return;

        case 42:
            thesimspool.initEntity((short)42,4,0,0,this);
            thesimspool.initList(this);
            return;

        case 43:
            thesimspool.initEntity((short)43,20,0,9,this);
            thesimspool.initActor(1,this);
            return;

        case 44:
            thesimspool.initEntity((short)44,0,0,1,this);
            ints[0] = 0;
            return;

        case 45:
            thesimspool.initEntity((short)45,6,0,1,this);
            // Codec.update is called only after all six slots hold int[3] arrays.
            children[1] = new int[3];
            children[0] = new int[3];
            children[2] = new int[3];
            children[4] = new int[3];
            children[5] = new int[3];
            children[3] = new int[3];
            Codec.update(this);
            return;

        case 46:
            thesimspool.initEntity((short)46,0,0,0,this);
            return;

        case 47:
            thesimspool.initEntity((short)47,0,0,0,this);
            return;

        case 48:
        {
            thesimspool.initEntity((short)48,2,0,5,this);
            // Builds the same back-linked type-37 child as type 28, but in slot 0; slot 1 is
            // nulled before the child is built and only afterwards receives int[13].
            children[1] = null;
            ints[0] = 0;
            SimEntity child = new SimEntity(37);
            children[0] = child;
            ((SimEntity)children[0]).children[4] = this;
            children[1] = new int[13];
            return;
        }

        case 49:
            thesimspool.initEntity((short)49,2,0,0,this);
            Body.initBody(this);
            return;

        case 51:
            thesimspool.initEntity((short)51,0,0,0,this);
            return;

        case 52:
        case 117:
        case 123:
            // Codes 52, 117 and 123 build kind 117 here; (int,123) and the boolean default give
            // 123 and 52 their own wider layouts.
            thesimspool.initEntity((short)117,22,0,9,this);
            thesimspool.initActor(1,this);
            return;

        case 53:
        case 158:
        case 183:
            // Codes 53, 158 and 183 become kind 183 with 19 object slots; the other view kinds
            // 130, 178 and 189 request 20.
            thesimspool.initEntity((short)183,19,0,7,this);
            GameState.initView(this);
            return;

        case 54:
            thesimspool.initEntity((short)54,2,0,0,this);
            return;

        case 55:
            thesimspool.initEntity((short)55,0,0,0,this);
            return;

        case 56:
            thesimspool.initEntity((short)56,1,0,3,this);
            children[0] = null;
            ints[1] = 17;
            return;

        case 59:
        {
            thesimspool.initEntity((short)59,1,0,0,this);
            // All 16 slots first get single-argument type-176 entries with ints[0] = -1. The
            // sixteen stores below then replace every index 0 to 15 exactly once with (value,176)
            // entries, so each slot ends with a distinct ints[0] from 0 to 15; e.g. index 13 holds
            // 0, index 11 holds 1 and index 8 holds 15.
            SimEntity[] entries = new SimEntity[16];
            for(int i=0;i<16;++i)
                entries[i] = new SimEntity(176);
            children[0] = entries;
            ((SimEntity[])children[0])[8] = new SimEntity(15,176);
            ((SimEntity[])children[0])[15] = new SimEntity(14,176);
            ((SimEntity[])children[0])[7] = new SimEntity(13,176);
            ((SimEntity[])children[0])[9] = new SimEntity(12,176);
            ((SimEntity[])children[0])[14] = new SimEntity(11,176);
            ((SimEntity[])children[0])[10] = new SimEntity(10,176);
            ((SimEntity[])children[0])[3] = new SimEntity(9,176);
            ((SimEntity[])children[0])[6] = new SimEntity(8,176);
            ((SimEntity[])children[0])[5] = new SimEntity(7,176);
            ((SimEntity[])children[0])[4] = new SimEntity(6,176);
            ((SimEntity[])children[0])[1] = new SimEntity(5,176);
            ((SimEntity[])children[0])[0] = new SimEntity(4,176);
            ((SimEntity[])children[0])[2] = new SimEntity(3,176);
            ((SimEntity[])children[0])[12] = new SimEntity(2,176);
            ((SimEntity[])children[0])[11] = new SimEntity(1,176);
            ((SimEntity[])children[0])[13] = new SimEntity(0,176);
            // Runs only after all sixteen replacements are stored.
            Codec.update(this);
            return;
        }

        case 60:
            // shorts[1] is set to 1 and later to 0 in this branch, so it ends at 0, while
            // shorts[3] ends at 1 and ints[2] and ints[3] at -1.
            thesimspool.initEntity((short)60,8,4,4,this);
            Body.initBody(this);
            target = -1;
            shorts[1] = 1;
            ints[2] = -1;
            ints[3] = -1;
            shorts[3] = 1;
            shorts[1] = 0;
            return;

        case 62:
        {
            thesimspool.initEntity((short)62,4,0,8,this);
            toggle = 1;
            int scale = Codec.scaled(16,0);
            ints[6] = scale;
            // ints[7] is derived from the same Codec.scaled(16,0) value s that ints[6] holds. The
            // division binds tighter than the shift, giving (2^62 / s) >> 30, roughly 2^32 / s,
            // computed in long. For s = 65536 this is 2^46 >> 30 = 65536; if scaled returns 0, the
            // division throws ArithmeticException.
            int inverse = (int)(4611686018427387904L / Codec.scaled(16,0) >> 30);
            ints[7] = inverse;
            ints[0] = 0;
            ints[3] = 0;
            // Slots 0 to 2 get type-69 entities with four zero ints each and slot 3 a type-128
            // entity with three zero ints; the remaining ints are zeroed before Codec.update.
            SimEntity firstPoint = new SimEntity(69);
            children[1] = firstPoint;
            SimEntity secondPoint = new SimEntity(69);
            children[2] = secondPoint;
            SimEntity thirdPoint = new SimEntity(69);
            children[0] = thirdPoint;
            SimEntity position = new SimEntity(128);
            children[3] = position;
            ints[4] = 0;
            ints[5] = 0;
            ints[2] = 0;
            ints[1] = 0;
            Codec.update(this);
            return;
        }

        case 63:
            thesimspool.initEntity((short)63,5,6,0,this);
            Body.initBody(this);
            target = -1;
            shorts[4] = -1;
            return;

        case 64:
        {
            thesimspool.initEntity((short)64,1,0,3,this);
            // ints[1] starts at 65536 and ints[0] at 0; Vector(0,32) starts with no capacity and
            // grows by 32 elements each time it fills.
            ints[1] = 65536;
            ints[0] = 0;
            Vector list = new Vector<Object>(0,32);
            children[0] = list;
            return;
        }

        case 67:
        case 126:
            // Types 67 and 126 become kind 67 with ints[0] = -1; the (SimEntity,int,int) overload
            // builds kind 126 instead.
            thesimspool.initEntity((short)67,1,0,1,this);
            ints[0] = -1;
            return;

        case 68:
            thesimspool.initEntity((short)68,20,0,9,this);
            thesimspool.initActor(1,this);
            return;

        case 69:
            thesimspool.initEntity((short)69,0,0,4,this);
            ints[0] = 0;
            ints[1] = 0;
            ints[2] = 0;
            ints[3] = 0;
            return;

        case 70:
        {
            thesimspool.initEntity((short)70,1,0,0,this);
            children[0] = null;
            // Slot 0 is first nulled, then replaced by a fresh short[5] copied element by element
            // from the local table, giving 9, 11, 12, 14, 19.
            mode = 11;
            short[] values = new short[5];
            values[0] = 9;
            values[1] = 11;
            values[2] = 12;
            values[3] = 14;
            values[4] = 19;
            children[0] = new short[5];
            for(int i=0;i<5;++i)
                ((short[])children[0])[i] = values[i];
            return;
        }

        case 71:
            thesimspool.initEntity((short)71,3,0,1,this);
            // Kind 71 is set up through Body.initShape; the short[] constructor below builds the
            // same kind and then overrides slot 2 with the caller's array.
            Body.initShape(this);
            return;

        case 72:
            thesimspool.initEntity((short)72,7,0,5,this);
            ByteText.resetFields(this);
            ints[4] = 1;
            return;

        case 73:
            thesimspool.initEntity((short)73,0,0,0,this);
            return;

        case 75:
            // Matches new SimEntity(true,75) from the boolean overload.
            thesimspool.initEntity((short)75,10,5,7,this);
            ByteText.setVisible(true,this);
            return;

        case 76:
            // All twelve ints are zeroed; the default (SimEntity,int) branch keeps two of these
            // entities as children 2 and 3 and passes each to Codec.fill.
            thesimspool.initEntity((short)76,0,0,12,this);
            ints[0] = 0;
            ints[4] = 0;
            ints[8] = 0;
            ints[1] = 0;
            ints[5] = 0;
            ints[9] = 0;
            ints[2] = 0;
            ints[6] = 0;
            ints[10] = 0;
            ints[3] = 0;
            ints[7] = 0;
            ints[11] = 0;
            return;

        case 78:
            thesimspool.initEntity((short)78,21,0,0,this);
            return;

        case 80:
            thesimspool.initEntity((short)80,22,0,9,this);
            thesimspool.initActor(1,this);
            return;

        case 81:
            thesimspool.initEntity((short)81,20,0,9,this);
            thesimspool.initActor(1,this);
            flag = 0;
            return;

        case 82:
            thesimspool.initEntity((short)82,0,0,0,this);
            return;

        case 83:
        {
            thesimspool.initEntity((short)83,7,0,1,this);
            Vector list = new Vector<Object>(0,32);
            children[5] = list;
            return;
        }

        case 84:
            thesimspool.initEntity((short)84,1,0,3,this);
            children[0] = null;
            ints[1] = 17;
            return;

        case 85:
            thesimspool.initEntity((short)85,0,0,0,this);
            return;

        case 87:
            thesimspool.initEntity((short)87,0,0,0,this);
            return;

        case 89:
            thesimspool.initEntity((short)89,2,0,0,this);
            return;

        case 90:
            thesimspool.initEntity((short)90,1,0,2,this);
            children[0] = null;
            ints[0] = 32;
            return;

        case 91:
            thesimspool.initEntity((short)91,0,0,0,this);
            return;

        case 92:
        case 154:
        case 164:
            // Codes 92, 154 and 164 all build kind 164 here through ByteText.resetState;
            // (SimEntity,int) gives 92 and 154 separate kinds seeded from a source entity.
            thesimspool.initEntity((short)164,5,1,0,this);
            ByteText.resetState(this);
            return;

        case 95:
            thesimspool.initEntity((short)95,0,0,0,this);
            return;

        case 97:
            thesimspool.initEntity((short)97,2,0,1,this);
            children[0] = new SimEntity[4];
            children[1] = new int[4];
            return;

        case 98:
            // Equivalent to new SimEntity(0,32,98).
            thesimspool.initEntity((short)98,1,0,0,this);
            thesimspool.initStorage(0,32,this);
            return;

        case 99:
            thesimspool.initEntity((short)99,0,0,1,this);
            ints[0] = 0;
            return;

        case 100:
            thesimspool.initEntity((short)100,7,0,6,this);
            ByteText.resetFields(this);
            ints[4] = 1;
            return;

        case 101:
            thesimspool.initEntity((short)101,0,0,0,this);
            return;

        case 105:
            thesimspool.initEntity((short)105,1,0,0,this);
            // Two-element int array that ends with both entries at 0.
            children[0] = new int[2];
            for(int i=0;i<((int[])children[0]).length;++i)
                ((int[])children[0])[i] = 0;
            return;

        case 106:
        case 152:
            thesimspool.initEntity((short)106,0,0,0,this);
            return;

        case 107:
            thesimspool.initEntity((short)107,4,0,0,this);
            // Slot 1 holds 16 null ByteText references; slots 0, 2 and 3 are left as initEntity
            // made them.
            children[1] = new ByteText[16];
            for(int i=0;i<((ByteText[])children[1]).length;++i)
                ((ByteText[])children[1])[i] = null;
            return;

        case 108:
            thesimspool.initEntity((short)108,23,0,9,this);
            thesimspool.initActor(1,this);
            return;

        case 111:
            thesimspool.initEntity((short)111,20,0,12,this);
            GameState.initPanel(this);
            return;

        case 112:
            thesimspool.initEntity((short)112,2,0,1,this);
            GameState.initTimer(this);
            return;

        case 113:
            thesimspool.initEntity((short)113,9,0,1,this);
            // Slots 7 and 8 each hold a two-row short[][] whose rows start null; ints[0] is 0.
            children[8] = new short[2][];
            children[7] = new short[2][];
            ints[0] = 0;
            for(int i=0;i<((short[][])children[8]).length;++i)
                ((short[][])children[8])[i] = null;
            for(int i=0;i<((short[][])children[7]).length;++i)
                ((short[][])children[7])[i] = null;
            return;

        case 115:
        {
            // A type-98 storage entity sits in slot 0, and type-38 entities fill slots 1 and 3 and
            // both entries of slot 4; slot 5 stays six nulls and slot 2 is not set here.
            thesimspool.initEntity((short)115,6,0,0,this);
            children[4] = new SimEntity[2];
            children[5] = new SimEntity[6];
            SimEntity storage = new SimEntity(98);
            children[0] = storage;
            for(int i=0;i<((SimEntity[])children[4]).length;++i)
                ((SimEntity[])children[4])[i] = null;
            for(int i=0;i<((SimEntity[])children[5]).length;++i)
                ((SimEntity[])children[5])[i] = null;
            SimEntity firstSlot = new SimEntity(38);
            children[1] = firstSlot;
            SimEntity secondSlot = new SimEntity(38);
            children[3] = secondSlot;
            for(int i=0;i<2;++i)
                ((SimEntity[])children[4])[i] = new SimEntity(38);
            return;
        }

        case 116:
            thesimspool.initEntity((short)116,3,0,0,this);
            Body.initBody(this);
            children[2] = new short[3];
            return;

        case 118:
        {
            thesimspool.initEntity((short)118,9,7,5,this);
            Body.initBody(this);
            target = -1;
            // Slot 8 gets int[20] and slots 5 and 6 empty ByteTexts; attachState(this) runs last,
            // with them in place.
            children[8] = new int[20];
            ByteText firstText = new ByteText();
            children[6] = firstText;
            ByteText secondText = new ByteText();
            children[5] = secondText;
            thesimspool.attachState(this);
            return;
        }

        case 119:
        {
            thesimspool.initEntity((short)119,1,0,2,this);
            // ints[1] starts at -1; the type-147 child built here is itself large, with buffers, a
            // type-121 child and a Codec.initEngine call.
            ints[0] = 0;
            ints[1] = -1;
            SimEntity child = new SimEntity(147);
            children[0] = child;
            return;
        }

        case 120:
            thesimspool.initEntity((short)120,3,0,0,this);
            GameState.initMenu(this);
            return;

        case 121:
            thesimspool.initEntity((short)121,1,0,7,this);
            // The square is taken in long because 76677 * 76677 = 5,879,362,329 exceeds the int
            // range; shifting right by 16 gives 89711, which fits in an int.
            ints[0] = (int)((long)76677 * (long)76677 >> 16);
            ints[2] = 321;
            ints[1] = 792;
            ints[3] = 0;
            ints[4] = 0;
            Codec.update(this);
            return;

        case 122:
        {
            // initControl runs first, then a type-78 child goes into slot 9 and attachState is
            // called on that child, not on this entity. linkEntity needs GameState.current() to
            // hold a SimEntity in its slot 6, or the cast throws.
            thesimspool.initEntity((short)122,10,5,2,this);
            thesimspool.initControl(this);
            SimEntity child = new SimEntity(78);
            children[9] = child;
            thesimspool.attachState((SimEntity)children[9]);
            ByteText.linkEntity(this,(SimEntity)GameState.current().children[6]);
            return;
        }

        case 125:
            thesimspool.initEntity((short)125,20,0,9,this);
            thesimspool.initActor(1,this);
            return;

        case 128:
            thesimspool.initEntity((short)128,0,0,3,this);
            ints[0] = 0;
            ints[1] = 0;
            ints[2] = 0;
            return;

        case 129:
        {
            // Wraps one type-128 child with three zero ints and sets ints[0] to 0; type 14 builds
            // twenty of these.
            thesimspool.initEntity((short)129,3,0,1,this);
            ints[0] = 0;
            SimEntity position = new SimEntity(128);
            children[0] = position;
            return;
        }

        case 130:
            thesimspool.initEntity((short)130,20,0,7,this);
            GameState.initView(this);
            return;

        case 131:
        {
            // Building this entity registers it in thesimspool.rootEntity.children[3], so a later
            // type-131 replaces an earlier one there. toggle copies flag, so both are 255, and
            // slot 1 is nulled before it receives a one-entry array holding a type-141 entity.
            thesimspool.initEntity((short)131,2,0,0,this);
            children[1] = null;
            flag = 255;
            SimEntity child = new SimEntity(97);
            children[0] = child;
            toggle = flag;
            thesimspool.rootEntity.children[3] = this;
            SimEntity[] entries = new SimEntity[1];
            for(int i=0;i<1;++i)
                entries[i] = new SimEntity(141);
            children[1] = entries;
            return;
        }

        case 132:
            // initActor gets 0 here, and slot 20 is then cleared, dropping any value initActor put
            // there.
            thesimspool.initEntity((short)132,21,0,11,this);
            thesimspool.initActor(0,this);
            children[20] = null;
            return;

        case 133:
            thesimspool.initEntity((short)133,1,0,0,this);
            GameState.initMenu(this);
            return;

        case 134:
            thesimspool.initEntity((short)134,2,0,0,this);
            return;

        case 135:
        {
            // Slot 0 borrows the first element of the scene's slot-1 array instead of creating
            // one, so that array must exist and be non-empty. Slot 1 holds a new type-136 child,
            // flag is 1, and Codec.setActive(true, ...) is called on GameState.display().
            thesimspool.initEntity((short)135,2,0,0,this);
            SimEntity child = new SimEntity(136);
            children[1] = child;
            SimEntity first = ((SimEntity[])thesimspool.scene().children[1])[0];
            children[0] = first;
            flag = 1;
            Codec.setActive(true,GameState.display());
            return;
        }

        case 136:
            thesimspool.initEntity((short)136,2,0,0,this);
            return;

        case 137:
            thesimspool.initEntity((short)137,0,0,0,this);
            return;

        case 138:
            // ints[1] and ints[0] are written after GameState.initTimer, so these values win over
            // anything initTimer set there.
            thesimspool.initEntity((short)138,2,0,2,this);
            GameState.initTimer(this);
            ints[1] = -2;
            ints[0] = 1376298;
            return;

        case 141:
        {
            thesimspool.initEntity((short)141,1,0,0,this);
            // Wraps a type-3 child, whose level starts at 255.
            SimEntity child = new SimEntity(3);
            children[0] = child;
            return;
        }

        case 142:
            thesimspool.initEntity((short)142,1,0,0,this);
            return;

        case 143:
            thesimspool.initEntity((short)143,2,0,1,this);
            return;

        case 145:
            thesimspool.initEntity((short)145,0,0,0,this);
            return;

        case 146:
            // Kinds 146 and 170 share this layout (2 object and 4 int slots), and both finish with
            // Codec.initQueue.
            thesimspool.initEntity((short)146,2,0,4,this);
            Codec.initQueue(this);
            return;

        case 147:
        {
            // Slots 9 and 13 get buffers from Body.allocInts (50 and 16 ints), while slots 8 and
            // 12 get plain arrays of the same lengths. Slot 4 has four null entries and slot 7 a
            // type-121 child, and Codec.initEngine runs only after all of these are set.
            thesimspool.initEntity((short)147,14,0,10,this);
            children[4] = new SimEntity[4];
            children[10] = new int[20];
            children[11] = new int[20];
            int[] largeBuffer = Body.allocInts(50);
            children[9] = largeBuffer;
            children[8] = new int[50];
            int[] smallBuffer = Body.allocInts(16);
            children[13] = smallBuffer;
            children[12] = new int[16];
            ints[9] = -1;
            ints[3] = 2;
            ints[7] = 2;
            level = 1;
            ints[4] = 0;
            ints[6] = 128;
            SimEntity child = new SimEntity(121);
            children[7] = child;
            for(int i=0;i<4;++i)
                ((SimEntity[])children[4])[i] = null;
            Codec.initEngine(this);
            return;
        }

        case 148:
            thesimspool.initEntity((short)148,2,0,0,this);
            return;

        case 149:
            thesimspool.initEntity((short)149,8,3,2,this);
            Body.initBody(this);
            target = -1;
            shorts[1] = 1;
            return;

        case 150:
            thesimspool.initEntity((short)150,9,5,2,this);
            thesimspool.initControl(this);
            return;

        case 151:
            thesimspool.initEntity((short)151,0,0,1,this);
            level = 1;
            flag = 1;
            ints[0] = 0;
            return;

        case 155:
            thesimspool.initEntity((short)155,0,0,0,this);
            return;

        case 156:
            thesimspool.initEntity((short)156,0,0,0,this);
            return;

        case 157:
            thesimspool.initEntity((short)157,1,0,3,this);
            children[0] = null;
            ints[1] = 17;
            return;

        case 160:
            thesimspool.initEntity((short)160,0,0,0,this);
            return;

        case 161:
            thesimspool.initEntity((short)161,2,0,0,this);
            GameState.initMenu(this);
            return;

        case 165:
            thesimspool.initEntity((short)165,5,1,1,this);
            Body.initBody(this);
            children[4] = new int[1];
            return;

        case 166:
            thesimspool.initEntity((short)166,0,0,0,this);
            return;

        case 167:
            thesimspool.initEntity((short)167,0,0,0,this);
            // Fills no slots of its own; it makes five assignSlot calls on GameState.current():
            // (20,5), (26,5), (22,6), (23,6) and (27,6).
            thesimspool.assignSlot(20,5,GameState.current());
            thesimspool.assignSlot(26,5,GameState.current());
            thesimspool.assignSlot(22,6,GameState.current());
            thesimspool.assignSlot(23,6,GameState.current());
            thesimspool.assignSlot(27,6,GameState.current());
            return;

        case 169:
            thesimspool.initEntity((short)169,3,0,0,this);
            children[2] = null;
            children[0] = null;
            return;

        case 170:
            thesimspool.initEntity((short)170,2,0,4,this);
            Codec.initQueue(this);
            return;

        case 172:
            thesimspool.initEntity((short)172,0,0,1,this);
            ints[0] = 2;
            return;

        case 173:
            thesimspool.initEntity((short)173,20,0,12,this);
            GameState.initPanel(this);
            return;

        case 174:
            thesimspool.initEntity((short)174,0,0,0,this);
            return;

        case 175:
            thesimspool.initEntity((short)175,4,0,0,this);
            // Slot 2 holds eight null SimEntity references and slot 3 eight zero ints.
            children[2] = new SimEntity[8];
            children[3] = new int[8];
            for(int i=0;i<((SimEntity[])children[2]).length;++i)
                ((SimEntity[])children[2])[i] = null;
            for(int i=0;i<((int[])children[3]).length;++i)
                ((int[])children[3])[i] = 0;
            return;

        case 176:
            // Single-argument 176 holds ints[0] = -1; the (value,176) form stores value instead.
            thesimspool.initEntity((short)176,0,0,1,this);
            ints[0] = -1;
            return;

        case 177:
            thesimspool.initEntity((short)177,20,0,9,this);
            thesimspool.initActor(0,this);
            return;

        case 178:
            thesimspool.initEntity((short)178,20,0,7,this);
            GameState.initView(this);
            return;

        case 180:
            thesimspool.initEntity((short)180,1,0,3,this);
            children[0] = null;
            ints[1] = 17;
            return;

        case 182:
        {
            // Slot 0 holds a type-26 entity whose name is built by appendBytes from
            // GameState.lookup("gamelib"); that constructor copies the name and calls
            // ByteText.loadEntity. Slots 1 and 2 are nulled first, then set to a 48-entry
            // SimEntity array and a 48-entry int array.
            thesimspool.initEntity((short)182,3,0,0,this);
            children[1] = null;
            children[2] = null;
            ByteText empty = new ByteText();
            SimEntity library = new SimEntity(thesimspool.appendBytes(GameState.lookup("gamelib").bytes,empty),26);
            children[0] = library;
            children[1] = new SimEntity[48];
            children[2] = new int[48];
            return;
        }

        case 184:
            thesimspool.initEntity((short)184,1,0,0,this);
            return;

        case 186:
            thesimspool.initEntity((short)186,6,2,5,this);
            // ints[3] is set to 0 after resetState, so it overrides any value resetState left
            // there.
            ByteText.resetState(this);
            ints[3] = 0;
            return;

        case 188:
        {
            thesimspool.initEntity((short)188,1,0,0,this);
            SimEntity child = new SimEntity(23);
            children[0] = child;
            return;
        }

        case 189:
            thesimspool.initEntity((short)189,20,0,13,this);
            GameState.initView(this);
            return;

        case 194:
            thesimspool.initEntity((short)194,2,0,1,this);
            Body.initShape(this);
            return;

        default:
            // Unknown codes land here as an actor of kind 195.
            thesimspool.initEntity((short)195,20,0,9,this);
            thesimspool.initActor(1,this);
            return;
        }
    }

    /**
     * value is threaded into the chosen layout; the default branch builds kind 53 and passes value
     * to initActor as its flag.
     */
    public SimEntity(int value,int type)
    {
        switch(type)
        {
        case 192:
        {
            // Kind 192 gets 78 type-146 entities in slot 4, two Body(18,4) in slots 5 and 6,
            // another type-146 in slot 3 and ints[2] = 1, all set before Codec.update.
            thesimspool.initEntity((short)192,9,0,3,this);
            thesimspool.initSized(value,this);
            SimEntity[] entries = new SimEntity[78];
            for(int i=0;i<78;++i)
                entries[i] = new SimEntity(146);
            children[4] = entries;
            ints[2] = 1;
            Body firstBody = new Body(18,4);
            children[5] = firstBody;
            Body secondBody = new Body(18,4);
            children[6] = secondBody;
            SimEntity queue = new SimEntity(146);
            children[3] = queue;
            Codec.update(this);
            return;
        }

        case 15:
            thesimspool.initEntity((short)15,6,2,1,this);
            // Type 15 here runs initIndexed with value, unlike single-argument 15, which builds a
            // Body kind 11.
            thesimspool.initIndexed(value,this);
            return;

        case 123:
            // The widest actor layout here, with 30 object and 14 int slots: slot 26 holds five
            // nulls, ints[13] keeps value, and ints[10] and ints[11] start at -1.
            thesimspool.initEntity((short)123,30,0,14,this);
            thesimspool.initActor(1,this);
            children[26] = new SimEntity[5];
            ints[13] = value;
            ints[10] = -1;
            ints[11] = -1;
            return;

        case 50:
            thesimspool.initEntity((short)50,2,0,2,this);
            thesimspool.initSized(value,this);
            return;

        case 19:
            thesimspool.initEntity((short)19,1,0,2,this);
            children[0] = null;
            // 83886080 is 5 << 24, so for value below 1 << 24 the top byte is 5 and the low 24
            // bits hold value, e.g. value 100 gives 83886180. Slot 0 then gets exactly value
            // bytes, and a negative value throws NegativeArraySizeException there.
            ints[1] = 83886080|value;
            children[0] = new byte[value];
            return;

        case 176:
            thesimspool.initEntity((short)176,0,0,1,this);
            ints[0] = value;
            return;

        case 128:
            thesimspool.initEntity((short)128,0,0,3,this);
            // All three ints take the same value, unlike (x,y,z,type), which sets each one
            // separately.
            ints[0] = value;
            ints[1] = value;
            ints[2] = value;
            return;

        case 168:
            // After initIndexed, slot 7 gets three null SimEntity references, slot 8 two, and slot
            // 6 ten null byte rows, all before initMedia.
            thesimspool.initEntity((short)168,10,3,1,this);
            thesimspool.initIndexed(value,this);
            children[7] = new SimEntity[3];
            children[8] = new SimEntity[2];
            children[6] = new byte[10][];
            thesimspool.initMedia(this);
            return;

        default:
            thesimspool.initEntity((short)53,20,0,9,this);
            thesimspool.initActor(value,this);
            return;
        }
    }

    public SimEntity(int[] data,int type)
    {
        // Any type other than 144 yields kind 163 with eight object slots and 144 yields seven;
        // both are filled from data by Body.fromInts.
        if(type!=144)
        {
            thesimspool.initEntity((short)163,8,0,3,this);
            Body.fromInts(data,this);
            return;
        }
        thesimspool.initEntity((short)144,7,0,3,this);
        Body.fromInts(data,this);
    }

    /**
     * Every call makes a kind-128 entity holding x, y and z in ints[0] to ints[2], whatever type
     * is passed.
     */
    public SimEntity(int x,int y,int z,int type)
    {
        thesimspool.initEntity((short)128,0,0,3,this);
        ints[0] = x;
        ints[1] = y;
        ints[2] = z;
    }

    /**
     * Two of these branches extend single-argument forms: new SimEntity(75) equals (true,75) and
     * new SimEntity(17) equals (false,17).
     */
    public SimEntity(boolean enabled,int type)
    {
        switch(type)
        {
        case 75:
            thesimspool.initEntity((short)75,10,5,7,this);
            ByteText.setVisible(enabled,this);
            return;

        case 17:
            thesimspool.initEntity((short)17,2,0,0,this);
            mode = (short)(enabled?1:0);
            return;

        case 158:
            thesimspool.initEntity((short)158,20,0,9,this);
            thesimspool.initActor(1,this);
            flag = (short)(enabled?1:0);
            return;

        default:
            // Builds kind 52 with 31 object slots. Slots 22 to 25 hold byte[][] with 2, 3, 8 and 6
            // null rows, and slots 28 to 30 hold short[][] with 3, 8 and 6 null rows. Slot 26
            // holds a type-105 child, slot 27 six type-105 entries, and toggle records enabled.
            thesimspool.initEntity((short)52,31,0,9,this);
            thesimspool.initActor(1,this);
            children[27] = new SimEntity[6];
            children[29] = new short[8][];
            children[30] = new short[6][];
            children[28] = new short[3][];
            children[24] = new byte[8][];
            children[25] = new byte[6][];
            children[23] = new byte[3][];
            children[22] = new byte[2][];
            toggle = (short)(enabled?1:0);
            SimEntity child = new SimEntity(105);
            children[26] = child;
            for(int i=0;i<6;++i)
                ((SimEntity[])children[27])[i] = new SimEntity(105);
            return;
        }
    }

    public SimEntity(ByteText name,int type)
    {
        // Types other than 26 build kind 171, whose slot 1 receives text assembled through
        // appendBytes from GameState.textById(46), the name and textById(47); type 26 skips to the
        // end, copies name into slot 1 and calls ByteText.loadEntity.
        if(type!=26)
        {
            thesimspool.initEntity((short)171,3,0,5,this);
            children[0] = new byte[4];
            ByteText path = new ByteText();
            children[1] = path;
            ByteText dest = (ByteText)children[1];
            ByteText suffix = GameState.textById((byte)47);
            ByteText joined = thesimspool.appendBytes(name.bytes,suffix);
            GameState.assign(thesimspool.appendBytes(GameState.textById((byte)46).bytes,joined),dest);
            GameState.setStep(0,this);
            // When isOpen returns false, nothing after setStep runs, and the ints stay as
            // initEntity and setStep left them.
            if(thesimspool.isOpen(this))
            {
                // ints[1] and ints[4] hold 4096 while the two readInt calls run and are
                // overwritten from the read values afterwards; ints[2] advances by 8 after the
                // reads.
                ints[1] = 4096;
                ints[4] = ints[1];
                int first = ByteText.readInt(this);
                int second = ByteText.readInt(this);
                ints[2] = ints[2]+8;
                // keep the smaller non-zero value
                if(first==0||second<first)
                    first = second;
                // Trace: first 10 and second 3 gives 3; first 0 and second 5 gives 5; first 3 and
                // second 10 keeps 3; second 0 with first 10 also wins, since 0 < 10. ints[3] and
                // ints[4] get the chosen value and ints[1] the second read before
                // Codec.setState(0,this).
                ints[4] = first;
                ints[1] = second;
                ints[3] = first;
                Codec.setState(0,this);
            }
            return;
        }
        // Slot 2 is nulled, slot 1 holds a new ByteText built from name, and ByteText.loadEntity
        // runs last.
        thesimspool.initEntity((short)26,3,0,1,this);
        children[2] = null;
        ByteText copy = new ByteText(name);
        children[1] = copy;
        ByteText.loadEntity(this);
    }

    public SimEntity(ByteText first,ByteText second)
    {
        // Kind 65 leaves all setup to GameState.initPair, called with false.
        thesimspool.initEntity((short)65,2,0,1,this);
        GameState.initPair(first,second,false,this);
    }

    public SimEntity(ByteText text,byte code,int value)
    {
        // Kind 86 leaves all setup to thesimspool.load, called with the last flag true.
        thesimspool.initEntity((short)86,3,0,4,this);
        thesimspool.load(text,code,value,true,this);
    }

    public SimEntity(short[] values)
    {
        // Slot 2 holds the caller's array itself rather than a copy, so later changes to values
        // show through; it replaces whatever initShape put in that slot.
        thesimspool.initEntity((short)71,3,0,1,this);
        Body.initShape(this);
        children[2] = values;
    }

    /**
     * Always builds kind 88. The order is swapped: first goes to slot 1 and second to slot 0,
     * while slots 2 and 3 each get 27 ints from Body.allocInts.
     */
    public SimEntity(SimEntity first,SimEntity second,int type)
    {
        thesimspool.initEntity((short)88,4,0,0,this);
        int[] firstBuffer = Body.allocInts(27);
        children[2] = firstBuffer;
        int[] secondBuffer = Body.allocInts(27);
        children[3] = secondBuffer;
        children[1] = first;
        children[0] = second;
    }

    /**
     * source is stored as a child or read from, depending on the type; several branches require
     * source slots with specific contents and fail with a cast or index error otherwise.
     */
    public SimEntity(SimEntity source,int type)
    {
        switch(type)
        {
        case 6:
        {
            // Slot 13 holds the source, slot 7 a type-152 entity built from the same source, slot
            // 8 a type-107 entity with sixteen null texts, slot 14 two type-113 entries, and slot
            // 16 a type-75 built with false. ints[5] to ints[7] start at -1 and ints[4] at 4.
            thesimspool.initEntity((short)6,17,0,8,this);
            ByteText.resetFields(this);
            children[15] = new ByteText[37];
            children[10] = new SimEntity[14];
            SimEntity[] entries = new SimEntity[2];
            for(int i=0;i<2;++i)
                entries[i] = new SimEntity(113);
            children[14] = entries;
            children[13] = source;
            SimEntity hidden = new SimEntity(false,75);
            children[16] = hidden;
            ints[6] = -1;
            ints[5] = -1;
            ints[7] = -1;
            ints[4] = 4;
            SimEntity pair = new SimEntity(source,152);
            children[7] = pair;
            children[12] = null;
            SimEntity texts = new SimEntity(107);
            children[8] = texts;
            for(int i=0;i<((SimEntity[])children[10]).length;++i)
                ((SimEntity[])children[10])[i] = null;
            return;
        }

        case 21:
        {
            thesimspool.initEntity((short)21,7,0,6,this);
            // Slot 6 holds a 3x4 int matrix and slot 0 three booleans, both cleared at the end;
            // slots 1 to 3 hold type-128 entities with zero ints, slot 4 a Body(17,4), and slot 5
            // the source.
            int[][] matrix = thesimspool.newMatrix(3,4);
            children[6] = matrix;
            children[0] = new boolean[3];
            children[5] = source;
            Body body = new Body(17,4);
            children[4] = body;
            ints[1] = 0;
            SimEntity firstPos = new SimEntity(0,128);
            children[3] = firstPos;
            SimEntity secondPos = new SimEntity(0,128);
            children[1] = secondPos;
            SimEntity thirdPos = new SimEntity(0,128);
            children[2] = thirdPos;
            ints[2] = 0;
            ints[3] = 0;
            ints[4] = 0;
            ints[5] = 0;
            // Source slot 1 must be a Body array with at least four entries; their offsetY values
            // feed ints[2] to ints[5].
            int left = ((Body[])source.children[1])[0].offsetY;
            int right = ((Body[])source.children[1])[1].offsetY;
            int top = ((Body[])source.children[1])[2].offsetY;
            int bottom = ((Body[])source.children[1])[3].offsetY;
            // Subtraction binds tighter than the shift, so ints[4] is (right - left - 3856) >> 1.
            // With left 0, right 65536, top 0 and bottom 131072 this gives ints[2] = 32768,
            // ints[3] = 65536, ints[4] = 30840 and ints[5] = 63608.
            ints[2] = left+(right>>1);
            ints[3] = top+(bottom>>1);
            ints[4] = right-1928-(left+1928)>>1;
            ints[5] = bottom-1928-(top+1928)>>1;
            // Walks rows 2 down to 0 and columns 3 down to 0, so every cell of the 3x4 matrix and
            // each of the three booleans ends cleared.
            for(int i=2;i>=0;--i)
            {
                for(int j=3;j>=0;--j)
                    ((int[][])children[6])[i][j] = 0;
                ((boolean[])children[0])[i] = false;
            }
            return;
        }

        case 69:
            thesimspool.initEntity((short)69,0,0,4,this);
            // Copies the source's first four ints, so the source needs at least four.
            ints[0] = source.ints[0];
            ints[1] = source.ints[1];
            ints[2] = source.ints[2];
            ints[3] = source.ints[3];
            return;

        case 92:
            // Kind 92 here has 33 object slots and one short slot and is filled entirely by
            // GameState.initFrom from source.
            thesimspool.initEntity((short)92,33,1,0,this);
            GameState.initFrom(source,this);
            return;

        case 96:
            thesimspool.initEntity((short)96,2,0,1,this);
            // Slot 0 holds the source and slot 1 eighteen ints before Codec.update; type 193
            // builds one of these that points back at itself.
            children[1] = new int[18];
            children[0] = source;
            Codec.update(this);
            return;

        case 128:
            thesimspool.initEntity((short)128,0,0,3,this);
            // Copies three ints, so the source must have at least three.
            ints[0] = source.ints[0];
            ints[1] = source.ints[1];
            ints[2] = source.ints[2];
            return;

        case 140:
        {
            // Slot 1 is nulled and then receives 19968 ints from Body.allocInts, and ints[1] and
            // ints[2] start at -1; the default branch builds one of these from its source's slot
            // 5.
            thesimspool.initEntity((short)140,2,0,3,this);
            children[1] = null;
            children[0] = source;
            ints[1] = -1;
            ints[2] = -1;
            int[] buffer = Body.allocInts(19968);
            children[1] = buffer;
            return;
        }

        case 152:
            // Slots 0 and 1 are two-element arrays of nulls and slot 2 holds the source; type 6
            // keeps one of these in its slot 7.
            thesimspool.initEntity((short)152,5,0,1,this);
            children[0] = new SimEntity[2];
            children[1] = new SimEntity[2];
            children[2] = source;
            ints[0] = 0;
            for(int i=0;i<((SimEntity[])children[0]).length;++i)
                ((SimEntity[])children[0])[i] = null;
            for(int i=0;i<((SimEntity[])children[1]).length;++i)
                ((SimEntity[])children[1])[i] = null;
            return;

        case 154:
        {
            // Kind 154, with 73 object slots, is first seeded by GameState.initFrom; the writes
            // below add booleans, matrices, sixteen grouped entries and texts on top of it.
            thesimspool.initEntity((short)154,73,2,1,this);
            GameState.initFrom(source,this);
            children[33] = new boolean[6];
            int[][] matrix = thesimspool.newMatrix(58,4);
            children[68] = matrix;
            // Slot 72 is a 58x4 short array; slot 71 gets 58 rows of three shorts, each created
            // separately.
            children[72] = new short[58][4];
            short[][] triples = new short[58][];
            for(int i=0;i<58;++i)
                triples[i] = new short[3];
            children[71] = triples;
            children[55] = new SimEntity[9];
            children[66] = new ByteText[16];
            ints[0] = 6684672;
            SimEntity firstPos = new SimEntity(thesimspool.defaultValue(),128);
            children[57] = firstPos;
            SimEntity secondPos = new SimEntity(thesimspool.defaultValue(),128);
            children[58] = secondPos;
            SimEntity thirdPos = new SimEntity(thesimspool.defaultValue(),128);
            children[59] = thirdPos;
            // standard is 1 when isAlternate is false and 0 when it is true, and it decides how
            // the sixteen entries are grouped.
            int standard;
            if(!GameState.isAlternate(this))
                standard = 1;
            else
                standard = 0;
            for(int i=0;i<16;++i)
            {
                // Slot 7 is not assigned in this branch, so after initFrom it must hold a
                // SimEntity array of at least sixteen entries, or the cast or store throws.
                SimEntity[] slots = (SimEntity[])children[7];
                int group;
                // In standard mode index 0 maps to 0, 1 to 7 to 1, 8 to 8 and 9 to 15 to 3;
                // otherwise 0 to 8 keep their index and 9 to 15 map to 1 to 7. For example, i = 12
                // gives 3 in standard mode and 4 otherwise, and the entry is kind 190 with ints[0]
                // = i and ints[1] = group.
                if(i>=16)
                    group = 10;
                else if(standard!=0)
                {
                    if(i==0)
                        group = 0;
                    else if(i<8)
                        group = 1;
                    else if(i==8)
                        group = 8;
                    else
                        group = 3;
                }
                else if(i<9)
                    group = i;
                else
                    group = i-8;
                slots[i] = new SimEntity(i,group,190);
                ((ByteText[])children[66])[i] = new ByteText(i);
            }
            // An extra kind-190 entry with ints 17 and 10 goes into slot 5.
            SimEntity extra = new SimEntity(17,10,190);
            children[5] = extra;
            for(int i=0;i<6;++i)
                ((boolean[])children[33])[i] = false;
            // Clears all 58x4 cells of both matrices, rows 57 down to 0, and then all nine entries
            // of slot 55.
            for(int i=57;i>=0;--i)
            {
                for(int j=3;j>=0;--j)
                {
                    ((int[][])children[68])[i][j] = 0;
                    ((short[][])children[72])[i][j] = 0;
                }
            }
            for(int i=8;i>=0;--i)
                ((SimEntity[])children[55])[i] = null;
            // Slot 60 holds a type-128 entity with zero ints; slot 56 gets a type-69 entity, which
            // Codec.normalize processes only after it is stored.
            SimEntity origin = new SimEntity(0,128);
            children[60] = origin;
            SimEntity bounds = new SimEntity(69);
            children[56] = bounds;
            Codec.normalize((SimEntity)children[56]);
            return;
        }

        case 159:
        {
            thesimspool.initEntity((short)159,4,0,9,this);
            // Slots 0, 2 and 1 hold arrays of 16, 6 and 4 Body references, and only slots 0 and 1
            // are filled here. ints[8] = 65536 and ints[2] = 131072 are passed to the bodies at
            // indexes 1 and 3 below.
            children[0] = new Body[16];
            children[2] = new Body[6];
            children[1] = new Body[4];
            ints[8] = 65536;
            ints[2] = 131072;
            children[3] = source;
            new SimEntity(0,128);
            ints[6] = 0;
            ints[4] = 0;
            ints[3] = 0;
            ints[5] = 0;
            for(int i=0;i<16;++i)
                ((Body[])children[0])[i] = new Body(i,4);
            // ints[7] is a running counter. It advances by 16 (one per Body(i,4)), gives the four
            // slot-1 bodies consecutive values by post-increment, gives each addSegment call a
            // base 5 apart, then jumps 30. If it starts at 0, the bodies get 16 to 19, the
            // segments use 20, 25, 30, 35, 40 and 45, and it ends at 50.
            ints[7] = ints[7]+16;
            ((Body[])children[1])[0] = new Body(ints[7]++,0,0,0);
            ((Body[])children[1])[1] = new Body(ints[7]++,1,ints[8],0);
            ((Body[])children[1])[2] = new Body(ints[7]++,2,0,0);
            ((Body[])children[1])[3] = new Body(ints[7]++,3,ints[2],0);
            // ints[3] to ints[6] are the four bodies' offsetY values shifted by 1928: plus for
            // bodies 0 and 2, minus for bodies 1 and 3.
            ints[6] = ((Body[])children[1])[2].offsetY+1928;
            ints[4] = ((Body[])children[1])[3].offsetY-1928;
            ints[3] = ((Body[])children[1])[1].offsetY-1928;
            ints[5] = ((Body[])children[1])[0].offsetY+1928;
            // each segment takes five ids
            int segment = ints[7];
            // The sixth call uses segment+5 without advancing segment, which still places its base
            // 25 above the first.
            Codec.addSegment(segment,0,6766,0,0,6766,162422,146409,3526,this);
            segment += 5;
            Codec.addSegment(segment,1,65536,6766,58770,0,59478,43465,3526,this);
            segment += 5;
            Codec.addSegment(segment,4,0,124306,6766,131072,265365,249352,3526,this);
            segment += 5;
            Codec.addSegment(segment,5,58770,131072,65536,124306,368309,352296,3526,this);
            segment += 5;
            Codec.addSegment(segment,2,0,60336,0,70736,220757,191017,0,this);
            Codec.addSegment(segment+5,3,65536,70736,65536,60336,14870,396904,0,this);
            ints[7] = ints[7]+30;
            // currentTimeMillis is cast to int, which keeps only its low 32 bits, and stored in
            // thesimspool.rootEntity.ints[0], so building this kind changes shared root state.
            int now = (int)System.currentTimeMillis();
            thesimspool.rootEntity.ints[0] = now;
            return;
        }

        case 193:
        {
            // Slot 0 holds sixteen false booleans and slot 2 the source; slot 1 holds a type-96
            // child built from this entity, so the child's slot 0 points back here. ints[9] and
            // ints[10] start at 4, ints[4] at 18 and ints[8] at 1.
            thesimspool.initEntity((short)193,3,0,12,this);
            children[0] = new boolean[16];
            children[2] = source;
            ints[9] = 4;
            ints[10] = 4;
            ints[4] = 18;
            ints[3] = 0;
            ints[5] = 0;
            ints[8] = 1;
            SimEntity child = new SimEntity(this,96);
            children[1] = child;
            for(int i=0;i<16;++i)
                ((boolean[])children[0])[i] = false;
            return;
        }

        default:
        {
            // Builds kind 103. Slot 14 starts null and later becomes a triangular table, slot 1
            // holds a type-14 grid, and slots 2 and 3 hold type-76 entries passed to
            // Codec.fill(16, ...). Slots 4 to 9 hold type-128 entities, slots 12 and 13 hold
            // 256-entry buffers from Body.allocInts, and mode is 1.
            thesimspool.initEntity((short)103,15,0,3,this);
            children[14] = (int[][])null;
            children[0] = new SimEntity[20];
            int[] fineTable = Body.allocInts(256);
            children[13] = fineTable;
            int[] coarseTable = Body.allocInts(256);
            children[12] = coarseTable;
            children[10] = source;
            ints[1] = 0;
            mode = 1;
            SimEntity grid = new SimEntity(14);
            children[1] = grid;
            ints[2] = 0;
            SimEntity firstRange = new SimEntity(76);
            children[2] = firstRange;
            SimEntity secondRange = new SimEntity(76);
            children[3] = secondRange;
            SimEntity slot4 = new SimEntity(128);
            children[4] = slot4;
            SimEntity slot5 = new SimEntity(128);
            children[5] = slot5;
            SimEntity slot8 = new SimEntity(128);
            children[8] = slot8;
            SimEntity slot7 = new SimEntity(128);
            children[7] = slot7;
            SimEntity slot6 = new SimEntity(128);
            children[6] = slot6;
            SimEntity slot9 = new SimEntity(128);
            children[9] = slot9;
            Codec.fill(16,(SimEntity)children[2]);
            Codec.fill(16,(SimEntity)children[3]);
            // Reads a row count n from source.children[5].ints[7], so source slot 5 must be a
            // SimEntity with at least eight ints, and n must not be negative, or the allocation
            // throws.
            ints[0] = ((SimEntity)((SimEntity)children[10]).children[5]).ints[7];
            children[14] = new int[ints[0]][];
            // Row i gets i+1 cells, all set to -65536, so n = 3 yields rows of 1, 2 and 3 cells,
            // six in all; n = 0 leaves an empty outer array.
            for(int i=0;i<ints[0];++i)
            {
                ((int[][])children[14])[i] = new int[i+1];
                for(int j=0;j<i+1;++j)
                    ((int[][])children[14])[i][j] = -65536;
            }
            // fineStep rises by 64 and coarseStep by 256 per entry, so entry 255 holds
            // tableValue(16, 16320) in slot 13 and tableValue(16, 65280) in slot 12.
            int fineStep = 0;
            int coarseStep = 0;
            for(int i=0;i<256;++i)
            {
                ((int[])children[13])[i] = thesimspool.tableValue(16,fineStep);
                ((int[])children[12])[i] = thesimspool.tableValue(16,coarseStep);
                fineStep += 64;
                coarseStep += 256;
            }
            // The type-140 buffer in slot 11 is built from the same source.children[5] entity that
            // supplied the row count.
            SimEntity buffer = new SimEntity((SimEntity)((SimEntity)children[10]).children[5],140);
            children[11] = buffer;
            return;
        }
        }
    }

    /**
     * Type 22 calls this private constructor, which always builds kind 94: slot 1 holds a new
     * ByteText built from name, ints[0] takes value, and slot 0 holds the items array by
     * reference.
     */
    private SimEntity(ByteText name,SimEntity[] items,int value,int type)
    {
        thesimspool.initEntity((short)94,2,0,2,this);
        children[0] = null;
        ByteText copy = new ByteText(name);
        children[1] = copy;
        ints[0] = value;
        children[0] = items;
    }

    /**
     * Each branch passes all three entities to Body.combine after initEntity. Branches differ in
     * kind, object count (4 for 102, 3 otherwise), int count and small post-writes: ints[0] = -1
     * for 32 and 139, ints[1] = -1 for 191, mode = 1 for 127; unknown types use kind 61.
     */
    public SimEntity(SimEntity first,SimEntity second,SimEntity third,int type)
    {
        switch(type)
        {
        case 7:
            thesimspool.initEntity((short)7,3,0,0,this);
            Body.combine(first,second,third,this);
            return;

        case 32:
            thesimspool.initEntity((short)32,3,0,1,this);
            Body.combine(first,second,third,this);
            ints[0] = -1;
            return;

        case 41:
            thesimspool.initEntity((short)41,3,0,0,this);
            Body.combine(first,second,third,this);
            return;

        case 66:
            thesimspool.initEntity((short)66,3,0,0,this);
            Body.combine(first,second,third,this);
            return;

        case 79:
            thesimspool.initEntity((short)79,3,0,0,this);
            Body.combine(first,second,third,this);
            return;

        case 102:
            thesimspool.initEntity((short)102,4,0,0,this);
            Body.combine(first,second,third,this);
            return;

        case 109:
            thesimspool.initEntity((short)109,3,0,2,this);
            Body.combine(first,second,third,this);
            return;

        case 114:
            thesimspool.initEntity((short)114,3,0,0,this);
            Body.combine(first,second,third,this);
            return;

        case 124:
            thesimspool.initEntity((short)124,3,0,0,this);
            Body.combine(first,second,third,this);
            return;

        case 127:
            thesimspool.initEntity((short)127,3,0,0,this);
            Body.combine(first,second,third,this);
            mode = 1;
            return;

        case 139:
            thesimspool.initEntity((short)139,3,0,1,this);
            Body.combine(first,second,third,this);
            ints[0] = -1;
            return;

        case 162:
            thesimspool.initEntity((short)162,3,0,1,this);
            Body.combine(first,second,third,this);
            return;

        case 181:
            thesimspool.initEntity((short)181,3,0,0,this);
            Body.combine(first,second,third,this);
            return;

        case 191:
            thesimspool.initEntity((short)191,3,0,3,this);
            Body.combine(first,second,third,this);
            ints[1] = -1;
            return;

        default:
            thesimspool.initEntity((short)61,3,0,0,this);
            Body.combine(first,second,third,this);
            return;
        }
    }

    public SimEntity(ByteText first,ByteText second,ByteText third,ByteText fourth,ByteText fifth,SimEntity owner)
    {
        // Kind 179 keeps five ByteText objects built from the text arguments in a shuffled order:
        // fourth in slot 0, first in 1, fifth in 2, second in 3 and third in 4.
        thesimspool.initEntity((short)179,5,0,0,this);
        ByteText firstCopy = new ByteText(first);
        children[1] = firstCopy;
        ByteText secondCopy = new ByteText(second);
        children[3] = secondCopy;
        ByteText fifthCopy = new ByteText(fifth);
        children[2] = fifthCopy;
        ByteText fourthCopy = new ByteText(fourth);
        children[0] = fourthCopy;
        ByteText thirdCopy = new ByteText(third);
        children[4] = thirdCopy;
    }

    public SimEntity(SimEntity source,int first,int second,int type)
    {
        // Kind 69 has its four ints zeroed before GameState.initOffset receives source, first and
        // second.
        thesimspool.initEntity((short)69,0,0,4,this);
        ints[0] = 0;
        ints[1] = 0;
        ints[2] = 0;
        ints[3] = 0;
        GameState.initOffset(source,first,second,this);
    }

    public SimEntity(SimEntity source,int value,int type)
    {
        // Kind 126, with 3 object and 3 int slots, is filled by ByteText.copyInto from source and
        // value, with the flag false.
        thesimspool.initEntity((short)126,3,0,3,this);
        ByteText.copyInto(source,value,false,this);
    }

}
