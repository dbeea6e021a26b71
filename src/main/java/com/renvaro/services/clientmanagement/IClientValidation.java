/*
 * Declares the client details check, which returns the validation result or throws
 * InvalidResultException.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.InvalidResultException;

public interface IClientValidation
{
    ClientValidationResult checkClientDetails(ClientDetails clientDetails) throws InvalidResultException;
}
