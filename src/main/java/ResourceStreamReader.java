/*
 * Reads a resource split into numbered chunk files as one byte stream. The path is "/" + name +
 * "." and chunk i is opened as that path followed by i. open takes the chunk size and total size
 * from the first two big-endian ints of chunk 0. Reads that reach chunkLimit close the stream and
 * open the next chunk. chunkIndex, chunkOffset and chunkLimit hold the position in the current
 * chunk, and the single stream and the 4-byte scratch buffer are shared by all reads.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ResourceStreamReader extends AbstractSink
{
	public InputStream stream;
	public ByteString path;
	public int chunkIndex;
	public int chunkOffset;
	public int chunkLimit;
	public int totalSize;
	public int chunkSize;
	public byte[] scratch;
	private boolean hasStream() { return stream != null; }

	public final byte readByte()
	{
		// At the end of a chunk the next one is opened before reading.
		if (chunkOffset >= chunkLimit)
		{
			closeStream();
			chunkIndex++;
			openChunk(chunkIndex);
		}
		byte[] buf = scratch;
		try
		{
			int read;
			do {
				read = stream.read(buf, 0, 1);
				if (read >= 1) break;
			} while (read >= 0);
			if (read < 1) throw new IOException();
		}
		catch (Exception e) {}
		chunkOffset++;
		return buf[0];
	}

	public final int readInt()
	{
		byte[] buf = scratch;
		readInto(buf, 0, 4);
		// Big-endian, so the bytes 00 00 10 00 give 4096.
		return (buf[0] & 0xFF) << 24
		     | (buf[1] & 0xFF) << 16
		     | (buf[2] & 0xFF) <<  8
		     | (buf[3] & 0xFF) <<  0;
	}

	public final int readInto (byte[] buffer, int offset, int length)
	{
		int remaining = length;
		int endOffset = offset + length;
		do
		{
			int available = chunkLimit - chunkOffset;
			if (available <= 0)
			{
				closeStream();
				chunkIndex++;
				openChunk(chunkIndex);
				// openChunk reset chunkOffset to 0, so the whole new chunk is available.
				available = chunkLimit;
			}
			// Splits reads at chunk ends, for example 10 bytes from offset 4090 of a 4096-byte
			// chunk give 6 here, then 4 from the next chunk.
			int toRead = MathUtil.minInt(remaining, available);
			try
			{
				int got = 0;
				do
				{
					got += stream.read(buffer, endOffset - remaining + got, toRead - got);
					if (got == toRead) break;
				} while (got >= 0);
				if (got != toRead) throw new IOException();
			}
			catch (Exception e) {}
			chunkOffset += toRead;
			remaining -= toRead;
		} while (remaining > 0);
		return length;
	}

	public final void seek (int position)
	{
		int total = totalSize;
		int size = chunkSize;
		int chunk;
		int inChunk;
		// Positions at or past the end clamp to the end of the last chunk, for example total 10000
		// and size 4096 give chunk 2 and inChunk 1808.
		if (position >= total)
		{
			chunk = (total - 1) / size;
			inChunk = total - chunk * size;
		}
		else
		{
			chunk = position / size;
			inChunk = position % size;
		}

		// A forward move within the current chunk skips only the difference; any other move
		// reopens the chunk and skips from its start.
		if (chunk == chunkIndex && inChunk >= chunkOffset)
		{
			inChunk -= chunkOffset;
		}
		else
		{
			chunkIndex = chunk;
			closeStream();
			openChunk(chunkIndex);
		}

		int skipped = 0;
		int n = -1;
		try
		{
			// skip may return fewer bytes than asked, so it repeats until done or until a call
			// skips nothing.
			while (skipped < inChunk && n != 0)
			{
				n = (int) stream.skip((long)(inChunk - skipped));
				skipped += n;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		chunkOffset += skipped;
	}

	// The first chunk starts with the chunk size and the total size
	private void open (ByteString name)
	{
		path.append
		( ByteString.fromByte((byte)'/')
		.concat(name)
		.concat(ByteString.fromByte((byte)'.'))
		);
		openChunk(0);
		if (!hasStream()) return;
		// chunkSize is still 0, so openChunk left chunkLimit alone; this temporary limit lets the
		// two header ints be read without a chunk change.
		totalSize = 0x1000;
		chunkLimit = totalSize;
		int first = readInt();
		int second = readInt();
		chunkOffset += 8;
		// A zero chunk size, or one larger than the total, makes the whole resource a single
		// chunk.
		if (first == 0 || second < first) first = second;
		chunkLimit = first;
		totalSize = second;
		chunkSize = first;
		// Seeking to 0 from the advanced offset reopens chunk 0, so positions count from its first
		// byte, header included.
		seek(0);
	}

	private void closeStream()
	{
		try
		{
			stream.close();
		}
		catch (Exception e) { e.printStackTrace(); }
		stream = null ;
	}

	private void openChunk (int index)
	{
		int size = chunkSize;
		if (size > 0)
		{
			// Full chunks get chunkSize and the chunk after them gets the remainder, for example
			// total 10000 and size 4096 give 4096, 4096 and 1808.
			int chunkCount = totalSize / size;
			int len;
			if (index < chunkCount)
				len = size;
			else
				len = totalSize - chunkCount * size ;
			chunkLimit = len;
		}
		chunkOffset = 0;
		InputStream resource = openResource(index);
		// A missing resource leaves stream null, which hasStream reports so open stops early.
		if (resource == null)
		{
			stream = null;
			return;
		}
		stream = resource;
	}

	private InputStream openResource(int index)
	{
		String name = ByteUtil.bufferToString(path.concat(new ByteString(index)));
		// Looked up through the class of System.out, with the absolute path built above.
		return System.out.getClass().getResourceAsStream(name);
	}

	public ResourceStreamReader (ByteString name)
	{
		scratch = new byte[4] ;
		path = new ByteString();
		open (name) ;
	}
}
