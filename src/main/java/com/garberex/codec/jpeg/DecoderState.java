/*
 * Plain mutable holder for restart counters, predictor, frame and scan components and Huffman
 * tables shared across markers.
 */
package com.garberex.codec.jpeg;

/**
 * DecoderState stores state between markers.
 */
class DecoderState
{

    int restartRowLength;

    int restartInterval;

    int restartCountdown;

    int restartMarkerIndex;

    int predictor;

    public FrameComponent[] frameComponents;

    public ScanComponent[] scanComponents;
    
    public HuffmanTable[] huffmanTables;

    /** Constructor */
    public DecoderState()
    {
        // Four slots, each null until assigned.
        huffmanTables = new HuffmanTable[4];
    }
}
