import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game data: the shipped /gamelib.0 read through LevelLoader and StreamReader, as KeySlots reads it. */
public class DataTest {

    /** Reads one reader (frame) of the library at once, as KeySlots.loadSlot does with its dirty flag set. */
    private static StreamReader load(LevelLoader library, int reader) {
        StreamReader frame = library.readerAt(reader);
        frame.setCount(0);
        frame.finish(false);
        return frame;
    }

    @Test
    public void loadsTheLoadingPictureAndTheSharedFonts() {
        LevelLoader library = new LevelLoader(ByteUtil.stringToBuffer("gamelib"));

        // Reader 0, object 0: the ItemDef (tag 1) that StartupSequence's step 1 puts on the app; its art is blank.
        StreamReader loading = load(library, 0);
        assertTrue(loading.isDone());
        ItemDef picture = ItemDef.from(loading.getObject(0));
        assertEquals(240, picture.width);
        assertEquals(320, picture.height);
        assertTrue(picture.visible);
        assertNull(picture.sprite);

        // Reader 44: fonts (tag 24) made of a GlyphLayout (13), a SpriteFrame (9) and glyph blocks (10).
        CodecReader font = CodecReader.cast(load(library, 44).getObject(2));
        assertEquals(10, font.available());
        // Glyphs advance 6; the last one counts only its (blank, zero) image width.
        assertEquals(24, font.read(ByteUtil.stringToBuffer("Pool!")));
    }

    @Test
    public void aMissingChunkLeavesTheStreamUnopened() {
        // There is no /nolib.0: open() returns after the first chunk fails, without a stream or sizes.
        ResourceStreamReader missing = new ResourceStreamReader(ByteUtil.stringToBuffer("nolib"));
        assertNull(missing.stream);
        assertEquals(0, missing.totalSize);
    }
}
