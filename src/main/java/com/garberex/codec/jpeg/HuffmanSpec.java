package com.garberex.codec.jpeg;

/**
 * Structure containing the definition of the Huffman code.
 */
class HuffmanSpec
{
    /** Number of Huffman codes of each length. */
    public byte bitCounts[];
    
    /** Symbols in order of increasing code length. */
    public byte symbols[];

    /** Constructor of the HuffmanSpec class.*/
    public HuffmanSpec()
    {
        // Seventeen slots, so code lengths 1 to 16 can index directly.
        bitCounts = new byte[17];
        // At most 256 symbols, one per possible byte value.
        symbols = new byte[256];
    }

}
