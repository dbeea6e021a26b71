/*
 * Declares the client operations of the tenant service. The query methods return the Repair,
 * RentTransaction, Tenancy, TenantDetails and TenantSearchResult types that the response classes
 * here decode, and they may throw InvalidResultException. The void operations declare no checked
 * exception.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.InvalidResultException;

import java.util.List;

public interface IAareonTenantService
{
	void authenticate(String userName, String password);

	void changePassword(String newPassword);

	void createContact(String propertyID, String contactDetails);

	void forgotPassword(String userID);

	List<Repair> getLocalRepairs(String propertyID) throws InvalidResultException;

	List<RentTransaction> getRentTransactions(String tenancyID) throws InvalidResultException;

	/**
	 * Needs both the property ID and the rent account number, the same pair
	 * GetRepairHistoryRequest carries.
	 */
	List<Repair> getRepairHistory(String propertyID, String rentAccNo) throws InvalidResultException;

	List<Tenancy> getTenancies() throws InvalidResultException;

	TenantDetails getTenantDetails() throws InvalidResultException;

	/**
	 * Takes a search-parameter object rather than plain strings.
	 */
	List<TenantSearchResult> lookupTenantsAtProperty(TenantSearchParameters searchParams) throws InvalidResultException;

	void registerUser(String userID, String email, String password);

	/**
	 * The only operation that both sends a structured RepairRequest and returns a String.
	 */
	String reportProblemAtProperty(String propertyID, RepairRequest repair) throws InvalidResultException;

	void updateTenantDetails(String propertyID, String details);
}
