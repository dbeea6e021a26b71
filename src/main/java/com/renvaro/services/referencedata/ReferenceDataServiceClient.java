/*
 * Wraps the reference-data SOAP operations behind plain Java calls: fetching a named item, reading
 * byte ranges of items, archives and archive manifests, and asking which manifest items a device
 * needs given the files it already holds. Each public method fills a new request object from its
 * arguments, builds a fresh envelope from it with createEnvelope, registers the matching response
 * type's mapping on that envelope, and then passes the envelope and the request's SOAP action to a
 * private overload of the same name. The blocking overloads call invoke and unwrap one field of
 * the typed response. The async overloads attach a processor to a WcfServiceCallInfo and call
 * invokeAsync; the processor routes the outcome into a WcfServiceCallResult for the caller's
 * ResponseReceiver.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfServiceCallResponseProcessor;
import com.renvaro.services.WcfServiceCallResult;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.Collection;
import java.util.List;

public class ReferenceDataServiceClient extends WcfClientBase implements IReferenceDataService {
	@Override
	public byte[] getItem(String resourceFileName) throws InvalidResultException {
		// The bare braces around the setters only group the request setup; any variable declared
		// inside them goes out of scope once the request is filled.
		GetItemRequest getItemRequest = new GetItemRequest();
		{
			getItemRequest.setResourceFileName(resourceFileName);
		}

		WcfSoapEnvelope envelope = createEnvelope(getItemRequest);
		// The response mapping is added to this call's own envelope before the call is made, so
		// mappings are never shared between calls.
		GetItemResponse.addMapping(envelope);
		// Resolves to the private getItem(WcfSoapEnvelope, String) overload, not back to this
		// method, because the parameter types differ.
		return getItem(envelope, getItemRequest.getSoapAction());
	}

	@Override
	public void getItemAsync(String resourceFileName, ResponseReceiver<byte[]> callback) {
		GetItemRequest getItemRequest = new GetItemRequest();
		{
			getItemRequest.setResourceFileName(resourceFileName);
		}

		WcfSoapEnvelope envelope = createEnvelope(getItemRequest);
		GetItemResponse.addMapping(envelope);

		// Returns at once; the bytes or the failure reach the caller only through callback.
		getItemAsync(envelope, getItemRequest.getSoapAction(), callback);
	}

	@Override
	public byte[] getItemData(String itemName, int fileOffset, int numberOfBytes) throws InvalidResultException {
		GetItemDataRequest getItemDataRequest = new GetItemDataRequest();
		{
			getItemDataRequest.setItemName(itemName);
			// Offset and length are passed through unchecked; a caller reading in 4096-byte pieces
			// would pass (0, 4096), then (4096, 4096), then (8192, 4096).
			getItemDataRequest.setFileOffset(fileOffset);
			getItemDataRequest.setNumberOfBytes(numberOfBytes);
		}

		WcfSoapEnvelope envelope = createEnvelope(getItemDataRequest);
		GetItemDataResponse.addMapping(envelope);

		return getItemData(envelope, getItemDataRequest.getSoapAction());
	}

	@Override
	public void getItemDataAsync(String itemName, int fileOffset, int numberOfBytes, ResponseReceiver<byte[]> callback) {
		GetItemDataRequest getItemDataRequest = new GetItemDataRequest();
		{
			getItemDataRequest.setItemName(itemName);
			getItemDataRequest.setFileOffset(fileOffset);
			getItemDataRequest.setNumberOfBytes(numberOfBytes);
		}

		WcfSoapEnvelope envelope = createEnvelope(getItemDataRequest);
		GetItemDataResponse.addMapping(envelope);

		getItemDataAsync(envelope, getItemDataRequest.getSoapAction(), callback);
	}

	public byte[] getReferenceUpdatesArchive(List<ManifestItem> files) throws InvalidResultException {
		GetReferenceUpdatesArchiveRequest getReferenceUpdatesArchiveRequest = new GetReferenceUpdatesArchiveRequest();
		{		
			ManifestItemCollection manifestItemCollection = new ManifestItemCollection();
			{
				// Only the list's elements go into the request's collection, so the caller's list
				// object itself is not held by the request.
				manifestItemCollection.addAll(files);
			}

			getReferenceUpdatesArchiveRequest.setRequestedFiles(manifestItemCollection);
		}

		WcfSoapEnvelope envelope = createEnvelope(getReferenceUpdatesArchiveRequest);
		GetReferenceUpdatesArchiveResponse.addMapping(envelope);

		return getReferenceUpdatesArchive(envelope, getReferenceUpdatesArchiveRequest.getSoapAction());
	}

	public byte[] getReferenceUpdatesArchiveData(List<ManifestItem> files, int fileOffset, int numberOfBytes) throws InvalidResultException {
		GetReferenceUpdatesArchiveDataRequest getReferenceUpdatesArchiveDataRequest
			= new GetReferenceUpdatesArchiveDataRequest();
		{
			ManifestItemCollection manifestItemCollection = new ManifestItemCollection();
			{
				manifestItemCollection.addAll(files);
			}
			
			getReferenceUpdatesArchiveDataRequest.setRequestedFiles(manifestItemCollection);
			// These setters take the same values as the parameters; setting numberOfBytes before
			// fileOffset is just statement order.
			getReferenceUpdatesArchiveDataRequest.setNumberOfBytes(numberOfBytes);
			getReferenceUpdatesArchiveDataRequest.setFileOffset(fileOffset);

		}

		WcfSoapEnvelope envelope = createEnvelope(getReferenceUpdatesArchiveDataRequest);
		GetReferenceUpdatesArchiveDataResponse.addMapping(envelope);

		return getReferenceUpdatesArchiveData(envelope, getReferenceUpdatesArchiveDataRequest.getSoapAction());
	}

	/**
	 * Unlike the byte-returning calls, this yields a single ManifestItem, read from the response's
	 * getManifestResponse, or null when invoke returns null.
	 */
	public ManifestItem getReferenceUpdatesArchiveManifest(List<ManifestItem> files) throws InvalidResultException {
		GetReferenceUpdatesArchiveManifestRequest getReferenceUpdatesArchiveManifestRequest
			= new GetReferenceUpdatesArchiveManifestRequest();
		{
			
			ManifestItemCollection manifestItemCollection = new ManifestItemCollection();
			{
				manifestItemCollection.addAll(files);
			}

			getReferenceUpdatesArchiveManifestRequest.setRequestedFiles(manifestItemCollection);
		}

		WcfSoapEnvelope envelope = createEnvelope(getReferenceUpdatesArchiveManifestRequest);
		GetReferenceUpdatesArchiveManifestResponse.addMapping(envelope);

		return getReferenceUpdatesArchiveManifest(envelope, getReferenceUpdatesArchiveManifestRequest.getSoapAction());
	}

	/**
	 * The archive here is named by archiveDataHash rather than by a file list, and the result is a
	 * byte range chosen by fileOffset and numberOfBytes.
	 */
	public byte[] getReferenceUpdatesArchiveManifestData(String archiveDataHash, int fileOffset, int numberOfBytes) throws InvalidResultException {
		GetReferenceUpdatesArchiveManifestDataRequest getReferenceUpdatesArchiveManifestDataRequest
			= new GetReferenceUpdatesArchiveManifestDataRequest();
		{
			getReferenceUpdatesArchiveManifestDataRequest.setArchiveDataHash(archiveDataHash);
			getReferenceUpdatesArchiveManifestDataRequest.setNumberOfBytes(numberOfBytes);
			getReferenceUpdatesArchiveManifestDataRequest.setFileOffset(fileOffset);
		}

		WcfSoapEnvelope envelope = createEnvelope(getReferenceUpdatesArchiveManifestDataRequest);
		GetReferenceUpdatesArchiveManifestDataResponse.addMapping(envelope);

		return getReferenceUpdatesArchiveManifestData(envelope, getReferenceUpdatesArchiveManifestDataRequest.getSoapAction());
	}

	@Override
	public void getReferenceUpdatesAsync(String platform, List<ReferenceUpdateFile> filesOnDevice, ResponseReceiver<Collection<ManifestItem>> callback) {
		GetReferenceUpdatesRequest getReferenceUpdatesRequest = new GetReferenceUpdatesRequest();
		{
			getReferenceUpdatesRequest.setPlatform(platform);

			{
				// Wrapping the list in ReferenceUpdateFileArray gives it the
				// ArrayOfReferenceUpdateFile collection name and marks each element with
				// ReferenceUpdateFile's name and namespace when the request is serialized.
				ReferenceUpdateFileArray referenceUpdateFileArray = new ReferenceUpdateFileArray(filesOnDevice);
				
				getReferenceUpdatesRequest.setFilesOnDevice(referenceUpdateFileArray);
			}
		}

		WcfSoapEnvelope envelope = createEnvelope(getReferenceUpdatesRequest);
		GetReferenceUpdatesResponse.addMapping(envelope);

		getReferenceUpdatesAsync(envelope, getReferenceUpdatesRequest.getSoapAction(), callback);
	}

	@Override
	public List<ManifestItem> getReferenceUpdates(String platform, List<ReferenceUpdateFile> filesOnDevice) throws InvalidResultException {
		GetReferenceUpdatesRequest getReferenceUpdatesRequest = new GetReferenceUpdatesRequest();
		{
			getReferenceUpdatesRequest.setPlatform(platform);
			// Same request as the async variant, with the array wrapper built inline.
			getReferenceUpdatesRequest.setFilesOnDevice(new ReferenceUpdateFileArray(filesOnDevice));
		}

		WcfSoapEnvelope envelope = createEnvelope(getReferenceUpdatesRequest);
		GetReferenceUpdatesResponse.addMapping(envelope);

		return getReferenceUpdates(envelope, getReferenceUpdatesRequest.getSoapAction());
	}

	private byte[] getItem(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		// The type argument on WcfServiceCallInfo fixes the type that invoke returns, so the
		// result needs no cast.
		GetItemResponse result = invoke(new WcfServiceCallInfo<GetItemResponse>(envelope, soapAction));

		// A null response becomes a null return rather than an exception; callers must check for
		// null.
		return result == null ? null : result.getItemData();
	}

	private void getItemAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<byte[]> callback) {
		// The three-argument constructor is used for async calls, and the processor is attached
		// before invokeAsync so the outcome has somewhere to go.
		WcfServiceCallInfo<GetItemResponse> state = new WcfServiceCallInfo<GetItemResponse>(envelope, soapAction, null);
		// The anonymous processor captures callback, which must be final for this; the overload
		// taking a typed result handles success and the one taking a Throwable handles failure.
		state.setProcessor(new WcfServiceCallResponseProcessor<GetItemResponse>() {
			@Override
			public void processResponse(WcfServiceCallInfo<GetItemResponse> state, GetItemResponse result) {
				processGetItemSuccess(state, result, callback);
			}

			@Override
			public void processResponse(WcfServiceCallInfo<GetItemResponse> state, Throwable ex) {
				processGetItemFailure(state, ex, callback);
			}
		});

		// Returns without waiting; the processor set above receives the outcome.
		invokeAsync(state);
	}

	/**
	 * Builds a failed result carrying the exception and no payload, and copies the call's user
	 * state so the receiver can tell which request failed.
	 */
	public void processGetItemFailure(WcfServiceCallInfo<GetItemResponse> state, Throwable exception, ResponseReceiver<byte[]> callback) {		
		WcfServiceCallResult<byte[]> r = new WcfServiceCallResult<byte[]>();
		r.setException(exception);
		r.setSucceeded(false);
		r.setUserState(state.getState());
		
		callback.receiveResponse(r);
	}

	/**
	 * Unwraps the item bytes from the response, marks the result succeeded and copies the call's
	 * user state before handing it to the receiver.
	 */
	public void processGetItemSuccess(WcfServiceCallInfo<GetItemResponse> state, GetItemResponse r, ResponseReceiver<byte[]> responseReceiver) {
		WcfServiceCallResult<byte[]> wcfResult = new WcfServiceCallResult<byte[]>();
		wcfResult.setResult(r.getItemData());
		wcfResult.setSucceeded(true);
		wcfResult.setUserState(state.getState());
		responseReceiver.receiveResponse(wcfResult);
	}
	
	/**
	 * Same routing as getItemAsync, typed for the reference-updates response and a collection of
	 * manifest items.
	 */
	private void getReferenceUpdatesAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<Collection<ManifestItem>> callback) {

		WcfServiceCallInfo<GetReferenceUpdatesResponse> state = new WcfServiceCallInfo<GetReferenceUpdatesResponse>(envelope, soapAction, null);
		state.setProcessor(new WcfServiceCallResponseProcessor<GetReferenceUpdatesResponse>() {
			@Override
			public void processResponse(WcfServiceCallInfo<GetReferenceUpdatesResponse> state, GetReferenceUpdatesResponse result) {
				processGetReferenceUpdatesSuccess(state, result, callback);
			}

			@Override
			public void processResponse(WcfServiceCallInfo<GetReferenceUpdatesResponse> state, Throwable t) {
				processGetReferenceUpdatesFailure(state, t, callback);
			}
		});
		
		invokeAsync(state);
	}

	/**
	 * Failure counterpart for reference updates: exception set, succeeded false, user state
	 * carried over.
	 */
	public void processGetReferenceUpdatesFailure(WcfServiceCallInfo<GetReferenceUpdatesResponse> state, Throwable exception, ResponseReceiver<Collection<ManifestItem> > callback) {		
		WcfServiceCallResult<Collection<ManifestItem> > r = new WcfServiceCallResult<Collection<ManifestItem> >();
		r.setException(exception);
		r.setSucceeded(false);
		r.setUserState(state.getState());
		
		callback.receiveResponse(r);
	}

	public void processGetReferenceUpdatesSuccess(WcfServiceCallInfo<GetReferenceUpdatesResponse> state, GetReferenceUpdatesResponse r,
			ResponseReceiver<Collection<ManifestItem>> responseReceiver) {
		WcfServiceCallResult<Collection<ManifestItem>> wcfResult = new WcfServiceCallResult<Collection<ManifestItem> >();
		// The response's manifest items become the result as they are.
		wcfResult.setResult(r.getManifestItems());
		wcfResult.setSucceeded(true);
		wcfResult.setUserState(state.getState());
		
		responseReceiver.receiveResponse(wcfResult);
	}

	/**
	 * Blocking helper for item ranges; yields null when invoke returns null.
	 */
	private byte[] getItemData(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		GetItemDataResponse results = invoke(new WcfServiceCallInfo<GetItemDataResponse>(envelope, soapAction));

		return results == null ? null : results.getItemData();
	}

	/**
	 * Async helper for item ranges, routing to processGetItemDataSuccess or
	 * processGetItemDataFailure.
	 */
	private void getItemDataAsync(WcfSoapEnvelope envelope, String soapAction, final ResponseReceiver<byte[]> callback) {
		WcfServiceCallInfo<GetItemDataResponse> state = new WcfServiceCallInfo<GetItemDataResponse>(envelope, soapAction, null);
		state.setProcessor(new WcfServiceCallResponseProcessor<GetItemDataResponse>() {
			@Override
			public void processResponse(WcfServiceCallInfo<GetItemDataResponse> state, GetItemDataResponse result) {
				processGetItemDataSuccess(state, result, callback);
			}

			@Override
			public void processResponse(WcfServiceCallInfo<GetItemDataResponse> state, Throwable ex) {
				processGetItemDataFailure(state, ex, callback);
			}
		});
		
		invokeAsync(state);
	}

	/**
	 * Returns the manifest item list from the response, or null when invoke returns null.
	 */
	private List<ManifestItem> getReferenceUpdates(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		GetReferenceUpdatesResponse r
			= invoke(new WcfServiceCallInfo<GetReferenceUpdatesResponse>(envelope, soapAction));

		return r == null ? null : r.getManifestItems();
	}

	/**
	 * Each remaining blocking helper follows one pattern: invoke with the typed call info, then
	 * unwrap a single field or return null.
	 */
	private byte[] getReferenceUpdatesArchive(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		GetReferenceUpdatesArchiveResponse r
			= invoke(new WcfServiceCallInfo<GetReferenceUpdatesArchiveResponse>(envelope, soapAction));

		return r == null ? null : r.getItemData();
	}

	private ManifestItem getReferenceUpdatesArchiveManifest(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		GetReferenceUpdatesArchiveManifestResponse r
			= invoke(new WcfServiceCallInfo<GetReferenceUpdatesArchiveManifestResponse>(envelope, soapAction));

		return r == null ? null : r.getManifestResponse();
	}

	private byte[] getReferenceUpdatesArchiveManifestData(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		GetReferenceUpdatesArchiveManifestDataResponse r
			= invoke(new WcfServiceCallInfo<GetReferenceUpdatesArchiveManifestDataResponse>(envelope, soapAction));

		return r == null ? null : r.getItemData();
	}

	private byte[] getReferenceUpdatesArchiveData(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException {
		GetReferenceUpdatesArchiveDataResponse r 
			= invoke(new WcfServiceCallInfo<GetReferenceUpdatesArchiveDataResponse>(envelope, soapAction));

		return r == null ? null : r.getItemData();
	}

	/**
	 * All four settings go straight to WcfClientBase; this class keeps no fields of its own.
	 */
	public ReferenceDataServiceClient(URL endpoint, boolean trace, String username, String password) {
		super(endpoint, trace, username, password);
	}

	/**
	 * Same shape as the other failure handlers, typed for item-range responses.
	 */
	public void processGetItemDataFailure(WcfServiceCallInfo<GetItemDataResponse> state, Throwable exception, ResponseReceiver<byte[]> callback) {
		WcfServiceCallResult<byte[]> r = new WcfServiceCallResult<byte[]>();
		r.setException(exception);
		r.setSucceeded(false);
		r.setUserState(state.getState());
		
		callback.receiveResponse(r);
	}

	/**
	 * Unwraps the range bytes into a succeeded result with the call's user state.
	 */
	public void processGetItemDataSuccess(WcfServiceCallInfo<GetItemDataResponse> state, GetItemDataResponse r, ResponseReceiver<byte[]> responseReceiver) {
		WcfServiceCallResult<byte[]> wcfResult = new WcfServiceCallResult<byte[]>();
		wcfResult.setResult(r.getItemData());
		wcfResult.setSucceeded(true);
		wcfResult.setUserState(state.getState());
		
		responseReceiver.receiveResponse(wcfResult);
	}
}
