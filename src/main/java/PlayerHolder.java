/**
 * Holds one MusicPlayer and replaces it whenever media is loaded from a SerialReader, tagging the
 * new player with a MIME type taken from the stream.
 */
public final class PlayerHolder {

    public MusicPlayer currentSound = new MusicPlayer();

    /**
     * The int type code must come before the media data in the stream. A fresh player is built on
     * each load and the rest of the reader goes to it.
     */
    public final void loadMedia(SerialReader songSrl) {
        int a = songSrl.readInt();
        String toPlay = mimeTypeFor(a);
        this.currentSound = new MusicPlayer();
        this.currentSound.mimeType = toPlay;
        this.currentSound.loadData(songSrl);
    }

    public static PlayerHolder castFrom(Object obj) {
        return (PlayerHolder) obj;
    }

    /**
     * Codes 2, 9, 11 and 12, and any value outside 0 to 12, give the string Undefined rather than
     * null.
     */
    private static String mimeTypeFor(int type) {
        switch (type) {
            case (0):
                return "audio/x-wav";
            case (1):
                return "audio/midi";
            case (2):
                return "Undefined";
            case (3):
                return "audio/vnd.qcelp";
            case (4):
                return "audio/aac";
            case (5):
                return "audio/x-tone-seq";
            case (6):
                return "application/x-smaf";
            case (7):
                return "text/x-imelody";
            case (8):
                return "audio/mpeg";
            case (9):
                return "Undefined";
            case (10):
                return "audio/amr";
            case (11):
                return "Undefined";
            case (12):
                return "Undefined";
            default:
                return "Undefined";
        }

    }
}
