/*
 * Tenant-service client that turns each operation's arguments into a request object, wraps it in a
 * SOAP envelope with the inherited createEnvelope, and sends it with that request's SOAP action.
 * Operations with a result first register their response type's mapping on the envelope. They then
 * call an envelope-taking overload that invokes the base with a WcfServiceCallInfo, casts the
 * returned object to that response type and unwraps one field. Operations without a result go
 * through overloads that pass envelope and action to the base's two-argument invoke and read
 * nothing back. The Namespace constant is shared with the collection and serializer types as their
 * item namespace.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;

public class AareonTenantServiceClient extends WcfClientBase implements IAareonTenantService
{
	/**
	 * Builds the request with userID at property index 0 and password at index 1, then delegates
	 * to the envelope overload below.
	 */
	public void authenticate(String userID, String password)
	{
		AuthenticateRequest request = new AuthenticateRequest(userID, password);
		authenticate(createEnvelope(request), request.getSoapAction());
	}

	public void changePassword(String newPassword)
	{
		ChangePasswordRequest request = new ChangePasswordRequest(newPassword);
		changePassword(createEnvelope(request), request.getSoapAction());
	}

	public void createContact(String tenancyID, String message)
	{
		CreateContactRequest request = new CreateContactRequest(tenancyID, message);
		createContact(createEnvelope(request), request.getSoapAction());
	}

	public void forgotPassword(String userID)
	{
		ForgotPasswordRequest request = new ForgotPasswordRequest(userID);
		forgotPassword(createEnvelope(request), request.getSoapAction());
	}

	/**
	 * The envelope must exist before GetLocalRepairsResponse.addMapping can be applied to it, and
	 * the mapping is registered before the call that casts the result to GetLocalRepairsResponse.
	 * Every result-returning operation below repeats this create, map, invoke order with its own
	 * response type.
	 */
	public java.util.List<Repair> getLocalRepairs(String tenancyID) throws InvalidResultException
	{
		GetLocalRepairsRequest request = new GetLocalRepairsRequest(tenancyID);
		com.renvaro.services.WcfSoapEnvelope envelope = createEnvelope(request);
		GetLocalRepairsResponse.addMapping(envelope);
		return getLocalRepairs(envelope, request.getSoapAction());
	}

	public java.util.List<RentTransaction> getRentTransactions(String tenancyID) throws InvalidResultException
	{
		GetRentTransactionsRequest request = new GetRentTransactionsRequest(tenancyID);
		com.renvaro.services.WcfSoapEnvelope envelope = createEnvelope(request);
		GetRentTransactionsResponse.addMapping(envelope);
		return getRentTransactions(envelope, request.getSoapAction());
	}

	public java.util.List<Repair> getRepairHistory(String tenancyID, String propertyID) throws InvalidResultException
	{
		GetRepairHistoryRequest request = new GetRepairHistoryRequest(tenancyID, propertyID);
		com.renvaro.services.WcfSoapEnvelope envelope = createEnvelope(request);
		GetRepairHistoryResponse.addMapping(envelope);
		return getRepairHistory(envelope, request.getSoapAction());
	}

	/**
	 * The request is built with no arguments, but the create, map, invoke order is the same as in
	 * the other result-returning operations.
	 */
	public java.util.List<Tenancy> getTenancies() throws InvalidResultException
	{
		GetTenanciesRequest request = new GetTenanciesRequest();
		com.renvaro.services.WcfSoapEnvelope envelope = createEnvelope(request);
		GetTenanciesResponse.addMapping(envelope);
		return getTenancies(envelope, request.getSoapAction());
	}

	public TenantDetails getTenantDetails() throws InvalidResultException
	{
		GetTenantDetailsRequest request = new GetTenantDetailsRequest();
		com.renvaro.services.WcfSoapEnvelope envelope = createEnvelope(request);
		GetTenantDetailsResponse.addMapping(envelope);
		return getTenantDetails(envelope, request.getSoapAction());
	}

	public java.util.List<TenantSearchResult> lookupTenantsAtProperty(TenantSearchParameters searchParameters) throws InvalidResultException
	{
		LookupTenantsAtPropertyRequest request = new LookupTenantsAtPropertyRequest(searchParameters);
		com.renvaro.services.WcfSoapEnvelope envelope = createEnvelope(request);
		LookupTenantsAtPropertyResponse.addMapping(envelope);
		return lookupTenantsAtProperty(envelope, request.getSoapAction());
	}

	public void registerUser(String userID, String password, String email)
	{
		RegisterUserRequest request = new RegisterUserRequest(userID, password, email);
		registerUser(createEnvelope(request), request.getSoapAction());
	}

	/**
	 * Unlike the list operations, this returns a single String taken from the response's
	 * reference.
	 */
	public String reportProblemAtProperty(String propertyID, RepairRequest repairRequest) throws InvalidResultException
	{
		ReportProblemAtPropertyRequest request = new ReportProblemAtPropertyRequest(propertyID, repairRequest);
		com.renvaro.services.WcfSoapEnvelope envelope = createEnvelope(request);
		ReportProblemAtPropertyResponse.addMapping(envelope);
		return reportProblemAtProperty(envelope, request.getSoapAction());
	}

	public void updateTenantDetails(String email, String telephoneNumber)
	{
		UpdateTenantDetailsRequest request = new UpdateTenantDetailsRequest(email, telephoneNumber);
		updateTenantDetails(createEnvelope(request), request.getSoapAction());
	}

	/**
	 * Each of the six void envelope overloads from here on passes envelope and action straight to
	 * the base's two-argument invoke. None of their convenience methods registers a response
	 * mapping, and no result is read.
	 */
	public void authenticate(com.renvaro.services.WcfSoapEnvelope envelope, String action)
	{
		invoke(envelope, action);
	}

	public void changePassword(com.renvaro.services.WcfSoapEnvelope envelope, String action)
	{
		invoke(envelope, action);
	}

	public void createContact(com.renvaro.services.WcfSoapEnvelope envelope, String action)
	{
		invoke(envelope, action);
	}

	public void forgotPassword(com.renvaro.services.WcfSoapEnvelope envelope, String action)
	{
		invoke(envelope, action);
	}

	public void registerUser(com.renvaro.services.WcfSoapEnvelope envelope, String action)
	{
		invoke(envelope, action);
	}

	public void updateTenantDetails(com.renvaro.services.WcfSoapEnvelope envelope, String action)
	{
		invoke(envelope, action);
	}

	/**
	 * Wraps envelope and action in a WcfServiceCallInfo for the result-returning invoke and casts
	 * what comes back. If another type is returned, the cast throws ClassCastException, so a
	 * direct caller should prepare the envelope as getLocalRepairs(String) does, including the
	 * addMapping step.
	 */
	public java.util.List<Repair> getLocalRepairs(com.renvaro.services.WcfSoapEnvelope envelope, String action) throws InvalidResultException
	{
		GetLocalRepairsResponse wcfResponse = (GetLocalRepairsResponse)invoke(new WcfServiceCallInfo(envelope, action));
		return wcfResponse.getRepairs();
	}

	public java.util.List<RentTransaction> getRentTransactions(com.renvaro.services.WcfSoapEnvelope envelope, String action) throws InvalidResultException
	{
		GetRentTransactionsResponse wcfResponse = (GetRentTransactionsResponse)invoke(new WcfServiceCallInfo(envelope, action));
		return wcfResponse.getRentTransactions();
	}

	public java.util.List<Repair> getRepairHistory(com.renvaro.services.WcfSoapEnvelope envelope, String action) throws InvalidResultException
	{
		GetRepairHistoryResponse wcfResponse = (GetRepairHistoryResponse)invoke(new WcfServiceCallInfo(envelope, action));
		return wcfResponse.getRepairs();
	}

	public java.util.List<Tenancy> getTenancies(com.renvaro.services.WcfSoapEnvelope envelope, String action) throws InvalidResultException
	{
		GetTenanciesResponse wcfResponse = (GetTenanciesResponse)invoke(new WcfServiceCallInfo(envelope, action));
		return wcfResponse.getTenancies();
	}

	public TenantDetails getTenantDetails(com.renvaro.services.WcfSoapEnvelope envelope, String action) throws InvalidResultException
	{
		GetTenantDetailsResponse wcfResponse = (GetTenantDetailsResponse)invoke(new WcfServiceCallInfo(envelope, action));
		return wcfResponse.getTenantDetails();
	}

	public java.util.List<TenantSearchResult> lookupTenantsAtProperty(com.renvaro.services.WcfSoapEnvelope envelope, String action) throws InvalidResultException
	{
		LookupTenantsAtPropertyResponse wcfResponse = (LookupTenantsAtPropertyResponse)invoke(new WcfServiceCallInfo(envelope, action));
		return wcfResponse.getTenantSearchResults();
	}

	public String reportProblemAtProperty(com.renvaro.services.WcfSoapEnvelope envelope, String action) throws InvalidResultException
	{
		ReportProblemAtPropertyResponse wcfResponse = (ReportProblemAtPropertyResponse)invoke(new WcfServiceCallInfo(envelope, action));
		return wcfResponse.getReference();
	}

	/**
	 * Passes endpoint location, XML formatting flag and both namespace strings unchanged to the
	 * base; the client declares no instance fields of its own.
	 */
	public AareonTenantServiceClient(java.net.URL location, boolean formatXml, String modifiedNamespace, String targetNamespace)
	{
		super(location, formatXml, modifiedNamespace, targetNamespace);
	}

	/**
	 * Data-contract namespace returned as the item namespace by AddressCollection,
	 * ComplaintCollection and both serializers.
	 */
	static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
}
