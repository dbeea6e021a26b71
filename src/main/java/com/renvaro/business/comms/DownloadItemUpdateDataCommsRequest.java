/*
 * A Download-direction comms request whose two constructors only forward a description, a
 * direction and a numeric third argument to CommsRequest. Every other method here throws
 * UnsupportedOperationException whenever it is called, so the class holds no state of its own.
 * That includes doAction, run and the offset, byte-count and content accessors.
 */
package com.renvaro.business.comms;

public class DownloadItemUpdateDataCommsRequest extends CommsRequest
{
    public DownloadItemUpdateDataCommsRequest(String description, CommsDirection direction, int bandwidthRequired)
    {
        super(description, direction, bandwidthRequired);
    }
    
    public DownloadItemUpdateDataCommsRequest(String locator)
    {
        // Chains to the three-argument constructor with an empty description, Download direction
        // and 100 as the third argument.
        this("", CommsDirection.Download, 100);
    }

    public byte[] getFileContent()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    public int getFileOffset()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    public int getNumberOfBytes()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public void doAction()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }
    
    public void run()
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    public void setFileOffset(int value)
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    public void setNumberOfBytes(int value)
    {
        throw new UnsupportedOperationException("This method is not implemented");
    }
}
