public final class Segment extends CellHasher
{
    public int leftRotation = FixedMath.zero(), rightRotation = FixedMath.zero();

    public Segment(int param1, int param2, int param3, int width, int height)
    {

        // The base always receives FixedMath.one() as its third argument, whatever the inputs.
        super(param1, param2, FixedMath.one(), param3);
        int tmp0 = FixedMath.divide(16, width);
        int tmp1 = FixedMath.multiply(FixedMath.divide(16, height), tmp0);
        int tmp2 = FixedMath.shiftRight(16, tmp1);
        int tmp3 = FixedMath.wrap(16, FixedMath.toInt(tmp2));
        leftRotation = FixedMath.scale(tmp3, 16, width);
        rightRotation = FixedMath.scale(tmp3, 16, height);
    }

    public Segment(Segment other)
    {
        // Argument order matches the other constructor: kind, offsetX, one, offsetY. The rotations
        // are copied, not recomputed.
        super(other.kind, other.offsetX, FixedMath.one(), other.offsetY);
        leftRotation = other.leftRotation;
        rightRotation = other.rightRotation;
    }

    public final int rotate(int width, int height, boolean toObject)
    {
        // Offsets are removed and the results truncated to ints before scaling. toObject returns
        // the product in fixed form, otherwise as a plain int.
        int tempX0 = FixedMath.subtract(width, offsetX);
        int tempY0 = FixedMath.subtract(height, offsetY);
        
        int intX = FixedMath.toInt(tempX0);
        int intY = FixedMath.toInt(tempY0);

        int temp1 = FixedMath.scale(leftRotation, 16, intX);
        int d = FixedMath.scale(rightRotation, 16, intY);
        int temp3 = FixedMath.toInt(FixedMath.multiply(d, temp1));

        if(toObject)
            return FixedMath.fromInt(temp3);
        return temp3;
    }
}
