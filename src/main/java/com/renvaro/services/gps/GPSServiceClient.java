/*
 * Sends a batch of GPS coordinates to the remote service. The list is wrapped in a coordinate
 * array and set on a request object. That request is packed into a SOAP envelope and passed, with
 * the request's SOAP action, to the inherited invoke.
 */
package com.renvaro.services.gps;

import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;
import java.util.List;

public class GPSServiceClient extends WcfClientBase implements IGPSService
{
  /**
   * Package-visible so the coordinate and array classes can use it as the XML namespace of each
   * coordinate field and item.
   */
  static final String Namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.GPS";
  
  public void insertOperativesCoordinates(List<OperativeGpsCoordinate> gpsCoordinates)
  {
    InsertOperativesCoordinatesRequest operation = new InsertOperativesCoordinatesRequest();
    
    operation.setGPSCoordinates(new OperativeGpsCoordinateArray(gpsCoordinates));

    WcfSoapEnvelope createEnvelope = createEnvelope(operation);
    insertOperativesCoordinates(createEnvelope, operation.getSoapAction());
  }
  
  public void insertOperativesCoordinates(WcfSoapEnvelope soapEnvelope, String soapAction)
  {
    invoke(soapEnvelope, soapAction);
  }

  public GPSServiceClient(
    URL endpointAddress,
    boolean requireOriginatorId,
    String originatorId,
    String password)
  {
    super(endpointAddress, requireOriginatorId, originatorId, password);
  }
}
