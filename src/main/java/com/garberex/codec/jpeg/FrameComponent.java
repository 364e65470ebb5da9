package com.garberex.codec.jpeg;

/**
 * Sampling factors for one component from the SOF3 frame header, stored by component id.
 */
class FrameComponent
{
    int horizontalSampling;

    int verticalSampling;

    int quantTable; // not used by the decoder
    
    /** Constructor of the FrameComponent class. */
    public FrameComponent()
    {
    }
}
