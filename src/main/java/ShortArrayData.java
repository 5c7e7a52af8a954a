/**
 * A transform node carrying a short array loaded as stream object type 17. While it has a parent,
 * each message passes messageValue, the inherited values and that array to
 * WaveformCodec.interpolate, then refreshes.
 */
public final class ShortArrayData extends TransformNode
{
  public short[] shortValues;
  
  public final void onMessage(int messageValue, int timeStamp)
  {
    if (parent == null) {
      return;
    }
    WaveformCodec.interpolate(messageValue, values, shortValues);
    refresh();
  }
  
  public static ShortArrayData fromObject(Object obj)
  {
    return (ShortArrayData)obj;
  }
  
  public ShortArrayData(short[] shortArray)
  {
    shortValues = shortArray;
  }
  
  public ShortArrayData() {}
  
  public final void load(StreamReader reader)
  {
    super.load(reader);
    shortValues = WaveformCodec.asShortArray(reader.readObject((byte)17, false, false));
  }
}
