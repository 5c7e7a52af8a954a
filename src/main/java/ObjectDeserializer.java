/**
 * Builds one value from reader, chosen by a one-byte type tag. Tags -4, -3, -2 and 0x14 box a
 * primitive read directly. 0x0a and 0x0f read short arrays, 0x03 decodes bytes, and 0x0d returns
 * what TextLayout.load gives. Every other known tag creates an empty object whose readFrom then
 * consumes its own fields. Callers get an Object and must cast it to the type the tag implies.
 */
public final class ObjectDeserializer
{
	public static Object readValue (SerialReader reader, byte type)
	{
		Object target;
		switch (type)
		{
			case -4: target = new Short(reader.readShort()) ; 
			 break ;
			case -3: target = new Byte(reader.readByte()) ; 
			 break ;
			case -2: target = new Boolean(reader.readBoolean()) ; 
			 break ;
			case 0x01:
			{
				FlaggedModel model = new FlaggedModel();
				target = model;
				model.readFrom(reader);
				break ;
			}
			case 0x02:
			{
				ImageResource image = new ImageResource();
				target = image;
				image.readFrom(reader);
				break ;
			}
			case 0x03:
			{
				// The second argument is the result of ByteUtil.nullBytes, passed as a byte array.
				target = ByteUtil.decodeIfEnabled(reader, (byte[]) ByteUtil.nullBytes()) ;
				break ;
			}
			case 0x04:
			{
				Container container = new Container();
				target = container;
				container.readFrom(reader);
				break ;
			}
			case 0x05:
			{
				ColorSprite sprite = new ColorSprite();
				target = sprite;
				sprite.readFrom(reader);
				break ;
			}
			case 0x06:
			{
				ByteString text = new ByteString();
				target = text;
				text.readFrom(reader);
				break ;
			}
			case 0x07:
			{
				TextBlock block = new TextBlock();
				target = block;
				block.readFrom(reader);
				break ;
			}
			case 0x08:
			{
				TileSprite tiles = new TileSprite();
				target = tiles;
				tiles.readFrom(reader);
				break ;
			}
			case 0x09:
			{
				SpriteFrames frames = new SpriteFrames();
				target = frames;
				frames.readFrom(reader);
				break ;
			}
			case 0x0a: target = ShortArrays.readShorts(reader) ; 
			 break ;
			case 0x0b:
			{
				IntBuffer buffer = new IntBuffer();
				target = buffer;
				buffer.readFrom(reader);
				break ;
			}
			case 0x0c:
			{
				PlayerHolder holder = new PlayerHolder();
				target = holder;
				holder.readFrom(reader);
				break ;
			}
			case 0x0d:
				target = new TextLayout().load(reader) ;
				break ;
			case 0x0e:
			{
				ChunkLoader loader = new ChunkLoader();
				target = loader;
				loader.readFrom(reader);
				break ;
			}
			case 0x0f:
			{
				// The array from newRgb is filled in place by readRgb and is itself the result.
				target = ColorUtils.newRgb() ;
				ColorUtils.readRgb(reader, (short[]) target) ;
				break ;
			}
			case 0x10:
			{
				ControlRouter router = new ControlRouter();
				target = router;
				router.readFrom(reader);
				break ;
			}
			case 0x11:
			{
				SelectionList list = new SelectionList();
				target = list;
				list.readFrom(reader);
				break ;
			}
			case 0x12:
			{
				Scrollbox box = new Scrollbox();
				target = box;
				box.readFrom(reader);
				break ;
			}
			case 0x13:
			{
				Ticker ticker = new Ticker();
				target = ticker;
				ticker.readFrom(reader);
				break ;
			}
			case 0x14: target = new Integer(reader.readInt()) ; 
			 break ;
			case 0x15:
			{
				Slot slot = new Slot();
				target = slot;
				slot.readFrom(reader);
				break ;
			}
			// An unknown tag reads nothing from reader and yields null.
			default:
				return null;
		}
		return target;
	}

}
