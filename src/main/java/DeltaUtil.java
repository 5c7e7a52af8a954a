/**
 * Channel 0 gives zero; otherwise vecX minus vecY, halved for channel 1.
 */
public final class DeltaUtil {

 public static short computeDelta(byte channel, short vecX, short vecY) {
  short delta = 0;
  if (channel != 0) {
   delta = (short) (vecX - vecY);
   if (channel == 1) {
    delta >>= 1;
   }
  }
  return delta;
 }

}
