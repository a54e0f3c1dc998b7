/*
 * String helpers for blank checks, MD5 hex digests, width-limited truncation and byte-to-hex
 * formatting.
 */
package s.tools;

import java.security.MessageDigest;

public final class StringUtil
{
	public static boolean isEmpty(String str)
	{
		return str == null || "".equals(str.trim());
	}

	public static String getMD5(String str)
	{
		StringBuffer buf = new StringBuffer();
		try
		{
			// Produces 32 lowercase hex digits, padding bytes below 16 with a leading zero; on any
			// exception, including a null str, it returns the text built so far, usually empty.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes("utf-8"));
			byte b[] = md5.digest();
			int i;
			for (int offset = 0; offset < b.length; offset++)
			{
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
		} catch (Exception e)
		{
		}
		return buf.toString();
	}

	public static String substring4byte(String sSource, int iLen)
	{
		// Counts characters outside 0x00-0xff as two units, and each such character shrinks iLen
		// while copying, e.g. "中a中b" with iLen 3 yields "中a", width 3.
		if (sSource.replaceAll("[^\\x00-\\xff]", "xx").length() > iLen)
		{
			StringBuilder buff = new StringBuilder();
			char ch;
			for (int i = 0; i < iLen; i++)
			{
				ch = sSource.charAt(i);
				buff.append(ch);
				if (String.valueOf(ch).matches("[^\\x00-\\xff]"))
				{
					iLen--;
				}
			}
			sSource = buff.toString();
		}
		return sSource;
	}

	public static String byteArrayToHexString(byte[] b)
	{
		if (b == null)
			return "";
		String bufferString = "";
		String hexChar = "";
		for (int i = 0; i < b.length; i++)
		{
			hexChar = Integer.toHexString(b[i] & 0xFF);
			if (hexChar.length() == 1)
			{
				hexChar = "0" + hexChar;
			}
			bufferString += hexChar.toUpperCase();
		}
		return bufferString;
	}

	public static String byteArrayToHexStringConvert(byte b[])
	{
		String hex[] =
		{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D",
				"E", "F" };
		String out = "";
		// Walks the bytes from last to first, so {0x01, 0xAB} becomes "AB01", unlike
		// byteArrayToHexString, which keeps the order.
		for (int i = b.length - 1; i >= 0; i--)
		{
			int in = b[i] & 0xff;
			int ch = in >> 4 & 0xf;
			out = out + hex[ch];
			ch = in & 0xf;
			out = out + hex[ch];
		}
		return out;
	}
}
