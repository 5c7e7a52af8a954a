/**
 * Wraps a MusicPlayer whose MIME type comes from an integer code in the stream. readFrom reads the
 * code first, replaces the player, sets its mimeType through mimeTypeOf and only then lets the new
 * player read its own data.
 */
public final class MediaFormat {
    public MusicPlayer format;

    public MediaFormat() {
        // A default player is created so format is set before any readFrom.
        format = new MusicPlayer();
    }

    public final void readFrom(final StreamReader reader) {
        final int type = reader.readIntValue();
        format = new MusicPlayer();
        format.mimeType = mimeTypeOf(type);
        format.loadData(reader);
    }

    public static MediaFormat cast(final Object o) {
        return (MediaFormat) o;
    }

    // Maps a stored media type code to its MIME type
    private static String mimeTypeOf(final int i) {
        // Codes 2, 9, 11, 12 and any value outside 0 to 12 yield "Undefined"; for example code 8
        // gives "audio/mpeg".
        switch (i) {
            case 0: {
                return "audio/x-wav";
            }
            case 1: {
                return "audio/midi";
            }
            case 2: {
                return "Undefined";
            }
            case 3: {
                return "audio/vnd.qcelp";
            }
            case 4: {
                return "audio/aac";
            }
            case 5: {
                return "audio/x-tone-seq";
            }
            case 6: {
                return "application/x-smaf";
            }
            case 7: {
                return "text/x-imelody";
            }
            case 8: {
                return "audio/mpeg";
            }
            case 9: {
                return "Undefined";
            }
            case 10: {
                return "audio/amr";
            }
            case 11: {
                return "Undefined";
            }
            case 12: {
                return "Undefined";
            }
            default: {
                return "Undefined";
            }
        }
    }
}
