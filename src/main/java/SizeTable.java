/**
 * Holds five preset sizes 4, 5, 6, 8 and 9 and a current choice that setCurrent keeps among them,
 * falling back to 5 for an unlisted value.
 */
public final class SizeTable {
   public short[] values = null;
   public short current = 5;

   public static int getCount() {
      return 5;
   }

   /**
    * Linear search over the five presets; -1 when absent.
    */
   public final int indexOf(short value) {
      for(int i = 0; i < 5; ++i) {
         if(value == this.values[i]) {
            return i;
         }
      }

      return -1;
   }

   public final void setCurrent(short value) {
      if(this.indexOf(value) != -1) {
         this.current = value;
      } else {
         this.current = 5;
      }

   }

   public static short randomShort() {
      return LocaleResolver.detectLocale();
   }

   public SizeTable() {
      short[] presets = new short[]{(short)4, (short)5, (short)6, (short)8, (short)9};
      this.values = new short[5];

      for(int i = 0; i < 5; ++i) {
         this.values[i] = presets[i];
      }

   }
}
