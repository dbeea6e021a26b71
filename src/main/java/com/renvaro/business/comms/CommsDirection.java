package com.renvaro.business.comms;

/**
 * The way data moves in a comms request: sent to the server, fetched from it, or a request
 * with a reply.
 */
public enum CommsDirection
{
	Upload,

	Download,

	Request
}
