package ir.pridarex.adapter;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	/**
	 * Copies until end of stream in 1024-byte chunks. Neither stream is closed here, so the caller
	 * owns both. A failed read or write is thrown on, so the caller can drop the partial copy.
	 */
	public static void copyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try
		{
			byte[] bytes = new byte[buffer_size];
			for (;;)
			{
			  int count = is.read(bytes, 0, buffer_size);
			  if (count == -1)
				  break;
			  os.write(bytes, 0, count);
			}
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
