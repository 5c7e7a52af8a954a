/**
 * Builds one object from a stream according to a format tag. Most tags construct a fresh instance
 * and let it fill itself from the stream, a few delegate to static readers, and the negative tags
 * return boxed primitives. Tags without a case, including 0 and -1, read nothing and return null.
 */
public final class ObjectReader {

    /**
     * Each case consumes its own layout from the stream, so the tag must match the data that comes
     * next.
     */
    public static Object readObject(StreamReader stream, byte format)
    {
        Object obj;
        switch (format)
        {
            case 24:
            {
                // CodecReader, ShortArrayData and IntArrayList fill through load, and DataHolder
                // and ImageTile through readData; in each case the constructed instance is the one
                // returned.
                obj = new CodecReader();
                ((CodecReader) obj).load(stream);
                break;
            }
            case 23:
            {
                obj = new PageTextInput();
                ((PageTextInput) obj).readFrom(stream);
                break;
            }
            case 22:
            {
                obj = new ListView();
                ((ListView) obj).readFrom(stream);
                break;
            }
            case 21:
            {
                obj = new ItemList();
                ((ItemList) obj).readFrom(stream);
                break;
            }
            case 20:
            {
                obj = new ToggleItem();
                ((ToggleItem) obj).readFrom(stream);
                break;
            }
            case 19:
                // Allocates a colour array, then fills it in place through readColor.
                obj = ColorUtil.newColor();
                ColorUtil.readColor(stream, (short[]) obj);
                break;
            case 18:
            {
                obj = new DataHolder();
                ((DataHolder) obj).readData(stream);
                break;
            }
            case 17:
                // Static readers return the finished object, so no separate fill call follows.
                obj = WaveformCodec.readShorts(stream);
                break;
            case 16:
            {
                obj = new ShortArrayData();
                ((ShortArrayData) obj).load(stream);
                break;
            }
            case 15:
                // Tag 15 reads an int and boxes it; tags -2, -3 and -4 do the same for boolean,
                // byte and short.
                obj = new Integer(stream.readIntValue());
                break;
            case 14:
            {
                obj = new SceneNode();
                ((SceneNode) obj).readFrom(stream);
                break;
            }
            case 13:
                obj = new GlyphLayout();
                // Unlike the other cases, the object kept is the one readFrom returns, not the
                // instance just built.
                obj = ((GlyphLayout) obj).readFrom(stream);
                break;
            case 12:
            {
                obj = new MediaFormat();
                ((MediaFormat) obj).readFrom(stream);
                break;
            }
            case 11:
            {
                obj = new IntArrayList();
                ((IntArrayList) obj).load(stream);
                break;
            }
            case 10:
                obj = ShortArrays.readShortArray(stream);
                break;
            case 9:
            {
                // Tag 9 yields a SpriteFrame, whose readFrom in turn asks the stream reader for a
                // tag-10 short array and a tag -20 sprite.
                obj = new SpriteFrame();
                ((SpriteFrame) obj).readFrom(stream);
                break;
            }
            case 8:
            {
                obj = new AnimatedTileSprite();
                ((AnimatedTileSprite) obj).readFrom(stream);
                break;
            }
            case 7:
            {
                obj = new TextWrapper();
                ((TextWrapper) obj).readFrom(stream);
                break;
            }
            case 6:
            {
                obj = new ByteString();
                ((ByteString) obj).readFrom(stream);
                break;
            }
            case 5:
            {
                obj = new ColorWidget();
                ((ColorWidget) obj).readFrom(stream);
                break;
            }
            case 4:
            {
                obj = new SceneNode2();
                ((SceneNode2) obj).readFrom(stream);
                break;
            }
            case 3:
                obj = ByteArrays.readPayload(stream, (byte[]) ByteArrays.nullBytes());
                break;
            case 2:
            {
                obj = new ImageTile();
                ((ImageTile) obj).readData(stream);
                break;
            }
            case 1:
            {
                obj = new ItemDef();
                ((ItemDef) obj).readFrom(stream);
                break;
            }
            case -2:
                obj = new Boolean(stream.readBoolean());
                break;
            case -3:
                obj = new Byte(stream.readSignedByte());
                break;
            case -4:
                obj = new Short(stream.readShortValue());
                break;
            default:
                // An unknown tag consumes nothing from the stream.
                obj = null;
                break;
        }
        return obj;
    }
}
