import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The save records' header check rests on this CRC-32. */
public class Crc32Test {

    @Test
    public void standardCheckValueOverASlice() {
        byte[] data = "xx123456789".getBytes();
        assertEquals(0xCBF43926L, Crc32.crc32(data, 2, 9));
        assertEquals(0L, Crc32.crc32(data, 0, 0));
    }
}
