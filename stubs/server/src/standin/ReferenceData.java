// Stand-in for the app's WCF services (not part of the app): IReferenceDataService over the files
// in data/reference/<FileType>/ (Resource, Database, LaunchWidget, Binary) and, as Resource files,
// the app's bundled src/main/assets/Resource (named less their .xxxxxxxx version; a file of the same
// name in data/reference/Resource takes its place). A file's version is the first 8 hex digits of
// its MD5 and its checksum the whole MD5, as the app checks them.
// GetReferenceUpdates compares with the device's files; the archive calls build a real zip of the
// requested files, kept by its MD5 for the chunked ...ManifestData calls.
package standin;

import static standin.Soap.TEMPURI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;

public final class ReferenceData implements StandInServer.Service {
	static final String NS = "http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData";
	static final String[] TYPES = {"Resource", "Database", "LaunchWidget", "Binary"};

	static final class Item {
		final String name, type, version, checksum;
		final byte[] data;

		Item(String name, String type, byte[] data) {
			this.name = name;
			this.type = type;
			this.data = data;
			this.checksum = md5(data);
			this.version = checksum.substring(0, 8);
		}

		/** name.VERSION.ext, the app's versioned file name. */
		String versionedName() {
			int dot = name.lastIndexOf('.');
			return dot < 0 ? name + "." + version : name.substring(0, dot) + "." + version + name.substring(dot);
		}
	}

	private final File folder;
	private final File assets;
	private final Identity identity;
	private final Map<String, byte[]> archives = new LinkedHashMap<>();

	ReferenceData(File folder, File assets, Identity identity) {
		this.folder = folder;
		this.assets = assets;
		this.identity = identity;
	}

	/** The current files, read from the folders on every call, so a test can add or change one. */
	List<Item> items() throws IOException {
		List<Item> list = new ArrayList<>();
		for (String type : TYPES) {
			Map<String, File> byName = new TreeMap<>();
			if (type.equals("Resource"))
				for (File f : files(assets))
					byName.put(f.getName().replaceFirst("\\.[0-9a-fA-F]{8}(\\.[^.]*)?$", "$1"), f);
			for (File f : files(new File(folder, type)))
				byName.put(f.getName(), f);
			for (Map.Entry<String, File> f : byName.entrySet())
				list.add(new Item(f.getKey(), type, Files.readAllBytes(f.getValue().toPath())));
		}
		return list;
	}

	private static File[] files(File dir) {
		File[] files = dir.listFiles(File::isFile);
		return files == null ? new File[0] : files;
	}

	private Item item(String name) throws IOException {
		for (Item i : items())
			if (i.versionedName().equals(name) || i.name.equals(name))
				return i;
		throw new Soap.Fault(56004, "Unknown reference data item " + name + ".");
	}

	@Override
	public Xml handle(Soap.Request r) throws IOException {
		identity.user(r);
		switch (r.operation) {
		case "GetReferenceUpdates": {
			List<Xml> out = new ArrayList<>();
			List<Element> device = Soap.children(r.e("filesOnDevice"));
			List<Item> server = items();
			for (Item i : server) {
				String held = null;
				for (Element d : device)
					if (i.name.equalsIgnoreCase(Soap.childText(d, "FileName")) && i.type.equals(Soap.childText(d, "FileType")))
						held = Soap.childText(d, "Version");
				if (held == null)
					out.add(manifest("Add", i.checksum, i.versionedName(), i.data.length, i.type, i.name, i.version));
				else if (!held.equalsIgnoreCase(i.version))
					out.add(manifest("Update", i.checksum, i.versionedName(), i.data.length, i.type, i.name, i.version));
			}
			for (Element d : device) {
				String name = Soap.childText(d, "FileName"), type = Soap.childText(d, "FileType"), version = Soap.childText(d, "Version");
				boolean known = false;
				for (Item i : server)
					known |= i.name.equalsIgnoreCase(name) && i.type.equals(type);
				if (!known && name != null) {
					int dot = name.lastIndexOf('.');
					String versioned = dot < 0 ? name + "." + version : name.substring(0, dot) + "." + version + name.substring(dot);
					out.add(manifest("Delete", "", versioned, 0, type, name, version));
				}
			}
			return Xml.el(TEMPURI, "GetReferenceUpdatesResponse", Xml.el(TEMPURI, "GetReferenceUpdatesResult", out));
		}
		case "GetItem":
			return data(r, item(r.s("resourceFileName")).data, 0, Integer.MAX_VALUE);
		case "GetItemData":
			return data(r, item(r.s("itemName")).data, r.i("fileOffset", 0), r.i("numberOfBytes", Integer.MAX_VALUE));
		case "GetReferenceUpdatesArchiveManifest": {
			byte[] zip = archive(r.e("requestedFiles"));
			String hash = md5(zip);
			return Xml.el(TEMPURI, "GetReferenceUpdatesArchiveManifestResponse",
					manifestAs(TEMPURI, "GetReferenceUpdatesArchiveManifestResult", "Add", hash, "archive." + hash.substring(0, 8) + ".zip", zip.length, "Archive", "archive.zip", hash.substring(0, 8)));
		}
		case "GetReferenceUpdatesArchive":
			return data(r, archive(r.e("requestedFiles")), 0, Integer.MAX_VALUE);
		case "GetReferenceUpdatesArchiveData":
			return data(r, archive(r.e("requestedFiles")), r.i("fileOffset", 0), r.i("numberOfBytes", Integer.MAX_VALUE));
		case "GetReferenceUpdatesArchiveManifestData": {
			byte[] zip;
			synchronized (archives) {
				zip = archives.get(String.valueOf(r.s("archiveDataHash")).toLowerCase());
			}
			if (zip == null)
				throw new Soap.Fault(56004, "No archive with hash " + r.s("archiveDataHash") + "; ask for its manifest first.");
			return data(r, zip, r.i("fileOffset", 0), r.i("numberOfBytes", Integer.MAX_VALUE));
		}
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}

	/** A zip of the requested files under their versioned names, remembered by its MD5. */
	private byte[] archive(Element requested) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(b)) {
			for (Element m : Soap.children(requested)) {
				String name = Soap.childText(m, "FileName");
				Item i = item(name);
				ZipEntry e = new ZipEntry(i.versionedName());
				e.setTime(0);
				zip.putNextEntry(e);
				zip.write(i.data);
				zip.closeEntry();
			}
		}
		byte[] data = b.toByteArray();
		synchronized (archives) {
			archives.put(md5(data), data);
		}
		return data;
	}

	private static Xml data(Soap.Request r, byte[] all, int offset, int count) {
		if (offset < 0 || offset > all.length)
			throw new Soap.Fault(56001, "Offset " + offset + " is outside the data (" + all.length + " bytes).");
		int end = (int) Math.min(all.length, (long) offset + Math.max(0, count));
		String b64 = Base64.getEncoder().encodeToString(Arrays.copyOfRange(all, offset, end));
		return Xml.el(TEMPURI, r.operation + "Response", Xml.val(TEMPURI, r.operation + "Result", b64));
	}

	private static Xml manifest(String action, String checksum, String fileName, int size, String type, String name, String version) {
		return manifestAs(NS, "ManifestItem", action, checksum, fileName, size, type, name, version);
	}

	private static Xml manifestAs(String ns, String element, String action, String checksum, String fileName, int size, String type, String name, String version) {
		return Xml.el(ns, element, Xml.val(NS, "Action", action), Xml.val(NS, "Checksum", checksum), Xml.val(NS, "FileName", fileName),
				Xml.val(NS, "FileSize", size), Xml.val(NS, "FileType", type), Xml.val(NS, "IsCompressed", false), Xml.val(NS, "TransportSize", size),
				Xml.val(NS, "Name", name), Xml.val(NS, "Version", version));
	}

	static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
