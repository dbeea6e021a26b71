package com.renvaro.services.identity;

import com.renvaro.services.WcfRequestBase;

/**
 * Request for GetEncryptionKey, which takes no parameters; the caller is known from the security
 * header.
 */
public class GetEncryptionKeyRequest extends WcfRequestBase {

	public GetEncryptionKeyRequest() {
		super(Action);
	}

	private static final String Action = "GetEncryptionKey";

	private static final String SoapAction = "http://tempuri.org/IIdentityService/GetEncryptionKey";

	@Override
	public String getSoapAction() {
		return SoapAction;
	}
}
