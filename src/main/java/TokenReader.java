/**
 * Splits a copy of the source into tokens of bytes that are not in the delimiter set, with
 * position carried across calls. The delimiter set and the source are scanned up to a zero byte.
 * nextToken skips leading delimiters and stops after the delimiter that ends a token. At the end
 * it returns what it has collected, so "ab,,c" with "," gives "ab", then "c", then an empty token.
 */
public final class TokenReader
{
	public ByteString source;
	public int position;
	public ByteString delimiters;

	private boolean isDelimiter (byte value)
	{
		int i = 0 ;
		while (delimiters.byteAt(i) != 0)
		{
			if (delimiters.byteAt(i++) == value)
				return true ;
		}
		return false ;
	}

	public TokenReader (ByteString sourceText, ByteString delimiterText)
	{
		this.source = new ByteString(sourceText) ;
		this.delimiters = new ByteString(delimiterText) ;
	}

	public final ByteString nextToken()
	{
		ByteString token = new ByteString() ;
		int length = this.source.length() ;
		while (this.position < length)
		{
			byte ch = this.source.byteAt(this.position++) ;
			if (isDelimiter(ch))
			{
				if (token.length() > 0) 
					return token ;
			}
			else token.append(ByteString.fromByte(ch)) ;
		}
		return token ;
	}

	public final boolean hasMore()
	{
		if (this.source.byteAt(this.position) == 0) 
			return false ;
		for (int i = this.position; this.source.byteAt(i) != 0; i++)
		{
			if (!isDelimiter(this.source.byteAt(i))) 
				return true ;
		}
		return false ;
	}

	public final int countWords()
	{
		int count = 0;
		int n = 1;
		for (; n < (int) (this.source.length() + 1); n++)
		{
			// Counts the ends of words after position: a delimiter or zero byte preceded by a
			// non-delimiter, so "ab c" from position 0 gives 2.
			if ((isDelimiter (this.source.byteAt (this.position
					+ n)) || (this.source.byteAt (this.position + n) == 0))
					&& !isDelimiter (this.source.byteAt (this.position
							+ n - 1)))
				count++;
		}
		return count;
	}

}
