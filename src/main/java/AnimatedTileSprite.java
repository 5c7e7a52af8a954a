/**
 * Draws one cell of a PixelSource tile set, picked by tileIndex. Stream loading, setTileSet and
 * event 7 all go through showTile, which wraps the index into the set's size and resizes the item
 * to that cell. draw then renders the cell at the item's bounds with its flip, rotation and mirror
 * flags.
 */
public final class AnimatedTileSprite extends ItemDef {
	public int tileIndex;
	public int[] tileBuffer = new int[1];
	public PixelSource tileSet;

	public static AnimatedTileSprite cast(Object object) {
		return (AnimatedTileSprite) object;
	}

	public void readFrom(StreamReader render) {
		sprite = null;

		super.readFrom(render);

		this.tileSet = PixelSource.cast(render.readObject((byte) -57,
				true, false));
		this.tileIndex = render.readIntValue();

		showTile(tileIndex);
	}

	public void setTileSet(PixelSource sprite) {
		this.tileSet = sprite;
		showTile(tileIndex);
	}

	public void showTile(int index) {
		PixelSource sprite = tileSet;
		if (sprite != null) {
			// For example, index 7 in a five-cell set becomes 2.
			index %= sprite.size();
			tileIndex = index;
			short w = sprite.getX(index);
			short h = sprite.getY(index);
			if (mirrorX) {
				w = width;
			}
			if (mirrorY) {
				h = height;
			}
			setSize(w, h);
		}
	}

	public void handleEvent(int what, boolean set, TransformNode ani) {
		if (what == 7) {
			if (set) {
				int[] buf = tileBuffer;
				ani.copyValuesTo(buf, 1);
				showTile(buf[0]);
			} else {
				ani.setOffsets(new int[] {this.tileIndex}, 1);
			}
		} else {
			super.handleEvent(what, set, ani);
		}
	}

	public void draw(ClipRegion clip) {
		PixelSource sprite = tileSet;
		if (sprite == null) {
			return;
		}
		sprite.setCell(this.tileIndex, clip, left, top,
				width, height, flipped, rotated, mirrorX,
				mirrorY);
	}
}
