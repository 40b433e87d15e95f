package util.file;

import java.io.IOException;
import java.io.ObjectInput;

public class FileUtils
{
    /**
     * Reads a single byte from in, and throws IOException if it is < min or > max. Intended to read version numbers.
     */
    public static void checkVersionByte(ObjectInput in, int min, int max) throws IOException
    {
        // Read as unsigned, so the value is 0 to 255; both bounds are inclusive.
        int version = in.readUnsignedByte();
        if (version < min || version > max) throw new IOException("Unexpected version: " + version);

    }
}
