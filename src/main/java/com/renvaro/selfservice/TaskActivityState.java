/*
 * Serializable holder of package-private fields, grouped by prefix for pick location, signature,
 * camera, gallery selection, current location and barcode scan, each with a user state and a
 * callback string, plus a telephone number.
 */
package com.renvaro.selfservice;

import java.io.Serializable;
import java.util.List;

class TaskActivityState implements Serializable {

    int       PickLocationInitialLocationType;

    List<String> PickLocationInitialLocationParts;

    String    PickLocationUserState;

    String    PickLocationCallback;

    int       PickLocationPredefinedLocationType;

    List<String> PickLocationPredefinedLocationParts;

    boolean   PickLocationReadonly;

    String    SignatureUserState;

    String    SignatureCallback;

    /**
     * Resolution fields are 0 when they were never set.
     */
    int       CameraResolutionX;

    int       CameraResolutionY;

    String    CameraUserState;

    String    CameraCallback;

    int       SelectGalleryResolutionX;

    int       SelectGalleryResolutionY;

    String    SelectGalleryUserState;

    String    SelectGalleryCallback;

    String    GetCurrentLocationUserState;

    String    GetCurrentLocationCallback;

    String    TelephoneNumber;

    String    BarcodeScanUserState;

    String    BarcodeScanCallback;

}
