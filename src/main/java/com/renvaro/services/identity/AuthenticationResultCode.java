/*
 * Lists the two outcomes an authentication result code can report.
 */
package com.renvaro.services.identity;

public enum AuthenticationResultCode
{
  Succeeded,
  AdditionalVerificationRequired;
}
