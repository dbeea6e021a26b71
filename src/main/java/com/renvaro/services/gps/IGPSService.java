/*
 * Declares the one call that uploads a list of operative GPS coordinates.
 */
package com.renvaro.services.gps;

import java.util.List;

public interface IGPSService
{
  void insertOperativesCoordinates(List<OperativeGpsCoordinate> gpsCoordinates);
}
