/*
 * Appends lines of the form timestamp : text to a file, creating the file if needed, flushing
 * after each entry, and writing opened and closed markers. All I/O failures are swallowed, so a
 * writer whose file could not be opened drops every entry silently.
 */
package com.renvaro.business.referenceupdate.updatefileprocessor;

import org.joda.time.DateTime;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends timestamped entries to a log file. This class can be closed
 * multiple times without failure.
 */
class LogWriter implements Closeable {

	/**
	 * Stays null if opening failed, which makes writeLogEntry and the close marker no-ops.
	 */
	private FileWriter _logFileStream;
	private boolean _disposed = false;

	public LogWriter(File file) {
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			
			_logFileStream = new FileWriter(file, true);

			writeLogEntry(ApplicationBase.getGlobalContext().getString(R.string.business_opened_log_file));
		} catch (Throwable t) {
		}
	}

	@Override
	public void close() {
		// _disposed makes repeated close calls harmless, so the closed marker is written at most
		// once.
		if (!_disposed) {
			if (_logFileStream != null) {
				try {
					writeLogEntry(ApplicationBase.getGlobalContext()
							.getString(R.string.business_closed_log_file));

					_logFileStream.close();
				} catch (IOException e) {
				}
			}

			_disposed = true;
		}
	}

	public void writeLogEntry(String logEntry) {
		try {
			if (_logFileStream != null) {
				// The timestamp uses a four-digit year, month, day and 24-hour time to the second,
				// followed by a space, a colon and the entry text.
				_logFileStream.write(String.format("%1$s : %2$s\n",
						new DateTime().toString("yyyy-MM-dd HH:mm:ss"),
						logEntry));

				_logFileStream.flush();
			}
		} catch (Throwable t) {
		}
	}

}
