/**
 * Widget that fills its rectangle with one color held as a short array. The color can be loaded
 * from a stream or read and written through event code 8.
 */
public final class ColorWidget extends Widget {

    /**
     * Never reassigned after the initializer; setColor and readFrom write into it with
     * ColorUtil.copyColor.
     */
    public short[] color;

    {
        this.color = ColorUtil.newColor();
    }

    private void drawBox(ClipRegion item, short left, short top, short width, short height) {
        item.drawSegment(left, top, width, height,
                ColorUtil.getR(this.color),
                ColorUtil.getG(this.color),
                ColorUtil.getB(this.color));
    }

    public final void setColor(short[] value) {
        // Invalidates only when the color really changes, which avoids redundant redraws.
        if (!ColorUtil.equalsColor(value, this.color)) {
            ColorUtil.copyColor(value, this.color);
            this.invalidate();
        }
    }

    public final void draw(ClipRegion item) {
        this.drawBox(item, this.left, this.top, this.width, this.height);
    }

    @Override
    public final void readFrom(StreamReader reader) {
        super.readFrom(reader);
        // After the base widget fields, a single short holds the packed color.
        short packed = reader.readShortValue();
        short[] current = this.color;
        ColorUtil.copyColor(ColorUtil.unpackColor(packed), current);
    }

    @Override
    public final void handleEvent(int code, boolean set, TransformNode target) {
        // With set, code 8 takes the color from target; without set, it writes the current color
        // into target.
        if (code == 8) {
            if (set) {
                this.setColor(target.toShortArray());
            }
            else {
                short[] current = this.color;
                target.setFromArray(current);
            }
            return;
        }
        super.handleEvent(code, set, target);
    }
}
