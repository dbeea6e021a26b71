package com.renvaro.services.referencedata;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;

import java.util.Collection;
import java.util.List;

/**
 * Each operation comes in two forms. One returns the result and throws InvalidResultException; the
 * Async form passes it to the ResponseReceiver instead. getItemData returns the slice of itemName
 * given by offset and length. getReferenceUpdates sends the platform and the files already on the
 * device, and returns manifest items.
 */
public interface IReferenceDataService
{

	/**
	 * Gets a reference data item
	 * 
	 * @param itemName
	 */
	public byte[] getItem(String itemName) throws InvalidResultException;

	/**
	 * Gets a reference data item
	 * 
	 * @param itemName
	 */
	public void getItemAsync(String itemName, ResponseReceiver<byte[]> callback);

	/**
	 * Gets a reference data item slice
	 * 
	 * @param itemName
	 * @param offset
	 * @param length
	 */
	public byte[] getItemData(String itemName, int offset, int length) throws InvalidResultException;

	/**
	 * Gets a reference data item slice
	 * 
	 * @param itemName
	 * @param offset
	 * @param length
	 */
	public void getItemDataAsync(String itemName, int offset, int length, ResponseReceiver<byte[]> callback);

	/**
	 * Gets a list of the reference data updates available since supplying the current files.
	 * 
	 * @param platform
	 *            The platform for which to retrieve updates for
	 * @param filesOnDevice
	 *            The current names and versions of the files on the device
	 */
	public Collection<ManifestItem> getReferenceUpdates(String platform, List<ReferenceUpdateFile> filesOnDevice) throws InvalidResultException;

	/**
	 * Gets a list of the reference data updates available since supplying the current files.
	 * 
	 * @param filesOnDevice
	 *            The current names and versions of the files on the device
	 * @param platform
	 *            The platform for which to retrieve updates for
	 * @param callback
	 *            Delegate to receive the asynchronous response
	 */
	public void getReferenceUpdatesAsync(String platform, List<ReferenceUpdateFile> filesOnDevice, ResponseReceiver<Collection<ManifestItem>> callback);

}
