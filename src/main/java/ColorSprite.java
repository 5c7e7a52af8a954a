/**
 * Layout item that fills its own bounds with one color, loaded after the base fields as a packed
 * 565 short and expanded into the rgb array through ColorUtils.
 */
public final class ColorSprite extends LayoutItem {
   public short[] rgb = ColorUtils.newRgb();

   public final void render(ClippedSprite sprite) {
      this.drawRect(sprite, this.x, this.y, this.width, this.height);
   }

   public final void load(SerialReader reader) {
      super.load(reader);
      short packed = reader.readShort();
      short[] rgb = this.rgb;
      ColorUtils.copyRgb(ColorUtils.unpack565(packed), rgb);
   }

   private void drawRect(ClippedSprite sprite, short x, short y, short w, short h) {
      sprite.drawRow(x, y, w, h, ColorUtils.getRed(this.rgb), ColorUtils.getGreen(this.rgb), ColorUtils.getBlue(this.rgb));
   }
}
