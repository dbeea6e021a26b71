/*
 * Holds one task attachment: an integer id plus a file whose bytes are stored Base64-encoded
 * through EncryptedDataSerialiser. The load and save methods round-trip the id and the file path
 * through JSON or XML. setContent writes content, and getContent reads it lazily and caches it, so
 * a file must be set first.
 */
package com.renvaro.business.forms;

import android.util.Base64;

import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Attachment {
	public static final String AttachmentIdAttributeName = "attachmentId";
	private static final String _fileNameAttributeName = "fileName";
	/**
	 * Cache of decoded bytes, filled by getContent on first read or by setContent; once set it is
	 * never re-read from disk.
	 */
	private byte[] _content;
	private File _file;
	private int _id;

	public Attachment() {
	}

	public Attachment(int id) {
		_id = id;
	}

	public void delete() {
		if (_file.exists()) {
			EventLog.addLogEntry(LogSeverity.Information,
					String.format(
							"Deleting task attachment %1$s (Id %2$d)",
							_file.getPath(), _id));
			_file.delete();
		} else {
			EventLog.addLogEntry(
					LogSeverity.Warning,
					String.format("Cannot delete task attachment %1$s (Id %2$d) because the file does not exist",
							_file.getPath(), _id));
		}
	}

	/**
	 * Returns null when no file is set. Otherwise the file is decrypted and then Base64-decoded;
	 * if either step throws, the error is logged and the raw file bytes are used instead, so
	 * unencrypted files still load.
	 */
	public byte[] getContent() throws IOException {
		if (null == _content) {
			if (null != _file) {
				try {
					String encodedContent = EncryptedDataSerialiser
							.load(_file);
					_content = Base64.decode(encodedContent, Base64.DEFAULT);
				} catch (Exception e) {
					EventLog.logException(LogSeverity.Error, e, "Error decrypting image file");
					// The content may be stored in its raw form
					_content = FileUtility.readAllBytes(_file);
				}
			}
		}

		return _content;
	}

	public File getFile() {
		return _file;
	}

	public int getId() {
		return _id;
	}

	/**
	 * Whether this attachment has a content file which exists.
	 * @return True if the attachment has a content file which exists.
	 */
	public boolean hasContent() {
		return _file != null && _file.exists();
	}

	/**
	 * "id" is required, because getInt throws JSONException when it is absent. A JSON null or
	 * empty file name leaves the file unset. A bare "photo.jpg" has getName equal to getPath and
	 * is rejected, while "attachments/photo.jpg" passes.
	 */
	public void loadFromJson(JSONObject nodeItem) throws JSONException {
		_id = nodeItem.getInt("id");

		String fileName = nodeItem.isNull(
				_fileNameAttributeName) ? null : nodeItem
				.optString(_fileNameAttributeName);
		if (!(StringUtility.isNullOrEmpty(fileName))) {
			_file = new File(fileName);

			if (_file.getName().equals(_file.getPath())) {
				throw new IllegalStateException(
						"The file name does not contain any path information.");
			}
		}
	}

	/**
	 * Applies the same path rule as loadFromJson; parseInt throws NumberFormatException for a
	 * non-numeric id.
	 */
	public void loadFromXml(Element nodeItem) {
		_id = Integer.parseInt(nodeItem.getAttribute("id"));

		String fileName = nodeItem.getAttribute(_fileNameAttributeName);
		if (!(StringUtility.isNullOrEmpty(fileName))) {
			_file = new File(fileName);

			if (_file.getName().equals(_file.getPath())) {
				throw new IllegalStateException(
						"The file name does not contain any path information.");
			}
		}
	}

	public JSONObject saveToJson() throws JSONException {
		JSONObject nodeAttachment = new JSONObject();
		nodeAttachment.put("id", _id);
		nodeAttachment.put(_fileNameAttributeName, _file.getPath());

		return nodeAttachment;
	}

	public Element saveToXml(Document parentNode) {
		Element attachmentItem = parentNode.createElement("Attachment");
		attachmentItem.setAttribute("id", Integer.toString(_id));
		attachmentItem.setAttribute(_fileNameAttributeName, _file.getPath());

		return attachmentItem;
	}

	/**
	 * Does nothing unless both bytes and file exist, so the cache always matches what was written.
	 */
	public void setContent(byte[] contents) {
		if ((contents != null) && (_file != null)) {
			_content = contents;
			String stringContents = Base64.encodeToString(_content, Base64.DEFAULT);
			EncryptedDataSerialiser.save(stringContents, _file);
		}
	}

	public void setFile(File file) {
		_file = file;
	}
}
