public final class Segment extends CellHasher
{
    public int leftRotation = FixedMath.zero(), rightRotation = FixedMath.zero();

    public Segment(int param1, int param2, int param3, int width, int height)
    {

        // The base always receives one as its third argument, whatever the inputs.
        super(param1, param2, FixedMath.powerOfTwo(16), param3);
        int tmp0 = FixedMath.square(16, width);
        int tmp1 = FixedMath.add(FixedMath.square(16, height), tmp0);
        int tmp2 = FixedMath.sqrtFixed(16, tmp1);
        int tmp3 = FixedMath.reciprocalOf(16, FixedMath.normalizeValue(tmp2));
        leftRotation = FixedMath.mulShifted(tmp3, 16, width);
        rightRotation = FixedMath.mulShifted(tmp3, 16, height);
    }

    public Segment(Segment other)
    {
        // Argument order matches the other constructor: kind, offsetX, one, offsetY. The rotations
        // are copied, not recomputed.
        super(other.kind, other.offsetX, FixedMath.powerOfTwo(16), other.offsetY);
        leftRotation = other.leftRotation;
        rightRotation = other.rightRotation;
    }

    public final int rotate(int width, int height, boolean toObject)
    {
        // The offset from the point is projected on the unit normal. toObject returns the distance
        // without its sign, otherwise signed.
        int tempX0 = FixedMath.subtract(width, offsetX);
        int tempY0 = FixedMath.subtract(height, offsetY);
        
        int intX = FixedMath.normalizeValue(tempX0);
        int intY = FixedMath.normalizeValue(tempY0);

        int temp1 = FixedMath.mulShifted(leftRotation, 16, intX);
        int d = FixedMath.mulShifted(rightRotation, 16, intY);
        int temp3 = FixedMath.normalizeValue(FixedMath.add(d, temp1));

        if(toObject)
            return FixedMath.absolute(temp3);
        return temp3;
    }
}
