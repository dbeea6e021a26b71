/*
 * Names the collection element ArrayOfOperativeGpsCoordinate and tells the base collection that
 * each item is an OperativeGpsCoordinate element in the GPS namespace. The list constructor passes
 * the given items to the base.
 */
package com.renvaro.services.gps;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

import java.util.List;

public class OperativeGpsCoordinateArray extends WcfSoapObjectCollection<OperativeGpsCoordinate>
{
  public static final String Name = "ArrayOfOperativeGpsCoordinate";

  public OperativeGpsCoordinateArray()
  {
    super(Name);
  }
  
  public OperativeGpsCoordinateArray(List<OperativeGpsCoordinate> items)
  {
    super(Name, items);
  }

  public String getItemName()
  {
    return OperativeGpsCoordinate.Name;
  }

  public String getItemNamespace()
  {
    return GPSServiceClient.Namespace;
  }

  public Class<? extends WcfSoapObject> getItemType()
  {
    return OperativeGpsCoordinate.class;
  }
}
