/*
 * Reads little-endian numbers and fixed-width strings one after another from a byte array. Every
 * read starts at the shared cursor m_ipos and moves it forward, so fields must be read in the
 * order they are laid out.
 */
package garralin.tdtlibrary.offline.DownLoaded;

import java.io.UnsupportedEncodingException;

public class ByteArrayParse
{
	byte[] m_data;
	/**
	 * Cursor into m_data. Each Get method reads from here and then moves past the bytes it
	 * consumed.
	 */
	int m_ipos;
	public ByteArrayParse(byte[] rawData) {
		this.m_data = rawData;
		this.m_ipos = 0;

	}
	/**
	 * Counts bytes from the cursor up to the first zero byte, capped at MaxLen. It does not move
	 * the cursor.
	 */
	private int GetStringLen(byte[] buf, int MaxLen)
	{
		int nRtn = 0;
		for (int i = 0; i < m_data.length; i++) {
			if (m_data[m_ipos + i] == 0)
				break;
			if (++nRtn >= MaxLen) {
				nRtn = MaxLen;
				break;
			}
		}
		return nRtn;
	}
	public byte GetByte() {
		m_ipos++;
		return m_data[m_ipos - 1];
	}
	
	public void GetByte(byte[] det,int readlength)
	{
		for(int i=0; i<readlength; i++)
			det[i] = m_data[m_ipos++];
	}
	
	public float GetFloat() {
		int accum = 0;
		// The byte at the cursor is the least significant. For example, bytes 00 00 80 3F give
		// bits 0x3F800000, which is 1.0f.
		accum = (m_data[m_ipos + 3] & 0xff) << 24;
		accum += (m_data[m_ipos + 2] & 0xff) << 16;
		accum += (m_data[m_ipos + 1] & 0xff) << 8;
		accum += (m_data[m_ipos + 0] & 0xff);
		m_ipos += 4;
		return Float.intBitsToFloat(accum);
	}
	
	public short GetShort() {
		short shtRtn;
		// Little-endian: bytes 0x34 0x12 give 0x1234. Sums above 32767 wrap to negative values
		// through the short cast.
		shtRtn = (short) (((m_data[m_ipos + 0] & 0xff) + (m_data[m_ipos + 1] & 0xff) * 256));
		m_ipos += 2;
		return shtRtn;
	}
	public String GetString(int MaxLen)
	{
		String strRtn = null;
		int len = this.GetStringLen(this.m_data, MaxLen);
		
		try {
			// Only the bytes before the zero terminator are decoded, as GB2312.
			strRtn = new String(this.m_data,this.m_ipos,len,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			strRtn = null;
		}
		// The cursor moves by the full field width, not the text length, so the padding after the
		// terminator is skipped.
		this.m_ipos += MaxLen;
		return strRtn;
	}
	
	public String GetUnicodeString(int MaxLen)
	{
		char[] buf = new char[MaxLen];
		int io = 0;
		int isht = 0;
		// Each pass reads one 2-byte unit, so MaxLen 256 consumes 256 bytes into 128 chars. The
		// unused half of buf stays '\0', and trim() removes those characters.
		while (io < MaxLen)
		{
			buf[isht] = (char) (this.GetShort());
			io = io + 2;
			isht++;
		}
		String strRtn = String.copyValueOf(buf).trim();
		return strRtn;
	}
	
	public int Getint()
	{
		int nRtn;
		// Java evaluates the operands left to right, so the four post-increments take bytes m_ipos
		// to m_ipos+3 in order, lowest byte first.
		nRtn = (m_data[m_ipos++] & 0xff) + ((m_data[m_ipos++] & 0xff) << 8)
				+ ((m_data[m_ipos++] & 0xff) << 16) + ((m_data[m_ipos++] & 0xff) << 24);
		return nRtn;
	}
	
}
