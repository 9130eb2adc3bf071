package melnovel;

/**
 * Check bytes a platform appends to signed commands. DEFAULT sends data as given.
 */
public class CheckSign {
    public static final CheckSign DEFAULT = new CheckSign();

    public boolean needCheck() {
        return false;
    }

    public byte[] sign(byte[] data) {
        return data;
    }
}
